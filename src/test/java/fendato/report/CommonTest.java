/*
 * Tests Common's text layout helpers and StyleFont's string form. processText splits a string into
 * line ranges inside a cell box. It fills in the bounds of the line block and an x position for
 * each line, and paintText and drawHLine then draw into an in-memory image. Every test shares one
 * 10 point Serif font and its metrics. Expected widths and heights are computed with
 * Common.stringWidth and getHeight, so no test depends on fixed pixel sizes of the font.
 */
package fendato.report;

import static org.junit.Assert.*;

import fendato.report.internal.Bounds;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

public class CommonTest {
   private Font font = new Font("Serif", Font.PLAIN, 10);
   /**
    * The metrics must belong to the same font passed to processText, because expected heights are
    * derived from that pair.
    */
   private FontMetrics fm = Common.getFontMetrics(font);

   /**
    * Each entry of the lines vector is an int pair of start and end offsets into the string, used
    * with substring, so the end is exclusive.
    */
   private String line(String str, Vector lines, int i) {
      int[] l = (int[]) lines.elementAt(i);
      return str.substring(l[0], l[1]);
   }

   @Test
   public void processTextWrapsAtSpacesAndNewlines() {
      String str = "one two three\nfour";
      // The cell is one point wider than "one two", so that pair fits on the first line but "one
      // two three" does not, and the break falls after "two".
      float w = Common.stringWidth("one two", font) + 1;
      Bounds lbox = new Bounds();
      Vector ranges = new Vector();
      // The 2 passed before the metrics is the gap between lines: three lines with two gaps give
      // the expected block height of 3 line heights plus 4.
      Vector lines = Common.processText(str, new Bounds(10, 20, w, 200), 1,
         true, font, lbox, ranges, 2, fm, 0);

      // The newline ends the second line after "three", so "four" gets a line of its own.
      assertEquals(3, lines.size());
      assertEquals("one two", line(str, lines, 0));
      assertEquals("three", line(str, lines, 1));
      assertEquals("four", line(str, lines, 2));
      // top aligned: three lines and two gaps down from the cell top
      assertEquals(20, lbox.y, 0.01);
      assertEquals(3 * Common.getHeight(font, fm) + 4, lbox.height, 0.01);
      // Each range entry is a float array whose first value is the line's x; with alignment 1 the
      // second line starts at the cell's x of 10.
      assertEquals(10, ((float[]) ranges.elementAt(1))[0], 0.01);
   }

   @Test
   public void processTextWithoutWrapKeepsLineAndAligns() {
      String str = "one two three";
      Bounds lbox = new Bounds();
      Vector ranges = new Vector();
      // right (4) and bottom (0x20) in a cell too narrow for the text
      Vector lines = Common.processText(str, new Bounds(0, 0, 20, 100), 4 | 0x20,
         false, font, lbox, ranges, 0, fm, 0);

      // Without wrapping the text stays on one line even though it is wider than the 20 point
      // cell.
      assertEquals(1, lines.size());
      float w = Common.stringWidth(str, font);
      // Right alignment places the line at the cell width minus the text width, a negative x here
      // since the text overflows the 20 points.
      assertEquals(20 - w, ((float[]) ranges.elementAt(0))[0], 0.01);
      // Bottom alignment puts the top of the single line one line height above the cell's bottom
      // at y 100.
      assertEquals(100 - Common.getHeight(font, fm), lbox.y, 0.01);
   }

   @Test
   public void decimalAlignmentLinesUpThePoints() {
      Vector ranges = new Vector();
      Bounds cell = new Bounds(0, 0, 100, 20);
      // The same alignw value is passed to both calls, and both append to one ranges vector, so
      // entry 0 belongs to "1.25" and entry 1 to "100".
      float alignw = Common.preProcessTextAlign("1.25", font);
      Common.processText("1.25", cell, 0x80, false, font, new Bounds(), ranges, 0, fm, alignw);
      Common.processText("100", cell, 0x80, false, font, new Bounds(), ranges, 0, fm, alignw);

      // The point's position is the line's x plus the width of the digits before it; "100" has no
      // point, so the place after its last digit is used.
      float dot1 = ((float[]) ranges.elementAt(0))[0] + Common.stringWidth("1", font);
      float dot2 = ((float[]) ranges.elementAt(1))[0] + Common.stringWidth("100", font);
      assertEquals(dot1, dot2, 0.01);
   }

   @Test
   public void paintTextAndLinesDrawInk() {
      // The image is filled white first, so any non-white pixel found later is ink from the calls
      // under test.
      BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 100, 40);
      g.setColor(Color.black);
      g.setFont(font);

      String str = "MMM";
      Bounds cell = new Bounds(0, 0, 100, 20);
      Bounds lbox = new Bounds();
      Vector ranges = new Vector();
      // processText supplies the lines, block bounds and ranges that paintText consumes, so it has
      // to run first.
      Vector lines = Common.processText(str, cell, 1, false, font, lbox, ranges, 0, fm, 0);
      Common.paintText(g, str, lines, cell, lbox, false, ranges, 0);
      // a 3 point line (style 0x1003) from y 30 down
      Common.drawHLine(g, 30, 0, 99, 0x1003, 0, 0);

      // The left-aligned "MMM" leaves ink in the top left 30 by 15 pixels, and none from x 60 to
      // the cell's right edge.
      assertTrue(ink(img, 0, 0, 30, 15));
      assertFalse(ink(img, 60, 0, 40, 20));
      // A 3 point line starting at y 30 covers rows 30, 31 and 32, so row 32 is black and row 33
      // stays white.
      assertEquals(Color.black.getRGB(), img.getRGB(50, 32));
      assertEquals(Color.white.getRGB(), img.getRGB(50, 33));
      assertEquals(3, Common.getLineWidth(8195), 0);
   }

   /**
    * Returns true at the first pixel of the w by h rectangle at x, y whose full ARGB value differs
    * from white.
    */
   private boolean ink(BufferedImage img, int x, int y, int w, int h) {
      for(int i = x; i < x + w; i++) {
         for(int j = y; j < y + h; j++) {
            if(img.getRGB(i, j) != Color.white.getRGB()) {
               return true;
            }
         }
      }

      return false;
   }

   @Test
   public void styleFontRoundTripsItsOwnStyleBits() {
      // The style carries bit 0x10 on top of AWT's BOLD, and 8195 is the underline style; the
      // assertions check that both survive encoding and decoding, and the cast below requires
      // decode to return a StyleFont.
      Font f = StyleFont.decode(StyleFont.toString(
         new StyleFont("Serif", Font.BOLD | 0x10, 14, 8195)));

      assertEquals(Font.BOLD | 0x10, f.getStyle());
      assertEquals(14, f.getSize());
      assertEquals(8195, ((StyleFont) f).getUnderlineStyle());
      assertTrue(f.isBold());
      // A plain name-STYLE-size string without the extra fields decodes too.
      assertEquals(Font.ITALIC, StyleFont.decode("Dialog-ITALIC-9").getStyle());
   }
}
