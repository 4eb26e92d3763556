/*
 * Draws the options screen and applies key presses to seven settings rows kept in GameData.
 * paintOptions loads its label strings only while they are null. With menuPhase 0 and a frame
 * timer of 0 it prepares the screen, and from menuPhase 2 it redraws the current values and the
 * cursor arrows. handleOptionsKey moves the cursor, changes the value on the cursor row, or saves
 * and leaves the screen. A language change nulls every cached string array and sets menuPhase back
 * to 0, so the next qualifying paint reloads the strings.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionsMenu {

   public GameCanvas game;
   public GameData state;

   public OptionsMenu(GameCanvas game) {
      this.game = game;
      this.state = GameCanvas.stageScreen; 
   }

   public final void paintOptions(Graphics g, int frameTimer) {

      // Setup runs only on a frame whose timer is 0.
      if ((GameData.menuPhase == 0) && (frameTimer == 0)) {
         if (GameData.rowLabels == null) {
            GameData.rowLabels = this.state.loadStrings(GameData.screenNames[5], 14, 33);
         }
         if (GameData.cursorLabels == null) {
            GameData.cursorLabels = this.state.loadStrings(GameData.screenNames[5], 35, 43);
         }

         if (GameData.menuItems == null) {
            GameData.menuItems = this.state.loadStrings(GameData.screenNames[5], 0, 12);
         }

         // In scene mode 0 the frame is drawn once into the back buffer. The cursor returns to row
         // 0 unless it sits on the language row (6), so it stays there after a language switch
         // reloads the menu.
         if (GameData.sceneMode == 0) {
            drawOptionsFrame(GameCanvas.backGraphics);
            if (GameData.optionCursor != 6) {
               GameData.optionCursor = 0;
            }
            GameData.menuPhase = 2;
         } else {
            GameData.menuPhase = 2; 
         }
      }

      if (GameData.menuPhase == 2) {

         // In other scene modes the whole frame is redrawn on every paint.
         if (GameData.sceneMode == 0) {
            GameCanvas.clearScreen(g);
         } else
            drawOptionsFrame(g);

         // Music and rangeMode show label 11 - v while the other toggles show 10 + v, so the
         // same value picks the opposite label.
         FontRenderer.drawText(g, GameCanvas.centerX + 57, GameCanvas.centerY - 54 + 0,
               GameData.rowLabels[(11 - GameData.musicOn)], 1, 0);

         // speedMode cycles 0 to 2, so it is shown as 1 to 3.
         FontRenderer.drawText(g, GameCanvas.centerX + 53, GameCanvas.centerY - 54 + 13,
               Integer.toString(GameData.speedMode + 1), 4, 0);

         FontRenderer.drawText(g, GameCanvas.centerX + 57, GameCanvas.centerY - 54 + 30,
               GameData.rowLabels[(10 + GameData.bulletMode)], 1, 0);

         FontRenderer.drawText(g, GameCanvas.centerX + 57, GameCanvas.centerY - 54 + 45,
               GameData.rowLabels[(11 - GameData.rangeMode)], 1, 0);

         FontRenderer.drawText(g, GameCanvas.centerX + 57, GameCanvas.centerY - 54 + 60,
               GameData.rowLabels[(10 + GameData.helpMode)], 1, 0);

         FontRenderer.drawText(g, GameCanvas.centerX + 57, GameCanvas.centerY - 54 + 75,
               GameData.rowLabels[(10 + GameData.effectMode)], 1, 0);

         // The value columns use the y offsets 0, 13, 30, 45, 60, 75 and 90 from centerY - 54.
         FontRenderer.drawText(g, GameCanvas.centerX + 57, GameCanvas.centerY - 54 + 90,
               GameData.languageNames[GameData.languageIndex], 1, 0);

         // The two arrows move apart by half of animFrame and follow the cursor row on a 15 px
         // step.
         GameCanvas.drawImageAt(g, GameCanvas.centerX + 57 - 17 - (GameData.animFrame >> 1),
               GameCanvas.centerY - 50 + 15 * GameData.optionCursor, game.setupCursorImages[0]);

         GameCanvas.drawImageAt(g, GameCanvas.centerX + 57 + 13 + (GameData.animFrame >> 1),
               GameCanvas.centerY - 50 + 15 * GameData.optionCursor, game.setupCursorImages[1]);

         this.game.drawMenuItemAt(g, 1, 2);

      }
   }

   private static void drawOptionsFrame(Graphics g) {

      if (GameData.sceneMode == 0) {
         GameLogic.drawScene(g);
      } else {
         GameCanvas.clearScreen(g);
         GameMenu.drawStatusBar(g);
      }

      GameMenu.drawTiledPanel(g, GameCanvas.centerX - 80, GameCanvas.centerY - 70, 160, 145);
 
      GameMenu.drawTitleBar(g);
      // Pulls the row headings left by 5 px for language indexes 4 and 5, whose shifted value is
      // 1.
      int headIndent = (GameData.languageIndex >> 2) * 5;

      FontRenderer.drawText(g, GameCanvas.centerX, GameCanvas.screenHeight / 7 - 25 + 5, GameData.menuItems[3], 1, 0);

      // The headings use rowLabels 0, 2 to 3 and 6 to 9 on rows 0 to 6, so indexes 1, 4 and 5 are
      // not drawn.
      FontRenderer.drawText(g, GameCanvas.centerX - 66 - headIndent, GameCanvas.centerY - 54, GameData.rowLabels[0], 4,
            0);

      for (int i = 2; i < 4; i++) {
         FontRenderer.drawText(g, GameCanvas.centerX - 66 - headIndent, GameCanvas.centerY - 54 + 15 * (i - 1),
               GameData.rowLabels[i], 4, 0);
      }

      for (int i = 6; i < 10; i++) {
         FontRenderer.drawText(g, GameCanvas.centerX - 66 - headIndent, GameCanvas.centerY - 54 + 15 * (i - 3),
               GameData.rowLabels[i], 4, 0);
      }

   }

   public final void handleOptionsKey(int key) {

      if (key == GameCanvas.keyUp) {
         // Adding 6 modulo 7 steps up with wrap, so from row 0 the cursor goes to row 6.
         GameData.optionCursor = ((GameData.optionCursor + 6) % 7);
         return;
      } else if (key == GameCanvas.keyDown) {
         GameData.optionCursor = ((GameData.optionCursor + 1) % 7);
         return;
      }

      // Left, right and fire change the value on the current row. Of the other keys, only the two
      // back keys do anything.
      if ((key != GameCanvas.keyLeft) && (key != GameCanvas.keyRight) && (key != GameCanvas.keyFire)) {
         if ((key == GameCanvas.keyAlt2) || (key == GameCanvas.keySoftLeft)) {
            // Settings are saved before leaving, and captions are loaded if null for the screen
            // that follows.
            GameCanvas.soundPlayer.saveSettings();

            if (GameData.captions == null) {
               GameData.captions = this.state.loadStrings(GameData.screenNames[5], 45, 55);
            }

            // Scene mode 0 returns to screen state 1 with step 0, and any other mode returns to
            // screen state 8 with the menu reset.
            if (GameData.sceneMode == 0) {
               GameData.step = 0;
               GameCanvas.screenState = 1;
               GameData.optionCursor = 0;
            } else {
               GameData.menuPhase = 0;
               GameData.menuMode = 0;
               GameCanvas.screenState = 8;
               GameData.optionCursor = 0;
            }
            return;
         }
      } else {
         if (GameData.optionCursor == 0) { // 음악
            GameData.musicOn ^= 1;

            // Turning music on only sets GameCanvas.shown, while turning it off stops audio at
            // once.
            if (GameData.musicOn == 1) {
               GameCanvas.shown = true;
            } else
               GameMenu.stopAudio();
         } else if (GameData.optionCursor == 1) { // 속도
            // Left steps back modulo 3, and right or fire steps forward.
            if (key == GameCanvas.keyLeft) {
               GameData.speedMode = ((GameData.speedMode + 2) % 3);
            } else {
               GameData.speedMode = ((GameData.speedMode + 1) % 3);
            }

         } else if (GameData.optionCursor == 2) {
            GameData.bulletMode ^= 1;
         } else if (GameData.optionCursor == 3) {
            GameData.rangeMode ^= 1;
         } else if (GameData.optionCursor == 4) {
            GameData.helpMode ^= 1;
         } else if (GameData.optionCursor == 5) {
            GameData.effectMode ^= 1;
            if (GameData.effectMode == 1) {
               // 켜지면 표시 중인 스프라이트를 모두 비활성화
               for (int i = 0; i < GameData.shotCount; i++) {
                  GameCanvas.unitSprites[i].active = 0;
               }
               // shotCount is reset after the loop, so only the first shotCount sprites are
               // cleared.
               GameData.shotCount = 0;
            }

         } else if (GameData.optionCursor == 6) { // 언어 변경: 캐시된 문자열 배열 초기화

            // Fire leaves the index as it is, but still clears the caches and reloads below.
            if (key == GameCanvas.keyLeft) {
               // Languages cycle over 6 indexes, and left adds 5 to step back with wrap.
               GameData.languageIndex = ((GameData.languageIndex + 5) % 6);
            } else if (key == GameCanvas.keyRight) {
               GameData.languageIndex = ((GameData.languageIndex + 1) % 6);
            } // fire 로는 언어 인덱스 변경 x

            GameData.labels = null;
            GameData.labelsC = null;
            GameData.messages = null;
            GameData.nLabels = null;
            GameData.menuItems = null;
            GameData.captions = null;
            GameData.rowLabels = null;
            GameData.cursorLabels = null;
            // The next paint at frame timer 0 reloads every string array set to null above.
            GameData.menuPhase = 0;
            return;
         }
      }
   }
}
