/*
 * Checks the ranking screen: its three difficulty tabs wrap and show a message when empty, and a
 * free play stage clear puts its score into Normal's five entries in descending order. A restart
 * then shows the saved entries. Test b seeds Normal's entries and c reads them back, so the order
 * is required.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        // Custom-Map opens all 24 free play stages.
        GameDriver.start("D_Speed: 2", "Custom-Map: ON");
        MenuSteps.toMainMenu(false);
    }

    /**
     * Waits for the ranking screen with the given tab selected.
     */
    private static void drawn(int tab) {
        GameDriver.waitFor("tab " + tab + " drawn", () -> GameCanvas.screenState == 12 && GameData.step == 11
                && ScoreBoardPanel.selectedTab == tab);
    }

    /**
     * Clears the running free play stage as its last wave does: every wave started and no monster
     * left, with the given gold and the 10 lives a stage starts with. Returns the score.
     */
    private static int clearWithGold(int gold) {
        GameData.gold = gold;
        // Setting levelNumber to mapData[1] marks every wave as started, so the stage ends.
        GameData.levelNumber = GameData.mapData[1];
        FreePlaySteps.waitForPanel();
        // Score is gold / 10 plus 10 points per life: 1500 gold gives 150 + 100 = 250.
        return gold / 10 + 10 * 10;
    }

    @Test
    public void a_emptyTabsShowTheirMessageAndLeftRightWrap() {
        MenuSteps.open(4);
        drawn(0);
        assertEquals("Easy", GameData.captions[2]);
        assertEquals("No records yet.", GameData.messageLines[0]);
        // Right and Left move one tab; Left from tab 0 wraps to 2, and Right from 2 wraps to 0.
        GameDriver.press(GameDriver.RIGHT);
        drawn(1);
        GameDriver.press(GameDriver.LEFT);
        drawn(0);
        GameDriver.press(GameDriver.LEFT);
        drawn(2);
        GameDriver.press(GameDriver.RIGHT);
        drawn(0);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
    }

    @Test
    public void b_aStageClearInsertsItsScoreInOrderAndKeepsFive() {
        // Normal already holds five scores of stages 10 to 14.
        for (int i = 0; i < 5; i++) {
            // Normal's entries occupy indices 5 to 9, five per tab; tempCoords[1] holds Normal's
            // entry count.
            GameData.entryScores[5 + i] = 500 - 100 * i;
            GameData.entryNameIndex[5 + i] = (byte) (10 + i);
        }
        GameData.tempCoords[1] = 5;

        MenuSteps.startFreePlay(1);
        // 250 lands between 300 and 200; 100 and its name 14 drop off the end, and the new entry
        // takes name index 0.
        assertEquals(250, clearWithGold(1500));
        assertEquals(250, GameData.score);
        assertArrayEquals(new int[] { 500, 400, 300, 250, 200 }, Arrays.copyOfRange(GameData.entryScores, 5, 10));
        assertArrayEquals("the names move with their scores", new byte[] { 10, 11, 12, 0, 13 },
                Arrays.copyOfRange(GameData.entryNameIndex, 5, 10));
        assertEquals("still five", 5, GameData.tempCoords[1]);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
    }

    @Test
    public void c_theNextStartShowsTheSavedScores() throws Exception {
        GameDriver.restart();
        MenuSteps.toMainMenu(false);
        MenuSteps.open(4);
        drawn(0);
        // Easy's count was never set, so it stays 0 after the restart.
        assertEquals("Easy is still empty", 0, GameData.tempCoords[0]);
        GameDriver.press(GameDriver.RIGHT);
        drawn(1);
        assertEquals(5, GameData.tempCoords[1]);
        assertArrayEquals(new int[] { 500, 400, 300, 250, 200 }, Arrays.copyOfRange(GameData.entryScores, 5, 10));
        // Index 8 is the cleared stage's entry and index 9 the 200 score moved down, both checked
        // by name.
        assertEquals("Green Hill", GameData.rankNames[GameData.entryNameIndex[8]]);
        assertEquals("Blue Cave", GameData.rankNames[GameData.entryNameIndex[9]]);
    }
}
