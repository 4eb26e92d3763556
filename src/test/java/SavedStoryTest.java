/*
 * Drives one running game through the story's saved-progress paths by key presses and waits,
 * checking static fields of GameData and GameCanvas. The tests run in name order on the game
 * started once in startTheGame, each beginning where the one before left off; b and d overwrite
 * the saved chapter count and restart so the game loads it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3, 5 and 6 around saved progress: Continue without a save, the saved chapter restored at
 * the next start, New game over a save, and chapter 11 cleared into the ending.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedStoryTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        GameDriver.start("D_Speed: 2");
        MenuSteps.toMainMenu(false);
    }

    @Test
    public void a_continueWithoutProgressSaysThereIsNoSavedGame() {
        StorySteps.openStory();
        // DOWN moves the choice from New, option 0, to Continue, option 1.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the message", () -> GameData.step == 4);
        assertEquals(1, GameCanvas.screenState);
        // Step 4 shows the no-save message, whose first line is string 27 of the text for screen
        // name 4.
        assertEquals(GameCanvas.stageScreen.loadStrings(GameData.screenNames[4], 27, 27)[0], GameData.lines[0]);
        // A line of the box holds 18 characters: a longer word is broken there and the rest follows.
        String message = "Die Donaudampfschifffahrtsgesellschaftskapitaen kommt.";
        GameData.lines[0] = message;
        // The message is 54 characters long, so wrapEnd reaching 54 shows the layout got past the
        // broken 43-letter word to the end.
        GameDriver.waitFor("the whole message drawn", () -> FontRenderer.wrapEnd == message.length());
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the New/Continue choice", () -> GameData.step == 51);
        // With no save, the choice comes back with New still selected.
        assertEquals(0, GameData.selectedOption);
    }

    @Test
    public void b_theSavedChapterIsRestoredAtTheNextStartAndContinueOpensIt() throws Exception {
        // Byte 0 of the record becomes 4 chapters won, and the restart makes the game read it.
        StorySteps.saveGame(4);
        GameDriver.restart();
        MenuSteps.toMainMenu(false);
        assertEquals(4, GameData.stageNum);
        StorySteps.openStory();
        assertEquals("progress: Continue is chosen", 1, GameData.selectedOption);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(9);
        GameDriver.waitFor("the chapter map", () -> GameData.step == 2);
        // The map index is 4 while the title shows chapter 5: the index plus one.
        assertEquals(4, GameData.tutorialIndex);
        assertEquals(GameData.captions[0] + " 5", GameData.titleText);
    }

    @Test
    public void c_newGameOverASaveAsksFirstThenStartsAtChapterOne() {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);
        StorySteps.openStory();
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.OK);
        // Step 61 is the confirmation, asked because a save exists.
        GameDriver.waitFor("the confirmation", () -> GameData.step == 61);
        assertEquals(1, GameCanvas.screenState);
        // SOFT_LEFT accepts and opens state 0, the intro seen in StoryTest; SOFT_RIGHT then leaves
        // it for the chapter map.
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(0);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(9);
        GameDriver.waitFor("the chapter map", () -> GameData.step == 2);
        assertEquals(0, GameData.stageNum);
        assertEquals(0, GameData.tutorialIndex);
    }

    @Test
    public void d_clearingChapterElevenShowsTheEndingThenTheMenuWithFreePlayUnlocked() throws Exception {
        // Ten chapters won, so Continue opens the eleventh, whose record table is 11.
        StorySteps.saveGame(10);
        GameDriver.restart();
        MenuSteps.toMainMenu(false);
        StorySteps.openStory();
        GameDriver.press(GameDriver.OK);
        StorySteps.startChapter(2);
        assertEquals(11, GameData.tableSelect);
        StorySteps.playScript();
        StorySteps.clearDefence();
        GameDriver.waitForState(14);
        assertEquals(5, GameData.openTextB.length);
        GameDriver.waitFor("the end prompt", () -> GameData.showLabel == 1);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(1);
        assertEquals(11, StorySteps.savedGame()[0]);
        assertEquals("free play unlocked", 1, StorySteps.savedGame()[1]);
    }
}
