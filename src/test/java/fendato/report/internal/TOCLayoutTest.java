/*
 * Tests table-of-contents layout on a sheet where a TOC comes before three headings and a page
 * break puts the last two headings on page 2. parts sums up a page as the text of each text
 * paintable, and as the first two letters of the class name for any other paintable, which is
 * where "Sp", "Ta" and "Se" in the expected strings come from. Each entry therefore reads as
 * numbered heading, a paintable, its page number and another paintable.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.Paintable;
import fendato.report.ReportTestUtil;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TOC;
import fendato.report.lens.DefaultHeadingLens;

import java.util.Vector;

import org.junit.Test;

public class TOCLayoutTest {
   // a TOC before three headings, the second and third on page 2
   private static Vector pages(TOC style) {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TOCElementDef(sheet, style));
      sheet.addElement(new HeadingElementDef(sheet, new DefaultHeadingLens("Intro", 1)));
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new HeadingElementDef(sheet, new DefaultHeadingLens("Sub", 2)));
      sheet.addElement(new HeadingElementDef(sheet, new DefaultHeadingLens("End", 1)));
      return ReportTestUtil.pages(sheet);
   }

   // the paintables of a page: text as "text|", others by their first letter
   private static String parts(StylePage page) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable pt = page.getPaintable(i);
         // substring(0, 2) keeps two letters of the simple class name, enough to tell the kinds of
         // paintable apart in the expected strings.
         buf.append(pt instanceof TextPaintable ? ((TextPaintable) pt).getText() + "|" :
            pt.getClass().getSimpleName().substring(0, 2) + "|");
      }

      return buf.toString();
   }

   @Test
   public void tocListsTheNumberedHeadingsWithTheirPages() {
      Vector pages = pages(TOC.DEFAULT);

      assertEquals(2, pages.size());
      // After the three entries, page 1 goes on with the first heading itself, while the other two
      // headings fall on page 2.
      assertEquals("1 Intro|Sp|1|Ta|1.1 Sub|Sp|2|Ta|2 End|Sp|2|Ta|1 Intro|",
         parts((StylePage) pages.elementAt(0)));
      assertEquals("1.1 Sub|2 End|", parts((StylePage) pages.elementAt(1)));
      // a level 2 entry is indented a quarter inch
      StylePage first = (StylePage) pages.elementAt(0);
      // Paintables 0 and 4 are the texts of the level 1 and level 2 entries; 18 points is a
      // quarter inch at 72 points per inch.
      assertEquals(18, first.getPaintable(4).getBounds().x - first.getPaintable(0).getBounds().x);
   }

   @Test
   public void pageNumberAfterTheHeadingWithSeparators() {
      TOC style = new TOC() {
         public boolean isPageNumberRight() {
            return false;
         }

         public int getSeparator(int level) {
            // Every level uses the same separator code. With the page number no longer on the
            // right, the fourth part of each entry changes from "Ta" to "Se".
            return 4097;
         }
      };
      String page1 = parts((StylePage) pages(style).elementAt(0));

      assertTrue(page1, page1.startsWith("1 Intro|Sp|1|Se|1.1 Sub|Sp|2|Se|"));
   }
}
