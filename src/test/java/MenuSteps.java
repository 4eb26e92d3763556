import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

/** The player's way from the logos to a main menu item, shared by the menu tests. */
final class MenuSteps {

    private MenuSteps() {
    }

    /**
     * Leaves the logos (key 5 skips a logo and does nothing on the next screens), picks the first
     * language on a first run, answers the sound prompt and leaves the title with 5.
     */
    static void toMainMenu(boolean music) {
        GameDriver.waitFor("the logos to end", () -> {
            if (GameCanvas.screenState == 10) {
                press(53);
            }
            return GameCanvas.screenState != 10;
        });
        if (GameCanvas.screenState == 100) {
            GameDriver.waitForState(100);
            press(GameDriver.OK);
        }
        GameDriver.waitForState(101);
        press(music ? GameDriver.SOFT_LEFT : GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(0);
        press(53);
        GameDriver.waitForState(1);
    }

    /**
     * Presses a key the way the phone window does: through MicroEmulator's event queue, so the
     * game handles it between two paints and never during one.
     */
    static void press(int key) {
        MIDletBridge.getMIDletAccess(GameDriver.midlet).getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess(GameDriver.midlet).getDisplayAccess().keyReleased(key);
        GameDriver.frames(4);
    }

    /** Moves the main menu cursor to the item and presses OK. */
    static void open(int item) {
        GameDriver.waitFor("the main menu", () -> GameCanvas.screenState == 1 && GameData.step == 1);
        while (GameData.selectedItem != item) {
            press(GameData.selectedItem < item ? GameDriver.DOWN : GameDriver.UP);
        }
        press(GameDriver.OK);
    }

    /** Reads a private field of one of the game's screens. */
    static int field(Object screen, String name) {
        try {
            Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
