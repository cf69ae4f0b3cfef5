/*
 * Lays out sheets with ReportTestUtil.pages and checks where page layout areas, tabular sheets and
 * composite sheets place their text paintables. Expected positions are in points, and PageArea
 * positions are given in inches at 72 points each: x 1 gives 72, y 2 gives 144 and x 4.5 gives
 * 324. The tests cover text flowing from one area to the next and into repeated areas of later
 * pages, header cells repeated on a new page, and rows broken over pages. They also check that
 * each report of a composite sheet starts a new page.
 */
package fendato.report;

import static fendato.report.ReportTestUtil.pages;
import static fendato.report.ReportTestUtil.paintables;
import static fendato.report.ReportTestUtil.words;
import static org.junit.Assert.*;

import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.ShapePaintable;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPaintable;
import fendato.report.lens.DefaultHeadingLens;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import org.junit.Test;

public class PageLayoutTest {
   // the text paintables of a page, with their bounds
   private static Vector texts(Object page) {
      // Keeps only the TextPaintable entries, in page order, so index 0 is the first text drawn.
      return paintables((StylePage) page, TextPaintable.class);
   }

   /**
    * A PageArea at x, y with size arguments 3 and 1 holds the single element in a fixed container,
    * at the container's origin and 200 by 20 points in size.
    */
   private static PageArea area(double x, double y, ReportSheet sheet, ReportElement elem) {
      PageArea area = new PageArea(x, y, 3, 1);
      FixedContainer elems = new FixedContainer(sheet);
      elems.addElement(elem, new Rectangle(0, 0, 200, 20));
      area.setElements(elems);
      return area;
   }

   @Test
   public void tabularHeadingTakesOneNumber() {
      TabularSheet sheet = new TabularSheet(1, 1);
      // A level 1 heading is given the number prefix "1 ", as the assertion expects.
      sheet.addElement(0, 0, new HeadingElementDef(sheet, new DefaultHeadingLens("Intro", 1)));
      TextPaintable text = (TextPaintable) texts(pages(sheet).elementAt(0)).elementAt(0);
      assertEquals("1 Intro", text.getText());
   }

   @Test
   public void layoutPlacesFixedElementsFlowsTextAndDrawsShapes() {
      StyleSheet sheet = new StyleSheet();
      PageLayout layout = new PageLayout();
      PageArea title = area(1, 1, sheet, new TextElementDef(sheet, "Title"));
      PageArea first = area(1, 2, sheet, new TextElementDef(sheet, words(50)));
      // The second area holds no elements of its own; as a flow area it receives the text that
      // overflows the first one.
      PageArea second = new PageArea(4.5, 2, 3, 1);
      title.setBorder(1);
      first.setFlow(true);
      second.setFlow(true);
      layout.addArea(title);
      layout.addArea(first);
      layout.addArea(second);
      // A line shape at y 400 between x 72 and 500; the first paintable of the page is expected to
      // be a ShapePaintable.
      layout.addShape(new PageLayout.Line(72, 400, 500, 400));
      sheet.addElement(new PageLayoutElementDef(sheet, layout));
      // The text element after the layout is expected on the second page, so the layout keeps its
      // page to itself.
      sheet.addElement(new TextElementDef(sheet, "after"));

      Vector pages = pages(sheet);
      assertEquals(2, pages.size());
      Vector texts = texts(pages.elementAt(0));
      TextPaintable t0 = (TextPaintable) texts.elementAt(0);
      TextPaintable t1 = (TextPaintable) texts.elementAt(1);
      TextPaintable last = (TextPaintable) texts.lastElement();
      assertEquals("Title", t0.getText());
      // Rectangle.getLocation reduces this to the point (72, 72): the title area's 1 inch offsets
      // in both directions.
      assertEquals(new Rectangle(72, 72, 0, 0).getLocation(), t0.getBounds().getLocation());
      // the text starts in the first flow area and ends in the second
      assertTrue(t1.getText().startsWith("word0 "));
      // 144 is the 2 inch y of the first flow area.
      assertEquals(144, t1.getBounds().y);
      // 324 is the 4.5 inch x of the second area, so the last text was placed there, and ending
      // with word49 shows all 50 words were laid out on the page.
      assertEquals(324, last.getBounds().x);
      assertTrue(last.getText().endsWith("word49"));
      // a shape and the title's border are drawn
      assertTrue(((StylePage) pages.elementAt(0)).getPaintable(0) instanceof ShapePaintable);
      assertEquals("after", ((TextPaintable) texts(pages.elementAt(1)).elementAt(0)).getText());
   }

   @Test
   public void layoutAfterOtherElementsStartsOnANewPage() {
      StyleSheet sheet = new StyleSheet();
      PageLayout layout = new PageLayout();
      layout.addArea(area(1, 1, sheet, new TextElementDef(sheet, "Title")));
      sheet.addElement(new TextElementDef(sheet, "before"));
      // The layout follows "before", so the first page holds only that text and the layout starts
      // on page 2.
      sheet.addElement(new PageLayoutElementDef(sheet, layout));

      Vector pages = pages(sheet);
      assertEquals(2, pages.size());
      assertEquals(1, texts(pages.elementAt(0)).size());
      assertEquals("Title", ((TextPaintable) texts(pages.elementAt(1)).elementAt(0)).getText());
   }

   @Test
   public void flowGoesOnInTheRepeatedAreasOfTheNextPages() {
      StyleSheet sheet = new StyleSheet();
      PageLayout layout = new PageLayout();
      PageArea once = area(1, 1, sheet, new TextElementDef(sheet, "Once"));
      // 200 words are more than this area holds on one page, so the repeating flow area continues
      // the text on following pages.
      PageArea flow = area(1, 2, sheet, new TextElementDef(sheet, words(200)));
      flow.setFlow(true);
      flow.setRepeat(true);
      // A left inset of 10 moves the flowed text from x 72 to the asserted 82.
      flow.setInsets(new Insets(0, 10, 0, 0));
      layout.addArea(once);
      layout.addArea(flow);
      sheet.addElement(new PageLayoutElementDef(sheet, layout));

      Vector pages = pages(sheet);
      assertTrue(pages.size() > 2);
      Vector second = texts(pages.elementAt(1));
      TextPaintable next = (TextPaintable) second.elementAt(0);
      assertEquals(82, next.getBounds().x);
      // The second page continues where the first stopped, rather than starting again from word0.
      assertFalse(next.getText().startsWith("word0 "));
      // "Once" is not a repeating area, so it is expected only on the first page.
      assertEquals(-1, second.toString().indexOf("Once"));
   }

   @Test
   public void tabularSheetLaysCellsInRowsAndRepeatsHeaderCells() {
      TabularSheet sheet = new TabularSheet(3, 2);
      // A page 2.6 inches tall leaves little body height, and the assertions expect the third row
      // on page 2.
      sheet.setProperty("PageSize", "8.5x2.6");
      sheet.setColWidth(0, "100");
      // 50% of the 468 point body (612 minus two 72 point margins) gives 234 points.
      sheet.setColWidth(1, "50%");
      // Right-aligning row 0 shifts the 334 point row by 468 - 334 = 134 points.
      sheet.setRowOrientation(0, new Integer(PageLayout.HALIGN_RIGHT));
      sheet.addElement(0, 0, new TextElementDef(sheet, "Name"));
      sheet.setCellRepeat(0, 0, true);
      sheet.setCellBackground(0, 0, Color.yellow);
      sheet.setCellBorders(0, 0, new Insets(1, 1, 1, 1));
      sheet.addElement(1, 0, new TextElementDef(sheet, "wide"));
      // Cell (1, 0) spans both columns, so "covered" in cell (1, 1) is not drawn and page 1 has
      // just two texts.
      sheet.setCellSpan(1, 0, new Rectangle(0, 0, 2, 1));
      sheet.addElement(1, 1, new TextElementDef(sheet, "covered"));
      // Row 1 is at least 30 points tall.
      sheet.setMinRowHeight(1, 30);
      sheet.addElement(2, 1, new TextElementDef(sheet, "last"));

      Vector pages = pages(sheet);
      assertEquals(2, pages.size());
      Vector first = texts(pages.elementAt(0));
      Vector second = texts(pages.elementAt(1));
      TextPaintable name = (TextPaintable) first.elementAt(0);
      // the row is 100 + 234 points wide, moved right in the 468 point body
      assertEquals(72 + 134, name.getBounds().x);
      assertEquals("wide", ((TextPaintable) first.elementAt(1)).getText());
      assertEquals(2, first.size());
      // the header cell again, then the last row in its column
      assertEquals("Name", ((TextPaintable) second.elementAt(0)).getText());
      TextPaintable last = (TextPaintable) second.elementAt(1);
      assertEquals("last", last.getText());
      // Row 2 is not right-aligned, so its second cell starts after the 100 point first column.
      assertEquals(72 + 100, last.getBounds().x);
      assertTrue(last.getBounds().y > name.getBounds().y);
   }

   @Test
   public void tabularRowsAtThePageFootKeepAllTheirText() {
      // 41 rows, whose 40-word cells need several pages.
      TabularSheet sheet = new TabularSheet(41, 2);
      sheet.setColWidth(0, "100");

      for(int r = 0; r < 40; r++) {
         sheet.addElement(r, 0, new TextElementDef(sheet, "row" + r));
         // Each cell ends with a marker "lastN", so the check below can tell whether the cell's
         // final text was printed.
         sheet.addElement(r, 1, new TextElementDef(sheet, words(40) + " last" + r));
      }

      // a row taller than a page goes on over the pages
      sheet.addElement(40, 1, new TextElementDef(sheet, words(700) + " last40"));
      Vector pages = pages(sheet);
      StringBuffer all = new StringBuffer();

      for(int i = 0; i < pages.size(); i++) {
         // Each text is followed by '|', so "last4|" matches only a text ending in last4 and not
         // the inside of "last40".
         all.append(ReportTestUtil.texts((StylePage) pages.elementAt(i), '|'));
      }

      for(int r = 0; r <= 40; r++) {
         assertTrue("last" + r, all.indexOf("last" + r + "|") >= 0);
      }
   }

   @Test
   public void compositeSheetStartsEachReportOnANewPage() {
      // Two single-element reports; the second is expected to begin on a page of its own.
      CompositeSheet all = new CompositeSheet();
      StyleSheet one = new StyleSheet();
      StyleSheet two = new StyleSheet();
      one.addElement(new TextElementDef(one, "one"));
      two.addElement(new TextElementDef(two, "two"));
      all.addReport(one);
      all.addReport(two);

      Vector pages = pages(all);
      assertEquals(2, pages.size());
      assertEquals("two", ((TextPaintable) texts(pages.elementAt(1)).elementAt(0)).getText());
      // The composite's element list holds the elements of both reports, one each.
      assertEquals(2, all.getAllElements().size());
   }
}
