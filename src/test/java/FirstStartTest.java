/*
 * Boots the game twice on one record store. The first run picks a language and the sound through
 * key presses, then checks the German strings and the bytes saved in twconf. The restart, after
 * GameDriver has reset the static fields, has to reopen on the sound prompt with those settings
 * loaded, and answering no there rewrites the music byte.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Jobs 1, 17 (settings) and 19: the first start asks for the language and the sound, saves both
 * in twconf with the JAD defaults, and the next start skips the language list and keeps them.
 */
public class FirstStartTest {

    static void skipLogos() {
        // Presses OK only while screenState is 10 and polls until it changes, so logos that end by
        // themselves need no key. Three frames then let the next screen draw.
        GameDriver.waitFor("the logos", () -> {
            if (GameCanvas.screenState == 10) {
                GameDriver.press(GameDriver.OK);
            }
            return GameCanvas.screenState != 10;
        });
        GameDriver.frames(3);
    }

    static byte[] savedSettings() throws Exception {
        // Passing false opens the existing store without creating it, so a run that saved nothing
        // throws here instead of reading an empty record.
        RecordStore store = RecordStore.openRecordStore("twconf", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void firstStartAsksLanguageAndSoundAndTheNextStartKeepsThem() throws Exception {
        GameDriver.start("D_Speed: 2", "D_Bullet: OFF", "D_Range: ON", "D_Help: OFF", "D_Effect2: ON");
        skipLogos();
        assertEquals(100, GameCanvas.screenState);
        // UP and then two DOWN presses leave language index 1, whose prompt is the German text.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(101);
        assertEquals(1, GameData.languageIndex);
        assertEquals("Ton einschalten?", GameData.lines[0]);
        // SOFT_LEFT answers yes, so musicOn is 1, which is byte 0 of the saved record.
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitForState(0);
        GameDriver.waitFor("the title", () -> GameData.subState == 3);
        assertEquals("Drücke 5", GameData.introText[0]);
        // Key 53 is the digit 5 that the title asks for.
        GameDriver.press(53);
        GameDriver.waitForState(1);
        assertEquals("Geschichte", GameData.menuItems[0]);
        assertEquals("Lädt...", GameData.rowLabels[19]);
        // music, speed, bullets, range, help, -, effects, keys, font, language, language chosen
        assertArrayEquals(new byte[] { 1, 2, 1, 1, 1, 0, 0, 0, 0, 1, 1 }, savedSettings());

        GameDriver.restart();
        skipLogos();
        assertEquals(101, GameCanvas.screenState);
        assertEquals(1, GameData.languageIndex);
        assertEquals(2, GameData.speedMode);
        assertEquals(1, GameData.musicOn);
        assertEquals("Ton einschalten?", GameData.lines[0]);
        // SOFT_RIGHT answers no, and the record is saved again at once with byte 0 set to 0.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(0);
        assertEquals(0, GameData.musicOn);
        assertEquals(0, savedSettings()[0]);
    }
}
