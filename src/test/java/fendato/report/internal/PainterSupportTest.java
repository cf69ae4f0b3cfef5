package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.RotatedPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class PainterSupportTest {
   @Test
   public void textBoxWrapsItsTextInsideTheBorder() {
      final Font font = new Font("Serif", Font.PLAIN, 10);
      // Methods returning int get 0 because a proxy returning null for a primitive result throws
      // NullPointerException.
      ReportElement elem = (ReportElement) Proxy.newProxyInstance(
         getClass().getClassLoader(), new Class[] {ReportElement.class},
         (p, m, a) -> m.getName().equals("getFont") ? font :
            m.getName().equals("getForeground") ? Color.black :
            m.getReturnType() == int.class ? (Object) 0 : null);
      TextPainter painter = new TextPainter(elem);
      painter.setText("one two three four five six seven eight");

      // The text is wrapped to a width of 60, so the first line holds only "one two".
      String[] lines = painter.processText(60, 200, 0);
      assertTrue(lines.length > 2);
      assertEquals("one two", lines[0]);
      // lines above the y offset are on an earlier page
      assertEquals(lines.length - 1, painter.processText(60, 200, 10).length);

      BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics g = img.getGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 80, 80);
      painter.paint(g, 0, 0, 60, 60);
      assertEquals(0, img.getRGB(30, 0) & 0xffffff); // top border
      assertEquals(0xffffff, img.getRGB(70, 30) & 0xffffff); // outside the box
      // The text starts inside the border, so the area from x 2 to 51 and y 2 to 11 is checked for
      // black.
      assertTrue(has(img, 2, 2, 50, 10, 0)); // text of the first line
   }

   @Test
   public void rotatedPainterTurnsClockwise() {
      // a bar along the top of a 20x4 painting becomes a bar down the right
      Painter bar = new BulletPainter() {
         public void paint(java.awt.Graphics g, int x, int y, int w, int h) {
            g.fillRect(x, y, w, 1);
         }
      };
      // Turned 90 degrees clockwise, the top edge of the 20x4 painting lands on column x = 3 of
      // the 4x20 image.
      RotatedPainter painter = new RotatedPainter(bar, 90);
      BufferedImage img = new BufferedImage(4, 20, BufferedImage.TYPE_INT_RGB);
      painter.paint(img.getGraphics(), 0, 0, 4, 20);

      // the graphics of a new image paints white on black
      assertTrue(has(img, 3, 0, 1, 20, 0xffffff));
      assertFalse(has(img, 0, 0, 3, 20, 0xffffff));
   }

   // true if any pixel of the area has the color
   private static boolean has(BufferedImage img, int x, int y, int w, int h, int rgb) {
      for(int i = x; i < x + w; i++) {
         for(int j = y; j < y + h; j++) {
            if((img.getRGB(i, j) & 0xffffff) == rgb) {
               return true;
            }
         }
      }

      return false;
   }
}
