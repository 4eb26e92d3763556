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
        GameDriver.waitFor("the title prompt", () -> GameData.subState == 3);
        GameDriver.press(53);
        GameDriver.waitFor("the main menu", () -> GameCanvas.screenState == 1 && GameData.step == 1);
    }

    /** Moves the main menu cursor to the item and presses OK. */
    static void open(int item) {
        GameDriver.waitFor("the main menu", () -> GameCanvas.screenState == 1 && GameData.step == 1);
        while (GameData.selectedItem != item) {
            GameDriver.press(GameData.selectedItem < item ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.OK);
    }

    /** From the main menu: Free Play, the current stage at the difficulty (0 Easy, 1 Normal, 2 Hard). */
    static void startFreePlay(int difficulty) {
        open(1);
        FreePlaySteps.startStage(difficulty);
    }

    /** In the in-game menu: down to Options and OK. */
    static void openInGameOptions() {
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the options over the battle", () -> GameCanvas.screenState == 7 && GameData.menuPhase == 2);
    }

    /** From the options opened in battle: back to the in-game menu, then up to Resume and OK. */
    static void resumeFromInGameOptions() {
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(8);
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.UP);
        }
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the battle again", () -> GameCanvas.screenState == 3 && GameData.step == 2);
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
