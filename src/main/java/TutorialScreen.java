/*
 * Runs the tutorial intro as a step machine in GameData.step. The steps are: page setup, a single
 * composition of the background on backGraphics, a path map with a bobbing cursor, a three-option
 * dialog, then map loading and handing off to play. drawStep advances the steps and draws the
 * current one. handleKey moves between steps 2, 30 and 40, and leaving sets game.phase and
 * screenState 99. Because drawStep's checks are separate ifs rather than else-ifs, one call can
 * run several steps in a row.
 */
import javax.microedition.lcdui.Graphics;

public final class TutorialScreen {

    /**
     * GameData instance taken from the canvas's stageScreen, used to load the page strings.
     */
    public GameData state;
    public GameCanvas game;
    
    public TutorialScreen(GameCanvas owner) {
        game = owner;
        state = GameCanvas.stageScreen;
    }
    
    /**
     * Only a step argument of 0 does anything; any other value changes and draws nothing. From
     * step 0, setup, composition and the step-2 map drawing all run in a single call.
     */
    public final void drawStep(Graphics graphics, int step) {
        if ((GameData.step == 0) && (step == 0)) {
            // Stage number 11 shows no page and leaves at once with phase 4.
            if (GameData.stageNum == 11) {
                GameData.step = 0;
                game.phase = 4;
                GameCanvas.screenState = 99;
                return;
            }
            GameData.tutorialIndex = GameData.stageNum;
            // The title is captions[0], a space, then the one-based index, so stageNum 2 yields
            // the number 3.
            GameData.titleText = GameData.captions[0].concat(" ")
                      + Integer.toString(GameData.tutorialIndex + 1);
            // Asks loadStrings for the range that starts and ends at tutorialIndex, keeps entry 0
            // and drops the array reference.
            GameData.pageLines = this.state.loadStrings(GameData.screenNames[1], GameData.tutorialIndex,
                    GameData.tutorialIndex);
            GameData.pageText = GameData.pageLines[0];
            GameData.pageLines = null;
            GameData.step++;
        }
        if ((GameData.step == 1) && (step == 0)) {
            // Drawn into backGraphics, not graphics, and only once per pass through step 1; step 2
            // draws on graphics after clearScreen.
            GameLogic.drawScene(GameCanvas.backGraphics);
            GameMenu.drawTiledPanel(GameCanvas.backGraphics,
                    GameCanvas.centerX - 70, GameCanvas.centerY - 76, 140, 150);
            GameCanvas.backGraphics.drawImage(GameCanvas.stageMapImages[0], GameCanvas.centerX,
                    GameCanvas.centerY - 45, 3);
            GameCanvas.backGraphics.drawImage(GameCanvas.stageMapImages[1], GameCanvas.centerX,
                    GameCanvas.centerY + 5, 3);
            GameCanvas.backGraphics.drawImage(GameCanvas.stageMapImages[2], GameCanvas.centerX,
                    GameCanvas.centerY + 50, 3);
            drawPanel(GameCanvas.backGraphics, GameCanvas.centerX - 60, 3);
            FontRenderer.drawText(GameCanvas.backGraphics, GameCanvas.centerX, 7,
                    GameData.titleText, 1, 0);
            FontRenderer.drawWrappedText(GameCanvas.backGraphics, GameCanvas.centerX,
                    GameCanvas.centerY + 77, GameData.pageText, 170, 1, 0, 0);
            this.game.drawMenuItemAt(GameCanvas.backGraphics, 0, 0);
            this.game.drawMenuItemAt(GameCanvas.backGraphics, 1, 2);
            GameData.step++;
        }
        if (GameData.step == 2) {
            switch(step) {
                case 0:
                    GameCanvas.clearScreen(graphics);
                    graphics.setColor(0, 0, 128);
                    // Draws tutorialIndex segments through pathPoints 0 to tutorialIndex, so
                    // pathPoints needs tutorialIndex + 1 rows. With index 3 it draws 0-1, 1-2 and
                    // 2-3 and puts the cursor on point 3: 8 px up, or 10 px up while animFrame is
                    // below 2.
                    for (int i = 0; i < GameData.tutorialIndex; i++) {
                        int x1 = GameCanvas.centerX + GameData.pathPoints[i][0];
                        int y1 = GameCanvas.centerY + GameData.pathPoints[i][1];
                        int x2 = GameCanvas.centerX + GameData.pathPoints[i + 1][0];
                        int y2 = GameCanvas.centerY + GameData.pathPoints[i + 1][1];
                        GameCanvas.drawLine(graphics, x1, y1, x2, y2);
                    }
                    GameCanvas.drawImageAt(graphics, GameCanvas.centerX
                            + GameData.pathPoints[GameData.tutorialIndex][0],
                            GameCanvas.centerY
                                    + GameData.pathPoints[GameData.tutorialIndex][1]
                                    + (GameData.animFrame < 2 ? -2 : 0) - 8,
                            this.game.stageCursorImage);
                    break;
            }
        }
        if (GameData.step == 30) {
            switch(step) {
                case 0:
                    GameCanvas.clearScreen(graphics);
                    drawDialog(graphics);
                    this.game.drawMenuItemAt(graphics, 1, 2);
                    break;
            }
        }
        if ((GameData.step == 40) && (step == 0)) {
            GameData.mapData = null;
            // Uses the one-based index, so tutorialIndex 2 loads /m/tutordata3.mdt. The step-41
            // block then runs in this same call.
            GameCanvas.dataLoader.loadMap("/m/tutordata"
                    + (GameData.tutorialIndex + 1) + ".mdt");
            GameData.frame = 0;
            GameData.step++;
        }
        if ((GameData.step == 41) && (step == 0)) {
            // Step 41 first only moves frame from 0 to 1, so leaving happens on the following
            // call. The dialog choice is kept in selectedOption before step resets.
            if (GameData.frame == 1) {
                GameData.selectedOption = GameData.option;
                GameData.mode = 1;
                GameData.step = 0;
                this.game.phase = 1;
                GameCanvas.screenState = 99;
                return;
            }
            GameData.frame++;
        }
    }

    public final void handleKey(int key) {
        if (GameData.step == 2) {
            // Fire opens the dialog with the middle row, option 1, highlighted.
            if ((key == GameCanvas.keyFire) || (key == GameCanvas.keyAlt1)) {
                GameData.step = 30;
                GameData.option = 1;
                return;
            }
            if ((key == GameCanvas.keySoftLeft) || (key == GameCanvas.keyAlt2)) {
                GameData.step = 0;
                this.game.phase = 2;
                GameCanvas.screenState = 99;
                return;
            }
        } else if (GameData.step == 30) {
            // Up and down wrap within 0..2: up from 0 gives 2, and down from 2 gives 0.
            if (key == GameCanvas.keyUp) {
                if (GameData.option != 0) {
                    GameData.option--;
                    return;
                }
                GameData.option = 2;
                return;
            }
            if (key == GameCanvas.keyDown) {
                if (GameData.option != 2) {
                    GameData.option++;
                    return;
                }
                GameData.option = 0;
                return;
            }
            if ((key == GameCanvas.keyFire) || (key == GameCanvas.keyAlt1)) {
                GameData.step = 40;
                return;
            }
            if ((key == GameCanvas.keySoftLeft) || (key == GameCanvas.keyAlt2)) {
                // Going back to step 0 makes the next drawStep reload the page text and rebuild
                // the background.
                GameData.step = 0;
                return;
            }
        }
    }

    /**
     * drawRect covers width + 1 by height + 1 pixels, so this plate is 120 x 22 px: a black
     * outline, then a 118 x 20 frame around a 116 x 18 fill.
     */
    private static void drawPanel(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        graphics.drawRect(x, y, 119, 21);
        graphics.setColor(57, 81, 57);
        graphics.drawRect(x + 1, y + 1, 117, 19);
        graphics.setColor(24, 40, 24);
        graphics.fillRect(x + 2, y + 2, 116, 18);
    }

    /**
     * GameData.option must stay in 0..2. The highlight row and the three labels from
     * captions[2..4] are placed at centerY - 12 + 15 * row.
     */
    public final void drawDialog(Graphics graphics) {
        // The dialog box is 110 x 80 px, centred on centerX and centerY, with a header bar holding
        // captions[8].
        GameMenu.drawTiledPanel(graphics, GameCanvas.centerX - 55,
                GameCanvas.centerY - 40, 110, 80);
        graphics.setColor(0);
        GameCanvas.fillRegion(graphics, GameCanvas.centerX - 52,
                GameCanvas.centerY - 37, GameCanvas.centerX + 52,
                GameCanvas.centerY + 37);
        graphics.setColor(161, 97, 83);
        GameCanvas.drawBar(graphics, GameCanvas.centerX - 50,
                GameCanvas.centerY - 37 + 4, GameCanvas.centerX + 50,
                GameCanvas.centerY - 33 + 15, 3);
        FontRenderer.drawText(graphics, GameCanvas.centerX,
                (GameCanvas.centerY - 33) + 1, GameData.captions[8], 1, 0);
        graphics.setColor(156, 121, 90);
        // Option 1 puts the 14 px highlight at centerY + 3, the same row as captions[3].
        graphics.fillRect(GameCanvas.centerX - 45, GameCanvas.centerY - 40
                + 28 + 15 * GameData.option, 90, 14);
        for (int i = 0; i < 3; i++)
            FontRenderer.drawText(graphics, GameCanvas.centerX, GameCanvas.centerY
                    - 40 + 28 + 15 * i,
                    GameData.captions[2 + i], 1, 0);
    }

}
