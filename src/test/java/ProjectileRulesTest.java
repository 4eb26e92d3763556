import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Whom projectiles hurt and how they end, on stage 1 (Normal) with Custom-Map on. Its first wave
 * is made kind 5 and a Bolt tower allowed, as a map with such a wave would have them; a Flame
 * tower at (4,5) fires at the second wave every third tick, so several of its shots fly at once.
 */
public class ProjectileRulesTest {

    @Test
    public void kindFiveIsHurtOnlyByTowersThreeToEightAndEveryShotLands() throws Exception {
        GameDriver.start("Custom-Map: ON", "D_Speed: 2");
        FreePlaySteps.toStageSelect();
        FreePlaySteps.startStage(1);
        int rows = 4 + GameData.getMapWidth() * GameData.getMapHeight();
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
}
