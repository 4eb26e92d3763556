/*
 * Checks the main menu: a forced language skips the language list, the cursor wraps and its
 * highlight slides, and each of the seven items opens and backs out to the same item. It also
 * checks that About shows the JAD version in three languages and that Exit destroys the MIDlet.
 * Test a starts the one game that b and c continue; b relies on the Portuguese that a forced.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 2, 15 and 16: the main menu, its items, About and Exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * Presses Down at most seven times, one full turn of the seven items, so an item that is never
     * reached fails the assertion instead of looping forever. Three frames then run before the
     * next key.
     */
    static void select(int item) {
        for (int i = 0; i < 7 && GameData.selectedItem != item; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        assertEquals(item, GameData.selectedItem);
        GameDriver.frames(3);
    }

    /** Opens the selected item with OK, waits for its panel, leaves it with the key, and waits for the menu. */
    static void openAndLeave(int item, String what, BooleanSupplier opened, int leaveKey) {
        // Every item is reached from the current cursor with Down only, and the cursor must still
        // be on the item after leaving it.
        select(item);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor(what, opened);
        GameDriver.frames(3);
        GameDriver.press(leaveKey);
        GameDriver.waitFor("the menu after " + what, () -> GameCanvas.screenState == 1 && GameData.step == 1);
        assertEquals(item, GameData.selectedItem);
    }

    @Test
    public void a_forcedLanguageSkipsTheListAndTheMenuWrapsAndOpensEveryItem() throws Exception {
        // MIDlet-Version is the text that About appends in test b.
        GameDriver.start("D_Speed: 2", "Force-Language: PT", "MIDlet-Version: 2.3.4");
        FirstStartTest.skipLogos();
        // With the language forced, the logos lead straight to the sound prompt, 101, skipping the
        // language list, 100.
        assertEquals(101, GameCanvas.screenState);
        assertEquals("Ligar o som?", GameData.lines[0]);
        // Soft right declines music.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the title", () -> GameCanvas.screenState == 0 && GameData.subState == 3);
        // Key code 53 is the 5 key, which leaves the title.
        GameDriver.press(53);
        GameDriver.waitForState(1);
        assertEquals("História", GameData.menuItems[0]);

        // Up from item 0 wraps to item 6, and Down from item 6 wraps back to 0.
        GameDriver.press(GameDriver.UP);
        assertEquals(6, GameData.selectedItem);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, GameData.selectedItem);
        // Calls keyPressed directly instead of press, so the next assertions see the state right
        // after the key. The highlight starts offset below zero and the wait sees it return to 0.
        GameDriver.canvas.keyPressed(GameDriver.DOWN);
        assertEquals(1, GameData.selectedItem);
        assertTrue(GameData.cursorShift < 0);
        GameDriver.waitFor("the highlight to slide in", () -> GameData.cursorShift == 0);

        // Each item is paired with the state that shows its panel and the key that leaves it.
        // Without Custom-Map, Free Play only shows a locked message, which OK dismisses.
        openAndLeave(0, "New/Continue", () -> GameData.step == 51, GameDriver.SOFT_RIGHT);
        openAndLeave(1, "the locked free play message", () -> GameData.step == 71, GameDriver.OK);
        openAndLeave(2, "help", () -> GameCanvas.screenState == 6 && GameData.menuPhase == 1, GameDriver.SOFT_RIGHT);
        openAndLeave(3, "options", () -> GameCanvas.screenState == 7 && GameData.menuPhase == 2, GameDriver.SOFT_RIGHT);
        openAndLeave(4, "ranking", () -> GameCanvas.screenState == 12 && GameData.step == 11, GameDriver.SOFT_RIGHT);
        openAndLeave(5, "about", () -> GameData.step == 100, GameDriver.SOFT_RIGHT);
        openAndLeave(6, "the exit question", () -> GameData.step == 301, GameDriver.SOFT_RIGHT);
    }

    /** Opens About and returns its info lines. */
    static String[] about() {
        // The info lines are read after About is left, so they must stay filled once the menu is
        // back.
        openAndLeave(5, "about", () -> GameData.step == 100, GameDriver.SOFT_RIGHT);
        return GameData.infoLines;
    }

    /** Steps the language back once on the options' language row. */
    static void previousLanguage() {
        // Options opens on its first row; Up wraps to the language row and Left steps one language
        // back, which here goes from Portuguese to Italian and then to Spanish.
        select(3);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("options", () -> GameCanvas.screenState == 7 && GameData.menuPhase == 2);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.LEFT);
        // A non-null rowLabels in phase 2 shows that the texts have been reloaded in the new
        // language.
        GameDriver.waitFor("the reload", () -> GameData.menuPhase == 2 && GameData.rowLabels != null);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the menu", () -> GameCanvas.screenState == 1 && GameData.step == 1);
    }

    @Test
    public void b_aboutAppendsTheJadVersionAndReadsEachLanguagesRows() {
        String[] info = about();
        assertEquals("Versão 2.3.4", info[1]);
        assertEquals(12, info.length);
        assertEquals("Obrigado por jogar!", info[11]);

        previousLanguage();
        info = about();
        assertEquals("Versione 2.3.4", info[1]);
        assertEquals("Grazie, e buon gioco!", info[12]);

        previousLanguage();
        info = about();
        assertEquals("Versión 2.3.4", info[1]);
        assertEquals("¡Buena suerte!", info[13]);
    }

    @Test
    public void c_exitAsksThenDestroysTheMidlet() {
        select(6);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the exit question", () -> GameData.step == 301);
        GameDriver.frames(3);
        // Before the answer, the emulator still runs this MIDlet; soft left confirms the exit
        // question, whereas soft right in test a declined it.
        assertSame(GameDriver.midlet, MIDletBridge.getCurrentMIDlet());
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != GameDriver.midlet);
        assertNotSame(GameDriver.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
