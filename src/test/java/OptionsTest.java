/*
 * Checks the options screen: every row applies its change at once and wraps at both ends. The
 * values survive a restart, and turning off tips from the in-game menu stops key tips. The tests
 * share one game: b restarts it and ends in the story intro, and c leaves the intro first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        // Custom-Map opens the free play stages for a battle's in-game menu.
        GameDriver.start("Custom-Map: ON");
        MenuSteps.toMainMenu(false);
    }

    /**
     * Also used after a language change, because the screen reloads its texts.
     */
    private static void shown() {
        GameDriver.waitFor("the options drawn", () -> GameCanvas.screenState == 7 && GameData.menuPhase == 2);
    }

    @Test
    public void a_eachRowChangesAtOnceAndWraps() {
        MenuSteps.open(3);
        shown();
        // speedMode counts from 0, so JAD speed 2 is 1.
        assertEquals("speed 2 from the JAD", 1, GameData.speedMode);
        GameDriver.press(GameDriver.UP);
        assertEquals("up from the first row wraps to the language row", 6, GameData.optionCursor);
        GameDriver.press(GameDriver.LEFT);
        // Language index 0 is English, so Left wraps to index 5, Portuguese; the two Rights that
        // follow go 5 to 0 to 1, German.
        assertEquals("left from EN wraps to PT", 5, GameData.languageIndex);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        shown();
        assertEquals("the texts are reloaded in German", "Optionen", GameData.menuItems[3]);
        // From the language row, index 6, two Downs go 6 to 0 to 1, the speed row.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, GameData.optionCursor);
        // Speed goes 1 to 2, wraps to 0, and Left wraps back to 2.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("speed 3", 2, GameData.speedMode);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("right from speed 3 wraps to 1", 0, GameData.speedMode);
        GameDriver.press(GameDriver.LEFT);
        assertEquals("left from speed 1 wraps to 3", 2, GameData.speedMode);
        // Four Downs move from row 1 to row 5, where OK turns effects off.
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.OK);
        assertEquals("effects off", 1, GameData.effectMode);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
    }

    @Test
    public void b_theNextStartKeepsAndAppliesThem() throws Exception {
        GameDriver.restart();
        MenuSteps.toMainMenu(false);
        assertEquals(2, GameData.speedMode);
        // frameDelays is indexed by speedMode, so speed 3 (index 2) gives 20.
        assertEquals("the frame delay of speed 3", 20, GameDriver.canvas.frameDelays[GameData.speedMode]);
        assertEquals(1, GameData.languageIndex);
        assertEquals("Geschichte", GameData.menuItems[0]);
        assertEquals(1, GameData.effectMode);
        // The story intro's falling weather is the effect the option turns off.
        MenuSteps.open(0);
        GameDriver.waitFor("New or Continue", () -> GameData.step == 51);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the intro", () -> GameCanvas.screenState == 0 && GameData.subState == 1);
        // Forty intro frames with effects off must produce no weather particles.
        GameDriver.frames(40);
        assertEquals("no weather particles", 0, GameData.shotCount);
    }

    @Test
    public void c_fromTheInGameMenuTipsOffStopsTheTipTicker() {
        // b left the intro open; Back goes to the chapter map, then to the main menu.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(9);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
        MenuSteps.startFreePlay(1);
        // Key n shows labelsC[n - 1] on the ticker, so key 3 shows entry 2.
        GameDriver.press('3');
        assertEquals("key 3 puts its tip on the ticker", GameData.labelsC[2], GameData.message);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(8);
        MenuSteps.openInGameOptions();
        // Four Downs reach the tips row, where OK sets helpMode to 1.
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.OK);
        assertEquals("tips off", 1, GameData.helpMode);
        MenuSteps.resumeFromInGameOptions();
        // Key 5 would otherwise show labelsC[4].
        GameDriver.press('5');
        assertNotEquals("key 5 shows no tip", GameData.labelsC[4], GameData.message);
    }
}
