import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    public GameCanvas canvas;
    public GameMenu menu;

    public GameLogic(GameCanvas owner) {
        canvas = owner;
        menu = GameCanvas.soundPlayer;
    }

    /**
     * On a first run, defaults are written so both stores exist. On later runs they are loaded.
     * Settings come before game data.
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
        GameData.panelState = 0;
        GameData.actionState = 0;
    }

    // The table holds 108 entries per column and 12 per row.
    public static int lookupEntry(int row, int col, int slot) {
        // Each column is 9 rows of 12 slots. Column 1, row 2, slot 4 reads index 108 + 24 + 4 =
        // 136.
        return GameData.lookupTable[108 * col + row * 12 + slot];
    }

    public final void drawOverlay(Graphics g) {
        canvas.drawMenuItemAt(g, 3, 0);
        canvas.drawMenuItemAt(g, 4, 2);
    }

    /**
     * Sets nextAction from the tile under the cursor, in the current mode.
     */
    public final void computeAction() {
        GameData.nextAction = 0;
        int x = (GameData.blockX << 2) + GameData.offsetX;
        int y = (GameData.blockY << 2) + GameData.offsetY;
        // Map data has a 4-byte header, and x counts 4 cells per block plus the offset.
        GameData.tileCode = GameData.mapData[4 + y * GameData.getMapWidth() + x];
        // Codes above 99 pack two values. Code 123 gives tileX 23 / 9 = 2 and tileY 23 % 9 = 5.
        if (GameData.tileCode > 99) {
            GameData.tileX = (GameData.tileCode - 100) / 9;
            GameData.tileY = (GameData.tileCode - 100) % 9;
        }
        else {
            GameData.tileX = 0;
            GameData.tileY = 0;
        }
        if (GameData.mode == 0) {
            if (GameData.pending == 0) {
                if (GameData.tileCode < 3) {
                    if (GameData.getTileInRow(GameData.level) == 0) {
                        GameData.nextAction = 5;
                        return;
                    }
                    if (GameData.tileX >= lookupEntry(GameData.level, GameData.tileX, 2)) {
                        // The gold check is skipped while cheatEnabled is set.
                        if (GameData.gold < lookupEntry(GameData.level, GameData.tileX, 4) && !GameCanvas.cheatEnabled) {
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
        else if (GameData.mode == 1 && GameData.pending == 0) {
            if (GameData.tileCode > 99) {
                int edge = GameData.levelCount;

                // Most rows end at levelCount - 1, but rows 5, 7 and 8 use other limits.
                if (GameData.tileY == 0) {
                    if (GameData.tileX == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 1) {
                    if (GameData.tileX == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 2) {
                    if (GameData.tileX == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 3) {
                    if (GameData.tileX == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 4) {
                    if (GameData.tileX == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 5) {
                    if (GameData.tileX == 2) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 6) {
                    if (GameData.tileX == edge - 1) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 7) {
                    if (GameData.tileX == 0) {
                        GameData.nextAction = 2;
                        return;
                    }
                }
                else if (GameData.tileY == 8 && GameData.tileX == edge - 2) {
                    GameData.nextAction = 2;
                    return;
                }

                // Reaching rowLimit - 1 takes priority over the gold check.
                if (GameData.tileX == GameData.rowLimit - 1) {
                    GameData.nextAction = 22;
                    return;
                }
                // Gold is compared with the price slot of the next column.
                if (GameData.gold < lookupEntry(GameData.tileY, GameData.tileX + 1, 4)) {
                    GameData.nextAction = 3;
                    return;
                }
                GameData.nextAction = 0;
                return;
            }
            else {
                GameData.nextAction = 4;
            }
        }
    }

    /**
     * Each table row has 6 bytes. Selectors outside 1 to 11 return -1.
     */
    public static int readCurrentByte(int col) {
        byte result = -1;

        if (GameData.tableSelect == 1) {
            result = GameData.tableOne[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 2) {
            result = GameData.tableTwo[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 3) {
            result = GameData.tableThree[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 4) {
            result = GameData.tableFour[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 5) {
            result = GameData.tableFive[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 6) {
            result = GameData.tableSix[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 7) {
            result = GameData.tableSeven[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 8) {
            result = GameData.tableEight[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 9) {
            result = GameData.tableNine[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 10) {
            result = GameData.tableTen[GameData.tableRow * 6 + col];
        }
        else if (GameData.tableSelect == 11) {
            result = GameData.tableEleven[GameData.tableRow * 6 + col];
        }

        return result;
    }

    public static void drawScene(Graphics g) {
        GameCanvas.helpScreen.drawDialog(g);
    }

    public final void resetGame() {
        GameData.stageState = 10;
        GameData.levelCount = 5;
        // Needs mapData to be loaded already, since markers are read from it.
        GameLogic.collectMarkers();
        // Cell size steps with screen height: 8 below 130 px, 12 below 180 px, otherwise 20.
        if (GameCanvas.screenHeight < 130) {
            GameData.cellWidth = 8;
            GameData.cellHeight = 8;
        }
        else if (GameCanvas.screenHeight < 180) {
            GameData.cellWidth = 12;
            GameData.cellHeight = 12;
        }
        else {
            GameData.cellWidth = 20;
            GameData.cellHeight = 20;
        }
        for (int i = 0; i < 150; i++) {
            GameCanvas.monsterPool[i].active = 0;
        }
        GameData.monsterCount = 0;
        for (int i = 0; i < GameCanvas.bulletPool.length; i++) {
            GameCanvas.bulletPool[i].active = 0;
        }
        GameData.bulletCount = 0;
        // These pools are cleared only up to their counts, so the counts must match the active
        // entries.
        for (int i = 0; i < GameData.towerCount; i++) {
            GameCanvas.towerPool[i].active = 0;
        }
        GameData.towerCount = 0;
        for (int i = 0; i < 50; i++) {
            GameCanvas.unitSprites[i].visible = 0;
        }
        GameData.unitCount = 0;
        for (int i = 0; i < GameData.effectCount; i++) {
            GameCanvas.effectPool[i].active = 0;
        }
        GameData.effectCount = 0;
        for (int i = 0; i < GameData.enemyCount; i++) {
            GameCanvas.enemyPool[i].inUse = 0;
        }
        GameData.enemyCount = 0;
        GameData.toggleValue = 1;
        GameData.panelState = 0;
        GameData.offsetX = 0;
        GameData.offsetY = 0;
        GameData.levelSub = 0;
        GameData.levelIndex = 0;
        GameData.mode = 0;
        GameData.level = 0;
        GameData.pending = 0;
        GameData.tileX = 0;
        if (GameData.hardMode == 1) {
            // Hard mode starts with half the gold.
            GameData.gold = 50;
        }
        else {
            GameData.gold = 100;
        }
        GameData.currentTile = GameData.getTile(GameData.levelIndex, 9);
        GameData.blockX = 1;
        GameData.blockY = 1;
        GameData.offsetX = 0;
        GameData.offsetY = 1;
        GameData.rowLimit = 1;
        GameData.helpBuffer = null;
        GameData.helpIndex = 0;
        GameData.helpOffset = 0;
    }

    /**
     * Isometric projection at 64 px per tile across and 32 px down. A block difference of (1, 0)
     * gives (64, 32) and (0, 1) gives (-64, 32).
     */
    public static void setViewOrigin(int x, int y) {
        int tx = (x >> 2);
        int ty = (y >> 2);

        int diffX = tx - GameData.blockX;
        int diffY = ty - GameData.blockY;

        GameData.viewX = (diffX << 6) - (diffY << 6) ;
        GameData.viewY = (diffX << 5) + (diffY << 5) ;
    }

    public static void clearEntities() {
        if (GameData.mapData != null) {
            GameData.mapData = null;
        }
        for (int i = 0; i < 150; i++) {
            GameCanvas.monsterPool[i].active = 0;
        }
        GameData.monsterCount = 0;
        for (int i = 0; i < GameCanvas.bulletPool.length; i++) {
            GameCanvas.bulletPool[i].active = 0;
        }
        // Only the first 5 towers and 200 effects are cleared here.
        for (int i = 0; i < 5; i++) {
            GameCanvas.towerPool[i].active = 0;
        }
        GameData.towerCount = 0;
        for (int i = 0; i < 200; i++) {
            GameCanvas.effectPool[i].active = 0;
        }
        GameData.effectCount = 0;
        for (int i = 0; i < 50; i++) {
            GameCanvas.unitSprites[i].visible = 0;
        }
        GameData.unitCount = 0;
        for (int i = 0; i < GameData.enemyCount; i++) {
            GameCanvas.enemyPool[i].inUse = 0;
        }
        GameData.enemyCount = 0;
        GameData.helpBuffer = null;
    }

    /**
     * Records each cell holding codes 55 to 58 as a marker position. There are 4 slots, so a fifth
     * marker overruns the array. With width 20, index 47 maps to (3, 2).
     */
    public static void collectMarkers() {
        for (int i = 0; i < 4; i++) {
            GameData.spawnPoints[i][0] = 0;
            GameData.spawnPoints[i][1] = 0;
        }
        GameData.spawnCount = 0;
        GameData.spawnCursor = 0;

        for (int i = 4; i < GameData.getMapWidth() * GameData.getMapHeight() + 4; i++) {
            if (GameData.mapData[i] == 55 || GameData.mapData[i] == 56 || GameData.mapData[i] == 57 || GameData.mapData[i] == 58) {
                GameData.spawnPoints[GameData.spawnCount][0] = (i - 4) % GameData.getMapWidth();
                GameData.spawnPoints[GameData.spawnCount][1] = (i - 4) / GameData.getMapWidth();
                GameData.spawnCount++;
            }
        }
    }
}
