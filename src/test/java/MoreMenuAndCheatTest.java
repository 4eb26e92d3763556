/*
 * Checks two JAD switches: More-Menu adds an eighth main menu item that requests More-Url through
 * platformRequest, and Default-Cheat holds gold and lives during battle. A listener collects the
 * emulator's message texts because headless MicroEmulator reports platformRequest as an info
 * message. Test a returns to the main menu from which b starts free play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/** Jobs 21 and 22: the JAD's More-Menu and Default-Cheat switches. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreMenuAndCheatTest {

    /** What headless MicroEmulator makes of platformRequest: an info message naming the URL. */
    private static final List<String> messages = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startTheGame() throws Exception {
        // The listener is added before the game starts so no message is missed. A copy-on-write
        // list lets the wait's stream read it while the listener adds to it.
        Message.addListener((level, title, text, error) -> messages.add(text));
        // Custom-Map opens the free play stages for the cheat's battle.
        GameDriver.start("D_Speed: 2", "More-Menu: ON", "More-Url: http://localhost/more", "Default-Cheat: ON",
                "Custom-Map: ON");
        MenuSteps.toMainMenu(false);
    }

    /**
     * Whether the last frame shows something in the middle of the bottom label row, where
     * "Cheat" is drawn; the soft key labels sit at the two ends of that row.
     */
    private static boolean cheatLabelShown() {
        // Runs three frames, then copies a 40 by 10 pixel block centred on centerX and ending 2
        // pixels above the bottom edge. A label exists if any pixel differs from the first; if
        // centerX is 120, the block spans x 100 to 139.
        GameDriver.frames(3);
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] row = new int[40 * 10];
        screen.getRGB(row, 0, 40, GameCanvas.centerX - 20, GameCanvas.screenHeight - 12, 40, 10);
        for (int pixel : row) {
            if (pixel != row[0]) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void a_theExtraItemOpensMoreUrlThroughPlatformRequest() {
        GameDriver.press(GameDriver.UP);
        // More-Menu pushes Exit to index 7, so Up from item 0 wraps there.
        assertEquals("up from the first item wraps to Exit, now the eighth item", 7, GameData.selectedItem);
        // Item 6 is the extra item; the request leaves the main menu open.
        MenuSteps.open(6);
        GameDriver.waitFor("the request", () -> messages.stream().anyMatch(m -> m.endsWith("http://localhost/more")));
        assertEquals("the menu stays", 1, GameCanvas.screenState);
        assertEquals(1, GameData.step);
        MenuSteps.open(7);
        GameDriver.waitFor("the exit question", () -> GameData.step == 301);
        // Soft right declines the exit question, leaving the main menu for test b.
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    @Test
    public void b_theCheatHoldsGoldAndLivesAndTheMinimapsHashTogglesIt() {
        MenuSteps.startFreePlay(1);
        // Low values are set by hand so the wait can see the cheat put them back to 1000 and 10.
        GameData.gold = 3;
        GameData.lives = 1;
        GameDriver.waitFor("gold and lives held", () -> GameData.gold == 1000 && GameData.lives == 10);
        assertTrue(cheatLabelShown());

        // Key 0 opens the minimap, state 4, where # turns the cheat off and removes its label.
        GameDriver.press('0');
        GameDriver.waitFor("the minimap", () -> GameCanvas.screenState == 4 && GameData.boardState == 1);
        assertTrue(cheatLabelShown());
        GameDriver.press('#');
        assertFalse(GameCanvas.cheatEnabled);
        assertFalse(cheatLabelShown());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(3);
        // With the cheat off, gold set in battle keeps its value.
        GameData.gold = 3;
        assertFalse(cheatLabelShown());
        assertEquals("gold no longer held", 3, GameData.gold);

        GameDriver.press('0');
        GameDriver.waitFor("the minimap", () -> GameCanvas.screenState == 4 && GameData.boardState == 1);
        // A second # turns the cheat back on, and gold is held again once the battle returns.
        GameDriver.press('#');
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("gold held again", () -> GameCanvas.screenState == 3 && GameData.gold == 1000);
    }
}
