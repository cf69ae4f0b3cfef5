/*
 * Paints check box and radio button painters on a white image and counts pure black pixels in an 8
 * by 8 area inside the box. That count must be zero unless the field is selected. ELEM stands in
 * as the element the painters read their font from.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class FieldPainterTest {
   /**
    * A proxy element whose getFont gives a 10-point Serif font and whose other methods all return
    * null.
    */
   private static final ReportElement ELEM = (ReportElement) Proxy.newProxyInstance(
      FieldPainterTest.class.getClassLoader(), new Class[] {ReportElement.class},
      (p, m, a) -> m.getName().equals("getFont") ? new Font("Serif", Font.PLAIN, 10) : null);

   // paint the box of a 12 point field on white and count the dark pixels inside its outline
   private static int marks(CheckBoxPainter painter) {
      BufferedImage img = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 60, 20);
      g.setColor(Color.black);
      painter.paint(g, 0, 0, 60, 20);
      int n = 0;

      for(int x = 2; x < 10; x++) {
         for(int y = 6; y < 14; y++) {
            // The mask drops the alpha byte, so only pure black RGB counts.
            n += (img.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
         }
      }

      return n;
   }

   @Test
   public void checkBoxIsCheckedOnlyWhenSelected() {
      CheckBoxPainter box = new CheckBoxPainter(ELEM);
      box.setText("Yes");
      // Its text Yes leaves no mark in the counted area.
      assertEquals(0, marks(box));
      box.setSelected(true);
      assertTrue(marks(box) > 0);
   }

   @Test
   public void radioButtonHasItsDotOnlyWhenSelected() {
      RadioButtonPainter radio = new RadioButtonPainter(ELEM);
      assertEquals(0, marks(radio));
      radio.setSelected(true);
      assertTrue(marks(radio) > 0);
   }
}
