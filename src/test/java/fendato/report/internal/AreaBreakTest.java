/*
 * Lays out text, a newline of two lines, more text, an area break and a last text, then checks
 * where each one lands on the pages produced.
 */
package fendato.report.internal;

import static fendato.report.ReportTestUtil.pages;
import static org.junit.Assert.*;

import fendato.report.StylePage;
import fendato.report.StyleSheet;

import java.awt.Rectangle;
import java.util.Vector;

import org.junit.Test;

public class AreaBreakTest {
   @Test
   public void newlinesMoveDownByLinesAndAnAreaBreakToTheNextArea() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TextElementDef(sheet, "a"));
      sheet.addElement(new NewlineElementDef(sheet, 2, false));
      sheet.addElement(new TextElementDef(sheet, "b"));
      sheet.addElement(new AreaBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "c"));
      Vector pages = pages(sheet);

      StylePage first = (StylePage) pages.elementAt(0);
      Rectangle a = first.getPaintable(0).getBounds();
      Rectangle b = first.getPaintable(1).getBounds();

      assertEquals(a.x, b.x);
      // Taking a's height as one line's height, two lines put b at a.y + 2 * height.
      assertEquals(a.y + 2 * a.height, b.y);
      // The area break sends c onto a second page here.
      assertEquals(2, pages.size());
      assertEquals("c", ((TextPaintable) ((StylePage) pages.elementAt(1)).getPaintable(0))
         .getText());
   }
}
