/*
 * Plays the opening sequence and waits for the player to start. The first paint in scene state 0
 * seeds the scene tables, blanks the back buffer, clears the shot sprites and moves to state 1.
 * Each later paint draws the star, the mob image and a row of fire. It then fades five caption
 * lines in and out in turn, slides the mob down, flies the star up, and finally shows a prompt.
 * keyPressed accepts the fire key only once the prompt is visible.
 */
import javax.microedition.lcdui.Graphics;

public final class IntroScreen {
    public GameCanvas game;
    public IntroScene scene;

    public IntroScreen(GameCanvas paramGameCanvas) {
        this.game = paramGameCanvas;
        this.scene = GameCanvas.introScene;
    }

    public final void paint(Graphics paramGraphics, int paramInt) {
        if ((GameData.sceneState == 0) && (paramInt == 0)) {
            // Ten offset rows each get a fixed y of half the screen height plus 45 and a start
            // value from randomRange(0, 4).
            for (int i = 0; i < 10; i++) {
                this.scene.offsets[i][2] = (GameCanvas.screenHeight / 2 - 45 + 90);
                this.scene.offsets[i][0] = GameCanvas.randomRange(0, 4);
            }
            for (int i = 0; i < 10; i++) {
                this.scene.layout[i][1] = 0;
                this.scene.layout[i][3] = 0;
                this.scene.layout[i][2] = 0;
                this.scene.layout[i][4] = 0;
                this.scene.layout[i][5] = 0;
                this.scene.layout[i][0] = 0;
            }
            // Layout rows: 0 is the star (frame, x, y, state in slot 5), 1 is the fire row's y, 2
            // is the caption timer (tick in slot 0, line in slot 5), and 3 is the mob (y, state in
            // slot 5).
            this.scene.layout[0][1] = (GameCanvas.screenWidth / 2);
            this.scene.layout[0][2] = (GameCanvas.screenHeight - 10);
            this.scene.layout[1][2] = GameCanvas.screenHeight;
            this.scene.layout[2][2] = (GameCanvas.screenHeight / 10);
            this.scene.layout[3][2] = (GameCanvas.screenHeight - 70 - 40);
            GameCanvas.backGraphics.setColor(0);
            GameCanvas.backGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Shots left from an earlier scene are deactivated so the shot manager starts with
            // none.
            for (int i = 0; i < GameData.shotCount; i++) {
                GameCanvas.unitSprites[i].active = 0;
            }
            GameData.shotCount = 0;
            GameData.sceneState = 1;
            GameData.counter = 0;
            GameData.showLabel = 0;
        }
        if (GameData.sceneState == 1) {
            this.game.clearScreen(paramGraphics);
            paramGraphics.drawImage(GameCanvas.openStarImages[this.scene.layout[0][0]], this.scene.layout[0][1], this.scene.layout[0][2], 3);
            this.game.drawImageAt(paramGraphics, GameCanvas.screenWidth / 2 - 45, this.scene.layout[3][2], this.game.openMobImage);
            // Fire tiles are 38 px apart, and screenWidth/38 + 1 of them cover the full width.
            // Anchor 36 is BOTTOM|LEFT.
            for (int i = 0; i < GameCanvas.screenWidth / 38 + 1; i++) {
                paramGraphics.drawImage(GameCanvas.openFireImages[GameData.animFrame], i * 38, this.scene.layout[1][2] + 20, 36);
            }
            // A caption line shows on ticks 2 to 18 of each 21-tick cycle. Ticks 2 and 18 are dark
            // grey and 3 and 17 light grey, which gives a short fade in and out around white.
            if (this.scene.layout[2][5] < 5) {
                paramGraphics.setColor(16777215);
                if (this.scene.layout[2][0] == 2) {
                    paramGraphics.setColor(128, 128, 128);
                } else if (this.scene.layout[2][0] == 3) {
                    paramGraphics.setColor(192, 192, 192);
                } else if (this.scene.layout[2][0] == 17) {
                    paramGraphics.setColor(192, 192, 192);
                } else if (this.scene.layout[2][0] == 18) {
                    paramGraphics.setColor(128, 128, 128);
                }
                if ((this.scene.layout[2][0] > 1) && (this.scene.layout[2][0] < 19)) {
                    // Subtraction binds tighter than the shift, so the text block is centred. A
                    // 176 px screen with a wrap width of 150 starts at x 13.
                    int j = GameRenderer.getWrapWidth();
                    FontRenderer.drawWrappedText(paramGraphics, GameCanvas.screenWidth - j >> 1, GameCanvas.centerY - 40, GameData.openTextB[this.scene.layout[2][5]], j, 4, 0, 0);
                }
            }
            // After tick 20 the next line starts. After the fifth line (index 4), the mob starts
            // moving, roughly 105 frames in.
            this.scene.layout[2][0] += 1;
            if (this.scene.layout[2][0] > 20) {
                this.scene.layout[2][5] += 1;
                this.scene.layout[2][0] = 0;
                if (this.scene.layout[2][5] == 5) {
                    this.scene.layout[3][5] = 1;
                }
            }
            // The mob drops 5 px a frame until it is within 20 px of the bottom. The star then
            // takes over.
            if (this.scene.layout[3][5] == 1) {
                this.scene.layout[3][2] += 5;
                if (this.scene.layout[3][2] > GameCanvas.screenHeight - 20) {
                    this.scene.layout[3][5] = 2;
                    this.scene.layout[0][5] = 1;
                }
            }
            // The star rises 5 px a frame, cycling through six images. Once it is above -10, the
            // prompt appears.
            if (this.scene.layout[0][5] == 1) {
                this.scene.layout[0][2] -= 5;
                this.scene.layout[0][0] += 1;
                if (this.scene.layout[0][0] == 6) {
                    this.scene.layout[0][0] = 0;
                }
                if (this.scene.layout[0][2] < -10) {
                    this.scene.layout[0][5] = 2;
                    GameData.counter = 0;
                    GameData.showLabel = 1;
                }
            }
            // Shots are advanced three times for each painted frame.
            for (int i = 0; i < 3; i++) {
                GameCanvas.shotManager.updateShots(0, 2);
            }
            GameCanvas.shotManager.paintShots(paramGraphics);
            if (GameData.showLabel == 1) {
                FontRenderer.drawText(paramGraphics, GameCanvas.centerX, GameCanvas.centerY - 20, GameData.rowLabels[5], 1, 0);
                this.game.drawMenuItemAt(paramGraphics, 0, 0);
            }
        }
    }

    public final void keyPressed(int paramInt) {
        if (GameData.sceneState == 1) {
            // The fire key is ignored until the prompt is showing.
            if (((paramInt == GameCanvas.keyFire) || (paramInt == GameCanvas.keyAlt1)) && (GameData.showLabel == 1)) {
                // Resetting sceneState to 0 makes a later return to this screen run the setup
                // again.
                this.game.phase = 2;
                GameCanvas.screenState = 99;
                GameData.sceneState = 0;
            }
        }
    }
}
