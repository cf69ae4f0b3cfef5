/*
 * Checks that PaperSize reads the size in the brackets of a name, converting millimetres to inches
 * (210 mm gives 210 / 25.4, about 8.27 in). It also checks that null or a name without brackets
 * gives null, and that "Landscape" gives landscape while "Portrait" or null gives portrait.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.Size;

import java.awt.print.PageFormat;

import org.junit.Test;

public class PaperSizeTest {
   @Test
   public void readsNamedSizesInInchesAndMillimetres() {
      Size letter = PaperSize.getSize("Letter [8.5x11 in]");
      Size a4 = PaperSize.getSize("A4 [210x297 mm]");

      assertEquals(8.5, letter.width, 1e-9);
      assertEquals(11, letter.height, 1e-9);
      assertEquals(210 / 25.4, a4.width, 1e-9);
      assertEquals(297 / 25.4, a4.height, 1e-9);
      assertNull(PaperSize.getSize(null));
      assertNull(PaperSize.getSize("Letter"));
   }

   @Test
   public void landscapeOnlyWhenNamed() {
      assertEquals(PageFormat.LANDSCAPE, PaperSize.getOrientation("Landscape"));
      assertEquals(PageFormat.PORTRAIT, PaperSize.getOrientation("Portrait"));
      assertEquals(PageFormat.PORTRAIT, PaperSize.getOrientation(null));
   }
}
