/*
 * Plays the story as a new player would, by key presses and waits on one game started once,
 * checking static fields of GameData, GameCanvas and its GameRenderer. The tests run in name order
 * and each continues from the screen the one before left; c's cleared defence opens the chapter 2
 * map that d starts from. Tests d and f read the renderer's page fields to check how OK pages a
 * text panel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3 to 5 as a new player meets them: New game, the intro, the chapter map, chapter 1's
 * script and defence, the next chapter saved, chapter 2's two-page text, and a lost chapter
 * retried.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    @BeforeClass
    public static void startTheGame() throws Exception {
        GameDriver.start("D_Speed: 2");
        MenuSteps.toMainMenu(false);
    }

    @Test
    public void a_newGamePlaysTheIntroThenOpensChapterOne() {
        StorySteps.openStory();
        assertEquals("no progress: New is chosen", 0, GameData.selectedOption);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(0);
        // subState 1 marks the intro, as opposed to the title, within state 0.
        assertEquals("the intro, not the title", 1, GameData.subState);
        assertEquals(7, GameData.openTextA.length);
        // Waits until the intro reaches its second line before SOFT_RIGHT leaves it.
        GameDriver.waitFor("the second intro line", () -> GameCanvas.introScene.layout[7][5] == 1);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(9);
        GameDriver.waitFor("the chapter map", () -> GameData.step == 2);
        assertEquals(0, GameData.stageNum);
        assertEquals(0, GameData.tutorialIndex);
        assertEquals(GameData.captions[0] + " 1", GameData.titleText);
    }

    @Test
    public void b_chapterOneOnEasyPagesItsScriptRecordByRecordToTheDefence() {
        StorySteps.startChapter(0);
        assertEquals(1, GameData.mode);
        assertEquals(0, GameData.selectedOption);
        assertEquals(1, GameData.tableSelect);
        // recordTable1 holds its text records (kinds 4 and 7) at rows 7, 8, 12, 16, 25, 32, 33,
        // and ends with kind 6 at row 35.
        assertEquals(Arrays.asList(7, 8, 12, 16, 25, 32, 33), StorySteps.playScript());
        // Row 35, kind 6, ends the script and hands over to the defence, screen state 3, with no
        // level text left.
        assertEquals(35, GameData.tableRow);
        assertEquals(6, GameData.stageKind);
        assertNull(GameData.levelText);
        assertEquals(3, GameCanvas.screenState);
    }

    @Test
    public void c_clearingTheChapterSavesTheNextAndOpensItsMap() throws Exception {
        // Setting the wave index to the map's wave count is enough: the game loop ends the
        // chapter, saves the progress and opens chapter 2's map.
        StorySteps.clearDefence();
        GameDriver.waitForState(9);
        GameDriver.waitFor("the chapter map", () -> GameData.step == 2);
        assertEquals(1, GameData.tutorialIndex);
        assertEquals(GameData.captions[0] + " 2", GameData.titleText);
        // Byte 0 of the save now counts one chapter won.
        assertEquals(1, StorySteps.savedGame()[0]);
    }

    @Test
    public void d_okTurnsALongTextsPageAndLeavesTheRecordOnlyOnceItIsFullyShown() {
        StorySteps.startChapter(1);
        GameRenderer battle = GameCanvas.gameRenderer;
        int pageTurns = 0;
        while (true) {
            GameDriver.waitFor("a text page or the defence", () -> GameData.step == 2 || StorySteps.pageShown());
            if (GameData.step == 2) {
                break;
            }
            // These are read before OK, since OK moves the record, page or text on.
            int record = GameData.tableRow;
            int text = battle.itemIndex;
            boolean fullyShown = battle.textPos >= battle.textLength;
            int nextPage = battle.textPos;
            GameDriver.press(GameDriver.OK);
            if (fullyShown) {
                assertTrue("the next record", GameData.tableRow > record);
            } else {
                assertEquals("the same record", record, GameData.tableRow);
                assertEquals(52, GameData.step);
                assertEquals(text, battle.itemIndex);
                // cursorX holds where the drawn page starts, so it must equal the textPos at which
                // the previous page stopped.
                assertEquals("the next page starts where this one ended", nextPage, battle.cursorX);
                pageTurns++;
            }
        }
        // Only one page turn happens in chapter 2, and its script ends at row 6.
        assertEquals("story line 21 takes two pages at 240 pixels", 1, pageTurns);
        assertEquals(6, GameData.tableRow);
    }

    @Test
    public void e_losingShowsTheLostStageWhoseRetryReplaysTheChapter() {
        StorySteps.loseAndRetry();
        GameDriver.waitForState(3);
        assertEquals(1, GameData.mode);
        assertEquals(2, GameData.tableSelect);
        assertEquals("tutordata2's wave count", 5, GameData.mapData[1]);
        // A step of 50 or more shows that the script restarted after Retry.
        assertTrue("the script runs again", GameData.step >= 50);
        assertEquals("recordTable2's text rows", Arrays.asList(3, 4, 5), StorySteps.playScript());
        assertEquals(1, GameData.stageNum);
    }

    @Test
    public void f_aWordLongerThanATextLineIsBrokenThereAndPagedOn() {
        StorySteps.loseAndRetry();
        GameDriver.waitFor("the first text page", StorySteps::pageShown);
        GameRenderer battle = GameCanvas.gameRenderer;
        // The shown text is swapped for a 54-character message whose 43-letter word starts at
        // character 4, so the first page ends at 40, inside that word.
        GameData.levelText[battle.itemIndex] = "Die Donaudampfschifffahrtsgesellschaftskapitaen kommt.";
        // A line holds 36 characters at 240 pixels: the first page ends inside the long word.
        GameDriver.waitFor("the new text's first page", () -> battle.textLength == 54 && battle.textPos == 40);
        // The swap changes only the text, so rows 3, 4 and 5 still show panels.
        assertEquals(Arrays.asList(3, 4, 5), StorySteps.playScript());
    }
}
