import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

/** A player's steps into free play and through a battle, shared by the free-play tests. */
final class FreePlaySteps {

    static final int MINIMAP = 48, UPGRADE = 35, SELL = 42;

    private FreePlaySteps() {
    }

    /** Presses a key through the host's event queue and waits until a whole frame has followed it. */
    static void key(int key) {
        MIDletBridge.getMIDletAccess(GameDriver.midlet).getDisplayAccess().keyPressed(key);
        paints(2);
    }

    /** Waits for the canvas to start this many paints. */
    static void paints(int count) {
        for (int i = 0; i < count; i++) {
            int frame = GameData.animFrame;
            GameDriver.waitFor("a paint", () -> GameData.animFrame != frame);
        }
    }

    /** Like GameDriver.waitFor, for the parts of a battle that take longer than its 30 s. */
    static void waitLong(String what, BooleanSupplier condition) {
        GameDriver.waitFor(what, condition, 180000);
    }

    /** From the start to stage select: the main menu, then its item 1. */
    static void toStageSelect() {
        MenuSteps.toMainMenu(false);
        key(GameDriver.DOWN);
        key(GameDriver.OK);
        waitForPanel();
    }

    /** Waits until stage select shows the panel of the current stage. */
    static void waitForPanel() {
        GameDriver.waitFor("the stage panel", () -> GameCanvas.screenState == 2 && GameData.step == 2);
    }

    /** On stage select: OK, the difficulty row (0 Easy, 1 Normal, 2 Hard), OK, then the battle. */
    static void startStage(int difficulty) {
        waitForPanel();
        key(GameDriver.OK);
        while (GameData.option != difficulty) {
            key(GameData.option < difficulty ? GameDriver.DOWN : GameDriver.UP);
        }
        key(GameDriver.OK);
        GameDriver.waitFor("the battle", () -> GameCanvas.screenState == 3 && GameData.step == 2);
        paints(2);
    }

    /** The map cell the battle cursor is on. */
    static int cursorX() {
        return GameData.pageX * 4 + GameData.cursorCol;
    }

    static int cursorY() {
        return GameData.pageY * 4 + GameData.cursorRow;
    }

    static int cell(int x, int y) {
        return GameData.mapData[4 + y * GameData.getMapWidth() + x];
    }

    /** Moves the battle cursor with the arrow keys. */
    static void moveTo(int x, int y) {
        while (cursorX() != x || cursorY() != y) {
            key(cursorX() < x ? GameDriver.RIGHT : cursorX() > x ? GameDriver.LEFT : cursorY() < y ? GameDriver.DOWN : GameDriver.UP);
        }
    }

    /** Picks the tower with its digit key, presses OK and waits until the building is done. */
    static void build(int type) {
        key(49 + type);
        key(GameDriver.OK);
        GameDriver.waitFor("the building", () -> GameData.inputLocked == 0);
        paints(2);
    }

    /** Opens the in-game menu and toggles fast mode on its second row, then resumes. */
    static void toggleFastMode() {
        key(GameDriver.SOFT_RIGHT);
        key(GameDriver.DOWN);
        key(GameDriver.RIGHT);
        key(GameDriver.UP);
        key(GameDriver.OK);
        GameDriver.waitFor("the battle", () -> GameCanvas.screenState == 3);
    }

    /** The record the game saves progress and scores in. */
    static byte[] savedGame() throws Exception {
        RecordStore store = RecordStore.openRecordStore("twdata", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /** The header (stars, waves, width, height) of /m/mapplusN.mdt as the file holds it. */
    static int[] header(int stage) throws Exception {
        DataInputStream in = new DataInputStream(FreePlaySteps.class.getResourceAsStream("/m/mapplus" + stage + ".mdt"));
        in.skipBytes(28);
        int[] header = new int[4];
        for (int i = 0; i < 4; i++) {
            header[i] = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        }
        in.close();
        return header;
    }

    static int[] loadedHeader() {
        return new int[] { GameData.mapData[0], GameData.mapData[1], GameData.mapData[2], GameData.mapData[3] };
    }
}
