package fendato.report;

import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TextPaintable;
import fendato.report.lens.DefaultTableLens;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

/**
 * What the report tests share: laying a sheet out, reading and painting its
 * pages, and building small tables and texts.
 */
public class ReportTestUtil {
   /**
    * Lay the sheet out and return all its pages.
    */
   public static Vector pages(ReportSheet sheet) {
      // Each element of the enumeration is one laid-out page, kept in the order the generator
      // gives them.
      Vector pages = new Vector();

      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements();) {
         pages.addElement(e.nextElement());
      }

      return pages;
   }

   /**
    * Lay the sheet out as far as its first page and return that page.
    */
   public static StylePage firstPage(ReportSheet sheet) {
      return (StylePage) ReportGenerator.generate(sheet).nextElement();
   }

   /**
    * The paintables of the page that are of the class, in their order.
    */
   public static Vector paintables(StylePage page, Class cls) {
      Vector list = new Vector();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         if(cls.isInstance(page.getPaintable(i))) {
            list.addElement(page.getPaintable(i));
         }
      }

      return list;
   }

   /**
    * The texts of the text paintables of the page, each followed by the separator.
    */
   public static String texts(StylePage page, char sep) {
      Vector texts = paintables(page, TextPaintable.class);
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < texts.size(); i++) {
         // The separator follows every text, the last one too, so "East" and "1.0" with ',' give
         // "East,1.0,"; the expected strings in the tests end with it.
         buf.append(((TextPaintable) texts.elementAt(i)).getText()).append(sep);
      }

      return buf.toString();
   }

   /**
    * Paint the page on a white image of a letter page.
    */
   public static BufferedImage paint(StylePage page) {
      // 612 by 792 is 8.5 by 11 inches at 72 per inch.
      BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      // A new TYPE_INT_RGB image starts all black, so it is filled white first; otherwise ink
      // would find ink everywhere.
      g.setColor(Color.white);
      g.fillRect(0, 0, 612, 792);
      page.print(g);
      return img;
   }

   /**
    * True if a pixel of the area is not white.
    */
   public static boolean ink(BufferedImage img, Rectangle box) {
      for(int x = box.x; x < box.x + box.width; x++) {
         for(int y = box.y; y < box.y + box.height; y++) {
            // The alpha byte is masked off so only the color is compared. The box must lie inside
            // the image, and an empty box gives false.
            if((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A table of the rows, the first of them its header row.
    */
   public static DefaultTableLens table(Object[][] rows) {
      // The first row sets the column count, so an empty array fails here. Cells past a shorter
      // row's end stay unset.
      DefaultTableLens lens = new DefaultTableLens(rows.length, rows[0].length);
      lens.setHeaderRowCount(1);

      for(int i = 0; i < rows.length; i++) {
         for(int j = 0; j < rows[i].length; j++) {
            lens.setObject(i, j, rows[i][j]);
         }
      }

      return lens;
   }

   /**
    * The words "word0" to "word" n - 1, separated by spaces.
    */
   public static String words(int n) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < n; i++) {
         buf.append("word").append(i).append(' ');
      }

      // Trimming drops the trailing space: 3 gives "word0 word1 word2", and 0 gives "".
      return buf.toString().trim();
   }
}
