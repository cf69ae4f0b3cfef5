package fendato.report;

import static org.junit.Assert.*;

import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.PageNumLens;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.SpaceElementDef;
import fendato.report.internal.TabElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPaintable;
import fendato.report.lens.DefaultHeadingLens;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

public class ReportLayoutTest {
   private static Vector pages(ReportSheet sheet) {
      Vector pages = new Vector();

      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements();) {
         pages.addElement(e.nextElement());
      }

      return pages;
   }

   private static String texts(StylePage page) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         if(page.getPaintable(i) instanceof TextPaintable) {
            buf.append(((TextPaintable) page.getPaintable(i)).getText()).append('|');
         }
      }

      return buf.toString();
   }

   private static String longText() {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < 900; i++) {
         buf.append("word").append(i).append(' ');
      }

      return buf.toString().trim();
   }

   @Test
   public void reportBuiltInCodeIsLaidOutAndPainted() {
      StyleSheet sheet = new StyleSheet();
      sheet.getElements(256).addElement(new TextElementDef(sheet, "Page {P}"));
      HeadingElementDef h1 = new HeadingElementDef(sheet, new DefaultHeadingLens("Intro", 1));
      sheet.addElement(h1);
      sheet.addElement(new TextElementDef(sheet, "Name"));
      sheet.addElement(new TabElementDef(sheet, 4097));
      sheet.addElement(new TextElementDef(sheet, "Value"));
      sheet.addElement(new SpaceElementDef(sheet, 20));
      sheet.addElement(new SeparatorElementDef(sheet, 4097));
      sheet.addElement(new TextElementDef(sheet, longText()));
      HeadingElementDef h2 = new HeadingElementDef(sheet, new DefaultHeadingLens("Next", 2));
      sheet.addElement(h2);

      Vector pages = pages(sheet);
      assertTrue(pages.size() >= 2);
      StylePage first = (StylePage) pages.elementAt(0);
      StylePage last = (StylePage) pages.lastElement();
      assertEquals(612, first.getPageDimension().width);
      assertTrue(texts(first).startsWith("Page 1|1 Intro|Name|Value|word0 "));
      assertTrue(texts(last).startsWith("Page " + pages.size() + "|"));
      assertTrue(texts(last).endsWith("word899|1.1 Next|"));
      assertEquals("" + pages.size(), new PageNumLens(h2, sheet).getText());

      // the heading is painted where its paintable is
      BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.fillRect(0, 0, 612, 792);
      first.print(g);
      Rectangle box = first.getPaintable(1).getBounds();
      assertEquals(72, box.x);
      assertEquals(72, box.y);
      boolean ink = false;

      for(int x = box.x; x < box.x + box.width; x++) {
         for(int y = box.y; y < box.y + box.height; y++) {
            ink |= (img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
         }
      }

      assertTrue(ink);
   }

   @Test
   public void textContinuesOnTheNextPageFromWhereItStopped() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TextElementDef(sheet, longText()));
      Vector pages = pages(sheet);
      StringBuffer all = new StringBuffer();

      for(int i = 0; i < pages.size(); i++) {
         StylePage page = (StylePage) pages.elementAt(i);
         Rectangle top = page.getPaintable(0).getBounds();
         Rectangle bottom = page.getPaintable(page.getPaintableCount() - 1).getBounds();
         assertEquals(72, top.y);
         assertTrue(bottom.y + bottom.height <= 792 - 72);
         all.append(texts(page).replace('|', ' '));
      }

      assertTrue(pages.size() > 1);
      assertEquals(longText() + " ", all.toString());
      // a reset sheet lays out the same pages again
      assertEquals(pages.size(), pages(sheet).size());
   }

   @Test
   public void landscapeTurnsThePageWithoutChangingLetter() {
      StyleSheet sheet = new StyleSheet();
      sheet.setProperty("Orientation", "Landscape");
      sheet.addElement(new TextElementDef(sheet, "wide"));
      StylePage page = (StylePage) pages(sheet).elementAt(0);
      assertEquals(792, page.getPageDimension().width);
      assertEquals(612, page.getPageDimension().height);
      assertEquals(8.5, StyleConstants.PAPER_LETTER.width, 0);
   }
}
