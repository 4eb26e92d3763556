import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7, 8, 10 and 11 in the order a player meets them once the story is finished: stage select
 * with the first stage unlocked, a battle on it (Easy) with one Flame tower, the minimap, the
 * in-game menu, the cleared stage that unlocks the next, and the quit to the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreePlayTest {

    @BeforeClass
    public static void startAfterTheStory() throws Exception {
        GameDriver.start("D_Speed: 2");
        // The story's last chapter leaves progress 11 and the first free-play stage unlocked.
        GameData.stageNum = 11;
        GameData.unlocked = 1;
        GameCanvas.soundPlayer.saveGame();
        GameDriver.restart();
        FreePlaySteps.toStageSelect();
    }

    @Test
    public void a_stageSelectShowsTheUnlockedStageAndStartsIt() throws Exception {
        assertEquals(1, GameData.unlocked);
        assertEquals(0, GameData.stageIndex);
        assertArrayEquals(FreePlaySteps.header(1), FreePlaySteps.loadedHeader());
        assertEquals(String.valueOf(GameData.mapData[1]), GameData.countText);
        assertEquals(0, GameData.stageStars[0]);
        // With one stage unlocked, left and right keep it.
        FreePlaySteps.key(GameDriver.LEFT);
        FreePlaySteps.key(GameDriver.RIGHT);
        assertEquals(2, GameData.step);
        assertEquals(0, GameData.stageIndex);

        FreePlaySteps.key(GameDriver.OK);
        assertEquals(30, GameData.step);
        assertEquals(1, GameData.option);
        FreePlaySteps.key(GameDriver.UP);
        FreePlaySteps.key(GameDriver.OK);
        GameDriver.waitFor("the battle", () -> GameCanvas.screenState == 3 && GameData.step == 2);
        assertEquals(0, GameData.mode);
        assertEquals(0, GameData.selectedOption);
        assertArrayEquals(FreePlaySteps.header(1), FreePlaySteps.loadedHeader());
        assertEquals(10, GameData.lives);
        assertEquals(100, GameData.gold);
        assertEquals(0, GameData.levelNumber);
    }

    @Test
    public void b_battleBuildsATowerThatKillsAndPays() {
        // The cursor opens on page (1,1), cell (4,5); left steps onto the page before and back.
        assertEquals(4, FreePlaySteps.cursorX());
        assertEquals(5, FreePlaySteps.cursorY());
        FreePlaySteps.key(GameDriver.LEFT);
        assertEquals(0, GameData.pageX);
        assertEquals(3, GameData.cursorCol);
        FreePlaySteps.key(GameDriver.RIGHT);
        assertEquals(1, GameData.pageX);
        assertEquals(0, GameData.cursorCol);

        // Key 1 picks the Flame tower and scrolls its tip in from the right.
        FreePlaySteps.key(49);
        assertEquals(GameData.labelsC[0], GameData.message);
        FreePlaySteps.paints(3);
        assertTrue(GameData.messageCursor > 0);
        int price = GameLogic.lookupEntry(0, 0, 4);
        FreePlaySteps.build(0);
        assertEquals(100 - price, GameData.gold);
        assertEquals(100, FreePlaySteps.cell(4, 5));

        // The first kill pays the wave's reward (+2 on Easy) and floats the amount up.
        int reward = GameData.getTile(0, 3) + 2;
        FreePlaySteps.waitLong("the first kill", () -> GameData.gold != 100 - price);
        assertEquals(100 - price + reward, GameData.gold);
        assertTrue(GameData.count > 0);
        assertEquals(reward, GameCanvas.enemyPool[0].kind);
    }

    @Test
    public void c_minimapPausesTheBattleAndReturnsToIt() {
        FreePlaySteps.key(FreePlaySteps.MINIMAP);
        GameDriver.waitForState(4);
        assertEquals(1, GameData.boardState);
        int timer = GameData.timer;
        int enemies = GameData.enemyCount;
        FreePlaySteps.paints(20);
        assertEquals(timer, GameData.timer);
        assertEquals(enemies, GameData.enemyCount);
        // '#' on the minimap turns the cheat on: the rest of the stage runs with lives and gold held.
        FreePlaySteps.key(FreePlaySteps.UPGRADE);
        assertTrue(GameCanvas.cheatEnabled);
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        assertEquals(3, GameCanvas.screenState);
        assertEquals(4, FreePlaySteps.cursorX());
        assertEquals(5, FreePlaySteps.cursorY());
    }

    @Test
    public void d_inGameMenuTogglesFastModeAndReturnsFromHelpAndOptions() {
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        assertEquals(8, GameCanvas.screenState);
        FreePlaySteps.key(GameDriver.DOWN);
        FreePlaySteps.key(GameDriver.RIGHT);
        assertEquals(2, GameData.toggleValue);
        FreePlaySteps.key(GameDriver.DOWN);
        FreePlaySteps.key(GameDriver.OK);
        assertEquals(6, GameCanvas.screenState);
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        assertEquals(8, GameCanvas.screenState);
        assertEquals(0, GameData.menuMode);
        FreePlaySteps.key(GameDriver.DOWN);
        FreePlaySteps.key(GameDriver.OK);
        assertEquals(7, GameCanvas.screenState);
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        assertEquals(8, GameCanvas.screenState);
        assertEquals(0, GameData.menuMode);
        FreePlaySteps.key(GameDriver.UP);
        FreePlaySteps.key(GameDriver.UP);
        FreePlaySteps.key(GameDriver.UP);
        FreePlaySteps.key(GameDriver.OK);
        FreePlaySteps.paints(2);
        assertEquals(3, GameCanvas.screenState);
        // Fast mode runs the logic twice per frame.
        GameDriver.waitFor("two logic ticks in a frame", () -> GameData.tickIndex == 2);
    }

    @Test
    public void e_clearingTheStageSavesTheScoreAndReturnsToStageSelect() throws Exception {
        FreePlaySteps.waitLong("the stage to be cleared", () -> GameCanvas.screenState == 2);
        // The cheat holds 1000 gold and 10 lives: 1000 / 10 + 10 * 10.
        assertEquals(200, GameData.score);
        assertEquals(200, GameData.entryScores[0]);
        assertEquals(0, GameData.entryNameIndex[0]);
        assertEquals(1, GameData.stageStars[0]);
        assertEquals(1, GameData.tempCoords[0]);
        byte[] saved = FreePlaySteps.savedGame();
        assertEquals(11, saved[0]);
        assertEquals(2, saved[1]);
        assertEquals(1, saved[2]);
        assertEquals(0, saved[35]);
        assertEquals(200, (saved[36] & 255) | (saved[37] & 255) << 8);
        assertEquals(1, saved[80]);
        // The next stage is unlocked and chosen.
        FreePlaySteps.waitForPanel();
        assertEquals(2, GameData.unlocked);
        assertEquals(1, GameData.stageIndex);
        assertArrayEquals(FreePlaySteps.header(2), FreePlaySteps.loadedHeader());
    }

    @Test
    public void f_mainMenuItemAsksBeforeQuittingTheStage() {
        FreePlaySteps.startStage(1);
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        FreePlaySteps.key(GameDriver.UP);
        FreePlaySteps.key(GameDriver.OK);
        assertEquals(2, GameData.menuMode);
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameData.menuMode);
        assertEquals(8, GameCanvas.screenState);
        FreePlaySteps.key(GameDriver.OK);
        assertEquals(2, GameData.menuMode);
        FreePlaySteps.key(GameDriver.OK);
        GameDriver.waitFor("the main menu", () -> GameCanvas.screenState == 1 && GameData.step == 1);
        assertNull(GameData.mapData);
    }
}
