/*
 * Stores progress and settings in RMS record stores, starts and stops music, and provides integer
 * geometry and number-drawing helpers together with the start menu's drawing and key handling.
 * loadGame and saveGame map GameData fields to fixed offsets in an 83-byte buffer, and
 * loadSettings and saveSettings do the same with an 11-byte buffer. Each store is read and written
 * as record 1. Several math helpers keep intermediate values in public static fields, so each call
 * overwrites the values left by an earlier one. The menu follows GameData.menuMode: drawMenu
 * renders modes 0 and 2 and, in mode 3, loads string tables and switches screenState to 3, while
 * handleMenuKey changes menuMode, menuIndex and screenState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameMenu {
    public static GameCanvas canvas;
    public GameData state;

    /**
     * The highlighted row of the mode 0 menu, from 0 to 4. drawMenu moves the highlight bar 15
     * pixels per row.
     */
    private static int menuIndex;

    /**
     * Byte 0 holds stageNum, byte 1 unlocked, bytes 2 to 25 stageStars, bytes 35 to 79 fifteen
     * ranking entries, and bytes 80 to 82 tempCoords. Bytes 26 to 34 are not assigned by saveGame.
     */
    public static byte[] saveData = new byte[83];
    /**
     * Bytes 0 to 4 and 6 to 9 carry settings; bytes 5 and 10 are never assigned.
     */
    public static byte[] settingsData = new byte[11];

    /**
     * dy through offset are scratch values for angleBetween, scaleProportion, digitCount and
     * drawNumber. They are meaningful only right after the call that set them.
     */
    public static int dy;
    public static int dx;
    public static int slope;
    public static int quotient;
    public static int remainder;
    public static int power;
    public static int digitCount;
    public static int radix;
    public static int digits;
    public static int offset;

    public GameMenu(GameCanvas owner) {
        canvas = owner;
        state = GameCanvas.stageScreen;
    }

    public final void loadGame() {
        // The loaded record replaces saveData. If the store cannot be opened or read, the
        // zero-filled buffer comes back and every field loads as 0.
        saveData = readRecord(GameData.dataFileNames[1], saveData.length);
        GameData.stageNum = saveData[0];
        GameData.unlocked = saveData[1];
        for (int i = 0; i < 24; i++) {
            GameData.stageStars[i] = saveData[2 + i];
        }
        // Each ranking entry takes three bytes: name index, then a little-endian 16-bit score.
        for (int i = 0; i < 15; i++) {
            GameData.entryNameIndex[i] = saveData[35 + i * 3];
            // For example, bytes 44 and 1 combine to 44 | 256, which is 300. Masking both bytes
            // with 255 keeps the result unsigned.
            GameData.entryScores[i] = (saveData[36 + i * 3] & 255) | (saveData[37 + i * 3] & 255) << 8;
        }
        GameData.tempCoords[0] = saveData[80];
        GameData.tempCoords[1] = saveData[81];
        GameData.tempCoords[2] = saveData[82];
    }

    public final void saveGame() {
        saveData[0] = (byte) GameData.stageNum;
        saveData[1] = (byte) GameData.unlocked;
        for (int i = 0; i < 24; i++) {
            saveData[2 + i] = (byte) GameData.stageStars[i];
        }
        for (int i = 0; i < 15; i++) {
            saveData[35 + i * 3] = GameData.entryNameIndex[i];
            saveData[36 + i * 3] = (byte) (GameData.entryScores[i] & 255);
            // Only the low 16 bits are stored, so a score survives a save and load only if it is
            // between 0 and 65535.
            saveData[37 + i * 3] = (byte) (GameData.entryScores[i] >> 8 & 255);
        }
        saveData[80] = (byte) GameData.tempCoords[0];
        saveData[81] = (byte) GameData.tempCoords[1];
        saveData[82] = (byte) GameData.tempCoords[2];
        writeRecord(saveData, GameData.dataFileNames[1]);
    }

    public final void saveSettings() {
        settingsData[0] = (byte) GameData.musicOn;
        settingsData[1] = (byte) GameData.speedMode;
        settingsData[2] = (byte) GameData.bulletMode;
        settingsData[3] = (byte) GameData.rangeMode;
        settingsData[4] = (byte) GameData.helpMode;
        settingsData[6] = (byte) GameData.effectMode;
        settingsData[7] = (byte) GameData.keyLayout;
        settingsData[8] = (byte) GameData.fontSize;
        settingsData[9] = (byte) GameData.languageIndex;
        writeRecord(settingsData, GameData.dataFileNames[0]);
    }

    public final void loadSettings() {
        // As with loadGame, a failed read returns a zeroed buffer, so every setting then loads as
        // 0.
        settingsData = readRecord(GameData.dataFileNames[0], settingsData.length);
        GameData.musicOn = settingsData[0];
        GameData.speedMode = settingsData[1];
        GameData.bulletMode = settingsData[2];
        GameData.rangeMode = settingsData[3];
        GameData.helpMode = settingsData[4];
        GameData.effectMode = settingsData[6];
        GameData.keyLayout = settingsData[7];
        GameData.fontSize = settingsData[8];
        GameData.languageIndex = settingsData[9];
    }

    /**
     * Names longer than the 32-character RMS limit return false without opening the store. Only
     * RecordStoreNotFoundException counts as absent; other exceptions fall through to the close
     * attempt and still return true.
     */
    public static boolean storeExists(String name) {
        RecordStore store = null;
        if (name.length() > 32) {
            return false;
        }
        try {
            store = RecordStore.openRecordStore(name, false);
        }
        catch (RecordStoreNotFoundException e) {
            return false;
        }
        catch (Exception e) {
        }
        try {
            store.closeRecordStore();
        }
        catch (Exception e) {
        }
        return true;
    }

    private void writeRecord(byte[] data, String name) {
        // This check must come before the open, because opening with create set to true makes the
        // store exist. A new store gets its first record added, while an existing one has record 1
        // replaced. Any exception is discarded.
        boolean exists = storeExists(name);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (!exists)
                store.addRecord(data, 0, data.length);
            else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    /**
     * Returns the contents of record 1, or the zero-filled array of the given size when any step
     * throws.
     */
    private static byte[] readRecord(String name, int size) {
        RecordStore store = null;
        byte[] buffer = new byte[size];
        try {
            store = RecordStore.openRecordStore(name, false);
            buffer = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {}

        return buffer;
    }

    public static void playSound(int id) {
        boolean loop = false;
        // Ids up to 4, including negative ids, play looped. Music plays only when musicOn is 1,
        // but shown is cleared in either case.
        if (id <= 4) {
            loop = true;
        }
        if (GameData.musicOn == 1) {
            GameCanvas.musicPlayer.play(id, loop);
        }
        GameCanvas.shown = false;
    }

    public static void stopAudio() {
        GameCanvas.musicPlayer.release();
        GameCanvas.shown = true;
    }

    public static void drawStatusBar(Graphics g) {
        g.setColor(198, 186, 148);
        g.fillRect(0, GameCanvas.screenHeight - 12, GameCanvas.screenWidth, 12);
    }

    public static void drawRadial(Graphics g, int x1, int y1, int angle, int length) {
        // Both products are divided by 100. This gives an end point length pixels away when cos
        // and sin return values scaled by 100.
        GameCanvas.drawLine(g, x1, y1, x1 + GameCanvas.cos(angle) * length / 100, y1 + GameCanvas.sin(angle) * length / 100);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        int x = x2 - x1;
        int y = y2 - y1;

        return approxDistance(x, y);
    }

    // Integer approximation of the vector length without a square root.
    private static int approxDistance(int x, int y) {
        int distance1;
        x = Math.abs(x);
        y = Math.abs(y);
        if (x < y) {
            distance1 = x;
        } else {
            distance1 = y;
        }
        // Subtracts about five eighths of the shorter side from the sum of both sides. For
        // example, (30, 40) gives 70 - 15 - 7 + 3 = 51, against an exact length of 50.
        return x + y - (distance1 >> 1) - (distance1 >> 2) + (distance1 >> 3);
    }

    /**
     * Returns an angle in degrees where positive y gives 90. Points in line with an axis return
     * early, which also covers dx 0, where slope is left as it was.
     */
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        dy = y2 - y1;
        dx = x2 - x1;
        if (dx != 0) {
            slope = dy * 100 / dx;
        }
        if (dy < 0 && dx == 0) {
            return 270;
        }
        if (dy > 0 && dx == 0) {
            return 90;
        }
        if (dy == 0 && dx > 0) {
            return 0;
        }
        if (dy == 0 && dx < 0) {
            return 180;
        }
        if (dy == 0 && dx == 0) {
            return 0;
        }
        // Within plus or minus 100 the line is closer to horizontal, so dy/dx is used. Steeper
        // lines swap the axes, so slopeAngle always gets a slope from -100 to 100, and the
        // quadrant base of 0, 90, 180 or 270 is added. For example, (0,0) to (5,10) has slope 200
        // and becomes slopeAngle(-50) + 90.
        if (slope <= 100 && slope >= -100) {
            if (dx >= 0) {
                dy = y2 - y1;
                dx = x2 - x1;
                slope = dy * 100 / dx;
                return GameCanvas.slopeAngle(slope);
            }
            if (dx <= 0) {
                dy = -(y2 - y1);
                dx = -(x2 - x1);
                slope = dy * 100 / dx;
                return 180 + GameCanvas.slopeAngle(slope);
            }
        } else {
            if (dy >= 0) {
                dy = x2 - x1;
                dx = -(y2 - y1);
                slope = dy * 100 / dx;
                return GameCanvas.slopeAngle(slope) + 90;
            }
            if (dy <= 0) {
                dy = -(x2 - x1);
                dx = y2 - y1;
                slope = dy * 100 / dx;
                return GameCanvas.slopeAngle(slope) + 270;
            }
        }

        return 1;
    }

    /**
     * Computes value * precision / amount without forming the full product, which keeps
     * intermediates small. For example, 7, 3 and 100 give 2 * 100 + 1 * 100 / 3, which is 233. An
     * amount of 0 throws ArithmeticException.
     */
    public static int scaleProportion(int value, int amount, int precision) {
        quotient = value / amount;
        remainder = value % amount;
        return quotient * precision + remainder * precision / amount;
    }

    /**
     * Counts decimal digits by raising power until it exceeds n, so 0 gives 1 and 100 gives 3.
     * Negative n also gives 1.
     */
    public static int digitCount(int n) {
        power = 10;
        digitCount = 1;
        while (n >= power) {
            power *= 10;
            digitCount++;
        }

        return digitCount;
    }

    /**
     * Draws digits from the lowest upward, each in an 8-pixel cell, anchored top-left (20 is TOP |
     * LEFT). Style 1 shifts left by half the width and style 2 by the whole width; other styles
     * draw from x. For example, 305 with style 1 has offset 12, so the digit 5 is drawn at x + 4.
     */
    public static void drawNumber(Graphics g, int x, int y, int n, int style) {
        digits = digitCount(n);
        radix = 10;
        offset = 0;
        if (style == 1) {
            offset = digits << 2;
        } else if (style == 2) {
            offset = digits << 3;
        }
        for (int i = digits - 1; i >= 0; i--) {
            g.drawImage(GameCanvas.numberImages[n % radix], x + (i << 3) - offset, y, 20);
            n /= radix;
        }
    }

    public final void drawMenu(Graphics g) {
        GameCanvas.clearScreen(g);
        drawStatusBar(g);
        if (GameData.menuMode == 0) {
            GameData.sceneMode = 1;
            canvas.drawMenuItemAt(g, 0, 0);
            canvas.drawMenuItemAt(g, 1, 2);

            drawTiledPanel(g, GameCanvas.centerX - 55, GameCanvas.centerY - 50, 110, 100);
            g.setColor(156, 121, 90);
            // The highlight bar sits 15 pixels lower for each menuIndex step, matching the
            // 15-pixel spacing of the rows below.
            g.fillRect(GameCanvas.centerX - 49, GameCanvas.centerY - 37 + 15 * menuIndex, 98, 13);
            FontRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY - 38, GameData.menuItems[10], 1, 0);
            FontRenderer.drawText(g, GameCanvas.centerX - 35, GameCanvas.centerY - 38 + 15, GameData.menuItems[12], 4, 0);
            // toggleValue 1 shows rowLabels[11] and toggleValue 2 shows rowLabels[10].
            FontRenderer.drawText(g, GameCanvas.centerX + 20, GameCanvas.centerY - 38 + 15, GameData.rowLabels[12 - GameData.toggleValue], 1, 0);
            GameCanvas.drawImageAt(g, GameCanvas.centerX + 4, GameCanvas.centerY - 34 + 15, canvas.setupCursorImages[0]);
            GameCanvas.drawImageAt(g, GameCanvas.centerX + 33, GameCanvas.centerY - 34 + 15, canvas.setupCursorImages[1]);
            FontRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY - 38 + 30, GameData.menuItems[2], 1, 0);
            FontRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY - 38 + 45, GameData.menuItems[3], 1, 0);
            FontRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY - 38 + 60, GameData.menuItems[11], 1, 0);
        } else if (GameData.menuMode == 2) {
            GameData.sceneMode = 1;
            canvas.drawMenuItemAt(g, 3, 0);
            canvas.drawMenuItemAt(g, 4, 2);
            int lines = FontRenderer.countWrappedLines(GameData.messageLines[0], 110, 1) * 10;
            drawTiledPanel(g, GameCanvas.centerX - 60, GameCanvas.centerY - 40, 120, lines + 15);
            FontRenderer.drawWrappedText(g, GameCanvas.centerX, GameCanvas.centerY - 40 + 7, GameData.messageLines[0], 110, 1, 1, 0);
        } else if (GameData.menuMode == 3) {
            // Each string table is loaded only while it is still null, so returning to mode 3
            // reuses the tables already loaded. Then menuIndex is reset and control passes to
            // screenState 3.
            if (GameData.messages == null) {
                GameData.message = null;
                GameData.messageCursor = 0;
                GameData.messages = state.loadStrings(GameData.screenNames[2], 0, 17);
            }
            if (GameData.nLabels == null) {
                GameData.nLabels = state.loadStrings(GameData.screenNames[3], 26, 52);
            }
            if (GameData.labels == null) {
                GameData.labels = state.loadStrings(GameData.screenNames[3], 9, 24);
            }
            if (GameData.labelsC == null) {
                GameData.labelsC = state.loadStrings(GameData.screenNames[3], 0, 16);
            }

            menuIndex = 0;
            GameCanvas.screenState = 3;
        }
    }

    public final void handleMenuKey(int key) {
        if (GameData.menuMode == 0) {
            if (key == GameCanvas.keyLeft || key == GameCanvas.keyRight) {
                if (menuIndex == 1) {
                    // Left/right and fire both flip the row 1 toggle between 1 and 2.
                    if (GameData.toggleValue == 1) {
                        GameData.toggleValue = 2;
                    } else {
                        GameData.toggleValue = 1;
                    }
                }
            } else if (key == GameCanvas.keyUp) {
                // Adding 4 modulo 5 moves up with wraparound, so row 0 goes to row 4.
                menuIndex = (menuIndex + 4) % 5;
            } else if (key == GameCanvas.keyDown) {
                menuIndex = (menuIndex + 1) % 5;
            } else if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1) {
                if (menuIndex == 1) {
                    if (GameData.toggleValue == 1) {
                        GameData.toggleValue = 2;
                    } else {
                        GameData.toggleValue = 1;
                    }
                } else if (menuIndex == 0) {
                    GameData.menuMode = 3;
                } else if (menuIndex == 2) {
                    GameCanvas.screenState = 6;
                    GameData.menuPhase = 0;
                } else if (menuIndex == 3) {
                    GameCanvas.screenState = 7;
                    GameData.menuPhase = 0;
                } else {
                    // Row 4 loads the single string at index 25 for the mode 2 message panel.
                    GameData.messageLines = null;
                    GameData.messageLines = state.loadStrings(GameData.screenNames[4], 25, 25);
                    GameData.menuMode = 2;
                }
            } else if (key == GameCanvas.keySoftLeft || key == GameCanvas.keyAlt2) {
                GameData.menuMode = 3;
            }
        } else if (GameData.menuMode == 2) {
            if (key == GameCanvas.keyFire || key == GameCanvas.keyAlt1) {
                // Confirming in mode 2 discards the message, clears every pool and the map, and
                // hands over to screenState 99 with phase 2 and step 0.
                menuIndex = 0;
                GameData.messageLines = null;
                GameLogic.clearEntities();
                canvas.phase = 2;
                GameCanvas.screenState = 99;
                GameData.step = 0;
            } else if (key == GameCanvas.keySoftLeft || key == GameCanvas.keyAlt2) {
                GameData.menuMode = 0;
            }
        }
    }

    /**
     * Tiles the inside with 16 by 15 backgrounds under a clip one pixel larger than the box, then
     * resets the clip to the full screen. The edges are drawn in 5-pixel pieces and the corners
     * last so that they cover the edge ends. A width of 110 takes 7 columns of background tiles
     * and 22 edge pieces on each horizontal side.
     */
    public static void drawTiledPanel(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width + 1, height + 1);
        for (int i = 0; i < (width >> 4) + 1; i++) {
            for (int j = 0; j < height / 15 + 1; j++) {
                g.drawImage(canvas.numberBoxBack, x + (i << 4), y + j * 15, 20);
            }
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int hRepeat1 = width / 5;
        for (int i = 0; i < hRepeat1; i++) {
            g.drawImage(GameCanvas.numberBoxImages[1], x + i * 5, y, 20);
        }
        for (int i = 0; i < hRepeat1; i++) {
            g.drawImage(GameCanvas.numberBoxImages[6], x + i * 5, y + height - 3, 20);
        }
        int vRepeat1 = height / 5;
        for (int i = 0; i < vRepeat1; i++) {
            g.drawImage(GameCanvas.numberBoxImages[3], x, y + i * 5, 20);
        }
        for (int i = 0; i < vRepeat1; i++) {
            g.drawImage(GameCanvas.numberBoxImages[4], x + width - 4, y + i * 5, 20);
        }
        g.drawImage(GameCanvas.numberBoxImages[0], x, y, 20);
        g.drawImage(GameCanvas.numberBoxImages[2], x + width - 8, y, 20);
        g.drawImage(GameCanvas.numberBoxImages[5], x, y + height - 5, 20);
        g.drawImage(GameCanvas.numberBoxImages[7], x + width - 6, y + height - 6, 20);
    }

    public static void drawTitleBar(Graphics g) {
        g.setColor(82, 57, 49);
        // The box and both title images sit 25 pixels above one seventh of the screen height, with
        // the images 77 pixels either side of centerX.
        g.drawRect(GameCanvas.centerX - 77 + 33, GameCanvas.screenHeight / 7 - 25 + 2, 87, 20);
        g.setColor(247, 222, 148);
        g.fillRect(GameCanvas.centerX - 77 + 33, GameCanvas.screenHeight / 7 - 25 + 3, 88, 19);
        g.drawImage(canvas.titleBackImage, GameCanvas.centerX - 77, GameCanvas.screenHeight / 7 - 25, 20);
        GameCanvas.drawAnchoredImage(g, GameCanvas.centerX + 77, GameCanvas.screenHeight / 7 - 25, canvas.titleBackImage, 1, 0, 0);
    }
}
