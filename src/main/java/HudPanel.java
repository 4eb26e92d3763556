/*
 * Paints the bottom status strip from shared GameData fields on each drawHud call. The layout is
 * chosen by subMenu first and nextAction second. Shown values come from GameLogic.lookupEntry,
 * keyed by stage or selected plus a level: columns 4 and 6 feed the second text line and column 8
 * bounds the progress bar. When inputLocked is 1, the strip is repainted as a progress overlay,
 * and that overlay hands off to the play field once progress passes its limit. drawIcon picks one
 * icon out of a horizontal strip image through a clip window.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Bottom HUD strip, 28 px tall and starting 41 px above the screen bottom. Its content is chosen
 * by GameData.subMenu and GameData.nextAction.
 */
public final class HudPanel {
    
    /**
     * Owning canvas; it supplies drawMenuItemAt and the icon strip image used by drawIcon.
     */
    public GameCanvas game;
    public GameMenu painter;
    public GameLogic util;
    
    /**
     * painter and util copy the canvas's static soundPlayer and gameLogic as they are when this
     * constructor runs. A later reassignment of those statics is not seen here.
     */
    public HudPanel(GameCanvas owner) {
        this.game = owner;
        this.util = GameCanvas.gameLogic;
        this.painter = GameCanvas.soundPlayer;
    }
    
    public final void drawHud(Graphics graphics) {
        // The background is painted first on every call, so everything below draws over it. The
        // strip covers y from screenHeight - 41 to screenHeight - 13, and the two text rows sit at
        // screenHeight - 37 and screenHeight - 27.
        GameMenu.drawTiledPanel(graphics, 0, GameCanvas.screenHeight - 41, GameCanvas.screenWidth, 28);
        // Panel 0 describes the item at GameData.stage at the current level, except nextAction 4,
        // which uses GameData.selected. Any combination not matched below leaves the empty strip.
        if (GameData.subMenu == 0) {
            // Full layout: icon and level label. Unless input is locked, it adds the column 4 and
            // column 6 values after their nLabels[17] and nLabels[18] prefixes, plus the reward
            // text in the right-hand column.
            if (GameData.nextAction == 0) {
                drawIcon(graphics, GameData.stage);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 37,
                        GameData.buildLevelLabel(GameData.stage, GameData.level), 4, 1);
                if (GameData.inputLocked == 0) {
                    // textBuffer is shared scratch space. It is cleared before each line and
                    // turned into a String before the next clear, so each drawn line gets its own
                    // text.
                    GameData.textBuffer.setLength(0);
                    GameData.textBuffer.append(GameData.nLabels[17]);
                    GameData.textBuffer.append(GameLogic.lookupEntry(GameData.stage, GameData.level, 4));
                    FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 27,
                            GameData.textBuffer.toString(), 4, 1);
                    GameData.textBuffer.setLength(0);
                    GameData.textBuffer.append(GameData.nLabels[18]);
                    GameData.textBuffer.append(GameLogic.lookupEntry(GameData.stage, GameData.level, 6));
                    // The right-hand column uses x = screenWidth - 6 with argument 8, where the
                    // left column uses x 25 with argument 4.
                    FontRenderer.drawText(graphics,
                            GameCanvas.screenWidth - 6,
                            GameCanvas.screenHeight - 27,
                            GameData.textBuffer.toString(), 8, 1);
                    FontRenderer.drawText(graphics,
                            GameCanvas.screenWidth - 6,
                            GameCanvas.screenHeight - 37,
                            GameData.buildRewardText(GameData.stage, GameData.level), 8,
                            1);
                } else {
                    // With inputLocked set, a black bar replaces the second text line, and the
                    // progress overlay below repaints the strip.
                    graphics.setColor(0);
                    GameCanvas.drawBar(graphics, 22, GameCanvas.screenHeight - 22,
                            GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 17, 2);
                }
                // Menu item 5 is drawn only in this nextAction 0 layout, after either branch, so
                // it appears in the locked case too.
                this.game.drawMenuItemAt(graphics, 5, 0);
            } else if (GameData.nextAction == 3) {
                // nextAction 3 shows just the count text built from column 4, with no locked-state
                // variant.
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 37,
                        GameData.buildLevelLabel(GameData.stage, GameData.level), 4, 1);
                drawIcon(graphics, GameData.stage);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 27,
                        GameData.buildCountText(GameLogic.lookupEntry(GameData.stage, GameData.level, 4)),
                        4, 1);
            } else if (GameData.nextAction == 5) {
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 37,
                        GameData.buildLevelLabel(GameData.stage, GameData.level), 4, 1);
                drawIcon(graphics, GameData.stage);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 27,
                        GameData.nLabels[20], 4, 1);
            } else if ((GameData.nextAction == 4) && (GameData.tileCode > 99)) {
                // This layout applies only when tileCode exceeds 99: 100 passes, while 99 leaves
                // the strip empty. It repeats the full layout for selected, without menu item 5.
                drawIcon(graphics, GameData.selected);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 37,
                        GameData.buildLevelLabel(GameData.selected, GameData.level), 4, 1);
                if (GameData.inputLocked == 0) {
                    GameData.textBuffer.setLength(0);
                    GameData.textBuffer.append(GameData.nLabels[17]);
                    GameData.textBuffer.append(GameLogic.lookupEntry(GameData.selected,
                            GameData.level, 4));
                    FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 27,
                            GameData.textBuffer.toString(), 4, 1);
                    GameData.textBuffer.setLength(0);
                    GameData.textBuffer.append(GameData.nLabels[18]);
                    GameData.textBuffer.append(GameLogic.lookupEntry(GameData.selected,
                            GameData.level, 6));
                    FontRenderer.drawText(graphics,
                            GameCanvas.screenWidth - 6,
                            GameCanvas.screenHeight - 27,
                            GameData.textBuffer.toString(), 8, 1);
                    FontRenderer.drawText(graphics,
                            GameCanvas.screenWidth - 6,
                            GameCanvas.screenHeight - 37,
                            GameData.buildRewardText(GameData.selected, GameData.level), 8,
                            1);
                } else {
                    graphics.setColor(0);
                    GameCanvas.drawBar(graphics, 22, GameCanvas.screenHeight - 22,
                            GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 17, 2);
                }
            }
        } else if (GameData.subMenu == 1) {
            // Panel 1 describes GameData.selected one level ahead, so level 2 reads the entries
            // for level 3. nextAction 4 instead shows icon 9 and one message line placed at
            // screenHeight - 32, between the two usual rows.
            if (GameData.nextAction == 4) {
                drawIcon(graphics, 9);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 32,
                        GameData.nLabels[21], 4, 1);
            } else if (GameData.nextAction == 3) {
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 37,
                        GameData.buildLevelLabel(GameData.selected, GameData.level + 1), 4, 1);
                drawIcon(graphics, GameData.selected);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 27,
                        GameData.buildCountText(GameLogic.lookupEntry(GameData.selected, GameData.level + 1, 4)),
                        4, 1);
            } else if (GameData.nextAction == 2) {
                drawIcon(graphics, GameData.selected);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 37,
                        GameData.nLabels[9], 4, 1);
            } else if (GameData.nextAction == 22) {
                // There is no icon here; the text is placed at the horizontal centre with argument
                // 1 instead of 4.
                FontRenderer.drawText(graphics, GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight - 32, GameData.nLabels[22], 1,
                        1);
            } else {
                // Every other nextAction value, such as 0 or 5, falls through to the full layout
                // for selected at level + 1.
                drawIcon(graphics, GameData.selected);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 37,
                        GameData.buildLevelLabel(GameData.selected, GameData.level + 1), 4, 1);
                if (GameData.inputLocked == 0) {
                    GameData.textBuffer.setLength(0);
                    GameData.textBuffer.append(GameData.nLabels[17]);
                    GameData.textBuffer.append(GameLogic.lookupEntry(GameData.selected,
                            GameData.level + 1, 4));
                    FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 27,
                            GameData.textBuffer.toString(), 4, 1);
                    GameData.textBuffer.setLength(0);
                    GameData.textBuffer.append(GameData.nLabels[18]);
                    GameData.textBuffer.append(GameLogic.lookupEntry(GameData.selected,
                            GameData.level + 1, 6));
                    FontRenderer.drawText(graphics,
                            GameCanvas.screenWidth - 6,
                            GameCanvas.screenHeight - 27,
                            GameData.textBuffer.toString(), 8, 1);
                    FontRenderer.drawText(graphics,
                            GameCanvas.screenWidth - 6,
                            GameCanvas.screenHeight - 37,
                            GameData.buildRewardText(GameData.selected, GameData.level + 1), 8,
                            1);
                } else {
                    graphics.setColor(0);
                    GameCanvas.drawBar(graphics, 22, GameCanvas.screenHeight - 22,
                            GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 17, 2);
                }
            }
        }
        // The overlay tests inputLocked == 1 exactly, while the layouts above treat any non-zero
        // value as locked. Repainting the panel here covers whatever they drew. subMenu 2 has
        // content only in this overlay.
        if (GameData.inputLocked == 1) {
            GameMenu.drawTiledPanel(graphics, 0, GameCanvas.screenHeight - 41,
                    GameCanvas.screenWidth, 28);
            if (GameData.subMenu == 0) {
                drawIcon(graphics, GameData.stage);
                // The title row sits at screenHeight - 35. nLabels[23], [24] or [25] names the
                // action of panels 0, 1 or 2.
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 35,
                        GameData.nLabels[23], 4, 1);
                // Progress counts up to the column-8 value inclusive, and at one past it the bar
                // gives way to placePiece. The bar length is scaled against screenWidth - 34,
                // e.g. 142 px on a 176 px wide screen.
                if (GameData.progress < 1 + GameLogic.lookupEntry(GameData.stage, GameData.level, 8)) {
                    // setColor takes 0xRRGGBB, so 16777215 is 0xFFFFFF, white. The bar runs from x
                    // 24 over rows screenHeight - 23 to screenHeight - 20.
                    graphics.setColor(16777215);
                    GameCanvas.drawBar(graphics, 24, GameCanvas.screenHeight - 23,
                            24 + GameMenu.scaleProportion(GameData.progress,
                                    GameLogic.lookupEntry(GameData.stage, GameData.level, 8),
                                    GameCanvas.screenWidth - 34),
                            GameCanvas.screenHeight - 20, 2);
                } else
                    GameCanvas.playField.placePiece();
            } else if (GameData.subMenu == 1) {
                drawIcon(graphics, GameData.selected);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 35,
                        GameData.nLabels[24], 4, 1);
                // Panel 1's limit reads column 8 at the current level, not the level + 1 used by
                // its text layouts. drawHud only reads progress and never advances it.
                if (GameData.progress < 1 + GameLogic.lookupEntry(GameData.selected,
                        GameData.level, 8)) {
                    graphics.setColor(16777215);
                    GameCanvas.drawBar(graphics, 24, GameCanvas.screenHeight - 23,
                            24 + GameMenu.scaleProportion(
                                    GameData.progress,
                                    GameLogic.lookupEntry(GameData.selected,
                                            GameData.level, 8), GameCanvas.screenWidth - 34),
                            GameCanvas.screenHeight - 20, 2);
                } else
                    GameCanvas.playField.placePiece();
            } else if (GameData.subMenu == 2) {
                drawIcon(graphics, GameData.selected);
                FontRenderer.drawText(graphics, 25, GameCanvas.screenHeight - 35,
                        GameData.nLabels[25], 4, 1);
                if (GameData.progress < 1 + GameLogic.lookupEntry(GameData.selected,
                        GameData.level, 8)) {
                    graphics.setColor(16777215);
                    GameCanvas.drawBar(graphics, 24, GameCanvas.screenHeight - 23,
                            24 + GameMenu.scaleProportion(
                                    GameData.progress,
                                    GameLogic.lookupEntry(GameData.selected,
                                            GameData.level, 8), GameCanvas.screenWidth - 34),
                            GameCanvas.screenHeight - 20, 2);
                } else {
                    // Unlike panels 0 and 1, panel 2 clears inputLocked and resets panel itself,
                    // around collectPiece.
                    GameData.inputLocked = 0;
                    GameCanvas.playField.collectPiece();
                    // With subMenu back at 0 and inputLocked at 0, the next call shows the panel 0
                    // stage layout and skips this overlay.
                    GameData.subMenu = 0;
                }
            }
        }
    }
        
    
    /**
     * Icons sit 17 px apart in one strip image. The 18 x 18 clip at (5, screenHeight - 35) stays
     * fixed while the image shifts left by index * 17. For index 3 the image starts at x 5 - 51 =
     * -46, so image columns 51 to 68 show. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawIcon(Graphics graphics, int index) {
        graphics.setClip(5, GameCanvas.screenHeight - 35, 18, 18);
        graphics.drawImage(this.game.towerIconImage, 5 - index * 17,
                GameCanvas.screenHeight - 35, 20);
    }
}
