import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * How projectiles and wave spawners end, and whom projectiles hurt, on stage 1 (Normal) with
 * Custom-Map on. Its first wave is made kind 5 and a Bolt tower allowed, and its fourth wave
 * follows the third after one countdown step, as a map with such waves would have them; a Flame
 * tower at (4,5) fires at the second wave every third tick, so several of its shots fly at once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProjectileRulesTest {

    private static int rows;

    @BeforeClass
    public static void startStageOne() throws Exception {
        GameDriver.start("Custom-Map: ON", "D_Speed: 2");
        FreePlaySteps.toStageSelect();
        FreePlaySteps.startStage(1);
        rows = 4 + GameData.getMapWidth() * GameData.getMapHeight();
    }

    @Test
    public void a_kindFiveIsHurtOnlyByTowersThreeToEightAndEveryShotLands() {
        GameData.mapData[rows + 7] = 5;
        GameData.mapData[rows + GameData.mapData[1] * 10 + 3] = 1;
        FreePlaySteps.build(0);
        FreePlaySteps.moveTo(6, 5);
        FreePlaySteps.build(3);
        FreePlaySteps.toggleFastMode();

        FreePlaySteps.waitLong("a kind-5 enemy", () -> GameData.enemyCount > 0);
        Enemy2 ghost = GameCanvas.monsterPool[0];
        assertEquals(1, ghost.kindFlag5);
        FreePlaySteps.waitLong("the ghost to be hit or leave", () -> ghost.health < ghost.maxHealth || ghost.active == 0);
        assertTrue("the Bolt tower hurts a kind-5 enemy", ghost.active == 1 && ghost.health < ghost.maxHealth);

        // A shot that has just left while an older one is finishing reaches its hit: finishing
        // the older one frees that one, not the newest.
        FreePlaySteps.waitLong("a new Flame shot while an old one finishes", () -> GameData.levelNumber == 2
                && GameData.effectCount >= 2 && GameCanvas.effectPool[0].phase == 3
                && GameCanvas.effectPool[GameData.effectCount - 1].type == 0
                && GameCanvas.effectPool[GameData.effectCount - 1].phase == 1
                && GameCanvas.effectPool[GameData.effectCount - 1].step <= 1);
        Effect2 newest = GameCanvas.effectPool[GameData.effectCount - 1];
        GameDriver.waitFor("the newest shot to hit or vanish", () -> newest.phase == 3 || newest.active == 0);
        assertEquals(3, newest.phase);
    }

    @Test
    public void b_overlappingSpawnersEachReleaseTheirOwnCount() {
        GameData.mapData[rows + 3 * 10 + 9] = 1;
        FreePlaySteps.waitLong("the third and fourth waves together", () -> GameData.levelNumber == 4 && GameData.towerCount == 2);
        Effect third = GameCanvas.towerPool[0];
        Effect fourth = GameCanvas.towerPool[1];
        GameDriver.waitFor("both spawners to finish", () -> third.active == 0 && fourth.active == 0);
        assertEquals(GameData.getTile(2, 0), third.frame);
        assertEquals(GameData.getTile(3, 0), fourth.frame);
        assertEquals(0, GameData.towerCount);
    }

    @Test
    public void c_killingTwoNeighboursInOneTickPaysForAndRemovesBoth() {
        FreePlaySteps.waitLong("four enemies", () -> GameData.enemyCount >= 4);
        FreePlaySteps.key(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(8);
        // The in-game menu stops the battle; a hit's check and then a walk each meet two dead
        // enemies in neighbouring slots.
        for (int pass = 0; pass < 2; pass++) {
            Enemy2 first = GameCanvas.monsterPool[GameData.enemyCount - 2];
            Enemy2 second = GameCanvas.monsterPool[GameData.enemyCount - 1];
            int gold = GameData.gold + first.reward + second.reward;
            first.health = second.health = first.shield = second.shield = 0;
            if (pass == 0) {
                GameCanvas.stageData.removeArrivedEnemies();
                assertEquals(gold, GameData.gold);
            } else {
                GameCanvas.stageData.moveEnemies();
            }
            assertEquals(0, first.active);
            assertEquals(0, second.active);
        }
        FreePlaySteps.key(GameDriver.OK);
        GameDriver.waitFor("the battle again", () -> GameCanvas.screenState == 3);
    }
}
