/*
 * Follows one run through the title, the story intro, the chapter map and the first battle,
 * checking that each screen starts its own player with the expected loop count and that the music
 * option decides whether anything plays. It also checks that pausing the MIDlet closes the player,
 * while resuming keeps the same canvas and battle and starts a new player. Finally, the in-game
 * menu silences the battle, and the options toggled there decide whether the track comes back.
 */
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

    /**
     * Waits until the shared music player holds a player in the STARTED state, then returns that
     * player.
     */
    private static Player started(String where) {
        GameDriver.waitFor("a started player on " + where, () -> GameCanvas.musicPlayer.player != null
                && GameCanvas.musicPlayer.player.getState() == Player.STARTED);
        return GameCanvas.musicPlayer.player;
    }

    /** MicroEmulator's MIDI player keeps the loop count it was given: -1 loops without end. */
    private static int loopCount(Player player) throws Exception {
        // Reads the emulator player's private loop count through reflection, so a count of 1 means
        // the track plays once.
        Field f = player.getClass().getDeclaredField("iLoopCount");
        f.setAccessible(true);
        return f.getInt(player);
    }

    /**
     * OK on the row the options open on flips musicOn, as the assertions after each call show.
     */
    private static void toggleMusic() {
        MenuSteps.open(3);
        GameDriver.waitFor("the options", () -> GameCanvas.screenState == 7 && GameData.menuPhase == 2);
        GameDriver.press(GameDriver.OK);
        GameDriver.press(GameDriver.SOFT_RIGHT);
    }

    /**
     * Main menu item 0, then OK on the New or Continue choice, then a wait for the intro.
     */
    private static void newStory() {
        MenuSteps.open(0);
        GameDriver.waitFor("New or Continue", () -> GameData.step == 51);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the intro", () -> GameCanvas.screenState == 0 && GameData.subState == 1);
    }

    @Test
    public void screensPlayTheirTracksTheOptionDecidesAndAPauseReleasesThem() throws Exception {
        // No Custom-Map and a first run, so the language list appears and OK picks the first
        // language; soft left then answers yes to music.
        GameDriver.start("D_Speed: 2");
        GameDriver.waitForState(100);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(101);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals("the title track plays once", 1, loopCount(started("the title")));
        GameDriver.press(53);
        GameDriver.waitForState(1);
        assertNull("leaving the title stops its track", GameCanvas.musicPlayer.player);

        // With music off, five intro frames pass without any player being created.
        toggleMusic();
        assertEquals(0, GameData.musicOn);
        newStory();
        GameDriver.frames(5);
        assertNull("no music in the intro while music is off", GameCanvas.musicPlayer.player);
        // Soft right goes from the intro to the chapter map, state 9, and again to the main menu.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(9);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(1);

        toggleMusic();
        assertEquals(1, GameData.musicOn);
        newStory();
        Player intro = started("the intro");
        assertEquals("the intro's track loops", -1, loopCount(intro));

        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(9);
        Player chapters = started("the chapter map");
        // Each screen gets a new Player object rather than reusing the last one.
        assertNotSame(intro, chapters);
        assertEquals("the chapter map's track loops", -1, loopCount(chapters));

        // The first chapter: its script, then the battle with its own looping track.
        GameDriver.press(GameDriver.OK);
        // Step 30 is the difficulty rows; OK takes the highlighted one.
        GameDriver.waitFor("the difficulty rows", () -> GameData.step == 30);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitForState(3);
        // The predicate itself presses soft right whenever the script, step 52, is showing, so the
        // script is skipped during the wait until the battle, step 2, runs.
        GameDriver.waitFor("the battle after skipping the script", () -> {
            if (GameData.step == 52) {
                GameDriver.press(GameDriver.SOFT_RIGHT);
            }
            return GameData.step == 2;
        });
        Player battle = started("the battle");
        assertEquals(-1, loopCount(battle));

        // The host pauses the MIDlet: the music is released. Resuming shows the same canvas with
        // the same battle, whose track starts again.
        int[] map = GameData.mapData;
        // pauseApp is called as the host would; the player must be closed and dropped.
        MIDletBridge.getMIDletAccess(GameDriver.midlet).pauseApp();
        assertNull(GameCanvas.musicPlayer.player);
        assertEquals(Player.CLOSED, battle.getState());
        MIDletBridge.getMIDletAccess(GameDriver.midlet).startApp();
        assertSame(GameDriver.canvas, GameDriver.midlet.m_canvas);
        assertSame(GameDriver.canvas, Display.getDisplay(GameDriver.midlet).getCurrent());
        assertEquals(3, GameCanvas.screenState);
        assertEquals(2, GameData.step);
        assertSame(map, GameData.mapData);
        // Resuming does not restart the old player; a new one must start.
        assertNotSame(battle, started("the resumed battle"));

        // The in-game menu silences it; music off there keeps the battle silent on resume, and
        // music on there brings its track back.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(8);
        assertNull(GameCanvas.musicPlayer.player);
        // Music is turned off in the in-game options; five battle frames afterwards still show no
        // player.
        inGameMusicToggle();
        assertEquals(0, GameData.musicOn);
        GameDriver.frames(5);
        assertNull(GameCanvas.musicPlayer.player);
        // Soft right reopens the in-game menu, where music is turned back on before resuming.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(8);
        inGameMusicToggle();
        assertEquals(1, GameData.musicOn);
        assertEquals(-1, loopCount(started("the battle after the options")));
    }

    /** From the in-game menu: Options, the music row, back, and Resume. */
    private static void inGameMusicToggle() {
        // Three Downs reach Options, OK flips the first row's music setting, then Back and three
        // Ups resume.
        MenuSteps.openInGameOptions();
        GameDriver.press(GameDriver.OK);
        MenuSteps.resumeFromInGameOptions();
    }
}
