/*
 * Runs the game's opening sequence as a frame-driven state machine on GameData.subState, where
 * render both advances and draws each state. Setup resets the layout and offset tables, blanks the
 * back buffer, deactivates 50 unit sprites, then goes to the title on first entry and to the intro
 * animation on later entries. The intro moves a falling star, a rising image and timed text lines,
 * then slides everything down and hands off to screenState 99. The title waits in onKey for key
 * 53, frees its resources and switches to screenState 1.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scene driven by GameData.subState: 0 sets up, 1 plays the intro animation, 2 prepares the
 * title, 3 shows the title until a key. In layout rows, column 0 is a frame counter, 2 the current
 * y, 4 the target y and 5 a done flag.
 */
public final class IntroScene {

    public GameCanvas game;
    public GameData state;
    /**
     * Rows read here: 5 is the star, whose column 0 is an animation frame cycling 0 to 5; 6 is the
     * fire strip; 7 is the text, whose column 5 is the line index; 8 is the rising mob image.
     */
    public int[][] layout = new int[10][6];
    public int[][] offsets = new int[10][3];
    /**
     * Set to 1 after the first setup and never reset here, so every later setup goes to the intro
     * animation instead of the title.
     */
    public byte phase = 0;
    
    public IntroScene(GameCanvas game) {
        this.game = game;
        this.state = GameCanvas.stageScreen;
    }
    
    /**
     * The state checks are separate ifs, not else-ifs, so a state set earlier in a call runs in
     * that same call. For example, first setup sets subState 2, the block at 171 moves it to 3,
     * and the title is drawn in that same pass 0 call.
     */
    public final void render(Graphics graphics, int pass) {
        if (GameData.subState == 0 && pass == 0) {
            for (int i = 0; i < 10; i++) {
                // Works out to centerY + 45.
                this.offsets[i][2] = GameCanvas.centerY - 45 + 90;
                this.offsets[i][0] = GameCanvas.randomRange(0, 4);
            }
            for (int i = 0; i < 10; i++) {
                this.layout[i][1] = 0;
                this.layout[i][3] = 0;
                this.layout[i][2] = 0;
                this.layout[i][4] = 0;
                this.layout[i][5] = 0;
                this.layout[i][0] = 0;
            }
            this.layout[0][1] = 0;
            this.layout[0][3] = 0;
            this.layout[0][2] = -105;
            this.layout[0][4] = 15;
            this.layout[1][1] = GameCanvas.centerX - 57;
            this.layout[1][3] = GameCanvas.centerX - 57;
            // On screens shorter than 210 the row 1 target sits 100 above centre instead of 147;
            // its start is always 120 above its target.
            if (GameCanvas.screenHeight < 210) {
                this.layout[1][2] = GameCanvas.centerY - 100 - 120;
                this.layout[1][4] = GameCanvas.centerY - 100;
            } else {
                this.layout[1][2] = GameCanvas.centerY - 147 - 120;
                this.layout[1][4] = GameCanvas.centerY - 147;
            }
            this.layout[2][1] = 0;
            this.layout[2][2] = GameCanvas.centerY - 120;
            this.layout[2][3] = 0;
            this.layout[2][4] = GameCanvas.centerY;
            this.layout[3][1] = 0;
            this.layout[3][2] = GameCanvas.centerY + 30 - 240;
            this.layout[3][3] = 0;
            this.layout[3][4] = GameCanvas.centerY + 30;
            this.layout[4][1] = 253;
            this.layout[4][2] = GameCanvas.centerY + 30 - 240;
            this.layout[4][3] = 0;
            this.layout[4][4] = GameCanvas.centerY + 30;
            this.layout[5][2] = -30;
            this.layout[5][4] = GameCanvas.screenHeight - 20;
            this.layout[6][2] = GameCanvas.screenHeight;
            this.layout[7][2] = GameCanvas.screenHeight / 10;
            this.layout[8][2] = GameCanvas.screenHeight;
            this.layout[8][4] = GameCanvas.screenHeight - 70 - 40;
            // Clears the back buffer to black.
            GameCanvas.backGraphics.setColor(0);
            GameCanvas.backGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            for (int i = 0; i < 50; i++) {
                GameCanvas.unitSprites[i].active = 0;
            }
            GameData.menuFlag = 0;
            // First pass loads the title text and shows the title screen; later passes play the intro
            if (this.phase == 0) {
                // The title block draws introText[0] from this load.
                GameData.introText = this.state.loadStrings(GameData.screenNames[4], 31, 31);
                GameData.subState = 2;
                this.phase = 1;
            } else if (this.phase == 1) {
                GameCanvas.shown = true;
                GameData.subState = 1;
            }
            GameData.introTimer = 0;
        }
        if (GameData.subState == 1) {
            if (GameCanvas.shown) {
                GameMenu.playSound(4);
            }
            switch (pass) {
                case 0: {
                    GameCanvas.clearScreen(graphics);
                    if (this.layout[5][5] == 0) {
                        // Anchor 3 centres the image on both axes.
                        graphics.drawImage(GameCanvas.openStarImages[this.layout[5][0]], GameCanvas.centerX, this.layout[5][2], 3);
                    }
                    GameCanvas.drawImageAt(graphics, GameCanvas.centerX - 45, this.layout[8][2], game.openMobImage);
                    // The fire tiles are 38 pixels apart and use anchor 36, bottom-left. The extra
                    // tile covers any remainder: a 240 wide screen gets 7 tiles spanning 266
                    // pixels.
                    for (int i = 0; i < GameCanvas.screenWidth / 38 + 1; i++) {
                        graphics.drawImage(GameCanvas.openFireImages[GameData.animFrame], i * 38, this.layout[6][2] + 20, 36);
                    }
                    // The star only falls once the text reaches line index 4. It moves
                    // screenHeight/40 + 2 per frame (10 pixels at height 320) and, once past
                    // screenHeight - 20, its done flag hides it and lets the mob image rise.
                    if (this.layout[7][5] > 3) {
                        if (this.layout[5][5] == 0) {
                            this.layout[5][2] += GameCanvas.screenHeight / 40 + 2;
                            this.layout[5][0]++;
                            if (this.layout[5][0] == 6) {
                                this.layout[5][0] = 0;
                            }
                            if (this.layout[5][4] < this.layout[5][2]) {
                                this.layout[5][5] = 1;
                            }
                        }
                    }
                    if (this.layout[5][5] == 1 && this.layout[8][5] == 0) {
                        // Rises 5 pixels per frame and is clamped to screenHeight - 110, then its
                        // done flag stops it.
                        this.layout[8][2] -= 5;
                        if (this.layout[8][2] < this.layout[8][4]) {
                            this.layout[8][2] = this.layout[8][4];
                            this.layout[8][5] = 1;
                        }
                    }
                    // Setting the line index to 10 hides the text. Below 8 it indexes openTextA.
                    if (this.layout[7][5] < 8) {
                        // Fade the text line in and out around the frame counter edges
                        graphics.setColor(16777215);
                        // The counter runs 0 to 20: grey at 2 and 18, light grey at 3 and 17,
                        // white on all other frames.
                        if (this.layout[7][0] == 2) {
                            graphics.setColor(128, 128, 128);
                        } else if (this.layout[7][0] == 3) {
                            graphics.setColor(192, 192, 192);
                        } else if (this.layout[7][0] == 17) {
                            graphics.setColor(192, 192, 192);
                        } else if (this.layout[7][0] == 18) {
                            graphics.setColor(128, 128, 128);
                        }
                        // Subtraction binds before the shift, so this centres the wrap width
                        // horizontally.
                        int wrapWidth = GameRenderer.getWrapWidth();
                        FontRenderer.drawWrappedText(graphics, GameCanvas.screenWidth - wrapWidth >> 1, GameCanvas.centerY - 40, GameData.openTextA[this.layout[7][5]], wrapWidth, 4, 0, 0);
                    }
                    // Each line stays for 21 frames before the index moves on.
                    this.layout[7][0]++;
                    if (this.layout[7][0] > 20) {
                        this.layout[7][5]++;
                        this.layout[7][0] = 0;
                        if (this.layout[7][5] == 7) {
                            GameData.introTimer = 20;
                            this.layout[7][5] = 10;
                            this.layout[5][5] = 1;
                        }
                    }
                    // The exit slide lasts 20 frames, each moving screenHeight/20, so everything
                    // moves about one screen height. Resetting subState to 0 makes the next entry
                    // run setup again.
                    if (GameData.introTimer > 0) {
                        GameData.introTimer--;
                        this.layout[5][2] += GameCanvas.screenHeight / 20;
                        this.layout[6][2] += GameCanvas.screenHeight / 20;
                        this.layout[7][2] += GameCanvas.screenHeight / 20;
                        this.layout[8][2] += GameCanvas.screenHeight / 20;
                        // The hand-off happens on the frame the timer reaches 0, after that
                        // frame's slide step.
                        if (GameData.introTimer == 0) {
                            GameData.stageNum = 0;
                            GameData.mode = 1;
                            this.game.phase = 0;
                            GameCanvas.screenState = 99;
                            GameData.subState = 0;
                        }
                    }
                    // Shots are advanced three steps per drawn frame.
                    for (int i = 0; i < 3; i++) {
                        GameCanvas.shotManager.updateShots(0, 2);
                    }
                    GameCanvas.shotManager.paintShots(graphics);
                    this.game.drawMenuItemAt(graphics, 7, 2);
                    break;
                }
                default:
                    break;
            }
        }
        if (GameData.subState == 2 && pass == 0) {
            // Resets the jump speed and the timer before entering the title state.
            GameCanvas.shown = true;
            GameData.jumpSpeed = 0;
            GameData.introTimer = 0;
            GameData.jumpSpeed = 0;
            GameData.subState++;
        }
        if (GameData.subState == 3) {
            if (GameCanvas.shown) {
                GameMenu.playSound(8);
            }
            graphics.drawImage(this.game.titleImage, GameCanvas.centerX, GameCanvas.centerY, 3);
            // For animFrame 0 to 5, the text bobs by 0, 1, 2, 2, 1, 0 pixels.
            FontRenderer.drawText(graphics, GameCanvas.centerX, GameCanvas.screenHeight * 4 / 5 + (GameData.animFrame < 3 ? GameData.animFrame : 5 - GameData.animFrame), GameData.introText[0], 1, 0);
        }
    }
    
    public final void onKey(int keyState) {
        if (GameData.subState == 1) {
            // Alt2 or the left soft key skips the intro by setting the timer to 1. The next frame
            // does one slide step and hands off. The timer check keeps a running exit slide from
            // restarting.
            if ((keyState == GameCanvas.keyAlt2) | (keyState == GameCanvas.keySoftLeft)) {
                if (GameData.introTimer == 0) {
                    this.layout[7][5] = 10;
                    this.layout[5][5] = 1;
                    GameData.introTimer = 1;
                }
            }
        } else if (GameData.subState == 3) {
            // 53 is the MIDP key code for the numeric 5 key.
            if (keyState == 53) {
                GameData.introText = null;
                this.game.titleImage = null;
                // Below 240 pixels wide, every attackImages1 entry except index 0 is released
                // before the collection request.
                if (GameCanvas.screenWidth < 240) {
                    for (int i = 1; i < GameCanvas.attackImages1.length; i++) {
                        GameCanvas.attackImages1[i] = null;
                    }
                }
                System.gc();
                GameMenu.stopAudio();
                // Returning subState to 0 makes the next entry run setup again, which now goes to
                // the intro since phase is 1.
                GameData.subState = 0;
                GameCanvas.screenState = 1;
            }
        }
    }
}
