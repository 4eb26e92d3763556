/*
 * Drives the Help screen from the main menu and from a battle's in-game menu, checking the topic
 * list, each topic's page count, and where each Back key returns. The tests share one running game
 * and each starts where the last one stopped: a ends on the main menu, b ends on the topic list,
 * and c leaves that list first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required because each test relies on the screen the previous one left open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        // Custom-Map opens the free play stages for a battle's in-game menu.
        GameDriver.start("D_Speed: 2", "Custom-Map: ON");
        // False answers the sound prompt with no music, so every test starts from a silent main
        // menu.
        MenuSteps.toMainMenu(false);
    }

    /**
     * Reads the help screen's private page index through reflection; pages count from 0.
     */
    private static int page() {
        return MenuSteps.field(GameCanvas.resultMenu, "page");
    }

    @Test
    public void a_helpFromTheMainMenuOpensATopicPagesItAndBacksOut() {
        MenuSteps.open(2);
        GameDriver.waitForState(6);
        GameDriver.waitFor("the topic list", () -> GameData.menuPhase == 1);
        // resultLines holds one entry more than the topics, so five topics give a length of 6.
        assertEquals("five topics are listed", 5, GameData.resultLines.length - 1);
        assertEquals("Basics", GameData.resultLines[0]);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the first topic", () -> GameData.menuPhase == 3);
        assertEquals("Enemies walk the road from the yellow flags to the red flag.", GameData.resultValues[0]);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, page());
        // The first Back returns to the topic list straight away, which is why no wait is needed
        // before the check; the second Back leaves Help.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals("back on the topic list", 1, GameData.menuPhase);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
        // Leaving Help keeps the main menu cursor on Help, item 2.
        assertEquals("back on the Help item", 2, GameData.selectedItem);
    }

    @Test
    public void b_topicsZeroAndOneHaveFourAndFivePagesTheOthersOne() {
        MenuSteps.open(2);
        GameDriver.waitFor("the topic list", () -> GameCanvas.screenState == 6 && GameData.menuPhase == 1);
        // Expected page counts in list order. A one-page topic stays on page 0 both ways, because
        // 1 - 1 = 0.
        int[] pages = { 4, 5, 1, 1, 1 };
        for (int topic = 0; topic < 5; topic++) {
            GameDriver.press(GameDriver.OK);
            GameDriver.waitFor("the topic", () -> GameData.menuPhase == 3);
            // Left from page 0 wraps to the last page. For topic 1 that is 5 - 1 = 4, and Right
            // from there wraps back to 0.
            GameDriver.press(GameDriver.LEFT);
            assertEquals("left from the first page of topic " + topic, pages[topic] - 1, page());
            GameDriver.press(GameDriver.RIGHT);
            assertEquals("right from the last page of topic " + topic, 0, page());
            GameDriver.press(GameDriver.SOFT_RIGHT);
            // Back to the list, then Down to the next topic. After topic 4, this wraps the
            // selection back to 0.
            GameDriver.press(GameDriver.DOWN);
        }
        assertEquals("the list wraps from the last topic to the first", 0, MenuSteps.field(GameCanvas.resultMenu, "selection"));
    }

    @Test
    public void c_helpFromTheInGameMenuBacksOutToThatMenu() {
        // b left the topic list open, so this Back returns to the main menu first.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
        MenuSteps.startFreePlay(1);
        // Back during the battle opens the in-game menu, state 8.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(8);
        // Two Downs reach the in-game menu's Help row, as the wait below confirms.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the topic list", () -> GameCanvas.screenState == 6 && GameData.menuPhase == 1);
        // Down selects the second topic, which the wait names Towers.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the Towers topic", () -> GameData.menuPhase == 3);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, page());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        // Two Backs: the topic goes to the list, and the list goes to the in-game menu rather than
        // the main menu.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(8);
        assertEquals("the in-game menu's own rows", 0, GameData.menuMode);
        // Two Ups go back to the first row, which resumes the battle.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the battle again", () -> GameCanvas.screenState == 3 && GameData.step == 2);
    }
}
