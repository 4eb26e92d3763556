import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MusicTest {

    private static Player started(String where) {
        GameDriver.waitFor("a started player on " + where, () -> GameCanvas.settingsHolder.player != null
                && GameCanvas.settingsHolder.player.getState() == Player.STARTED);
        return GameCanvas.settingsHolder.player;
    }

    /** MicroEmulator's MIDI player keeps the loop count it was given: -1 loops without end. */
    private static int loopCount(Player player) throws Exception {
        Field f = player.getClass().getDeclaredField("iLoopCount");
        f.setAccessible(true);
        return f.getInt(player);
    }

    private static void toggleMusic() {
        MenuSteps.open(3);
        GameDriver.waitFor("the options", () -> GameCanvas.screenState == 7 && GameData.menuPhase == 2);
        GameDriver.press(GameDriver.OK);
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    private static void newStory() {
        MenuSteps.open(0);
        GameDriver.waitFor("New or Continue", () -> GameData.step == 51);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the intro", () -> GameCanvas.screenState == 0 && GameData.subState == 1);
    }

    @Test
    public void screensPlayTheirTracksTheOptionDecidesAndAPauseReleasesThem() throws Exception {
        GameDriver.start("D_Speed: 2");
        GameDriver.waitForState(100);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(101);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals("the title track plays once", 1, loopCount(started("the title")));
        GameDriver.press(53);
        GameDriver.waitForState(1);
        assertNull("leaving the title stops its track", GameCanvas.settingsHolder.player);

        toggleMusic();
        assertEquals(0, GameData.musicOn);
        newStory();
        GameDriver.frames(5);
        assertNull("no music in the intro while music is off", GameCanvas.settingsHolder.player);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(9);
        GameDriver.frames(5);
        assertNull("nor on the chapter map", GameCanvas.settingsHolder.player);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);

        toggleMusic();
        assertEquals(1, GameData.musicOn);
        newStory();
        Player intro = started("the intro");
        assertEquals("the intro's track loops", -1, loopCount(intro));

        // The host pauses the MIDlet: the music is released. Resuming shows the same canvas and
        // the same intro, whose track starts again.
        MIDletBridge.getMIDletAccess(GameDriver.midlet).pauseApp();
        assertNull(GameCanvas.settingsHolder.player);
        assertEquals(Player.CLOSED, intro.getState());
        MIDletBridge.getMIDletAccess(GameDriver.midlet).startApp();
        assertSame(GameDriver.canvas, GameDriver.midlet.m_canvas);
        assertSame(GameDriver.canvas, Display.getDisplay(GameDriver.midlet).getCurrent());
        assertEquals(0, GameCanvas.screenState);
        assertEquals(1, GameData.subState);
        assertNotSame(intro, started("the resumed intro"));

        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(9);
        Player map = started("the chapter map");
        assertNotSame(intro, map);
        assertEquals("the chapter map's track loops", -1, loopCount(map));
    }
}
