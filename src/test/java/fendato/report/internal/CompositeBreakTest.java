/*
 * Lays out a composite element and checks that its parts come out in order and in place. It then
 * checks that page breaks and conditional page breaks split a short page.
 */
package fendato.report.internal;

import static fendato.report.ReportTestUtil.pages;
import static org.junit.Assert.*;

import fendato.report.CompositeLens;
import fendato.report.Context;
import fendato.report.StylePage;
import fendato.report.StyleSheet;

import java.util.Vector;

import org.junit.Test;

public class CompositeBreakTest {
   // a lens giving "a", a space, "b", a newline, "c"
   static class Parts implements CompositeLens {
      /**
       * Hands out the parts one per call and null once all five are given; the counter i keeps the
       * place, and reset sets it back to 0 for a new pass.
       */
      public Object nextElement(Context context) {
         Object[] parts = {"a", new CompositeLens.Space(20), "b", NEWLINE, "c"};
         return i < parts.length ? parts[i++] : null;
      }

      public void reset() {
         i = 0;
      }

      int i;
   }

   @Test
   public void compositeLaysOutItsPartsInOrder() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new CompositeElementDef(sheet, new Parts()));
      StylePage page = (StylePage) pages(sheet).elementAt(0);
      TextPaintable a = (TextPaintable) page.getPaintable(0);
      TextPaintable b = (TextPaintable) page.getPaintable(2);
      TextPaintable c = (TextPaintable) page.getPaintable(3);

      assertEquals("a", a.getText());
      assertTrue(page.getPaintable(1) instanceof SpacePaintable);
      // b stays on a's line and starts at least the 20-unit space past a's left edge.
      assertEquals(a.getBounds().y, b.getBounds().y);
      assertTrue(b.getBounds().x >= a.getBounds().x + 20);
      assertEquals("c", c.getText());
      // The newline puts c on a line below b.
      assertTrue(c.getBounds().y > b.getBounds().y);
   }

   @Test
   public void pageBreaksStartNewPages() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TextElementDef(sheet, "one"));
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "two"));
      // the body is 1 inch high: no break for half an inch, a break for 2
      CondPageBreakElementDef small = new CondPageBreakElementDef(sheet, 1);
      CondPageBreakElementDef big = new CondPageBreakElementDef(sheet, 1);
      sheet.addElement(small);
      sheet.addElement(new TextElementDef(sheet, "three"));
      sheet.addElement(big);
      sheet.addElement(new TextElementDef(sheet, "four"));
      sheet.setProperty("PageSize", "8.5x3");
      // Both breaks start at 1 and take their real heights before layout.
      small.setCondHeight(0.5);
      big.setCondHeight(2);

      Vector pages = pages(sheet);
      // The pages are: one; then two and three, where half an inch fits; then four after the
      // 2-inch break.
      assertEquals(3, pages.size());
      StylePage last = (StylePage) pages.elementAt(2);
      assertEquals("four", ((TextPaintable) last.getPaintable(0)).getText());
   }
}
