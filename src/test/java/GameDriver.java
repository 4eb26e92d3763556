import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real Tower MIDlet in headless MicroEmulator, as the README's start command does,
 * and presses its keys the way the phone would.
 */
public final class GameDriver {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static Tower midlet;
    public static GameCanvas canvas;

    /** Starts the MIDlet with Tower.jad, each "Key: value" line replacing the JAD's own. */
    public static void start(String... overrides) throws Exception {
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("Tower.jad"))) {
            String key = line.substring(0, line.indexOf(':') + 1);
            for (String o : overrides) {
                if (o.startsWith(key)) {
                    line = o;
                }
            }
            jad.append(line).append('\n');
        }
        File file = new File("target", "test-" + System.nanoTime() + ".jad");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(jad.toString());
        }
        final String[] args = { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "Tower", "--propertiesjad", file.getPath() };
        Thread host = new Thread(() -> Headless.main(args));
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Tower
                && ((Tower) MIDletBridge.getCurrentMIDlet()).m_canvas != null);
        midlet = (Tower) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.m_canvas;
    }

    /** Presses one key, then lets a few frames pass. */
    public static void press(int key) {
        canvas.keyPressed(key);
        frames(4);
    }

    public static void frames(int count) {
        try {
            Thread.sleep(count * (canvas.frameDelays[GameData.speedMode] + 60L));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void waitForState(int state) {
        waitFor("screenState " + state + " (now " + GameCanvas.screenState + ")", () -> GameCanvas.screenState == state);
    }
}
