/*
 * Shows a five-item list and, for the chosen item, a detail view of its text strings. paintResult
 * moves through menuPhase values: 0 loads the item titles and prepares the frame, and 1 draws the
 * list with a highlight bar. The value 10, set by handleResultKey on fire, loads the chosen item's
 * string range, and 3 draws the detail. Items 0 and 1 page through their strings with left and
 * right, while items 2 to 4 draw all their strings on one screen. The back keys go from the detail
 * to the list, and from the list off this screen.
 */
import javax.microedition.lcdui.Graphics;

// 5개 항목의 설명 텍스트를 페이지로 보여주는 메뉴
public final class ResultMenu {

   public GameCanvas game;
   public GameData state;
   /**
    * Chosen list item, 0 to 4. page is the detail page of item 0 or 1.
    */
   private int selection;
   private int page;

   public ResultMenu(GameCanvas game) {

      this.game = game;
      this.state = GameCanvas.stageScreen;
   }

   public final void paintResult(Graphics g, int frameTimer1) {

      if ((GameData.menuPhase == 0) && (frameTimer1 == 0)) {
         // Only the first length - 1 strings are drawn as list rows.
         GameData.resultLines = this.state.loadStrings(GameData.screenNames[0], 0, 5);

         if (GameData.sceneMode == 0)
            drawResultFrame(GameCanvas.backGraphics);
         GameData.menuPhase++;
      }

      if ((GameData.menuPhase == 1) && (frameTimer1 == 0)) {
         if (GameData.sceneMode == 0) {
            GameCanvas.clearScreen(g);
         } else
            drawResultFrame(g);

         g.setColor(156, 121, 90);

         // The highlight bar steps 18 px per item, the same pitch as the rows.
         g.fillRect(GameCanvas.centerX - 60, GameCanvas.centerY - 50 + this.selection * 18, 120, 18);

         for (int i = 0; i < GameData.resultLines.length - 1; i++) {
            FontRenderer.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 48 + i * 18,
                  GameData.resultLines[i], 1, 0);
         }

         this.game.drawMenuItemAt(g, 2, 0);
         this.game.drawMenuItemAt(g, 1, 2);
      }

      if (GameData.menuPhase == 10) { // 선택한 항목의 텍스트 구간 로드
         GameData.resultValues = null;
         int start = 0;
         int end = 0;
         // Each item reads its own index range in the same string source as the titles.
         if (this.selection == 0) {
            start = 7;
            end = 10;
         } else if (this.selection == 1) {
            start = 12;
            end = 18;
         } else if (this.selection == 2) {
            start = 20;
            end = 24;
         } else if (this.selection == 3) {
            start = 27;
            end = 30;
         } else if (this.selection == 4) {
            start = 32;
            end = 33;
         }

         this.page = 0;

         GameData.resultValues = this.state.loadStrings(GameData.screenNames[0], start, end);
         GameData.menuPhase = 3;
      }

      if ((GameData.menuPhase == 3) && (frameTimer1 == 0)) {
         if (GameData.sceneMode == 0)
            GameCanvas.clearScreen(g);
         else {
            drawResultFrame(g);
         }
         FontRenderer.drawText(g, GameCanvas.centerX, GameCanvas.centerY - 63, GameData.resultLines[this.selection],
               1, 0);
         // Item 0 draws string page. For item 1, page 0 draws strings 0 and 1, page 4 draws
         // strings 5 and 6, and pages 1 to 3 draw strings 2 to 4.
         if (this.selection < 2) {
            int ii = 0;
            if (this.selection == 1) {
               if (this.page == 0)
                  ii++;
               else if (this.page == 4) {
                  ii += 6;
               }
            }

            if ((this.selection == 1) && ((this.page == 0) || (this.page == 4))) { // 2번항 이 페이지는 2줄이 필요함
               int offset = FontRenderer.drawWrappedText(g, GameCanvas.centerX - 64, GameCanvas.centerY - 48,
                     GameData.resultValues[(ii - 1)], 133, 4, 1, 0);
               // Multiplies by the 10 px size-1 glyph height, so the second text starts 3 px below
               // the last line of the first.
               offset *= 10;

               FontRenderer.drawWrappedText(g, GameCanvas.centerX - 64, GameCanvas.centerY - 48 + offset + 3,
                     GameData.resultValues[ii], 133, 4, 1, 0);
            } else {
               FontRenderer.drawWrappedText(g, GameCanvas.centerX - 64, GameCanvas.centerY - 48,
                     GameData.resultValues[(this.page + this.selection)], 133, 4, 1, 0);

            }

            GameCanvas.drawAnchoredImage(g, 15, GameCanvas.centerY, this.game.menuIconImage, 1, 0, 0);
            GameCanvas.drawImageAt(g, GameCanvas.screenWidth - 5 - 10, GameCanvas.centerY, game.menuIconImage);
            // 페이지 표시

            FontRenderer.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 13,
                  Integer.toString(this.page + 1) + "/" + (GameData.resultValues.length - this.selection * 2), 1, 0);
         } else {
            int offset;

            if (this.selection != 4) {
               offset = 0;
               for (int i = 0; i < GameData.resultValues.length; i++) {

                  // Each string moves down 15 px by index, and each extra wrapped line adds a
                  // further 15, the pitch of size 1 with spacing 5.
                  offset += (FontRenderer.drawWrappedText(g, GameCanvas.centerX - 60,
                        GameCanvas.centerY - 48 + 15 * i + offset, GameData.resultValues[i], 121, 4, 1, 5) - 1) * 15;
               }

            } else {
               offset = FontRenderer.drawWrappedText(g, GameCanvas.centerX - 64, GameCanvas.centerY - 48,
                     GameData.resultValues[0], 133, 4, 1, 0);
               offset *= 10;
               FontRenderer.drawWrappedText(g, GameCanvas.centerX - 64, GameCanvas.centerY - 48 + offset + 3,
                     GameData.resultValues[1], 133, 4, 1, 0);
            }
            FontRenderer.drawText(g, GameCanvas.centerX, GameCanvas.screenHeight - 13, "1/1", 1, 0);
         }

         game.drawMenuItemAt(g, 1, 2);
      }
   }

   public final void handleResultKey(int key) {

      if (GameData.menuPhase == 1) {
         if (key == GameCanvas.keyUp) {
            // Adding 4 modulo 5 steps up with wrap.
            this.selection = ((this.selection + 4) % 5);
         } else if (key == GameCanvas.keyDown) {
            this.selection = ((this.selection + 1) % 5);
         } else if ((key == GameCanvas.keyFire) || (key == GameCanvas.keyAlt1)) {
            GameData.menuPhase = 10; // 선택한 항목 로드
            return;
         }

         if ((key == GameCanvas.keyAlt2) || (key == GameCanvas.keySoftLeft)) {
            if (GameData.sceneMode == 0) {
               GameData.step = 0;
               GameCanvas.screenState = 1;
               this.selection = 0;
            } else {
               GameData.menuMode = 0;
               GameCanvas.screenState = 8;
               this.selection = 0;
            }
            GameData.resultLines = null;
            GameData.resultValues = null;
            return;
         }
      } else if (GameData.menuPhase == 3) {
         // The page count is the number of strings, except for item 1, which has a fixed 5 pages.
         // Fire does nothing here.
         int i = GameData.resultValues.length;
         if (this.selection == 1) {
            i = 5;
         }

         if (key == GameCanvas.keyLeft) {
            if (this.selection < 2) {
               // Paging works for items 0 and 1 only. For item 1 the wrap is over 5 pages, so left
               // from page 0 goes to page 4.
               this.page = ((this.page + (i - 1)) % i);
            }
         } else if ((key == GameCanvas.keyRight) && (this.selection < 2)) {
            this.page = ((this.page + 1) % i);
         }

         if ((key == GameCanvas.keyAlt2) || (key == GameCanvas.keySoftLeft)) {
            GameData.resultValues = null;
            GameData.menuPhase = 1; // 항목 목록으로 복귀
         }
      }
   }

   private static void drawResultFrame(Graphics g) {

      if (GameData.sceneMode == 0) {
         GameLogic.drawScene(g);
      } else {
         GameCanvas.clearScreen(g);
         GameMenu.drawStatusBar(g);
      }

      // On screens narrower or shorter than 150 px the panel is inset 3 px on each side. Example:
      // width 128 gives x 3 and panel width 122, and width 176 gives x 13 and width 150.
      int i = GameCanvas.screenWidth < 150 ? 3 : GameCanvas.screenWidth / 2 - 75;

      int j = GameCanvas.screenHeight < 150 ? 3 : GameCanvas.screenHeight / 2 - 70;

      int k = GameCanvas.screenWidth < 150 ? GameCanvas.screenWidth - 6 : 150;

      int l = GameCanvas.screenHeight < 150 ? GameCanvas.screenHeight - 6 : 150;

      GameMenu.drawTiledPanel(g, i, j, k, l);
      GameMenu.drawTitleBar(g);

      FontRenderer.drawText(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 7 - 20, GameData.menuItems[2], 1, 0);
   }
}
