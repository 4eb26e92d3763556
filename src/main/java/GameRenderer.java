/*
 * Runs a frame-by-frame state machine held in GameData.step. Steps 0 to 2 reset the game, load the
 * page graphics and then run the play screen, while steps 50 to 52 play a scripted sequence that
 * reads records, walks a sprite and shows dialogue before dropping back to step 1. paint runs the
 * current step's simulation ticks and draws the playfield, the top counters, the ticker and the
 * end-of-stage result. handleKey moves the 4x4 page cursor or starts actions in step 2, and pages
 * through dialogue in step 52. tick counts the stage timer down, and drawWrappedText splits
 * dialogue into two-line pages, recording in textPos and textOffset where the next page starts.
 * Nearly all state is shared through static GameData and GameCanvas fields.
 */
import javax.microedition.lcdui.Graphics;

public final class GameRenderer{
    /**
     * The canvas passed to the constructor. It is used here to draw menu items, to set phase and
     * to supply the fast-mode and continue-marker images.
     */
    public GameCanvas core;
    /**
     * A copy of GameCanvas.soundPlayer taken at construction. It is used here only to save the
     * game at the end of a stage.
     */
    public GameMenu hud;
    /**
     * A copy of GameCanvas.gameLogic taken at construction. computeAction is called through it on
     * every play frame and on every play key press.
     */
    public GameLogic utils;

    /**
     * Indexes GameData.levelText for the dialogue drawn in step 52. A kind-1 record resets it to
     * 0, and fire moves it on once the whole string has been paged through.
     */
    public int itemIndex;
    /**
     * The string index where the visible dialogue page starts. It is passed to drawWrappedText as
     * its start and is copied from textPos when fire moves to the next page.
     */
    public int cursorX;
    /**
     * Passed to drawWrappedText as its end argument and copied from textOffset when fire pages
     * forward.
     */
    public int cursorY;
    /**
     * The length of the current dialogue string, set by drawWrappedText. handleKey compares
     * textPos with it to decide whether fire ends the item or only turns the page.
     */
    public int textLength;
    /**
     * The index where the next page begins, written by drawWrappedText after it draws its lines.
     */
    public int textPos;
    /**
     * The end index of the last line drawn, written alongside textPos.
     */
    public int textOffset;

    /**
     * The soundPlayer and gameLogic references are copied once here, so those statics need to be
     * assigned before this renderer is built.
     */
    public GameRenderer(GameCanvas main)
    {
        core = main;
        hud = GameCanvas.soundPlayer;
        utils = GameCanvas.gameLogic;
    }
    
    /**
     * Runs several step blocks in order within one call. A block that advances the step lets
     * the next block run in the same frame, so steps 0 to 2 can all run in one call when i is 0.
     * Steps 0 and 1 advance only when i is 0.
     */
    public final void paint(Graphics g,int i)
    {
        int j;
        // In mode 1, step jumps to 50 here, so the step 1 block is skipped and the step 50 block
        // below runs in this same call instead.
        if(GameData.step==0 && i==0)
        {
            GameCanvas.gameLogic.resetGame();
            GameData.step++;
            if(GameData.mode==1)
            {
                GameCanvas.shown=true;
                GameData.step=50;
            }
        }
        // Step 1 is also re-entered from step 51 or 52 when a sequence ends, which reloads the
        // graphics before play resumes.
        if(GameData.step==1 && i==0)
        {
            GameCanvas.shown=true;
            GameCanvas.dataLoader.load(GameCanvas.backGraphics);
            GameData.step++;
        }
        if(GameData.step==2)
        {
            // Sound 3 is requested on every play frame while no end message is counting and the
            // screen is shown.
            if(GameData.messageTimer==0 && GameCanvas.shown)
                GameMenu.playSound(3);
            utils.computeAction();
            // The clip leaves the bottom 12 rows out of clearScreen, so that strip is not cleared,
            // and the clip is then widened back to the full screen.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight-12);
            GameCanvas.clearScreen(g);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // With the cheat on, lives and gold are pinned on every frame, not set once.
            if(GameCanvas.cheatEnabled)
            {
                GameData.lives=10;
                GameData.gold=1000;
            }
            // toggleValue is the number of simulation ticks run per drawn frame. At 2 the world
            // moves twice per frame, and the fast-mode image is shown further down.
            for(GameData.tickIndex=0; GameData.tickIndex<GameData.toggleValue; GameData.tickIndex++)
            {
                // Gold is capped at 60000 before each tick, so gold earned in the last tick of a
                // frame is only capped on the next pass.
                if(GameData.gold>60000)
                    GameData.gold=60000;
                GameCanvas.stageData.updateEffects();
                tick();
                GameCanvas.stageData.moveEnemies();
                PlayField.releaseTargets();
                PlayField.fireTurrets();
                GameCanvas.effectManager.updateEffects();
                GameCanvas.particleSystem.updateParticles();
                GameCanvas.shotManager.updateShots(GameData.effectMode, GameData.getLastTile());
                // While input is locked, progress counts one per tick. Star, pound and fire reset
                // it to 0 and set the lock, and releaseKey clears the lock.
                if(GameData.inputLocked==1)
                    GameData.progress++;
            }

            // Drawing happens once per frame, after all ticks. Later calls paint over earlier
            // ones, so the hero and HUD sit on top of enemies and shots.
            GameCanvas.stageData.drawEnemies(g);
            GameCanvas.effectManager.paintEffects(g);
            GameCanvas.particleSystem.drawParticles(g);
            GameCanvas.shotManager.paintShots(g);
            GameMenu.drawStatusBar(g);
            core.drawMenuItemAt(g, 6, 2);
            GameCanvas.heroSprite.paint(g);
            // j is a vertical shift. It is 29 when action 4 is pending and the tileCode test for
            // the current subMenu holds; that hides the HUD panel and moves the ticker bar and
            // labels down 29 pixels. j is reused later as the high score loop index.
            j=0;
            if(GameData.subMenu==0)
            {
                if(GameData.nextAction==4 && GameData.tileCode<=99)
                    j=29;
            } else
            if(GameData.subMenu==1 && GameData.nextAction==4 && GameData.tileCode>=3)
                j=29;
            if(j==0)
                GameCanvas.hudPanel.drawHud(g);
            // The info panel stays up for popupTimer frames, counting down once per frame.
            if(GameData.popupTimer>0)
            {
                GameCanvas.dataLoader.paintInfoPanel(g, GameData.popupTimer);
                GameData.popupTimer--;
            }
            // The top row shows gold at the left, the timer right-aligned at the right edge and
            // lives near the centre.
            GameCanvas.drawImageAt(g, 0, 0, GameCanvas.backIconImages[0]);
            GameMenu.drawNumber(g, 11, 1, GameData.gold, 0);
            GameCanvas.drawImageAt(g, GameCanvas.screenWidth - 35, 0, GameCanvas.backIconImages[1]);
            GameMenu.drawNumber(g, GameCanvas.screenWidth - 1, 1, GameData.timer, 2);
            GameCanvas.drawImageAt(g, GameCanvas.centerX - 10, 0, GameCanvas.backIconImages[2]);
            GameMenu.drawNumber(g, GameCanvas.centerX, 1, GameData.lives, 0);
            if(GameCanvas.screenWidth>=240 && GameData.mode==1)
            {
                // Example: height 320, helpMode 0, j 0 gives k = 231, and label rows are 11
                // pixels apart.
                int k = (GameCanvas.screenHeight + GameData.helpMode * 13) - 89 + j;
                // Left-column labels are drawn at x 3, and right-column labels at screenWidth-3
                // start one row lower. For tableSelect 5, labels 9 to 11 fill rows 0 to 2 on the
                // left and labels 12 and 13 take rows 1 and 2 on the right.
                if(GameData.tableSelect==1 || GameData.tableSelect==2)
                {
                    for(int n = 0; n<3; n++)
                        FontRenderer.drawText(g, 3, k + n * 11, GameData.labels[n], 4, 0);

                    for(int n = 3; n<5; n++)
                        FontRenderer.drawText(g, GameCanvas.screenWidth - 3, k + (n - 2) * 11, GameData.labels[n], 8, 0);
                } else
                if(GameData.tableSelect==3 || GameData.tableSelect==4)
                {
                    for(int n = 5; n<8; n++)
                        FontRenderer.drawText(g, 3, k + (n - 5) * 11, GameData.labels[n], 4, 0);

                } else
                if(GameData.tableSelect==5)
                {
                    for(int n = 9; n<12; n++)
                        FontRenderer.drawText(g, 3, k + (n - 9) * 11, GameData.labels[n], 4, 0);

                    for(int n = 12; n<14; n++)
                        FontRenderer.drawText(g, GameCanvas.screenWidth - 3, k + (n - 11) * 11, GameData.labels[n], 8, 0);

                } else
                if(GameData.tableSelect==7)
                    FontRenderer.drawText(g, 3, k + 22, GameData.labels[15], 4, 0);
            }
            // The ticker strip is a black bar 13 pixels high at screenHeight-54, moved down by j.
            if(GameData.helpMode==0)
            {
                g.setColor(0);
                g.fillRect(0, GameCanvas.screenHeight - 54 + j, GameCanvas.screenWidth, 13);
                // For a looping ticker, the text is hidden while an action is pending or a popup
                // is open, but messageCursor still advances, so the scroll keeps its place.
                // Example: width 176 and messageCursor 10 give x = 116.
                if(GameData.showMessage==0)
                {
                    if(GameData.message!=null)
                    {
                        // The ticker enters from the right edge and moves 6 pixels left per frame,
                        // wrapping once messageCursor passes tickerLength.
                        if(GameData.nextAction==0 && GameData.popupTimer==0)
                            FontRenderer.drawText(g, GameCanvas.screenWidth - GameData.messageCursor * 6, GameCanvas.screenHeight - 54 + j, GameData.message, 4, 0);
                        if(GameData.messageCursor>=GameData.tickerLength)
                            GameData.messageCursor = 0;
                        else
                            GameData.messageCursor++;
                    }
                } else
                if(GameData.message!=null)
                {
                    // A red message scrolls only once, then clears itself and showMessage.
                    g.setColor(0xff0000);
                    FontRenderer.drawText(g, GameCanvas.screenWidth - GameData.messageCursor * 6, GameCanvas.screenHeight - 54 + j, GameData.message, 4, 0);
                    if(GameData.messageCursor>=GameData.tickerLength)
                    {
                        GameData.messageCursor = 0;
                        GameData.showMessage = 0;
                        GameData.message = "";
                    } else
                    {
                        GameData.messageCursor++;
                    }
                }
            }
            // The fast-mode image blinks, shown only while animFrame is below 2. Anchor 24 is
            // Graphics.TOP|RIGHT.
            if(GameData.toggleValue==2 && GameData.animFrame<2)
                g.drawImage(core.fastModeImage, GameCanvas.screenWidth - 1, 12, 24);
            // tick sets messageTimer to 40, so the score is computed once, on the first frame of
            // the end message. Example: gold 500 and lives 3 give 50 + 30 + 0 = 80.
            if(GameData.messageTimer>0)
            {
                if(GameData.messageTimer==40)
                {
                    if(GameData.mode==0)
                    {
                        GameData.score = 0;
                        int part = GameData.gold/10;
                        GameData.score+=part;
                        part = GameData.lives*10;
                        GameData.score+=part;
                        GameData.bonus=0;
                        part = GameData.bonus * 10;
                        GameData.score+=part;
                    }
                }
                // Because >> binds more loosely than minus, the caption's y is
                // (screenHeight-45)/2.
                FontRenderer.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 45 >> 1, (new StringBuffer(String.valueOf(GameData.captions[0]))).append(" ").append(GameData.captions[1]).toString(), 1, 0);
                if(GameData.mode==0)
                {
                    // The icon moves left 4 pixels per score digit so that it stays just before
                    // the centred number.
                    GameCanvas.drawImageAt(g, GameCanvas.centerX - 10 - (GameMenu.digitCount(GameData.score) << 2), GameCanvas.centerY + 16, GameCanvas.backIconImages[0]);
                    GameMenu.drawNumber(g, GameCanvas.centerX, GameCanvas.centerY + 17, GameData.score, 1);
                }
                GameData.messageTimer--;
                // Only the frame on which the countdown reaches 0 finishes the stage.
                if(GameData.messageTimer==0)
                {
                    // Mode 1 moves on to the next stage number, and sets unlocked to 1 on reaching
                    // stage 11 if it was 0. It then saves and returns to step 0 with phase 0.
                    if(GameData.mode==1)
                    {
                        GameData.stageNum++;
                        if(GameData.unlocked==0 && GameData.stageNum==11)
                            GameData.unlocked=1;
                        hud.saveGame();
                        GameLogic.clearEntities();
                        core.phase = 0;
                        GameCanvas.screenState=99;
                        GameData.step=0;
                    } else
                    {
                        GameData.step=0;
                        GameData.mode=0;
                        // stageStars keeps the highest selectedOption+1 recorded for the stage.
                        if(GameData.stageStars[GameData.stageIndex]<GameData.selectedOption+1)
                            GameData.stageStars[GameData.stageIndex]=GameData.selectedOption+1;
                        core.phase=6;
                        GameCanvas.screenState = 99;
                        int first;
                        // insert the score into this world's five-entry high score table
                        for(first = j = GameData.selectedOption * 5; j<first+5; j++)
                            if(GameData.score>=GameData.entryScores[j])
                            {
                                // Lower entries shift down one place and the last is dropped. With
                                // >=, a tie goes above the existing score. Example:
                                // 900,700,500,300,100 with 700 gives 900,700(new),700,500,300.
                                for(int n = first+4; n>j; n--)
                                {
                                    GameData.entryScores[n] = GameData.entryScores[n-1];
                                    GameData.entryNameIndex[n] = GameData.entryNameIndex[n-1];
                                }

                                GameData.entryScores[j] = GameData.score;
                                GameData.entryNameIndex[j] = (byte)GameData.stageIndex;
                                break;
                            }

                        // The per-option counter stops at 5.
                        if(GameData.tempCoords[GameData.selectedOption]<5)
                            GameData.tempCoords[GameData.selectedOption]++;
                        // Only clearing the highest unlocked stage unlocks the next. Example:
                        // stageIndex 4 and unlocked 5 give unlocked 6 and stageIndex 5. From
                        // stageIndex 23 the value 25 is capped to 24 and stageIndex wraps to 0.
                        if(GameData.stageIndex+1>=GameData.unlocked)
                        {
                            GameData.unlocked = GameData.stageIndex+2;
                            if(GameData.unlocked>24)
                            {
                                GameData.unlocked = 24;
                                GameData.stageIndex = 0;
                            } else
                            {
                                GameData.stageIndex = GameData.unlocked-1;
                            }
                        }
                        hud.saveGame();
                        GameLogic.clearEntities();
                        GameData.step=0;
                    }
                }
            }
        }
        if(GameData.step==50)
        {
            // tableRow starts at -1 so that the first pass through step 51 reads record 0.
            GameData.tableSelect = GameData.stageNum+1;
            GameData.tableRow = -1;
            // Speed level 2 makes updatePlayer roll moves between 2 and 3.
            GameCanvas.mathTable.speedLevel=2;
            GameData.step++;
        }
        if(GameData.step==51)
        {
            // tableRow is advanced before the record bytes are read, so every pass through step 51
            // reads a new record.
            GameData.tableRow++;
            GameCanvas.mathTable.stepTicks = 0;
            GameData.stageKind = GameLogic.readCurrentByte(2);
            GameCanvas.mathTable.facing = GameLogic.readCurrentByte(3);
            // Kind 1 moves the sprite to a new tile and reloads its page. It returns without
            // advancing, so step stays 51 and the next frame reads the next record.
            if(GameData.stageKind==1)
            {
                itemIndex = 0;
                cursorX = 0;
                cursorY = 0;
                textPos = 0;
                textOffset = 0;
                GameCanvas.mathTable.tileCol = GameLogic.readCurrentByte(4);
                GameCanvas.mathTable.tileRow = GameLogic.readCurrentByte(5);
                GameCanvas.mathTable.offsetX=16;
                GameCanvas.mathTable.offsetY=12;
                // Pages are 4 tiles square. Example: tile 9,6 is on page 2,1.
                GameData.pageX=GameCanvas.mathTable.tileCol/4;
                GameData.pageY=GameCanvas.mathTable.tileRow/4;
                GameCanvas.dataLoader.load(GameCanvas.backGraphics);
                return;
            }
            // Kinds 4, 7, 9 and 10 are dialogue records. Action 5 leaves the sprite still while
            // step 52 draws the text panel.
            if(GameData.stageKind==4 || GameData.stageKind==7 || GameData.stageKind==9 || GameData.stageKind==10)
                GameCanvas.mathTable.action=5;
            else
            {
                // Kind 6 ends the sequence, and step 1 reloads graphics before play.
                if(GameData.stageKind==6)
                {
                    GameData.step=1;
                    GameData.levelText = null;
                    return;
                }
                // Kind 3 uses the hop action and kind 5 the wait action. Any other kind takes its
                // action from byte 4; for kinds 2 and 8, updatePlayer returns to step 51 after one
                // tile.
                if(GameData.stageKind==3)
                    GameCanvas.mathTable.action=4;
                else
                if(GameData.stageKind==5)
                    GameCanvas.mathTable.action=6;
                else
                    GameCanvas.mathTable.action = GameLogic.readCurrentByte(4);
            }
            GameData.step++;
        }
        if(GameData.step==52)
        {
            // Sound 2 is requested on every frame of step 52 while the screen is shown.
            if(GameCanvas.shown)
                GameMenu.playSound(2);
            // When the sprite walks into another 4x4 page, the view follows it and the page
            // graphics are reloaded.
            if(GameCanvas.mathTable.tileCol/4!=GameData.pageX || GameCanvas.mathTable.tileRow/4!=GameData.pageY)
            {
                GameData.cursorCol = 0;
                GameData.pageX=GameCanvas.mathTable.tileCol/4;
                GameData.pageY=GameCanvas.mathTable.tileRow/4;
                GameCanvas.dataLoader.load(GameCanvas.backGraphics);
            }
            GameCanvas.clearScreen(g);
            GameMenu.drawStatusBar(g);
            core.drawMenuItemAt(g, 0, 0);
            core.drawMenuItemAt(g, 7, 2);
            // updatePlayer moves and draws the sprite, and may set step back to 51 so that the
            // next frame reads the next record.
            PlayerSprite.updatePlayer(g);
            if(GameData.stageKind==4 || GameData.stageKind==7 || GameData.stageKind==9 || GameData.stageKind==10)
            {
                GameMenu.drawTiledPanel(g, 0, GameCanvas.screenHeight-48, GameCanvas.screenWidth, 36);
                if(GameData.stageKind==4)
                {
                    g.drawImage(GameCanvas.pppImages[0], 0, GameCanvas.screenHeight - 48, 36);
                } else
                if(GameData.stageKind==7)
                {
                    if(GameData.stageNum>=7)
                        g.drawImage(GameCanvas.pppImages[2], 0, GameCanvas.screenHeight - 48, 36);
                } else
                if(GameData.stageKind==9 || GameData.stageKind==10)
                    g.drawImage(GameCanvas.pppImages[1], GameCanvas.screenWidth, GameCanvas.screenHeight - 48, 40);
                // Reaching this line requires levelText to hold an entry at itemIndex.
                drawWrappedText(g, GameData.levelText[itemIndex], cursorX, cursorY);
            }
        }
        // The cheat label is drawn on every call, whatever the step.
        drawCheatLabel(g);
    }

    public final void drawCheatLabel(Graphics g){
        if (GameCanvas.cheatEnabled)
        {
            GameCanvas.drawLabel(g,"Cheat",1);
        }
    }

    /**
     * Releasing soft-left clears the lock set by the star key, the pound key and the fire key.
     */
    public static void releaseKey(int i){
        if(i==GameCanvas.keySoftLeft)
            GameData.inputLocked = 0;
    }
    
    /**
     * tickCounter only counts while no end message is showing, and every 7th tick acts. On the
     * tile equal to mapData[1] with enemyCount 0 it starts the 40-tick end message. Elsewhere the
     * timer drops by one, and advanceWave fires only when it reaches exactly 0.
     */
    private void tick()
    {
        if(GameData.messageTimer==0)
            GameData.tickCounter++;
        if(GameData.tickCounter==7)
        {
            GameData.tickCounter=0;
            if(GameData.levelNumber==GameData.mapData[1])
            {
                if(GameData.enemyCount==0)
                {
                    GameData.messageTimer=40;
                    GameMenu.playSound(6);
                }
            } else
            {
                // The timer drops once every 7 counted ticks. Example: timer 3 reaches 0 after 21
                // ticks, which is 11 frames at toggleValue 2.
                GameData.timer--;
                if(GameData.timer==0)
                    GameCanvas.stageData.advanceWave();
            }
        }
    }

    /**
     * Input is handled only in step 2 (play) and step 52 (dialogue). In step 2, computeAction runs
     * before the lock check, so it still updates while input is locked.
     */
    public final void handleKey(int i)
    {
        if(GameData.step==2)
        {
            utils.computeAction();
            if(GameData.inputLocked!=0)
                return;
            // The cursor stays inside a 4x4 page. Stepping past an edge flips to the neighbouring
            // page at the opposite edge and reloads graphics, within the map bounds. Example:
            // pageX 1 and cursorCol 3 is column 7. Right moves to page 2, column 0 only if the map
            // is wider than 8.
            if(i==GameCanvas.keyRight)
            {
                if(GameData.cursorCol<3)
                {
                    if(GameData.getMapWidth()-1>GameData.pageX*4+GameData.cursorCol)
                        GameData.cursorCol++;
                } else
                if(GameData.pageX*4+GameData.cursorCol<GameData.getMapWidth()-1)
                {
                    GameData.cursorCol = 0;
                    GameData.pageX++;
                    GameCanvas.dataLoader.load(GameCanvas.backGraphics);
                }
            } else
            if(i==GameCanvas.keyLeft)
            {
                // Left and up mirror right and down but need only the page index to be above 0,
                // since column and row 0 are always inside the map.
                if(GameData.cursorCol>0)
                {
                    GameData.cursorCol--;
                } else
                if(GameData.pageX>0)
                {
                    GameData.cursorCol = 3;
                    GameData.pageX--;
                    GameCanvas.dataLoader.load(GameCanvas.backGraphics);
                }
            } else
            if(i==GameCanvas.keyDown)
            {
                if(GameData.cursorRow<3)
                {
                    if(GameData.getMapHeight()-1>GameData.pageY*4+GameData.cursorRow)
                        GameData.cursorRow++;
                } else
                if(GameData.pageY*4+GameData.cursorRow<GameData.getMapHeight()-1)
                {
                    GameData.cursorRow = 0;
                    GameData.pageY++;
                    GameCanvas.dataLoader.load(GameCanvas.backGraphics);
                }
            } else
            if(i==GameCanvas.keyUp)
            {
                if(GameData.cursorRow>0)
                {
                    GameData.cursorRow--;
                } else
                if(GameData.pageY>0)
                {
                    GameData.cursorRow = 3;
                    GameData.pageY--;
                    GameCanvas.dataLoader.load(GameCanvas.backGraphics);
                }
            } else
            if(i==42)
            {
                if(GameData.tileCode>99)
                {
                    GameData.progress = 0;
                    GameData.subMenu = 2;
                    GameData.inputLocked = 1;
                    GameData.nextAction = 0;
                }
            } else
            if(i==35)
            {
                if(GameData.subMenu==0)
                {
                    GameData.subMenu = 1;
                    GameData.stage = 0;
                } else
                if(GameData.nextAction==0)
                {
                    GameData.progress = 0;
                    GameData.inputLocked = 1;
                    GameData.nextAction = 2;
                }
            } else
            if(i>=49 && i<=57)
            {
                GameData.stage = i-49;
                GameData.subMenu = 0;
            } else
            if(i==48)
            {
                GameData.boardState = 0;
                GameCanvas.screenState=4;
            } else
            if(i==GameCanvas.keyFire || i==GameCanvas.keyAlt1)
            {
                // Fire starts action 2 only when no action is pending and no submenu is open.
                if(GameData.nextAction==0 && GameData.subMenu==0)
                {
                    GameData.progress = 0;
                    GameData.inputLocked = 1;
                    GameData.nextAction = 2;
                }
            } else
            if(i==GameCanvas.keyAlt2)
            {
                // Audio is stopped before switching to screen state 8 with the option cursor at
                // the top.
                GameMenu.stopAudio();
                GameData.menuMode = 0;
                GameCanvas.screenState=8;
                GameData.optionCursor = 0;
            }
            // This runs after the branch above, so stage already holds the new slot. It is
            // skipped while a red message is scrolling.
            if(i>=49 && i<=57 && GameData.showMessage==0 && GameData.helpMode==0)
            {
                GameData.message = GameData.labelsC[GameData.stage];
                GameData.messageCursor = 0;
                // The tip scrolls through its own length, as a wave warning does.
                GameData.tickerLength = GameData.message.length() + 50;
            }
        }
        if(GameData.step==52)
        {
            // Once the page has reached the end of the string, fire moves to the next text item
            // and to step 51 for the next record; otherwise it starts the next page at textPos.
            // The reset is done while holding this renderer's monitor.
            if((i==GameCanvas.keyFire || i==GameCanvas.keyAlt1) && (GameData.stageKind==4 || GameData.stageKind==7 || GameData.stageKind==9 || GameData.stageKind==10))
                if(textPos>=textLength)
                {
                    synchronized(this)
                    {
                        cursorX = 0;
                        cursorY = 0;
                        textPos = 0;
                        textOffset = 0;
                        itemIndex++;
                        GameData.step=51;
                    }
                } else
                {
                    cursorX = textPos;
                    cursorY = textOffset;
                }
            // Soft-left or alt2 skips the rest of the sequence and goes back to step 1.
            if(i == GameCanvas.keySoftLeft || i == GameCanvas.keyAlt2)
            {
                GameData.step=1;
                GameData.levelText = null;
            }
        }
    }

    /**
     * The wrap width is 120 pixels below 176 wide, 160 from 176 wide, and 220 from 240 wide.
     */
    public static int getWrapWidth(){
        int i = 120;
        if(GameCanvas.screenWidth>=240)
            i = 220;
        else
        if(GameCanvas.screenWidth>=176)
            i = 160;
        return i;
    }
    
    // Draws at most two word-wrapped lines of s from index start and stores where the next page begins.
    private void drawWrappedText(Graphics g,String s,int start,int end)
    {
        int width = getWrapWidth();
        int extraLines = 0;
        FontRenderer.setFontSize(1);
        textLength = s.length();
        int lastBreak = 0;
        // Wrapping counts characters, not pixels. Example: width 160 and glyphWidth 7 give 20
        // characters per line.
        int maxChars = width/(FontRenderer.glyphWidth+1);
        int line = 0;
        outer:
        while(start<=textLength)
        {
            // A single leading space is skipped. If that reaches the end of the string, the page
            // is complete.
            if(s.charAt(start)==' ')
            {
                start++;
                if(start>=textLength)
                {
                    textPos = start;
                    textOffset = end;
                    break;
                }
            }
            // pos scans forward while lastBreak remembers the last space that still fits within
            // maxChars of start.
            int pos = end = start + 1;
            while(true)
            {
                if(pos<=textLength)
                {
                    end = pos;
                    if(pos<textLength)
                    {
                        if(s.charAt(pos)!=' ')
                        {
                            pos++;
                            continue;
                        }
                        if(pos-start<=maxChars)
                        {
                            lastBreak = pos;
                            pos++;
                            continue;
                        }
                        // A space beyond the limit breaks the line at the last fitting space, or
                        // cuts hard at maxChars if there is none. Example: maxChars 20 and spaces
                        // at 8, 17 and 24 end the line at 17.
                        end = lastBreak > start ? lastBreak : start + maxChars;
                    } else
                    {
                        // At the end of the string, a short enough tail pushes pos past
                        // textLength, so the line is drawn with end equal to textLength.
                        if(pos-start<=maxChars)
                        {
                            pos++;
                            continue;
                        }
                        end = lastBreak > start ? lastBreak : start + maxChars;
                    }
                }
                // Lines are centred in the wrap width and placed 15 pixels apart, starting at
                // screenHeight-44.
                FontRenderer.drawText(g, (GameCanvas.screenWidth - width) >> 1, (GameCanvas.screenHeight -44) + line * 15, s.substring(start, end), 4, 1);
                start = end;
                if(end>=textLength)
                {
                    textPos = start;
                    textOffset = end;
                    break;
                }
                // After the first line the outer loop continues for a second line; after the
                // second it records the next page start and stops, so each page holds two lines.
                if(extraLines==0)
                {
                    extraLines++;
                    line++;
                    continue outer;
                }
                textPos = start;
                textOffset = end;
                break;
            }
            break;
        }
        
        // The continue marker bobs down 1 pixel while animFrame is below 2.
        GameCanvas.drawImageAt(g, GameCanvas.screenWidth/2, (GameCanvas.screenHeight - 11) + (GameData.animFrame<2 ? 1 : 0), core.messageCursorImage);
    }
}
