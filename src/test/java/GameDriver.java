import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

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
    private static String[] args;
    /** The game's static fields as a new process starts with them. */
    private static final Map<Field, Object> freshStatics = new HashMap<>();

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
        // Record stores are files under a fresh home folder, so a restart finds what was saved.
        System.setProperty("user.home", new File("target", "home-" + System.nanoTime()).getAbsolutePath());
        args = new String[] { "--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "Tower", "--propertiesjad", file.getPath() };
        for (File c : new File("target/classes").listFiles((d, n) -> n.endsWith(".class") && !n.contains("$"))) {
            for (Field f : Class.forName(c.getName().replace(".class", "")).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    freshStatics.put(f, copy(f.get(null)));
                }
            }
        }
        launch();
    }

    /**
     * Starts the MIDlet a second time on the same record stores, as the phone does on its next run:
     * the game's static fields first go back to the values a new process gives them.
     */
    public static void restart() throws Exception {
        midlet.destroyApp(true);
        for (Map.Entry<Field, Object> e : freshStatics.entrySet()) {
            Field f = e.getKey();
            if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, copy(e.getValue()));
            } else if (f.get(null) != null && f.get(null).getClass().isArray()) {
                for (int i = 0; i < Array.getLength(f.get(null)); i++) {
                    Array.set(f.get(null), i, copy(Array.get(e.getValue(), i)));
                }
            }
        }
        launch();
    }

    private static Object copy(Object value) {
        if (value == null || !value.getClass().isArray()) {
            return value;
        }
        Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
        for (int i = 0; i < Array.getLength(value); i++) {
            Array.set(copy, i, copy(Array.get(value, i)));
        }
        return copy;
    }

    private static void launch() {
        final Tower previous = midlet;
        Thread host = new Thread(() -> Headless.main(args));
        host.setDaemon(true);
        host.start();
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Tower
                && MIDletBridge.getCurrentMIDlet() != previous && ((Tower) MIDletBridge.getCurrentMIDlet()).m_canvas != null);
        midlet = (Tower) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.m_canvas;
        waitFor("the canvas to be shown", () -> Display.getDisplay(midlet).getCurrent() == canvas);
    }

    /**
     * Presses one key through the host's event queue, between two frames as on the phone, then
     * lets a few frames pass.
     */
    public static void press(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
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
        waitFor(what, condition, 30000);
    }

    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the screen state, then for the frames that draw it. */
    public static void waitForState(int state) {
        waitFor("screenState " + state + " (now " + GameCanvas.screenState + ")", () -> GameCanvas.screenState == state);
        frames(3);
    }
}
