/*
 * Runs a stage selection screen as a step machine held in GameData.step. handleKey moves between
 * steps on key input. paintFrame, called once per layer, draws the frame for the current step and
 * often advances it: steps 100 and 101 load the stage title and map, step 1 composes the stage
 * panel and a minimap into GameCanvas.backGraphics, and step 2 shows it with arrows and units.
 * Steps 3 to 5 and 6 to 8 animate a change of stage, and step 30 shows a dialog. Step 10 and the
 * back keys leave the screen by setting canvas.phase and setting GameCanvas.screenState to 99.
 */
import javax.microedition.lcdui.Graphics;

public final class MapScreen {

    public GameCanvas canvas;
    /**
     * Shared GameData taken from GameCanvas.stageScreen; paintFrame uses it to load the stage
     * title strings.
     */
    public GameData state;
    public GameMenu painter;

    public MapScreen(GameCanvas canvas) {
        this.canvas = canvas;
        state = GameCanvas.stageScreen;
        painter = GameCanvas.soundPlayer;
    }

    /**
     * Tiles the stage background image over the whole screen at 86-px and 74-px steps, width/86 +
     * 1 by height/74 + 1 copies, or fills the screen black when that image is null.
     */
    public final void paintBackground(javax.microedition.lcdui.Graphics g) {
        if (canvas.stageBackImage != null) {
            for (int i = 0; i < (GameCanvas.screenWidth) / 86 + 1; i++) {
                for (int j = 0; j < (GameCanvas.screenHeight) / 74 + 1; j++) {
                    GameCanvas.drawImageAt(g, i * 86, j * 74, canvas.stageBackImage);
                }
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public final void paintFrame(javax.microedition.lcdui.Graphics g, int layer) {
        // Below 150 px in a dimension, the panel fills the screen with a 3-px margin and starts 30
        // px down. Otherwise it is a fixed 160 by 150 box; at 240 by 320 it sits at (40, 100).
        int x = (GameCanvas.screenWidth < 150) ? 3 : GameCanvas.screenWidth / 2 - 80;
        int y = (GameCanvas.screenHeight < 150) ? 30 : GameCanvas.screenHeight / 2 - 60;
        int w = (GameCanvas.screenWidth < 150) ? GameCanvas.screenWidth - 6 : 160;
        int h = (GameCanvas.screenHeight < 150) ? GameCanvas.screenHeight - 33 : 150;
        // Entry step 0 sets return step 1 and jumps to 100. The step-100 and step-101 checks below
        // are separate ifs, so the same call goes on to load the title and start loading the map.
        if (GameData.step == 0 && layer == 0) {
            GameData.selectedOption = 1;
            GameData.returnStep = 1;
            GameData.step = 100;
        }
        // Step 1 composes the whole panel into the back buffer once, then moves to step 2, which
        // only overlays the arrows and units each frame.
        if (GameData.step == 1 && layer == 0) {
            javax.microedition.lcdui.Graphics g2 = GameCanvas.backGraphics;
            paintBackground(g2);
            GameMenu.drawTiledPanel(g2, x, y, w, h);
            // detailFlag 0 adds the title, level stars, count text, the optional stage-star line
            // and the minimap.
            if (GameData.detailFlag == 0) {
                int positionX = GameCanvas.centerX;
                g2.setColor(156, 121, 90);
                g2.fillRect(positionX - 50 - 23, y + 7, 146, 16);
                FontRenderer.drawText(g2, positionX, y + 7 + 1, GameData.backTitle, 1, 0);
                g2.setColor(192, 192, 192);
                GameCanvas.drawImageAt(g2, positionX - 50 - 1, y + 26 + 1, canvas.vsLevelImage);
                // mapData[0] + 1 stars are drawn 10 px apart, starting 20 px right of the level
                // image.
                for (int j = 0; j < GameData.mapData[0] + 1; j++) {
                    GameCanvas.drawImageAt(g2, positionX - 50 - 1 + 20 + j * 10, y + 26 + 1, canvas.vsStarImage);
                }
                g2.setColor(0);
                GameCanvas.drawImageAt(g2, positionX + 50 - 30, y + 26 + 3, canvas.vsKullImage);
                FontRenderer.drawText(g2, positionX + 35, y + 26, GameData.countText, 4, 1);
                // The extra line appears only for a positive stageStars entry, and its text is
                // captions[1 + that count].
                if (GameData.stageStars[GameData.stageIndex] > 0) {
                    FontRenderer.drawText(g2, positionX, GameCanvas.centerY + 72, GameData.captions[1].concat(":") + GameData.captions[1 + GameData.stageStars[(GameData.stageIndex)]], 1, 1);
                }
                // minimap preview, one 2x2 dot per tile
                for (GameData.mapX = 0; GameData.mapX < GameData.getMapWidth(); GameData.mapX++) {
                    for (GameData.mapY = 0; GameData.mapY < GameData.getMapHeight(); GameData.mapY++) {
                        GameData.tile = GameData.mapData[4 + (GameData.mapY * (GameData.getMapWidth())) + GameData.mapX];
                        // The colour is picked per theme from getLastTile() for codes below 20, 20
                        // to 49, 50 to 59 and from 100 up; start codes 55 to 58 are yellow and
                        // goal code 54 is red in every theme.
                        if (GameData.getLastTile() == 0) {
                            if (GameData.tile < 20) {
                                g2.setColor(192, 255, 0);
                            } else if (GameData.tile > 19 && GameData.tile < 50) {
                                g2.setColor(192, 128, 0);
                            } else if (GameData.tile > 49 && GameData.tile < 60) {
                                if (GameData.tile >= 55 && GameData.tile <= 58) {
                                    g2.setColor(0xffff00);
                                } else if (GameData.tile == 54) {
                                    g2.setColor(0xff0000);
                                } else {
                                    g2.setColor(0, 128, 255);
                                }
                            } else if (GameData.tile > 99) {
                                g2.setColor(255, 64, 0);
                            }
                        }
                        if (GameData.getLastTile() == 1) {
                            if (GameData.tile < 20) {
                                g2.setColor(214, 251, 255);
                            } else if (GameData.tile > 19 && GameData.tile < 50) {
                                g2.setColor(56, 173, 254);
                            } else if (GameData.tile > 49 && GameData.tile < 60) {
                                if (GameData.tile >= 55 && GameData.tile <= 58) {
                                    g2.setColor(0xffff00);
                                } else if (GameData.tile == 54) {
                                    g2.setColor(0xff0000);
                                } else {
                                    g2.setColor(82, 113, 181);
                                }
                            } else if (GameData.tile > 99) {
                                g2.setColor(255, 64, 0);
                            }
                        }
                        if (GameData.getLastTile() == 2) {
                            if (GameData.tile < 20) {
                                g2.setColor(181, 156, 132);
                            } else if (GameData.tile > 19 && GameData.tile < 50) {
                                g2.setColor(99, 74, 90);
                            } else if (GameData.tile > 49 && GameData.tile < 60) {
                                if (GameData.tile >= 55 && GameData.tile <= 58) {
                                    g2.setColor(0xffff00);
                                } else if (GameData.tile == 54) {
                                    g2.setColor(0xff0000);
                                } else {
                                    g2.setColor(184, 92, 59);
                                }
                            } else if (GameData.tile > 99) {
                                g2.setColor(255, 64, 0);
                            }
                        }
                        // Offsetting by the map width and height centres the grid at 2 px per
                        // tile: a 30-wide map spans centerX - 30 to centerX + 29, and the grid
                        // sits 25 px lower than centred.
                        int px = GameCanvas.centerX - GameData.getMapWidth() + (GameData.mapX << 1);
                        int py = GameCanvas.centerY - GameData.getMapHeight() + (GameData.mapY << 1) + 25;
                        GameCanvas.backGraphics.drawRect(px, py, 1, 1);
                    }
                }
            }
            GameData.step++;
        } else if (GameData.step == 2) {
            // In step 2 only layer 0 draws.
            switch (layer) {
                case 0:
                    GameCanvas.clearScreen(g);
                    // The two side arrows appear only when more than one stage is unlocked. On odd
                    // animFrame values they shift by animFrame - 2: 1 px left at frame 1 and 1 px
                    // right at frame 3.
                    if (GameData.unlocked > 1) {
                        GameCanvas.drawAnchoredImage(g, x + 5 + ((GameData.animFrame % 2 == 0) ? 0 : GameData.animFrame - 2),
                                GameCanvas.centerY + 10, canvas.menuIconImage, 1, 0, 0);
                        GameCanvas.drawAnchoredImage(g, x + w - 5 + ((GameData.animFrame % 2 == 0) ? 0 : GameData.animFrame - 2),
                                GameCanvas.centerY + 10, canvas.menuIconImage, 0, 0, 0);
                    }
                    if (GameData.detailFlag == 0) {
                        GameCanvas.stageData.drawUnits(g);
                    }
                    break;
                default:
                    break;
            }
        } else if (GameData.step == 3 && layer == 0) {
            paintBackground(GameCanvas.backGraphics);
            GameMenu.drawTiledPanel(g, x - GameCanvas.screenWidth / 3, y, w - GameCanvas.screenWidth / 3, h);
            GameMenu.drawTiledPanel(g, x + GameCanvas.screenWidth / 3 * 2, y, w + (GameCanvas.screenWidth / 3 * 2), h);
            GameData.step++;
        } else if (GameData.step == 4 && layer == 0) {
            GameCanvas.clearScreen(g);
            GameMenu.drawTiledPanel(g, GameCanvas.screenWidth - w + 50, y, w, h);
            GameMenu.drawTiledPanel(g, GameCanvas.screenWidth - w + 50 - w - 10, y, w, h);
            GameData.step++;
        } else if (GameData.step == 5 && layer == 0) {
            GameCanvas.clearScreen(g);
            GameMenu.drawTiledPanel(g, x - GameCanvas.screenWidth / 3 * 2, y, w - GameCanvas.screenWidth / 3 * 2, h);
            GameMenu.drawTiledPanel(g, x + GameCanvas.screenWidth / 3, y, w + GameCanvas.screenWidth / 3, h);
            GameData.step = 100;
            GameData.returnStep = 1;
        } else if (GameData.step == 6 && layer == 0) {
            paintBackground(GameCanvas.backGraphics);
            GameMenu.drawTiledPanel(g, x - GameCanvas.screenWidth / 3, y, w - GameCanvas.screenWidth / 3, h);
            GameMenu.drawTiledPanel(g, x + GameCanvas.screenWidth / 3 * 2, y, w + (GameCanvas.screenWidth / 3 * 2), h);
            GameData.step++;
        } else if (GameData.step == 7 && layer == 0) {
            GameCanvas.clearScreen(g);
            GameMenu.drawTiledPanel(g, -50, y, w, h);
            GameMenu.drawTiledPanel(g, -50 + w + 10, y, w, h);
            GameData.step++;
        } else if (GameData.step == 8 && layer == 0) {
            GameCanvas.clearScreen(g);
            GameMenu.drawTiledPanel(g, x - GameCanvas.screenWidth / 3, y, w - GameCanvas.screenWidth / 3, h);
            GameMenu.drawTiledPanel(g, x + GameCanvas.screenWidth / 3 * 2, y, w + (GameCanvas.screenWidth / 3 * 2), h);
            GameData.step = 100;
            GameData.returnStep = 1;
        }
        // Step 10, set after a dialog choice, leaves the screen with canvas.phase 1 and resets the
        // step to 0 for the next entry.
        if (GameData.step == 10 && layer == 0) {
            canvas.phase = 1;
            GameCanvas.screenState = 99;
            GameData.step = 0;
        }
        // Step 30 only draws the tutorial dialog, on layer 0; handleKey moves its cursor.
        if (GameData.step == 30) {
            switch (layer) {
                case 0:
                    GameCanvas.tutorialScreen.drawDialog(g);
                    break;
                default:
                    break;
            }
        }
        if (GameData.step == 100 && layer == 0) {
            // Calls loadStrings with stageIndex as both range arguments and keeps only the first
            // returned string as the panel title.
            GameData.loadedImages = state.loadStrings(GameData.screenNames[4], GameData.stageIndex, GameData.stageIndex);
            GameData.backTitle = GameData.loadedImages[0];
            GameData.loadedImages = null;
            GameData.loadPhase = 0;
            GameData.step++;
        }
        if (GameData.step == 101 && layer == 0) {
            // Map loading is split over two calls. With loadPhase 0 the old map is dropped, the
            // new file is loaded before the loading panel is drawn, and loadPhase moves to 1. The
            // next call finishes and returns to returnStep.
            if (GameData.loadPhase == 0) {
                if (GameData.mapData != null) {
                    GameData.mapData = null;
                }
                GameData.detailFlag = 1;
                // Only stages with index below 24 get detailFlag 0. The others skip the preview
                // panel, the count text, the enemy reset and the Fire/Alt1 menu.
                if (GameData.stageIndex < 24) {
                    GameData.detailFlag = 0;
                }
                // Stage index 0 loads /m/mapplus1.mdt, so the file number is one higher than the
                // index.
                GameCanvas.dataLoader.loadMap("/m/mapplus" + (GameData.stageIndex + 1) + ".mdt");
            }
            paintBackground(g);
            GameMenu.drawTiledPanel(g, x, y, w, h);
            FontRenderer.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, GameData.rowLabels[19], 1, 0);
            if (GameData.loadPhase == 1) {
                if (GameData.detailFlag == 0) {
                    // The count text is read from mapData[1] only after the map has loaded.
                    GameData.countText = Integer.toString(GameData.mapData[1]);
                    EnemyManager.resetEnemies();
                }
                // Step 1 is not checked again in this call, so the panel is composed on the next
                // call.
                GameData.step = GameData.returnStep;
            } else {
                GameData.loadPhase++;
            }
        }
        // The title bar, caption and two menu items are drawn on every call and every layer, after
        // the step branches.
        GameMenu.drawTitleBar(g);
        FontRenderer.drawText(g, GameCanvas.screenWidth / 2, (GameCanvas.screenHeight / 7) - 25 + 5, GameData.captions[10], 1, 0);
        canvas.drawMenuItemAt(g, 2, 0);
        canvas.drawMenuItemAt(g, 1, 2);
        // Step 500 resets the machine to step 0.
        if (GameData.step == 500) {
            GameData.step = 0;
            return;
        }
    }

    /**
     * Handles one key code for the current step; only steps 2 and 30 react to keys.
     */
    public final void handleKey(int i) {
        if (GameData.step == 2) {
            // Left and Right change stage only when there are several stages. Both wrap round: Left
            // on stage 0 goes to the last, and Right on the last goes to 0.
            if (GameData.unlocked > 1) {
                if (i == GameCanvas.keyLeft) {
                    if (GameData.stageIndex == 0) {
                        GameData.stageIndex = GameData.unlocked - 1;
                    } else {
                        GameData.stageIndex--;
                    }
                    // Left starts the transition that runs through steps 6 to 8.
                    GameData.step = 6;
                    return;
                }
                if (i == GameCanvas.keyRight) {
                    if (GameData.stageIndex == GameData.unlocked - 1) {
                        GameData.stageIndex = 0;
                    } else {
                        GameData.stageIndex++;
                    }
                    // Right starts the transition that runs through steps 3 to 5.
                    GameData.step = 3;
                    return;
                }
            }
            // Fire or Alt1 opens the menu at step 30 with cursor 1, but only when detailFlag is
            // 0; otherwise the key does nothing.
            if (i == GameCanvas.keyFire || i == GameCanvas.keyAlt1) {
                if (GameData.detailFlag == 0) {
                    GameData.step = 30;
                    GameData.option = 1;
                    return;
                }
            } else if (i == GameCanvas.keyAlt2 || i == GameCanvas.keySoftLeft) {
                // The back keys drop the loaded map and leave with canvas.phase 2 and step 0, so
                // the next entry starts again with loading.
                if (GameData.mapData != null) {
                    GameData.mapData = null;
                }
                GameData.step = 0;
                canvas.phase = 2;
                GameCanvas.screenState = 99;
                return;
            }
        } else if (GameData.step == 30) {
            // The dialog cursor runs over options 0 to 2 and wraps at both ends: Up from 0 gives
            // 2, and Down from 2 gives 0.
            if (i == GameCanvas.keyUp) {
                if (GameData.option != 0) {
                    GameData.option--;
                } else {
                    GameData.option = 2;
                }
            }
            if (i == GameCanvas.keyDown) {
                if (GameData.option != 2) {
                    GameData.option++;
                    return;
                }
                GameData.option = 0;
                return;
            }
            if (i == GameCanvas.keyFire || i == GameCanvas.keyAlt1) {
                // The chosen option is stored in selectedOption, and step 10 lets paintFrame leave
                // the screen.
                GameData.selectedOption = GameData.option;
                GameData.step = 10;
                return;
            }
            if (i == GameCanvas.keyAlt2 || i == GameCanvas.keySoftLeft) {
                // Going back from the dialog returns to step 1, which recomposes the panel and
                // then moves on to step 2.
                GameData.step = 1;
            }
        }
    }
}
