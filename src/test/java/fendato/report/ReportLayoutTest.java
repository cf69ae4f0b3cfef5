/*
 * Builds StyleSheets in code and checks the laid-out pages. The checks cover text order, long text
 * split over pages, and alignment read from painted pixels. They also cover the landscape page
 * size, section bands filled from table rows, grouping, repeated headers, and page number, count
 * and date substitution. Positions are in points of a 612 by 792 letter page with content starting
 * at 72. Several tests paint a page with ReportTestUtil.paint and inspect pixels.
 */
package fendato.report;

import static fendato.report.ReportTestUtil.firstPage;
import static fendato.report.ReportTestUtil.pages;
import static fendato.report.ReportTestUtil.paint;
import static fendato.report.ReportTestUtil.table;
import static fendato.report.ReportTestUtil.texts;
import static fendato.report.ReportTestUtil.words;
import static org.junit.Assert.*;

import fendato.report.internal.GroupAttr;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.PageNumLens;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.SpaceElementDef;
import fendato.report.internal.TabElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPainter;
import fendato.report.io.Builder;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class ReportLayoutTest {
   @Test
   public void reportBuiltInCodeIsLaidOutAndPainted() {
      StyleSheet sheet = new StyleSheet();
      // Elements added to getElements(256) appear first on every page, with {P} replaced by the
      // page number, as the assertions on the first and last page show.
      sheet.getElements(256).addElement(new TextElementDef(sheet, "Page {P}"));
      HeadingElementDef h1 = new HeadingElementDef(sheet, new DefaultHeadingLens("Intro", 1));
      sheet.addElement(h1);
      sheet.addElement(new TextElementDef(sheet, "Name"));
      sheet.addElement(new TabElementDef(sheet, 4097));
      sheet.addElement(new TextElementDef(sheet, "Value"));
      sheet.addElement(new SpaceElementDef(sheet, 20));
      sheet.addElement(new SeparatorElementDef(sheet, 4097));
      // 900 words guarantee at least two pages, so the level 2 heading lands on a later page.
      sheet.addElement(new TextElementDef(sheet, words(900)));
      HeadingElementDef h2 = new HeadingElementDef(sheet, new DefaultHeadingLens("Next", 2));
      sheet.addElement(h2);

      Vector pages = pages(sheet);
      assertTrue(pages.size() >= 2);
      StylePage first = (StylePage) pages.elementAt(0);
      StylePage last = (StylePage) pages.lastElement();
      assertEquals(612, first.getPageDimension().width);
      assertTrue(texts(first, '|').startsWith("Page 1|1 Intro|Name|Value|word0 "));
      assertTrue(texts(last, '|').startsWith("Page " + pages.size() + "|"));
      // The level 2 heading is numbered under the level 1 one, giving "1.1 Next".
      assertTrue(texts(last, '|').endsWith("word899|1.1 Next|"));
      // The page number lens for h2 reports the page the heading was placed on, the last one.
      assertEquals("" + pages.size(), new PageNumLens(h2, sheet).getText());

      // the heading is painted where its paintable is
      BufferedImage img = paint(first);
      // Paintable 0 is the page header text, so index 1 is the "1 Intro" heading.
      Rectangle box = first.getPaintable(1).getBounds();
      assertEquals(72, box.x);
      assertEquals(72, box.y);
      assertTrue(ReportTestUtil.ink(img, box));
   }

   @Test
   public void textContinuesOnTheNextPageFromWhereItStopped() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TextElementDef(sheet, words(900)));
      Vector pages = pages(sheet);
      StringBuffer all = new StringBuffer();

      for(int i = 0; i < pages.size(); i++) {
         StylePage page = (StylePage) pages.elementAt(i);
         Rectangle top = page.getPaintable(0).getBounds();
         Rectangle bottom = page.getPaintable(page.getPaintableCount() - 1).getBounds();
         assertEquals(72, top.y);
         // Nothing may extend into the bottom margin: 792 - 72 = 720.
         assertTrue(bottom.y + bottom.height <= 792 - 72);
         // Turning each separator into a space rebuilds the word list plus one trailing space,
         // which shows no word was lost or repeated at a page break.
         all.append(texts(page, '|').replace('|', ' '));
      }

      assertTrue(pages.size() > 1);
      assertEquals(words(900) + " ", all.toString());
      // a reset sheet lays out the same pages again
      assertEquals(pages.size(), pages(sheet).size());
   }

   // the first and last column with ink in a row band of the image
   private static int[] ink(BufferedImage img, int y0, int y1) {
      // -1 in either slot means no ink was found in the band.
      int[] cols = {-1, -1};

      for(int x = 0; x < img.getWidth(); x++) {
         for(int y = y0; y < y1; y++) {
            // The alpha byte is masked off, so only the RGB value is compared with white.
            if((img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
               // The first column is kept once set, while the last is overwritten by every later
               // column with ink.
               cols[0] = cols[0] < 0 ? x : cols[0];
               cols[1] = x;
            }
         }
      }

      return cols;
   }

   @Test
   public void centredAndRightAlignedTextIsPaintedSo() {
      StyleSheet sheet = new StyleSheet();
      TextElementDef head = new TextElementDef(sheet, "Page {P}");
      // The assertions below expect alignment 2 to centre this text and alignment 4 to right-align
      // the body text.
      head.setAlignment(2);
      sheet.getElements(256).addElement(head);
      TextElementDef body = new TextElementDef(sheet, "right");
      body.setAlignment(4);
      sheet.addElement(body);
      StylePage page = (StylePage) pages(sheet).elementAt(0);
      BufferedImage img = paint(page);
      Rectangle hb = page.getPaintable(0).getBounds();
      Rectangle bb = page.getPaintable(1).getBounds();
      int[] h = ink(img, hb.y, hb.y + hb.height), b = ink(img, bb.y, bb.y + bb.height);
      // the header's text is in the middle of the page, the body's at its right margin
      assertTrue(Math.abs((h[0] + h[1]) / 2 - 306) <= 3);
      // The right margin is at 612 - 72 = 540; the ink must end within 5 pixels of it, and the
      // short word must start to the right of x 500.
      assertTrue(b[1] > 540 - 5 && b[1] <= 540 && b[0] > 500);
   }

   @Test
   public void landscapeTurnsThePageWithoutChangingLetter() {
      StyleSheet sheet = new StyleSheet();
      sheet.setProperty("Orientation", "Landscape");
      sheet.addElement(new TextElementDef(sheet, "wide"));
      StylePage page = (StylePage) pages(sheet).elementAt(0);
      assertEquals(792, page.getPageDimension().width);
      assertEquals(612, page.getPageDimension().height);
      // Landscape only swaps the page dimensions; the letter paper constant keeps its 8.5 inch
      // width.
      assertEquals(8.5, StyleConstants.PAPER_LETTER.width, 0);
   }

   // region and qty of three rows
   private static DefaultTableLens sales() {
      // A header row and three data rows, two of them for East.
      return table(new Object[][] {{"region", "qty"}, {"East", 1}, {"East", 2}, {"West", 3}});
   }

   // a section of the bands, the header and footer bands hidden
   private static SectionXElement section(StyleSheet sheet, Object content) {
      // The same hidden band serves as both header and footer, so only the content prints.
      SectionBand none = new SectionBand(sheet);
      none.setVisible(false);
      // The content can be a nested section lens or a single band, and each is wrapped the same
      // way.
      return new SectionXElement(sheet, content instanceof SectionLens ?
         new DefaultSectionLens(none, (SectionLens) content, none) :
         new DefaultSectionLens(none, (SectionBand) content, none));
   }

   // the texts of the text boxes on a page
   private static String boxes(StylePage page) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         // Only painter paintables whose painter is a TextPainter are collected; text paintables
         // are skipped.
         Painter p = page.getPaintable(i) instanceof PainterPaintable ?
            ((PainterPaintable) page.getPaintable(i)).getPainter() : null;

         if(p instanceof TextPainter) {
            buf.append(((TextPainter) p).getText()).append('|');
         }
      }

      return buf.toString();
   }

   @Test
   public void aFormatOfNumberFormatsIntegerFields() {
      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      content.addTextBox("qty", "", 0, 0, new Rectangle(0, 0, 100, 18));
      SectionXElement elem = section(sheet, content);
      elem.setTable(sales());
      // The Number format is applied to the Integer values 1, 2 and 3, giving "1.00", "2.00" and
      // "3.00".
      elem.addFormat(Number.class, new DecimalFormat("0.00"));
      sheet.addElement(elem);
      assertEquals("1.00|2.00|3.00|", boxes(firstPage(sheet)));
   }

   @Test
   public void groupHeaderAndFooterBandsPrintAroundEachGroup() {
      StyleSheet sheet = new StyleSheet();
      SectionBand gh = new SectionBand(sheet), detail = new SectionBand(sheet);
      SectionBand gf = new SectionBand(sheet);
      gh.addText("region", "", new Rectangle(0, 0, 100, 18));
      detail.addText("qty", "", new Rectangle(0, 0, 100, 18));
      gf.addText("qty", "", new Rectangle(0, 0, 100, 18));
      GroupAttr group = new GroupAttr();
      group.addGroupCol(new String[] {"region"});
      group.addSummaryCol("qty");
      // The group footer shows the Sum of qty: 1 + 2 = 3.0 for East, and 3.0 for West's single
      // row.
      group.setFormula(0, "Sum");
      SectionXElement elem = section(sheet, new DefaultSectionLens(gh, detail, gf));
      elem.setTable(sales());
      elem.setFilter(group);
      sheet.addElement(elem);
      // Each group prints its header band with the region, its detail rows, then its footer sum.
      assertEquals("East|1|2|3.0|West|3|3.0|", texts((StylePage) pages(sheet).elementAt(0), '|'));
   }

   @Test
   public void headerRepeatsWhenTheFirstRowGoesToTheNextPage() {
      StyleSheet sheet = new StyleSheet();
      SectionBand head = new SectionBand(sheet), detail = new SectionBand(sheet);
      SectionBand none = new SectionBand(sheet);
      none.setVisible(false);
      head.setHeight(0.25f);
      head.setRepeatHeader(true);
      head.addText(null, "HEAD", new Rectangle(0, 0, 100, 18));
      // The header is 0.25 inch (18 points) and the detail 8.7 inches (626.4 points); the 648
      // point body fits both on an empty page (18 + 626.4), but not below "before".
      detail.setHeight(8.7f);
      detail.addText("qty", "", new Rectangle(0, 0, 100, 18));
      SectionXElement elem = new SectionXElement(sheet, new DefaultSectionLens(head, detail, none));
      elem.setTable(table(new Object[][] {{"qty"}, {1}}));
      sheet.addElement(new TextElementDef(sheet, "before"));
      sheet.addElement(elem);
      // the first row does not fit below the header on page 1
      assertEquals("HEAD|1|", texts((StylePage) pages(sheet).elementAt(1), '|'));
   }

   @Test
   public void pageNumberInAFooterSectionIsReplaced() {
      StyleSheet sheet = new StyleSheet();
      SectionBand band = new SectionBand(sheet);
      band.addTextBox("Page {P}", 0, 0, new Rectangle(0, 0, 100, 18));
      // A footer section whose text box holds {P}; 900 words make at least two pages, so page 2
      // must show "Page 2".
      sheet.addFooterElement(section(sheet, band));
      sheet.addElement(new TextElementDef(sheet, words(900)));
      assertEquals("Page 2|", boxes((StylePage) pages(sheet).elementAt(1)));
   }

   @Test
   public void footerShowsThePageCountAndTheDate() throws Exception {
      StyleSheet sheet = new StyleSheet();
      // {P} is the page number, {N} the page count and {D,yyyy} the date in the given pattern.
      sheet.addFooterElement(new TextElementDef(sheet, "{P}/{N} {D,yyyy}"));
      sheet.addElement(new TextElementDef(sheet, "one"));
      // Two page breaks make exactly three pages, so every footer must read n/3.
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "two"));
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "three"));
      Vector pages = pages(sheet);
      String year = new SimpleDateFormat("yyyy").format(new Date());

      for(int i = 0; i < 3; i++) {
         String texts = texts((StylePage) pages.elementAt(i), '|');
         assertTrue(texts, texts.startsWith((i + 1) + "/3 " + year + "|"));
      }

      // the SVG and HTML builders show the count on every page too
      for(int type : new int[] {Builder.SVG, Builder.HTML}) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         Builder.getBuilder(type, out).write(sheet);
         String doc = out.toString("UTF-8");
         assertTrue(doc, doc.contains("1/3 ") && doc.contains("2/3 ") && !doc.contains("{N}"));
      }
   }

   @Test
   public void bandLinesArePaintedInTheBand() {
      StyleSheet sheet = new StyleSheet();
      SectionBand band = new SectionBand(sheet);
      band.addShape(new PageLayout.Line(0, 10, 200, 10));
      sheet.addElement(section(sheet, band));
      BufferedImage img = paint((StylePage) pages(sheet).elementAt(0));
      // The band starts at (72, 72), so the line at band y 10 passes through page pixel (72 + 100,
      // 72 + 10), which must be black.
      assertEquals(0, img.getRGB(172, 82) & 0xFFFFFF);
   }

   @Test
   public void bandElementFillsItsBoundsAndTheNextElementStartsBelowTheBands() {
      StyleSheet sheet = new StyleSheet();
      SectionBand band = new SectionBand(sheet);
      // 0.5 inch is 36 points.
      band.setHeight(0.5f);
      band.addTextBox("in band", 0, 0, new Rectangle(10, 0, 100, 30));
      sheet.addElement(section(sheet, band));
      sheet.addElement(new TextElementDef(sheet, "after"));
      StylePage page = (StylePage) pages(sheet).elementAt(0);
      // the box fills its bounds in the band
      assertEquals(new Rectangle(82, 72, 100, 30), page.getPaintable(1).getBounds());
      // The next element starts at the band's 36 point height below 72, which shows the band
      // height, not the box, decides where it goes.
      assertEquals(72 + 36, page.getPaintable(page.getPaintableCount() - 1).getBounds().y);
   }
}
