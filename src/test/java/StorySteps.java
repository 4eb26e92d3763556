import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

/** A player's steps through the story screens, shared by the story tests. */
final class StorySteps {

    private StorySteps() {
    }

    /** Main menu item 0 (Story): the New/Continue choice, step 51. */
    static void openStory() {
        MenuSteps.open(0);
        GameDriver.waitFor("the New/Continue choice", () -> GameData.step == 51);
    }

    /** On the chapter map: OK, the difficulty row (0 Easy, 1 Normal, 2 Hard), OK. */
    static void startChapter(int difficulty) {
        GameDriver.waitFor("the chapter map", () -> GameCanvas.screenState == 9 && GameData.step == 2);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the difficulty dialog", () -> GameData.step == 30);
        while (GameData.option != difficulty) {
            GameDriver.press(GameData.option < difficulty ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(3);
    }

    /** The script is at a text record (kinds 4, 7, 9 and 10 show a panel). */
    static boolean atText() {
        int kind = GameData.stageKind;
        return GameData.step == 52 && (kind == 4 || kind == 7 || kind == 9 || kind == 10);
    }

    /** A page of a text record's panel has been drawn since the record or page began. */
    static boolean pageShown() {
        GameRenderer battle = GameCanvas.gameRenderer;
        return atText() && battle.textLength > 0 && battle.textPos > battle.cursorX;
    }

    /**
     * Pages through the chapter's script with OK, as a player reads it; returns the record row of
     * each text panel, taken on its last page.
     */
    static List<Integer> playScript() {
        List<Integer> textRows = new ArrayList<>();
        while (true) {
            GameDriver.waitFor("a text page or the defence", () -> GameData.step == 2 || pageShown());
            if (GameData.step == 2) {
                return textRows;
            }
            if (GameCanvas.gameRenderer.textPos >= GameCanvas.gameRenderer.textLength) {
                textRows.add(GameData.tableRow);
            }
            GameDriver.press(GameDriver.OK);
        }
    }

    /**
     * Loses the defence in fast mode with the first wave due now and one life left for its first
     * monster to take, then picks Retry on the lost stage.
     */
    static void loseAndRetry() {
        GameData.toggleValue = 2;
        GameData.timer = 1;
        GameData.lives = 1;
        GameDriver.waitFor("the lost stage", () -> GameCanvas.screenState == 5 && GameData.step == 1 && GameData.subStep == 20);
        GameDriver.press(GameDriver.OK);
    }

    /**
     * Ends the defence the way its last wave does: the wave index reaches the map's wave count
     * with no enemy left, and the game loop notices it on its next tick.
     */
    static void clearDefence() {
        GameDriver.waitFor("the defence", () -> GameCanvas.screenState == 3 && GameData.step == 2);
        GameData.levelNumber = GameData.mapData[1];
    }

    /** The twdata record as GameMenu.saveGame writes it: byte 0 chapters won, byte 1 free-play stages. */
    static byte[] savedGame() throws Exception {
        RecordStore store = RecordStore.openRecordStore("twdata", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    static void saveGame(int chaptersWon) throws Exception {
        byte[] record = savedGame();
        record[0] = (byte) chaptersWon;
        RecordStore store = RecordStore.openRecordStore("twdata", false);
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
    }
}
