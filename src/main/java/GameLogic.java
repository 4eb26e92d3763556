/*
 * Restores saved settings and progress, works out which action applies to the map cell under the
 * cursor, resets or clears the entity pools, and scans the map for marker cells. Nearly all state
 * lives in static fields of GameData and in the pools held by GameCanvas, so these methods
 * communicate by reading and writing that shared state rather than by returning values.
 * computeAction leaves its verdict in GameData.nextAction for other code to read. resetGame calls
 * collectMarkers, which indexes mapData, so a map must be loaded before a round is reset, while
 * clearEntities sets mapData to null.
 */
import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    public GameCanvas canvas;
    public GameMenu menu;

    public GameLogic(GameCanvas owner) {
        canvas = owner;
        // The menu field and GameCanvas.soundPlayer refer to the same GameMenu, which is why
        // restoreData can reach it through either name.
        menu = GameCanvas.soundPlayer;
    }

    /**
     * Handles the settings store first and then the progress store. Each missing store is created
     * by writing the current GameData values, and each existing one overwrites those values when
     * it is loaded.
     */
    public final void restoreData() {
        GameCanvas.screenState = 10;
        if (!GameMenu.storeExists(GameData.dataFileNames[0])) {
            GameCanvas.soundPlayer.saveSettings();
        }
        else {
            GameCanvas.soundPlayer.loadSettings();
        }
        if (!GameMenu.storeExists(GameData.dataFileNames[1])) {
            menu.saveGame();
        }
        else {
            menu.loadGame();
        }
        GameData.step = 0;
        GameData.actionState = 0;
    }

    // The table holds 108 entries per column and 12 per row.
    public static int lookupEntry(int row, int col, int slot) {
        // For example, row 2, col 1 and slot 4 read offsets[108 + 24 + 4], which is offsets[136].
        // Callers pass the stage or type as row and a level as col.
        return GameData.offsets[108 * col + row * 12 + slot];
    }

    public final void drawOverlay(Graphics g) {
        canvas.drawMenuItemAt(g, 3, 0);
        canvas.drawMenuItemAt(g, 4, 2);
    }

    /**
     * Starts from nextAction 0 and either returns early with a code (2, 3, 4, 5 or 22) or leaves
     * that 0 in place. If inputLocked is nonzero, or subMenu is neither 0 nor 1, the 0 stays.
     */
    public final void computeAction() {
        GameData.nextAction = 0;
        // A page is four cells wide, so the shift multiplies the page by 4. For example, pageX 1
        // with cursorCol 2 gives column 6.
        int x = (GameData.pageX << 2) + GameData.cursorCol;
        int y = (GameData.pageY << 2) + GameData.cursorRow;
        // Four header bytes come before the cells, which are stored row by row. With width 10, x 6
        // and y 5, this reads mapData[4 + 50 + 6].
        GameData.tileCode = GameData.mapData[4 + y * GameData.getMapWidth() + x];
        // Codes above 99 pack 100 + 9 * level + selected. For example, code 123 gives level 2 and
        // selected 5. Lower codes reset both fields to 0.
        if (GameData.tileCode > 99) {
            GameData.level = (GameData.tileCode - 100) / 9;
            GameData.selected = (GameData.tileCode - 100) % 9;
        }
        else {
            GameData.level = 0;
            GameData.selected = 0;
        }
        if (GameData.subMenu == 0) {
            if (GameData.inputLocked == 0) {
                // Only codes below 3 reach the cost checks in this mode. Any other code gives 4.
                if (GameData.tileCode < 3) {
                    if (GameData.getTileInRow(GameData.stage) == 0) {
                        GameData.nextAction = 5;
                        return;
                    }
                    // Because this branch runs only for codes below 3, level is 0 here. So the
                    // test passes only when slot 2 of the entry is 0 or less; otherwise the result
                    // is 2. Past it, gold below slot 4 gives 3 unless cheatEnabled is set.
                    if (GameData.level >= lookupEntry(GameData.stage, GameData.level, 2)) {
                        if (GameData.gold < lookupEntry(GameData.stage, GameData.level, 4) && !GameCanvas.cheatEnabled) {
                            GameData.nextAction = 3;
                            return;
                        }
                        GameData.nextAction = 0;
                        return;
                    }
                    GameData.nextAction = 2;
                    return;
                }
                GameData.nextAction = 4;
                return;
            }
        }
        else if (GameData.subMenu == 1 && GameData.inputLocked == 0) {
            if (GameData.tileCode > 99) {
                int edge = GameData.levelCount;

                // Types 0 to 4 and 6 are capped at edge - 1, type 5 at level 2, type 7 at level 0,
                // and type 8 at edge - 2. With edge 5, a type 3 cell at level 4 gives 2.
                if (GameData.selected == 0) {
                    if (GameData.level == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 1) {
                    if (GameData.level == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 2) {
                    if (GameData.level == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 3) {
                    if (GameData.level == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 4) {
                    if (GameData.level == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 5) {
                    if (GameData.level == 2) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 6) {
                    if (GameData.level == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 7) {
                    if (GameData.level == 0) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.selected == 8 && GameData.level == edge - 2) {
                    GameData.nextAction = 2;
                    return;
                }

                // Reaching levelLimit - 1 takes priority over the gold check.
                if (GameData.level == GameData.levelLimit - 1) {
                    GameData.nextAction = 22;
                    return;
                }
                // The price is slot 4 of the column for the next level, with the type as the row.
                // No cheatEnabled test applies on this path.
                if (GameData.gold < lookupEntry(GameData.selected, GameData.level + 1, 4)) {
                    GameData.nextAction = 3;
                    return;
                }
                GameData.nextAction = 0;
                return;
            }
            else {
                // In this mode any cell code of 99 or below gives 4.
                GameData.nextAction = 4;
            }
        }
    }

    /**
     * Rows are six bytes wide, so tableRow 2 with col 3 reads index 15 of the table chosen by
     * tableSelect (1 to 11). Any other tableSelect returns -1. The byte is sign-extended on
     * return.
     */
    public static int readCurrentByte(int col) {
        byte result = -1;

        if (GameData.tableSelect == 1) {
            result = GameData.recordTable1[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 2) {
            result = GameData.recordTable2[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 3) {
            result = GameData.recordTable3[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 4) {
            result = GameData.recordTable4[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 5) {
            result = GameData.recordTable5[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 6) {
            result = GameData.recordTable6[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 7) {
            result = GameData.recordTable7[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 8) {
            result = GameData.recordTable8[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 9) {
            result = GameData.recordTable9[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 10) {
            result = GameData.recordTable10[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 11) {
            result = GameData.recordTable11[GameData.tableRow * 6 + col];
        }

        return result;
    }

    public static void drawScene(Graphics g) {
        GameCanvas.mapScreen.paintBackground(g);
    }

    /**
     * Sets up a new round. It fixes lives and levelCount, rescans the markers, picks view limits
     * from the screen height, deactivates the pools and zeroes their counters, then places the
     * page, cursor and gold for the first level.
     */
    public final void resetGame() {
        GameData.lives = 10;
        GameData.levelCount = 5;
        GameLogic.collectMarkers();
        // Heights below 130 give limits of 8, heights from 130 to 179 give 12, and taller screens
        // give 20.
        if (GameCanvas.screenHeight < 130) {
            GameData.limitX = 8;
            GameData.limitY = 8;
        }
        else if (GameCanvas.screenHeight < 180) {
            GameData.limitX = 12;
            GameData.limitY = 12;
        }
        else {
            GameData.limitX = 20;
            GameData.limitY = 20;
        }
        // The monster and unit loops run over fixed counts of 150 and 50, so those pools must hold
        // at least that many entries. The tower, effect and enemy loops cover only the entries
        // their counters say are in use, so the counters must be reset after the loops.
        for (int i = 0; i < 150; i++) {
            GameCanvas.monsterPool[i].active = 0;
        }
        GameData.enemyCount = 0;
        for (int i = 0; i < GameCanvas.bulletPool.length; i++) {
            GameCanvas.bulletPool[i].active = 0;
        }
        GameData.bulletCount = 0;
        for (int i = 0; i < GameData.towerCount; i++) {
            GameCanvas.towerPool[i].active = 0;
        }
        GameData.towerCount = 0;
        for (int i = 0; i < 50; i++) {
            GameCanvas.unitSprites[i].active = 0;
        }
        GameData.shotCount = 0;
        for (int i = 0; i < GameData.effectCount; i++) {
            GameCanvas.effectPool[i].active = 0;
        }
        GameData.effectCount = 0;
        // Entries in enemyPool are reset through direction rather than an active flag.
        for (int i = 0; i < GameData.count; i++) {
            GameCanvas.enemyPool[i].direction = 0;
        }
        GameData.count = 0;
        GameData.toggleValue = 1;
        GameData.step = 0;
        GameData.cursorCol = 0;
        GameData.cursorRow = 0;
        GameData.levelSub = 0;
        GameData.levelNumber = 0;
        GameData.subMenu = 0;
        GameData.stage = 0;
        GameData.inputLocked = 0;
        GameData.level = 0;
        // hardMode 1 starts with 50 gold; any other value starts with 100.
        if (GameData.hardMode == 1) {
            GameData.gold = 50;
        }
        else {
            GameData.gold = 100;
        }
        // Reads the timer through getTile with levelNumber, which was just set to 0, and 9.
        GameData.timer = GameData.getTile(GameData.levelNumber, 9);
        GameData.pageX = 1;
        GameData.pageY = 1;
        // The cursor is set again after the zeroing above, so the round begins on page (1,1) with
        // the cursor at column 0, row 1.
        GameData.cursorCol = 0;
        GameData.cursorRow = 1;
        GameData.levelLimit = 1;
        GameData.message = null;
        GameData.showMessage = 0;
        GameData.messageCursor = 0;
    }

    /**
     * Converts cell coordinates to pages by dividing by 4. The page difference from the current
     * page is then laid out diagonally, 64 pixels across and 32 down per step. For example, cell
     * (8,4) seen from page (1,1) gives diffX 1 and diffY 0, so offsetX is 64 and offsetY is 32.
     */
    public static void setViewOrigin(int x, int y) {
        int tx = (x >> 2);
        int ty = (y >> 2);

        int diffX = tx - GameData.pageX;
        int diffY = ty - GameData.pageY;

        GameData.offsetX = (diffX << 6) - (diffY << 6) ;
        GameData.offsetY = (diffX << 5) + (diffY << 5) ;
    }

    /**
     * Unlike resetGame, it drops mapData and clears fixed ranges of 5 towers and 200 effects. It
     * leaves gold, the cursor and the level fields untouched.
     */
    public static void clearEntities() {
        if (GameData.mapData != null) {
            GameData.mapData = null;
        }
        for (int i = 0; i < 150; i++) {
            GameCanvas.monsterPool[i].active = 0;
        }
        GameData.enemyCount = 0;
        for (int i = 0; i < GameCanvas.bulletPool.length; i++) {
            GameCanvas.bulletPool[i].active = 0;
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.towerPool[i].active = 0;
        }
        GameData.towerCount = 0;
        for (int i = 0; i < 200; i++) {
            GameCanvas.effectPool[i].active = 0;
        }
        GameData.effectCount = 0;
        for (int i = 0; i < 50; i++) {
            GameCanvas.unitSprites[i].active = 0;
        }
        GameData.shotCount = 0;
        for (int i = 0; i < GameData.count; i++) {
            GameCanvas.enemyPool[i].direction = 0;
        }
        GameData.count = 0;
        GameData.message = null;
    }

    /**
     * Stores the x,y position of each cell whose code is 55 to 58 in spawnPoints, counting them in
     * spawnCount. The first four slots are cleared beforehand.
     */
    public static void collectMarkers() {
        for (int i = 0; i < 4; i++) {
            GameData.spawnPoints[i][0] = 0;
            GameData.spawnPoints[i][1] = 0;
        }
        GameData.spawnCount = 0;
        GameData.spawnIndex = 0;

        // The loop skips the four header bytes. Subtracting 4 turns an index back into a cell
        // number; with width 10, index 27 is cell 23, which is x 3, y 2.
        for (int i = 4; i < GameData.getMapWidth() * GameData.getMapHeight() + 4; i++) {
            if (GameData.mapData[i] == 55 || GameData.mapData[i] == 56 || GameData.mapData[i] == 57 || GameData.mapData[i] == 58) {
                GameData.spawnPoints[GameData.spawnCount][0] = (i - 4) % GameData.getMapWidth();
                GameData.spawnPoints[GameData.spawnCount][1] = (i - 4) / GameData.getMapWidth();
                GameData.spawnCount++;
            }
        }
    }
}
