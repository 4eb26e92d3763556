/*
 * Draws text from bitmap glyph sheets by clipping one cell at a time, and wraps text at spaces.
 * setFontSize sets the shared cell metrics, selectGlyph maps a character to a sheet row and
 * column, and drawGlyph clips to that cell and draws the sheet shifted so the cell lands at the
 * target point. drawText and drawWrappedText call setFontSize first, because the private helpers
 * rely on the static metrics already matching the sheet. countWrappedLines runs the same wrap scan
 * as drawWrappedText without drawing, so both return the same line count for the same text, width
 * and size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
   /**
    * Sheet 0 is drawn with the size-0 metrics and sheet 1 with the size-1 metrics, because
    * fontSize indexes both.
    */
   public static Image[] glyphImages = new Image[2];

   /**
    * Cell position chosen by the last selectGlyph call, in cells rather than pixels.
    */
   public static int glyphCol = 0;
   public static int glyphRow = 0;
   public static int glyphWidth;
   public static int glyphAdvance;
   public static int glyphHeight;
   /**
    * End index of the last wrapped line, shared by both wrap methods.
    */
   public static int wrapEnd;

   /**
    * A failed image load is swallowed, so the matching slot stays null.
    */
   public FontRenderer(GameCanvas game) {
      try {

         glyphImages[0] = Image.createImage("/f/L.png");
         glyphImages[1] = Image.createImage("/f/S.png");

      } catch (Exception exception) {
      }

   }

   /**
    * Only 0 and 1 change the metrics, and any other value keeps the previous ones. Size 0 draws
    * 8-pixel cells on a 7-pixel advance, so neighbouring glyphs overlap by one pixel.
    */
   public static void setFontSize(int i) {

      if (i == 0) {
         glyphWidth = 8;
         glyphAdvance = 7;
         glyphHeight = 12;
      } else if (i == 1) {
         glyphWidth = 5;
         glyphAdvance = 6;
         glyphHeight = 10;
      }
   }

   /**
    * Align 1 centres on x and align 8 right-aligns. Other values such as 4 keep x as the left
    * edge. Example: 10 characters at size 0 span 70 px, so centring moves x left by 35.
    */
   private static void drawTextAligned(Graphics g, int x, int y, String s, int align, int fontSize) {
      if (s == null)
         return;
      int length = s.length();
      if (align == 1)
         x -= (length * glyphAdvance) >> 1;
      else if (align == 8)
         x -= length * glyphAdvance;
      // Glyphs are drawn one pixel below y.
      y++;

      for (int i = 0; i < length; i++) {
         char ch = s.charAt(i);
         selectGlyph(ch);
         drawGlyph(g, x + i * glyphAdvance, y, glyphImages[fontSize], glyphCol * glyphWidth, glyphRow * glyphHeight,
               glyphWidth, glyphHeight);
      }

      // The clip is reset so later drawing is not limited to the last glyph's cell.
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

   }

   // 문자 코드로 글리프 시트의 행/열 선택
   private static void selectGlyph(char ch) {

      // Each sheet row holds 32 cells. Example: 'A' (65) gives row 1, column 1. A character
      // outside every range leaves glyphRow and glyphCol as they were, so the previously selected
      // cell is drawn again.
      if (ch >= ' ' && ch <= '?') {
         glyphRow = 0;
         glyphCol = ch - 32;
      } else if (ch >= '@' && ch <= '_') {
         glyphRow = 1;
         glyphCol = ch - 64;
      } else if (ch >= '`' && ch <= '\177') {
         glyphRow = 2;
         glyphCol = ch - 96;
      } else if (ch >= '\240' && ch <= '\277') {
         glyphRow = 3;
         glyphCol = ch - 160;
      } else if (ch >= '\300' && ch <= '\337') {
         glyphRow = 4;
         glyphCol = ch - 192;
      } else if (ch >= '\340' && ch <= '\377') {
         glyphRow = 5;
         glyphCol = ch - 224;
      } else if (ch >= '\u20A0' && ch <= '\u20BF') {
         glyphRow = 6;
         glyphCol = ch - 8352;
      }
   }

   /**
    * The parameters are, in order, the source cell's x, its y, and the cell's width and height.
    * Anchor 20 is TOP | LEFT, so drawing the sheet at (x - srcX, y - srcY) inside the clip shows
    * only that one cell.
    */
   private static void drawGlyph(Graphics g, int x, int y, Image image, int srcX, int width, int numChars,
         int maxChars) {
      g.setClip(x, y, numChars, maxChars);
      g.drawImage(image, x - srcX, y - width, 20);
   }

   public static void drawText(Graphics g, int x, int y, String text, int align, int fontSize) {
      setFontSize(fontSize);
      drawTextAligned(g, x, y, text, align, fontSize);
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   // 공백 기준으로 줄바꿈하며 출력하고 줄 수를 반환
   public static int drawWrappedText(Graphics g, int x, int y, String text, int width, int align, int fontSize,
         int lineSpacing) {

      setFontSize(fontSize);
      int strLength = text.length();
      int startPos = 0;
      int mark = 0; // 줄 안에 들어가는 마지막 공백 위치
      // Characters that fit in a line. Example: width 133 at size 1 (advance 6) gives 132 / 6 =
      // 22.
      int maxChars = (width - 1) / glyphAdvance;
      int lineCount = 0;

      // A single leading space is skipped, which drops the space a line broke at. An empty text
      // makes charAt(0) throw.
      outer: while (startPos <= strLength && (text.charAt(startPos) != ' ' || ++startPos < strLength)) {
         // mark is not reset between lines, so the mark > startPos tests below ignore a space left
         // over from an earlier line.
         wrapEnd = startPos + 1;
         int end = wrapEnd;
         while (true) {
            if (end <= strLength) {
               wrapEnd = end;
               if (end < strLength) {
                  if (text.charAt(end) != ' ') {
                     end++;
                     continue;
                  }
                  // mark keeps the last space that still fits, and the line breaks there once the
                  // limit is passed.
                  // A word longer than the line, with no such space, breaks at maxChars.
                  if (end - startPos <= maxChars) {
                     mark = end;
                     end++;
                     continue;
                  }
                  // Example: for "ab cd ef" with maxChars 4, the space at 5 lies 5 past start 0,
                  // so the line ends at mark 2 and "ab" is drawn.
                  wrapEnd = mark > startPos ? mark : startPos + maxChars;
               } else {
                  // Once the remaining text fits, end goes past strLength and the inner loop falls
                  // through with wrapEnd equal to strLength, so the rest is drawn as the last
                  // line.
                  if (end - startPos <= maxChars) {
                     end++;
                     continue;
                  }
                  wrapEnd = mark > startPos ? mark : startPos + maxChars;
               }
            }
            drawText(g, x, y + (glyphHeight + lineSpacing) * lineCount, text.substring(startPos, wrapEnd), align,
                  fontSize);
            if ((startPos = wrapEnd) >= strLength) {
               break;
            }
            lineCount++;
            continue outer;
         }
         break;
      }

      // The "ab cd ef" example draws "ab", "cd" and "ef" and returns 3.
      return lineCount + 1;
   }

   public static int countWrappedLines(String s, int width, int fontSize) {
      setFontSize(fontSize);
      int strLength = s.length();
      int pos = 0;
      int mark = 0;
      int maxChars = (width - 1) / glyphAdvance;
      int line = 0;

      outer: while (pos <= strLength && (s.charAt(pos) != ' ' || ++pos < strLength)) {
         wrapEnd = pos + 1;
         int end = wrapEnd;
         while (true) {
            if (end <= strLength) {
               wrapEnd = end;
               if (end < strLength) {
                  if (s.charAt(end) != ' ') {
                     end++;
                     continue;
                  }
                  if (end - pos <= maxChars) {
                     mark = end;
                     end++;
                     continue;
                  }
                  wrapEnd = mark > pos ? mark : pos + maxChars;
               } else {
                  if (end - pos <= maxChars) {
                     end++;
                     continue;
                  }
                  wrapEnd = mark > pos ? mark : pos + maxChars;
               }
            }
            if ((pos = wrapEnd) >= strLength) {
               break;
            }
            line++;
            continue outer;
         }
         break;
      }

      return line + 1;
   }

}
