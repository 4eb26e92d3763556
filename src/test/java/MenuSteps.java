import java.lang.reflect.Field;

/** The player's way from the logos to a main menu item, shared by the menu tests. */
final class MenuSteps {

    private MenuSteps() {
    }

    /**
     * Leaves the logos, picks the first language on a first run, answers the sound prompt and
     * leaves the title with 5.
     */
    static void toMainMenu(boolean music) {
        FirstStartTest.skipLogos();
        if (GameCanvas.screenState == 100) {
            GameDriver.waitForState(100);
            GameDriver.press(GameDriver.OK);
        }
        GameDriver.waitForState(101);
        GameDriver.press(music ? GameDriver.SOFT_LEFT : GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(0);
        GameDriver.press(53);
        GameDriver.waitForState(1);
    }

    /** Moves the main menu cursor to the item and presses OK. */
    static void open(int item) {
        GameDriver.waitFor("the main menu", () -> GameCanvas.screenState == 1 && GameData.step == 1);
        while (GameData.selectedItem != item) {
            GameDriver.press(GameData.selectedItem < item ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.OK);
    }

    /**
     * From the main menu: Free Play, the stage select's current stage, then the difficulty row
     * (0 Easy, 1 Normal, 2 Hard) and OK, up to the running battle.
     */
    static void startFreePlay(int difficulty) {
        open(1);
        stageSelect();
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the difficulty dialog", () -> GameData.step == 30);
        while (GameData.option != difficulty) {
            GameDriver.press(GameData.option < difficulty ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the battle", () -> GameCanvas.screenState == 3 && GameData.step == 2);
        GameDriver.frames(3);
    }

    /** Waits for the free play stage select to take keys. */
    static void stageSelect() {
        GameDriver.waitFor("the stage select", () -> GameCanvas.screenState == 2 && GameData.step == 2);
        GameDriver.frames(3);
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
