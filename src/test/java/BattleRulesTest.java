/*
 * Runs one battle session whose tests share state, so their NAME_ASCENDING order matters. Tests a
 * to c play stage 1 on Normal until it is lost, retried and lost again, which leaves the game on
 * stage select. Test d moves on to stage 22 and checks building, upgrading and selling, and test e
 * lets that battle run into its second wave. Each step sends real key presses through
 * FreePlaySteps, then polls the GameData and GameCanvas statics that the game thread updates.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules a battle rests on, and job 9 (a lost stage), with Custom-Map on. Stage 1 (Normal) has
 * one start tile and slow first waves, so its leaks come one by one; a Totem never fires, so no
 * enemy dies there. Stage 22 forbids the Cannon and has room for three towers beside the cursor.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleRulesTest {

    /**
     * Runs once for the whole class, so each test goes on from the screen the previous one left.
     * D_Speed: 2 becomes GameData.speedMode, which GameDriver.frames also uses to size its sleeps.
     */
    @BeforeClass
    public static void startStageOne() throws Exception {
        GameDriver.start("Custom-Map: ON", "D_Speed: 2");
        FreePlaySteps.toStageSelect();
        FreePlaySteps.startStage(1);
    }

    /**
     * A cell counts as a start tile when its map value lies in the range 55 to 58, both ends
     * included.
     */
    private static boolean onStartTile(int x, int y) {
        return FreePlaySteps.cell(x, y) >= 55 && FreePlaySteps.cell(x, y) <= 58;
    }

    @Test
    public void a_theCountdownLaunchesEachWaveAndASpawnerStopsAfterItsCount() {
        // Before any wave, the countdown holds the value getTile(0, 9) gives for wave row 0, and
        // the cursor cell (4, 5) is empty.
        assertEquals(GameData.getTile(0, 9), GameData.timer);
        assertEquals(0, FreePlaySteps.cell(4, 5));
        // build(8) sends key 49 + 8 = 57, and the empty cell then reads 100 + 8 = 108.
        FreePlaySteps.build(8);
        assertEquals(108, FreePlaySteps.cell(4, 5));
        FreePlaySteps.toggleFastMode();

        FreePlaySteps.waitLong("the first wave", () -> GameData.levelNumber == 1);
        assertEquals(1, GameData.towerCount);
        assertTrue(GameData.popupTimer > 0);
        // The countdown is reloaded from wave row 1, and it may already have ticked once before
        // this poll runs, hence the minus 1.
        assertTrue(GameData.timer >= GameData.getTile(1, 9) - 1);
        GameDriver.waitFor("the first enemy", () -> GameData.enemyCount > 0);
        Enemy2 first = GameCanvas.monsterPool[0];
        // The first enemy may have stepped off its start tile before the poll sees it, so either
        // its current tile or its previous tile must be a start tile.
        assertTrue(onStartTile(first.tileX, first.tileY) || onStartTile(first.prevTileX, first.prevTileY));

        GameDriver.waitFor("the spawner to finish", () -> GameData.towerCount == 0);
        // Once the spawner stops, enemyCount equals getTile(0, 0), the number released for wave 0.
        // Ten more paints with no change show that nothing else spawned and nothing died, while
        // the wave and all 10 lives stay put.
        assertEquals(GameData.getTile(0, 0), GameData.enemyCount);
        FreePlaySteps.paints(10);
        assertEquals(GameData.getTile(0, 0), GameData.enemyCount);
        assertEquals(1, GameData.levelNumber);
        assertEquals(10, GameData.lives);

        FreePlaySteps.waitLong("the second wave", () -> GameData.levelNumber == 2);
        // The second launch starts a new spawner while the enemies of wave 1 are still walking.
        assertEquals(1, GameData.towerCount);
    }

    @Test
    public void b_aLeakCostsALifeAndPaysNothing() {
        int gold = GameData.gold;
        FreePlaySteps.waitLong("a leak", () -> GameData.lives < 10);
        assertEquals(9, GameData.lives);
        // A leak leaves the gold untouched, whereas a kill would add the wave reward.
        assertEquals(gold, GameData.gold);
    }

    @Test
    public void c_aLostStageRetriesFromAFreshStartOrLeavesToStageSelect() {
        // With nothing firing, leaks drain all 10 lives and screenState turns to 5. The key is
        // sent only after step 1 and subStep 20 are reached.
        FreePlaySteps.waitLong("the lost stage", () -> GameCanvas.screenState == 5);
        GameDriver.waitFor("the game over screen", () -> GameData.step == 1 && GameData.subStep == 20);
        FreePlaySteps.key(GameDriver.OK);
        GameDriver.waitFor("the retried battle", () -> GameCanvas.screenState == 3 && GameData.step == 2);
        // A retry restores the fresh-start values. toggleValue goes back to 1, so fast mode has to
        // be toggled on again, and the Totem's cell and every tower slot are cleared.
        assertEquals(0, GameData.stageIndex);
        assertEquals(10, GameData.lives);
        assertEquals(100, GameData.gold);
        assertEquals(0, GameData.levelNumber);
        assertEquals(0, GameData.enemyCount);
        assertEquals(0, GameData.towerCount);
        assertEquals(1, GameData.toggleValue);
        assertEquals(0, FreePlaySteps.cell(4, 5));
        for (Enemy tower : GameCanvas.bulletPool) {
            assertEquals(0, tower.active);
        }

        FreePlaySteps.toggleFastMode();
        FreePlaySteps.waitLong("the lost stage", () -> GameCanvas.screenState == 5);
        GameDriver.waitFor("the game over screen", () -> GameData.step == 1 && GameData.subStep == 20);
        // SOFT_RIGHT on the game over screen leaves for stage select, with stage 1 still chosen.
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        FreePlaySteps.waitForPanel();
        assertEquals(0, GameData.stageIndex);
    }

    @Test
    public void d_buildingUpgradingAndSellingFollowTheirRules() throws Exception {
        // Custom-Map gives all 24 stages: left from the first wraps to the last.
        assertEquals(24, GameData.unlocked);
        // From index 0, LEFT wraps to index 23, which is stage 24. Three more LEFT presses reach
        // 20, and one RIGHT gives 21, the index of stage 22.
        FreePlaySteps.key(GameDriver.LEFT);
        FreePlaySteps.waitForPanel();
        assertEquals(23, GameData.stageIndex);
        assertArrayEquals(FreePlaySteps.header(24), FreePlaySteps.loadedHeader());
        for (int i = 0; i < 3; i++) {
            FreePlaySteps.key(GameDriver.LEFT);
            FreePlaySteps.waitForPanel();
        }
        FreePlaySteps.key(GameDriver.RIGHT);
        FreePlaySteps.waitForPanel();
        assertEquals(21, GameData.stageIndex);
        assertArrayEquals(FreePlaySteps.header(22), FreePlaySteps.loadedHeader());
        FreePlaySteps.startStage(1);
        // Not here: this stage forbids tower 1 (key 2).
        assertEquals(0, GameData.getTileInRow(1));
        // Key 50 only leaves nextAction at 5. The following OK returns input without building, so
        // the cell stays 0 and the gold stays at 100.
        FreePlaySteps.key(50);
        assertEquals(5, GameData.nextAction);
        FreePlaySteps.key(GameDriver.OK);
        assertEquals(0, GameData.inputLocked);
        assertEquals(0, FreePlaySteps.cell(4, 5));
        assertEquals(100, GameData.gold);

        // A Sky tower (40): it cannot be upgraded before a Totem raises the level cap.
        FreePlaySteps.build(6);
        // Gold falls from 100 to 60 and the cell reads 106. The first UPGRADE press sets
        // nextAction to 22, and the second one spends nothing.
        assertEquals(60, GameData.gold);
        assertEquals(106, FreePlaySteps.cell(4, 5));
        FreePlaySteps.key(FreePlaySteps.UPGRADE);
        assertEquals(22, GameData.nextAction);
        FreePlaySteps.key(FreePlaySteps.UPGRADE);
        assertEquals(0, GameData.inputLocked);
        assertEquals(60, GameData.gold);

        // Nothing is built on the road.
        FreePlaySteps.moveTo(5, 6);
        // Cell value 51 is the road here. Key 49 leaves nextAction at 4, and OK changes nothing.
        assertEquals(51, FreePlaySteps.cell(5, 6));
        FreePlaySteps.key(49);
        assertEquals(4, GameData.nextAction);
        FreePlaySteps.key(GameDriver.OK);
        assertEquals(0, GameData.inputLocked);
        assertEquals(51, FreePlaySteps.cell(5, 6));

        // The Dragon costs 100: not enough gold.
        FreePlaySteps.moveTo(5, 5);
        // Key 54 picks type 54 - 49 = 5. With 60 gold, nextAction becomes 3 and the cell stays
        // empty.
        FreePlaySteps.key(54);
        assertEquals(3, GameData.nextAction);
        FreePlaySteps.key(GameDriver.OK);
        assertEquals(0, GameData.inputLocked);
        assertEquals(0, FreePlaySteps.cell(5, 5));
        assertEquals(60, GameData.gold);

        // A Totem (10) raises the cap; a Watch (30) is already at its highest level.
        FreePlaySteps.build(8);
        assertEquals(50, GameData.gold);
        assertEquals(2, GameData.levelLimit);
        FreePlaySteps.moveTo(6, 5);
        FreePlaySteps.build(7);
        assertEquals(20, GameData.gold);
        assertEquals(107, FreePlaySteps.cell(6, 5));
        // The Watch answers UPGRADE with nextAction 2, where the Sky tower gave 22 before the
        // Totem, and the second press spends nothing.
        FreePlaySteps.key(FreePlaySteps.UPGRADE);
        assertEquals(2, GameData.nextAction);
        FreePlaySteps.key(FreePlaySteps.UPGRADE);
        assertEquals(0, GameData.inputLocked);
        assertEquals(20, GameData.gold);

        // The Sky tower's upgrade (80) is now allowed but not affordable; selling it pays its 40 back.
        FreePlaySteps.moveTo(4, 5);
        // Moving onto the Sky tower sets nextAction to 3 with no key pressed. The sale then brings
        // the gold from 20 to 60.
        assertEquals(3, GameData.nextAction);
        FreePlaySteps.key(FreePlaySteps.SELL);
        GameDriver.waitFor("the sale", () -> GameData.inputLocked == 0);
        assertEquals(60, GameData.gold);
        assertEquals(0, FreePlaySteps.cell(4, 5));

        // The Totem upgrades (20) and sells for both prices (10 + 20).
        FreePlaySteps.moveTo(5, 5);
        // nextAction 0 lets the second press pay for the upgrade, taking the gold from 60 to 40.
        // The cell then turns from 108 to 117 and levelLimit rises to 3, and the sale brings the
        // gold to 40 + 30 = 70.
        FreePlaySteps.key(FreePlaySteps.UPGRADE);
        assertEquals(0, GameData.nextAction);
        FreePlaySteps.key(FreePlaySteps.UPGRADE);
        GameDriver.waitFor("the upgrade", () -> GameData.inputLocked == 0);
        assertEquals(40, GameData.gold);
        assertEquals(117, FreePlaySteps.cell(5, 5));
        assertEquals(3, GameData.levelLimit);
        FreePlaySteps.key(FreePlaySteps.SELL);
        GameDriver.waitFor("the sale", () -> GameData.inputLocked == 0);
        assertEquals(70, GameData.gold);
        assertEquals(0, FreePlaySteps.cell(5, 5));
    }

    @Test
    public void e_aWaveBeforeSpecialMonstersWarnsInRed() {
        // Wave 3 of this stage brings fire monsters: the start of wave 2 warns of them.
        assertEquals(3, GameData.getTile(2, 7));
        FreePlaySteps.toggleFastMode();
        FreePlaySteps.waitLong("the second wave", () -> GameData.levelNumber == 2);
        assertEquals(1, GameData.showMessage);
        assertEquals(GameData.messages[15], GameData.message);
    }
}
