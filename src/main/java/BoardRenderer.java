/*
 * Draws a one-time minimap overview of the current map and then, each frame, the live markers on
 * top of it. The first paint in board state 0 paints a framed panel, the caption, every map cell
 * as a coloured square, the status bar and a menu item into the shared back buffer, then moves to
 * state 1. Later paints in state 1 draw enemy markers and a blinking hero marker at the same
 * origin and scale. keyPressed works only in state 1: it leaves to screen state 3 or toggles the
 * cheat flag.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardRenderer {
    public GameCanvas game;
    public Graphics buffer;
    /**
     * Map size in cells, reloaded from mapData slots 2 and 3 on every paint and used by the cell
     * loop and by the marker offsets.
     */
    private static int cellWidth;
    private static int cellHeight;

    public BoardRenderer(GameCanvas paramGameCanvas) {
        this.game = paramGameCanvas;
    }

    public final void paint(Graphics paramGraphics, int paramInt) {
        this.buffer = GameCanvas.backGraphics;
        cellWidth = GameData.mapData[2];
        cellHeight = GameData.mapData[3];
        // With autoScale 1, the loop finds the first scale at which either side passes 80 px and
        // steps back one, giving the largest square size that keeps both sides within 80. For a
        // 20x15 map, scale 4 gives 80x60 and scale 5 gives 100x75, so the scale becomes 4.
        // Otherwise it is fixed at 2.
        GameData.cellScale = 1;
        if (GameData.autoScale == 1) {
            while (GameData.cellScale * cellWidth <= 80 && GameData.cellScale * cellHeight <= 80) {
                GameData.cellScale++;
            }
            GameData.cellScale--;
        } else {
            GameData.cellScale = 2;
        }
        // On screens narrower or shorter than 150 px, the panel fills the screen less small
        // margins. Otherwise it is 160x135, starting 80 px left of and 60 px above the centre.
        int i = GameCanvas.screenWidth < 150 ? 3 : GameCanvas.centerX - 80;
        int j = GameCanvas.screenHeight < 150 ? 2 : GameCanvas.centerY - 60;
        int k = GameCanvas.screenWidth < 150 ? GameCanvas.screenWidth - 6 : 160;
        int m = GameCanvas.screenHeight < 150 ? GameCanvas.screenHeight - 5 : 135;
        if (GameData.boardState == 0 && paramInt == 0) {
            GameMenu.drawTiledPanel(this.buffer, i, j, k, m);
            this.buffer.setColor(156, 121, 90);
            // The caption plate is one glyph wider than the caption text, centred on centerX, 16
            // px high, and 7 px below the panel top.
            int n = (GameData.captions[9].length() + 1) * FontRenderer.glyphAdvance;
            this.buffer.fillRect(GameCanvas.centerX - (n >> 1), j + 7, n, 16);
            FontRenderer.drawText(this.buffer, GameCanvas.centerX, j + 7 + 1, GameData.captions[9], 1, 0);
            // The loop counters are the shared GameData.col and GameData.row fields, so after the
            // loop they hold the map size rather than a cell.
            for (GameData.col = 0; GameData.col < cellWidth; GameData.col += 1) {
                for (GameData.row = 0; GameData.row < cellHeight; GameData.row += 1) {
                    // Cells follow the four header values in row-major order. On a 20-wide map,
                    // column 3 of row 2 reads mapData[4 + 2*20 + 3] = mapData[47].
                    GameData.cellValue = GameData.mapData[4 + GameData.row * cellWidth + GameData.col];
                    // getLastTile picks one of three palettes. In each, values below 20, from 20
                    // to 49 and from 50 to 59 get their own colours, with 54 red and 55 to 58
                    // highlighted, and values over 99 are orange-red. Values 60 to 99, or a
                    // palette number outside 0 to 2, set no colour, so the cell reuses the colour
                    // of the cell drawn before it.
                    if (GameData.getLastTile() == 0) {
                        if (GameData.cellValue < 20) {
                            this.buffer.setColor(192, 255, 0);
                        } else if (GameData.cellValue < 50) {
                            this.buffer.setColor(192, 128, 0);
                        } else if ((GameData.cellValue > 49) && (GameData.cellValue < 60)) {
                            if ((GameData.cellValue >= 55) && (GameData.cellValue <= 58)) {
                                this.buffer.setColor(16776960);
                            } else if (GameData.cellValue == 54) {
                                this.buffer.setColor(16711680);
                            } else {
                                this.buffer.setColor(0, 128, 255);
                            }
                        } else if (GameData.cellValue > 99) {
                            this.buffer.setColor(255, 64, 0);
                        }
                    }
                    if (GameData.getLastTile() == 1) {
                        if (GameData.cellValue < 20) {
                            this.buffer.setColor(214, 251, 255);
                        } else if (GameData.cellValue < 50) {
                            this.buffer.setColor(56, 173, 254);
                        } else if ((GameData.cellValue > 49) && (GameData.cellValue < 60)) {
                            if ((GameData.cellValue >= 55) && (GameData.cellValue <= 58)) {
                                this.buffer.setColor(16776960);
                            } else if (GameData.cellValue == 54) {
                                this.buffer.setColor(16711680);
                            } else {
                                this.buffer.setColor(82, 113, 181);
                            }
                        } else if (GameData.cellValue > 99) {
                            this.buffer.setColor(255, 64, 0);
                        }
                    }
                    if (GameData.getLastTile() == 2) {
                        if (GameData.cellValue < 20) {
                            this.buffer.setColor(181, 156, 132);
                        } else if (GameData.cellValue < 50) {
                            this.buffer.setColor(99, 74, 90);
                        } else if ((GameData.cellValue > 49) && (GameData.cellValue < 60)) {
                            if ((GameData.cellValue >= 55) && (GameData.cellValue <= 58)) {
                                this.buffer.setColor(1048560);
                            } else if (GameData.cellValue == 54) {
                                this.buffer.setColor(16711680);
                            } else {
                                this.buffer.setColor(184, 92, 59);
                            }
                        } else if (GameData.cellValue > 99) {
                            this.buffer.setColor(255, 64, 0);
                        }
                    }
                    // The map is centred on centerX and on a point 17 px below centerY. Each cell
                    // is a cellScale-sided square, so column c starts c*cellScale px right of the
                    // map's left edge.
                    this.buffer.fillRect(GameCanvas.centerX - (cellWidth * GameData.cellScale >> 1) + GameData.col * GameData.cellScale, GameCanvas.centerY - (cellHeight * GameData.cellScale >> 1) + 17 + GameData.row * GameData.cellScale, GameData.cellScale, GameData.cellScale);
                }
            }
            GameMenu.drawStatusBar(this.buffer);
            this.game.drawMenuItemAt(this.buffer, 1, 2);
            // Moving to state 1 means the panel and cells are drawn only once per entry into state
            // 0. Later frames only add markers.
            GameData.boardState += 1;
        }
        if (GameData.boardState == 1) {
            switch (paramInt) {
                case 0:
                    this.game.clearScreen(paramGraphics);
                    EnemyManager.drawEnemyMarkers(paramGraphics);
                    paramGraphics.setColor(32, 174, 174);
                    if (GameData.animFrame < 2) {
                        // The hero marker uses the same origin as the minimap. Each step of
                        // pageX/pageY moves it 4 cells, and it reaches 5 px past the cell on every
                        // side. It is drawn only while animFrame is below 2, which makes it blink.
                        paramGraphics.drawRect(GameCanvas.centerX - (cellWidth * GameData.cellScale >> 1) + (GameData.cursorCol + (GameData.pageX << 2)) * GameData.cellScale - 5, GameCanvas.centerY - (cellHeight * GameData.cellScale >> 1) + 17 + (GameData.cursorRow + (GameData.pageY << 2)) * GameData.cellScale - 5, GameData.cellScale - 1 + 10, GameData.cellScale - 1 + 10);
                    }
                    break;
            }
        }
        // While the cheat is on, lives and gold are reset to 10 and 1000 on every paint, not once.
        if (GameCanvas.cheatEnabled) {
            GameData.lives = 10;
            GameData.gold = 1000;
        }
        GameCanvas.gameRenderer.drawCheatLabel(paramGraphics);
    }

    /**
     * Keys are ignored until the overview has been drawn, which is state 1. Both leave keys switch
     * to screen state 3 and reload data into the back buffer.
     */
    public static void keyPressed(int paramInt) {
        if (GameData.boardState == 1) {
            if ((paramInt == GameCanvas.keySoftLeft) || (paramInt == GameCanvas.keyAlt2)) {
                GameCanvas.screenState = 3;
                GameCanvas.dataLoader.load(GameCanvas.backGraphics);
            } else if (paramInt == 42) {
                GameData.popupTimer = 40;
                GameCanvas.screenState = 3;
                GameCanvas.dataLoader.load(GameCanvas.backGraphics);
            } else if (paramInt == 35) {
                GameCanvas.cheatEnabled = !GameCanvas.cheatEnabled;
            }
        }
    }
}
