/*
 * Draws the ranking screen, which shows five entries for one of three tabs and lets left and right
 * switch between tabs. drawPanel renders the static part into GameCanvas.backGraphics, while every
 * call clears the screen and draws two icons whose x shifts with animFrame. handleKey acts only
 * once step is 11, so keys pressed before the panel has been drawn are ignored. A tab change
 * resets step so the panel is redrawn, and the back keys return to screenState 1.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreBoardPanel {
    public GameCanvas canvas;
    public GameData state;

    public static int selectedTab;

    public ScoreBoardPanel(GameCanvas owner) {
        canvas = owner;
        state = GameCanvas.stageScreen;
    }

    public final void drawPanel(Graphics g, int frame) {
        // Screens narrower or shorter than 150 get a panel inset 3 pixels from the edges. Larger
        // screens get a fixed 160 by 145 panel around the centre.
        int left = GameCanvas.screenWidth < 150 ? 3 : GameCanvas.centerX - 80;
        int top = GameCanvas.screenHeight < 150 ? 3 : GameCanvas.centerY - 70;
        int width = GameCanvas.screenWidth < 150 ? GameCanvas.screenWidth - 6 : 160;
        int height = GameCanvas.screenHeight < 150 ? GameCanvas.screenHeight - 6 : 145;
        // The static content is drawn once into the back buffer. Setting step to 11 stops
        // the redraw and enables handleKey, so any change that resets it to 0 repaints the panel.
        if (GameData.step == 0 && frame == 0) {
            GameData.rankNames = state.loadStrings(GameData.screenNames[4], 0, 23);
            GameLogic.drawScene(GameCanvas.backGraphics);
            GameMenu.drawTiledPanel(GameCanvas.backGraphics, left, top, width, height);
            GameMenu.drawTitleBar(GameCanvas.backGraphics);
            FontRenderer.drawText(GameCanvas.backGraphics, GameCanvas.centerX, GameCanvas.screenHeight / 7 - 25 + 5, GameData.menuItems[4], 1, 0);
            FontRenderer.drawText(GameCanvas.backGraphics, GameCanvas.centerX, GameCanvas.centerY - 60, GameData.captions[2 + selectedTab], 1, 0);
            // tempCoords for the tab holds how many of its five entries are filled. A count of 0
            // shows the message at string index 32 instead of the list.
            if (GameData.tempCoords[selectedTab] != 0) {
                // Tab t reads entries 5t to 5t + 4 of the saved ranking arrays, so tab 2 reads
                // entries 10 to 14.
                int startIdx = selectedTab * 5;
                for (int i = startIdx; i < startIdx + 5; i++) {
                    int row = i - startIdx;
                    FontRenderer.drawText(GameCanvas.backGraphics, GameCanvas.centerX - 60, top + 25 + 22 * row, new StringBuffer().append(Integer.toString(row + 1)).append(".").toString(), 4, 1);
                    // Rows are 22 pixels apart. Rows past the filled count get a blank name line
                    // and a score of 0.
                    if (row < GameData.tempCoords[selectedTab]) {
                        FontRenderer.drawWrappedText(GameCanvas.backGraphics, GameCanvas.centerX - 45, top + 25 + 22 * row, GameData.rankNames[GameData.entryNameIndex[i]], 85, 4, 1, 0);
                        FontRenderer.drawText(GameCanvas.backGraphics, GameCanvas.centerX + 60, top + 25 + 22 * row, Integer.toString(GameData.entryScores[i]), 8, 1);
                    } else {
                        FontRenderer.drawText(GameCanvas.backGraphics, GameCanvas.centerX - 20, top + 25 + 22 * row, "________", 1, 1);
                        FontRenderer.drawText(GameCanvas.backGraphics, GameCanvas.centerX + 60, top + 25 + 22 * row, "0", 8, 1);
                    }
                }
                GameData.step = 11;
            }
            else {
                GameData.messageLines = state.loadStrings(GameData.screenNames[4], 32, 32);
                int lines = FontRenderer.countWrappedLines(GameData.messageLines[0], 110, 1) * 10;
                GameMenu.drawTiledPanel(GameCanvas.backGraphics, GameCanvas.centerX - 60, GameCanvas.centerY - 10, 120, lines + 15);
                FontRenderer.drawWrappedText(GameCanvas.backGraphics, GameCanvas.centerX, GameCanvas.centerY - 10 + 7, GameData.messageLines[0], 110, 1, 1, 0);
                GameData.step = 11;
            }

            canvas.drawMenuItemAt(GameCanvas.backGraphics, 1, 2);
        }

        GameCanvas.clearScreen(g);
        // On odd animFrame values both icons shift by animFrame - 2 pixels; on even values they
        // stay put. For example, frame 3 moves them 1 pixel right.
        GameCanvas.drawAnchoredImage(g, left + 5 + (GameData.animFrame % 2 == 0 ? 0 : GameData.animFrame - 2), GameCanvas.centerY, canvas.menuIconImage, 1, 0, 0);
        GameCanvas.drawAnchoredImage(g, left + width - 5 + (GameData.animFrame % 2 == 0 ? 0 : GameData.animFrame - 2), GameCanvas.centerY, canvas.menuIconImage, 0, 0, 0);
    }

    public static void handleKey(int key) {
        if (GameData.step == 11) {
            if (key == GameCanvas.keyLeft) {
                // Adding 2 modulo 3 steps left with wraparound, so tab 0 goes to tab 2.
                selectedTab = (selectedTab + 2) % 3;
                GameData.step = 0;
            } else if (key == GameCanvas.keyRight) {
                selectedTab = (selectedTab + 1) % 3;
                GameData.step = 0;
            } else if (key == GameCanvas.keySoftLeft || key == GameCanvas.keyAlt2) {
                // The strings are released here and loaded again when the panel is next drawn with
                // step 0.
                GameData.rankNames = null;
                GameData.messageLines = null;
                GameCanvas.screenState = 1;
                GameData.step = 0;
            }
        }
    }
}
