/*
 * Starts the MIDlet with no arguments, then checks that its canvas is the current display, opens
 * in screen state 10, repaints and leaves state 10.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletShowsItsCanvasPaintsAndLeavesTheLogos() throws Exception {
        GameDriver.start();
        assertSame(GameDriver.canvas, Display.getDisplay(GameDriver.midlet).getCurrent());
        assertTrue(GameCanvas.screenState == 10);
        // A change in animFrame counts as a paint.
        int frame = GameData.animFrame;
        GameDriver.waitFor("a paint", () -> GameData.animFrame != frame);
        GameDriver.waitFor("the logos to end", () -> GameCanvas.screenState != 10);
    }
}
