/*
 * Draws the tile cursor on the isometric map, together with what it currently shows. In sub-menu 0
 * or 1 with input unlocked and no pending action, it draws the cursor and a tower preview, plus
 * the range tiles when rangeMode is 1. A pending action replaces this with an alert cursor and a
 * bouncing badge. Locked input shows an animated build marker instead. Sub-menu 0 previews tower
 * image stage, and sub-menu 1 previews an image chosen by level and selected, with the range of
 * the next level.
 */
import javax.microedition.lcdui.Graphics;

public final class HeroSprite {
    public GameLogic imageSet = GameCanvas.gameLogic;
    /**
     * Indexed by facing and by 2 + facing, which only fits the four entries if facing is 0 or 1.
     * The same value shifts both x and y.
     */
    public static final byte[] xOffsets = {-1, 0, -1, 0};
    /**
     * Lift in pixels for the build-marker frame, indexed by the frame number worked out in paint.
     */
    public static final byte[] yOffsetsSmall = {10, 9, 4, 0};
    /**
     * Tower bob heights indexed by tower image. Index (level+1)*9 + selected must stay below
     * 54.
     */
    public static final byte[] yOffsets = {20, 14, 16, 12, 14, 23, 25, 26, 13, 27, 23, 27, 24, 20, 38, 32, 0, 18, 32, 35, 29, 33, 34, 46, 31, 0, 44, 37, 38, 40, 39, 36, 0, 41, 0, 47, 43, 48, 37, 31, 41, 0, 46, 0, 53, 55, 56, 0, 0, 52, 0, 0, 0, 0};

    public HeroSprite(GameCanvas gameCanvas) {
    }

    /**
     * paramInt is the range radius. Offsets from -(r-1) to r-1 on both axes give (2r-1)^2 tiles,
     * e.g. 9 for radius 2. A zero radius draws nothing.
     */
    private static void drawRadiusTiles(Graphics paramGraphics, int paramInt) {
        int i = GameData.screenX(GameData.cursorCol, GameData.cursorRow);
        int j = GameData.screenY(GameData.cursorCol, GameData.cursorRow);
        GameData.minCol = -(paramInt - 1);
        GameData.minRow = -(paramInt - 1);
        GameData.maxCol = paramInt;
        GameData.maxRow = paramInt;
        int k = 0;
        // Iterates with the shared GameData.col and GameData.row fields, so it overwrites whatever
        // they held before.
        for (GameData.col = GameData.minCol; GameData.col < GameData.maxCol; GameData.col += 1) {
            for (GameData.row = GameData.minRow; GameData.row < GameData.maxRow; GameData.row += 1) {
                k = j + (GameData.col + GameData.row << 3);
                // Isometric projection: a tile moves (col-row)*16 px across and (col+row)*8 px
                // down from the cursor. Tiles reaching the bottom 40 px of the screen are skipped.
                if (k < GameCanvas.screenHeight - 40) {
                    paramGraphics.drawImage(GameCanvas.makingCursorImages[3], i + (GameData.col - GameData.row << 4), k, 20);
                }
            }
        }
    }

    public final void paint(Graphics paramGraphics) {
        int i = GameData.screenX(GameData.cursorCol, GameData.cursorRow);
        int j = GameData.screenY(GameData.cursorCol, GameData.cursorRow);
        if (GameData.subMenu == 0) {
            if (GameData.inputLocked == 0) {
                if (GameData.nextAction == 0) {
                    if (GameData.rangeMode == 1) {
                        drawRadiusTiles(paramGraphics, GameLogic.lookupEntry(GameData.stage, GameData.level, 7));
                    }
                    // Anchor 20 is TOP|LEFT. Sub-menu 0 subtracts the facing offset, while
                    // sub-menu 1 below adds it.
                    paramGraphics.drawImage(GameCanvas.curImages[GameData.facing], i - xOffsets[GameData.facing], j - xOffsets[GameData.facing], 20);
                    // Anchor 17 is TOP|HCENTER. The tower is centred 15 px right of the tile and
                    // raised by its per-image height.
                    paramGraphics.drawImage(GameCanvas.towerImages[GameData.stage], i + 15, j + 7 - yOffsets[GameData.stage], 17);
                } else {
                    paramGraphics.drawImage(GameCanvas.curImages[2 + GameData.facing], i - xOffsets[2 + GameData.facing], j - xOffsets[2 + GameData.facing], 20);
                    // Action 5 shows badge 4, and any other action shows the badge of its own
                    // number. The badge bobs with animFrame: even frames add 0 and odd frames add
                    // animFrame-2, so frame 1 gives -1 and frame 3 gives +1.
                    int badgeIndex = GameData.nextAction == 5 ? 4 : GameData.nextAction;
                    paramGraphics.drawImage(GameCanvas.alertCursorImages[0], i, j - 6 + (GameData.animFrame % 2 == 0 ? 0 : GameData.animFrame - 2), 20);
                    paramGraphics.drawImage(GameCanvas.alertCursorImages[badgeIndex - 1], i + 4, j - 6 + 2 + (GameData.animFrame % 2 == 0 ? 0 : GameData.animFrame - 2), 20);
                }
            } else {
                paramGraphics.drawImage(GameCanvas.makingCursorImages[3], i, j, 20);
                // Even animFrame values use frame 1, and odd ones use animFrame-1, so animFrame 3
                // gives frame 2. That frame also picks its lift from yOffsetsSmall.
                int freq = GameData.animFrame % 2 == 0 ? 1 : GameData.animFrame - 1;
                paramGraphics.drawImage(GameCanvas.makingCursorImages[freq], i + 12, j - yOffsetsSmall[freq], 20);
            }
        } else if (GameData.subMenu == 1) {
            if (GameData.inputLocked == 0) {
                if (GameData.nextAction == 0) {
                    if (GameData.rangeMode == 1) {
                        // The range preview uses the entry for level+1, which is the level the
                        // selected tower would reach.
                        drawRadiusTiles(paramGraphics, GameLogic.lookupEntry(GameData.selected, GameData.level + 1, 7));
                    }
                    paramGraphics.drawImage(GameCanvas.curImages[GameData.facing], i + xOffsets[GameData.facing], j + xOffsets[GameData.facing], 20);
                    // Nine tower images per row, with row 0 skipped. level 0 with selected 2
                    // gives index 11.
                    int towerIndex = (GameData.level + 1) * 9 + GameData.selected;
                    paramGraphics.drawImage(GameCanvas.towerImages[towerIndex], i + 15, j + 7 - yOffsets[towerIndex], 17);
                } else {
                    paramGraphics.drawImage(GameCanvas.curImages[2 + GameData.facing], i + xOffsets[2 + GameData.facing], j + xOffsets[2 + GameData.facing], 20);
                    paramGraphics.drawImage(GameCanvas.alertCursorImages[0], i, j - 6 + (GameData.animFrame % 2 == 0 ? 0 : GameData.animFrame - 2), 20);
                    // Action 22 shows badge 2, and any other action shows the badge of its own
                    // number.
                    int badgeIndex = GameData.nextAction == 22 ? 2 : GameData.nextAction;
                    paramGraphics.drawImage(GameCanvas.alertCursorImages[badgeIndex - 1], i + 4, j - 6 + 2 + (GameData.animFrame % 2 == 0 ? 0 : GameData.animFrame - 2), 20);
                }
            } else {
                paramGraphics.drawImage(GameCanvas.makingCursorImages[3], i, j, 20);
                int frame = GameData.animFrame % 2 == 0 ? 1 : GameData.animFrame - 1;
                paramGraphics.drawImage(GameCanvas.makingCursorImages[frame], i + 12, j - yOffsetsSmall[frame], 20);
            }
        }
    }
}
