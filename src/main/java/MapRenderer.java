/*
 * Draws a themed stage map and loads map data into the shared static GameData.mapData array.
 * loadMap reads a map file into GameData.mapData. load then paints a theme backdrop, walks the
 * visible tile window and draws each tile according to its code range, and ends by drawing the
 * status bar and a menu item onto GameCanvas.backGraphics. paintInfoPanel builds label lists for
 * two consecutive levels when its slide value is 20, then redraws them at positions that follow
 * the slide value, with drawMenuItems placing the boxed labels. All state passes through GameData
 * and GameCanvas statics, so mapData must hold a loaded map before load or paintInfoPanel read it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapRenderer {

    public GameCanvas canvas;
    public GameData state;
    /**
     * Theme index set by load from GameData.getLastTile(); it picks the backdrop, the terrain
     * image arrays and the offset tables used for every tile drawn in the same call.
     */
    private static int theme;
    /**
     * Joins the level word and the level number in the info panel titles.
     */
    private static String separator = " ";
    /**
     * Per-code upward shift for solid terrain (codes below 20) in theme 0; load subtracts it from
     * the tile's screen y.
     */
    public static final byte[] yOffsets = {2, 2, 2};
    /**
     * Theme 0 x,y offsets for codes 20 and up, indexed by code minus 20: entry 0 places the base
     * image, and the other entries place the overlay drawn relative to the point 16 px right and 8
     * px down from the tile origin.
     */
    public static final byte[][] spriteOffsets = {{0, 0}, {12, 17}, {13, 32}};
    /**
     * The same kind of offset pairs, used under theme 1.
     */
    public static final byte[][] spriteOffsetsAlt = {{0, 0}, {13, 32}, {7, 8}};
    /**
     * Per-code upward shift of solid terrain in theme 2.
     */
    public static final byte[] yOffsetsTheme2 = {0, 2, 0};
    /**
     * Offset pairs for codes 20 and up in theme 2, read the same way as spriteOffsets.
     */
    public static final byte[][] spriteOffsetsTheme2Alt = {{0, 2}, {12, 20}, {13, 9}};

    /**
     * Keeps the canvas for the start, goal and menu drawing, and takes the shared GameData
     * instance from GameCanvas.stageScreen, which loadMap uses to open files.
     */
    public MapRenderer(GameCanvas canvas) {
        this.canvas = canvas;
        state = GameCanvas.stageScreen;
    }

    public final void load(javax.microedition.lcdui.Graphics g) {
        // Read once per call, so the backdrop and every tile below use the same theme.
        theme = GameData.getLastTile();
        // Screens narrower than 240 px skip the themed art and get a plain black fill.
        if (GameCanvas.screenWidth >= 240) {
            if (theme == 0) {
                g.setColor(0x214a4a);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 3);
                GameCanvas.drawImageAt(g, 0, 0, GameCanvas.mapBackImages1[2]);
                GameCanvas.drawImageAt(g, GameCanvas.screenWidth - 114, 0, GameCanvas.mapBackImages1[1]);
                GameCanvas.drawImageAt(g, GameCanvas.centerX + 30 - 41, 40, GameCanvas.mapBackImages1[0]);
                // Repeats the 43-px strip width/43 + 1 times, so the last copy reaches past the
                // right edge; at width 240 that is 6 copies covering 258 px.
                for (int j = 0; j < (GameCanvas.screenWidth) / 43 + 1; j++) {
                    GameCanvas.drawImageAt(g, j * 43, GameCanvas.screenHeight / 3 - 52, GameCanvas.mapBackImages1[3]);
                }
                g.setColor(0x102118);
                // The ground colour starts 17 px above the bottom of the sky band.
                GameCanvas.fillRegion(g, 0, GameCanvas.screenHeight / 3 - 17, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else if (theme == 1) {
                int cx = GameCanvas.centerX;
                // Anchor row for the theme 1 art: on a 320-px-high screen it is 80 - 30 = 50.
                int top = (GameCanvas.screenHeight >> 2) - 30;
                g.setColor(0x334866);
                g.fillRect(0, 0, GameCanvas.screenWidth, (GameCanvas.screenHeight / 4) + 30);
                g.setColor(0x071a35);
                GameCanvas.fillRegion(g, 0, (GameCanvas.screenHeight / 4) + 30, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.drawImageAt(g, cx - 120, top, GameCanvas.mapBackImages2[0]);
                GameCanvas.drawImageAt(g, cx + 80, top + 3, GameCanvas.mapBackImages2[1]);
                GameCanvas.drawImageAt(g, cx - 120, top + 21, GameCanvas.mapBackImages2[2]);
                // Same rule for covering the width, with a 92-px strip; at width 240 it draws 3
                // copies.
                for (int j = 0; j < (GameCanvas.screenWidth) / 92 + 1; j++) {
                    GameCanvas.drawImageAt(g, j * 92, top + 48, GameCanvas.mapBackImages2[3]);
                }
            } else if (theme == 2) {
                int cx = GameCanvas.centerX;
                g.setColor(0x583848);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 6 + 40);
                g.setColor(0x2e1f33);
                GameCanvas.fillRegion(g, 0, GameCanvas.screenHeight / 6 + 40, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Anchor row for the theme 2 art: at height 300 the sky ends at 90 and top is 30.
                int top = (GameCanvas.screenHeight / 6) - 20;
                g.setColor(0x843029);
                g.fillRect(cx - 96, top + 51, 171, 22);
                g.fillRect(cx + 75, top + 54, 45, 19);
                GameCanvas.drawImageAt(g, cx - 37, top, GameCanvas.mapBackImages3[0]);
                GameCanvas.drawImageAt(g, cx - 96, top + 23, GameCanvas.mapBackImages3[1]);
                GameCanvas.drawImageAt(g, cx - 120, top + 49, GameCanvas.mapBackImages3[2]);
                GameCanvas.drawImageAt(g, cx + 75, top + 35, GameCanvas.mapBackImages3[3]);
                // Each 92-px step draws two strip pieces, the second 62 px further right and 5 px
                // lower.
                for (int j = 0; j < (GameCanvas.screenWidth) / 92 + 1; j++) {
                    GameCanvas.drawImageAt(g, j * 92, top + 50, GameCanvas.mapBackImages3[4]);
                    GameCanvas.drawImageAt(g, j * 92 + 62, top + 55, GameCanvas.mapBackImages3[5]);
                }
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Map width in tiles; it is also the row stride into mapData.
        int w = GameData.getMapWidth();
        // The camera moves in steps of four tiles, so pageX 3 starts the view at column 12.
        int x = GameData.pageX << 2;
        int y = GameData.pageY << 2;
        // clamp the visible tile range around the camera
        GameData.minX = -x;
        if (GameData.minX < -GameData.limitX) {
            GameData.minX = -(GameData.limitX - 1);
        }
        GameData.maxX = w - x;
        if (GameData.maxX > GameData.limitX) {
            GameData.maxX = GameData.limitX;
        }
        // Rows follow the same rule, using limitY and the map height.
        GameData.minY = -y;
        if (GameData.minY < -GameData.limitY) {
            GameData.minY = -(GameData.limitY - 1);
        }
        GameData.maxY = GameData.getMapHeight() - y;
        if (GameData.maxY > GameData.limitY) {
            GameData.maxY = GameData.limitY;
        }
        // The loop variables are GameData statics, so screenX and screenY see the current cell
        // through them. Columns form the outer loop and rows go in increasing order inside it, so
        // later cells paint over earlier ones.
        for (GameData.mapX = GameData.minX; GameData.mapX < GameData.maxX; GameData.mapX++) {
            for (GameData.mapY = GameData.minY; GameData.mapY < GameData.maxY; GameData.mapY++) {
                // mapData starts with four header entries, so a cell's code sits at 4 + row *
                // width + column.
                GameData.tile = GameData.mapData[4 + ((GameData.mapY + y) * w) + (GameData.mapX + x)];
                int sx = GameData.screenX(GameData.mapX, GameData.mapY);
                int sy = GameData.screenY(GameData.mapX, GameData.mapY);
                // Codes below 50 are terrain. Below 20 is a single solid image. From 20 to 49 is a
                // base image plus, except for code 20 itself, an overlay picked by code minus 20.
                if (GameData.tile < 50) {
                    if (theme == 0) {
                        if (GameData.tile < 20) {
                            GameCanvas.drawImageAt(g, sx, sy - yOffsets[GameData.tile], GameCanvas.terrainSolidImages1[GameData.tile]);
                        } else {
                            GameCanvas.drawImageAt(g, sx - spriteOffsets[0][0], sy - spriteOffsets[0][1], GameCanvas.terrainNormalImages1[0]);
                            if (GameData.tile != 20) {
                                // The overlay is placed from the tile's anchor (16, 8) and shifted
                                // back by its own offset pair; for example, code 21 in theme 0
                                // draws image 1 at (sx + 4, sy - 9).
                                GameCanvas.drawImageAt(g, sx + 16 - spriteOffsets[GameData.tile - 20][0], sy + 8 - spriteOffsets[GameData.tile - 20][1], GameCanvas.terrainNormalImages1[GameData.tile - 20]);
                            }
                        }
                    } else if (theme == 1) {
                        if (GameData.tile < 20) {
                            // Theme 1 solid tiles all rise by a fixed 1 px instead of using a
                            // per-code table.
                            GameCanvas.drawImageAt(g, sx, sy - 1, GameCanvas.terrainSolidImages2[GameData.tile]);
                        } else {
                            GameCanvas.drawImageAt(g, sx - spriteOffsetsAlt[0][0], sy - spriteOffsetsAlt[0][1], GameCanvas.terrainNormalImages2[0]);
                            if (GameData.tile != 20) {
                                // For example, code 22 in theme 1 draws image 2 at (sx + 9, sy).
                                GameCanvas.drawImageAt(g, sx + 16 - spriteOffsetsAlt[GameData.tile - 20][0], sy + 8 - spriteOffsetsAlt[GameData.tile - 20][1], GameCanvas.terrainNormalImages2[GameData.tile - 20]);
                            }
                        }
                    } else if (theme == 2) {
                        if (GameData.tile < 20) {
                            GameCanvas.drawImageAt(g, sx, sy - yOffsetsTheme2[GameData.tile], GameCanvas.terrainSolidImages3[GameData.tile]);
                        } else {
                            GameCanvas.drawImageAt(g, sx - spriteOffsetsTheme2Alt[0][0], sy - spriteOffsetsTheme2Alt[0][1], GameCanvas.terrainNormalImages3[0]);
                            if (GameData.tile != 20) {
                                GameCanvas.drawImageAt(g, sx + 16 - spriteOffsetsTheme2Alt[GameData.tile - 20][0], sy + 8 - spriteOffsetsTheme2Alt[GameData.tile - 20][1], GameCanvas.terrainNormalImages3[GameData.tile - 20]);
                            }
                        }
                    }
                }
                // Codes 50 to 99 are water; sy - -6 puts the water image 6 px below the tile
                // origin.
                if (GameData.tile > 49 && GameData.tile < 100) {
                    GameCanvas.drawImageAt(g, sx, sy - -6, GameCanvas.waterTileImages[theme]);
                    // Codes 55 to 58 add the start marker and code 54 the goal marker on top of
                    // the water.
                    if (GameData.tile >= 55 && GameData.tile <= 58) {
                        GameCanvas.drawImageAt(g, sx - 2, sy - 6, canvas.startImage);
                    } else if (GameData.tile == 54) {
                        GameCanvas.drawImageAt(g, sx - 2, sy - 7, canvas.goalImage);
                    }
                }
                // Codes from 100 up are towers: the theme's solid terrain 0 is drawn first as the
                // floor, then tower image code - 100.
                if (GameData.tile > 99) {
                    if (theme == 0) {
                        GameCanvas.drawImageAt(g, sx, sy - yOffsets[0], GameCanvas.terrainSolidImages1[0]);
                    } else if (theme == 1) {
                        GameCanvas.drawImageAt(g, sx, sy - 1, GameCanvas.terrainSolidImages2[0]);
                    } else if (theme == 2) {
                        GameCanvas.drawImageAt(g, sx, sy - yOffsetsTheme2[0], GameCanvas.terrainSolidImages3[0]);
                    }
                    int i = GameData.tile - 100;
                    // TOP | HCENTER centres the tower on the tile's middle column sx + 16, and
                    // HeroSprite.yOffsets lifts each tower type by its own amount.
                    g.drawImage(GameCanvas.towerImages[i], sx + 16, sy + 8 - HeroSprite.yOffsets[i], Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // The status bar and the menu item go to the back buffer graphics, not to g.
        GameMenu.drawStatusBar(GameCanvas.backGraphics);
        canvas.drawMenuItemAt(GameCanvas.backGraphics, 6, 2);
    }

    public final void paintInfoPanel(javax.microedition.lcdui.Graphics g, int slide) {
        // Slide value 20 rebuilds both label lists; every other value reuses whatever the last
        // rebuild left.
        if (slide == 20) {
            GameData.upperCount = 0;
            // The upper list describes level levelNumber - 1 and the lower list level levelNumber;
            // each gets at most three labels, taken from getTile columns 2, 7 and 8 for that
            // level.
            if (GameData.getTile(GameData.levelNumber - 1, 2) == 1) {
                GameData.upperNames[GameData.upperCount] = GameData.messages[1];
                GameData.upperColors[GameData.upperCount] = GameData.colors[1];
                GameData.upperCount++;
            }
            int pointType;
            // Point types 1 to 5 map to messages 2 to 6; any other value adds nothing.
            if (((pointType = GameData.getTile(GameData.levelNumber - 1, 7)) >= 1) && (pointType <= 5)) {
                GameData.upperNames[GameData.upperCount] = GameData.messages[pointType + 1];
                GameData.upperColors[GameData.upperCount] = GameData.colors[pointType + 1];
                GameData.upperCount++;
            }
            if (GameData.getTile(GameData.levelNumber - 1, 8) == 1) {
                GameData.upperNames[GameData.upperCount] = GameData.messages[0];
                GameData.upperColors[GameData.upperCount] = GameData.colors[0];
                GameData.upperCount++;
            }
            GameData.lowerCount = 0;
            // When mapData[1] equals levelNumber, lowerCount -1 marks that no second block is
            // drawn.
            if (GameData.mapData[1] == GameData.levelNumber) {
                GameData.lowerCount = -1;
            } else {
                if (GameData.getTile(GameData.levelNumber, 2) == 1) {
                    GameData.lowerNames[GameData.lowerCount] = GameData.messages[1];
                    GameData.lowerColors[GameData.lowerCount] = GameData.colors[1];
                    GameData.lowerCount++;
                }
                if (((pointType = GameData.getTile(GameData.levelNumber, 7)) >= 1) && (pointType <= 5)) {
                    GameData.lowerNames[GameData.lowerCount] = GameData.messages[pointType + 1];
                    GameData.lowerColors[GameData.lowerCount] = GameData.colors[pointType + 1];
                    GameData.lowerCount++;
                }
                if (GameData.getTile(GameData.levelNumber, 8) == 1) {
                    GameData.lowerNames[GameData.lowerCount] = GameData.messages[0];
                    GameData.lowerColors[GameData.lowerCount] = GameData.colors[0];
                    GameData.lowerCount++;
                }
            }
        }
        // Both titles and their labels are anchored on the same base row, (screenHeight - 45) / 2.
        int x = GameCanvas.centerX;
        int y = (GameCanvas.screenHeight - 45) >> 1;
        // slide above 17 offsets the upper block by -slide, 4 to 17 holds it at the slide-17
        // position, and 0 to 3 lowers it by 4 - slide. A negative slide draws no upper block. For
        // example, the title row is y - 38 at slide 20, y - 35 while held and y - 31 at slide 0.
        if (slide > 17) {
            // The title text is messages[7], a space and the level number.
            FontRenderer.drawText(g, x, y - 20 - slide + 2, GameData.messages[7].concat(separator) + GameData.levelNumber, 1, 0);
            drawMenuItems(g, GameData.upperCount, -10 - slide, GameData.upperNames, GameData.upperColors);
        } else if (slide < 18 && slide > 3) {
            FontRenderer.drawText(g, x, y - 20 - 17 + 2, GameData.messages[7].concat(separator) + GameData.levelNumber, 1, 0);
            drawMenuItems(g, GameData.upperCount, -10 - 17, GameData.upperNames, GameData.upperColors);
        } else if (slide < 4 && slide > -1) {
            FontRenderer.drawText(g, x, y - 20 - 17 + (4 - slide) + 2, GameData.messages[7].concat(separator) + GameData.levelNumber, 1, 0);
            drawMenuItems(g, GameData.upperCount, -10 - 17 + (4 - slide), GameData.upperNames, GameData.upperColors);
        }
        // The lower block uses the same slide phases 50 px below the upper one and is labelled
        // with the next level number.
        if (GameData.lowerCount != -1) {
            y += 30;
            if (slide > 17) {
                FontRenderer.drawText(g, x, y - slide + 2, GameData.messages[7].concat(separator) + (GameData.levelNumber + 1), 1, 0);
                drawMenuItems(g, GameData.lowerCount, 40 - slide, GameData.lowerNames, GameData.lowerColors);
            } else if (slide < 18 && slide > 3) {
                FontRenderer.drawText(g, x, y - 17 + 2, GameData.messages[7].concat(separator) + (GameData.levelNumber + 1), 1, 0);
                drawMenuItems(g, GameData.lowerCount, 40 - 17, GameData.lowerNames, GameData.lowerColors);
            } else if (slide < 4 && slide > -1) {
                FontRenderer.drawText(g, x, y - 17 + (4 - slide) + 2, GameData.messages[7].concat(separator) + (GameData.levelNumber + 1), 1, 0);
                drawMenuItems(g, GameData.lowerCount, 40 - 17 + (4 - slide), GameData.lowerNames, GameData.lowerColors);
            }
        }
    }

    /**
     * Draws up to four labels, one per 13-px row, starting at the shared base row plus offsetY +
     * 4; a count above 4 still draws only four. Each label is centred on centerX at 7 px per
     * character over a filled box in its colour: a 6-character label starts at px = centerX - 21,
     * and its box is 47 px wide from px - 2.
     */
    private static void drawMenuItems(javax.microedition.lcdui.Graphics g, int count, int offsetY, String[] labels, int[] colors) {
        int x = GameCanvas.centerX;
        int y = (GameCanvas.screenHeight - 45) >> 1;
        for (int i = 0; i < 4; i++) {
            if (count > i) {
                g.setColor(colors[i]);
                int px = x - ((labels[i].length() * 7) >> 1);
                int py = y + i * 13 + offsetY + 4;
                g.fillRect(px - 2, py + 1, labels[i].length() * 7 + 5, 13);
                FontRenderer.drawText(g, px, py, labels[i], 4, 0);
            }
        }
    }

    /**
     * Reads a map file through state.openStream and replaces GameData.mapData with the file's
     * 16-bit values.
     */
    public final void loadMap(String path) {
        int count = 0;
        byte[] data = (byte[]) null;
        DataInputStream stream = state.openStream(path);
        try {
            // little-endian count header, followed by 16-bit little-endian tile values
            data = new byte[(count = ((stream.readByte() & 0xff) << 0)
                    | ((stream.readByte() & 0xff) << 8)
                    | ((stream.readByte() & 0xff) << 16)
                    | ((stream.readByte() & 0xff) << 24)) * 2 + 2 - 4];
            // The buffer holds 2 * count - 2 bytes, for example 198 bytes when count is 100.
            stream.readFully(data);
            stream.close();
        } catch (Exception e) {
        }
        // Dropping the old array first leaves it unreferenced from GameData while the new one is
        // allocated.
        GameData.mapData = (int[]) null;
        // count - 14 entries are kept. The loop skips the first 24 bytes of the buffer and reads
        // little-endian unsigned 16-bit values, so for count 100 it builds 86 entries from bytes
        // 24 to 195, inside the 198-byte buffer.
        GameData.mapData = new int[count - 14];
        int idx = 0;
        for (int i = 0; i < GameData.mapData.length; i++) {
            idx = (i << 1) + 24;
            GameData.mapData[i] = (data[idx] & 0xff) | ((data[idx + 1] & 0xff) << 8);
        }
    }
}
