package fendato.report.painter;

import fendato.report.Painter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * Paints a bullet: a filled circle in the current color, centered in the
 * area.
 */
public class BulletPainter implements Painter, Serializable {
   /**
    * Create a bullet painter.
    */
   public BulletPainter() {
   }

   /**
    * A bullet is 8 by 8 points.
    */
   public Dimension getPreferredSize() {
      return new Dimension(8, 8);
   }

   /**
    * The bullet is drawn at the size it is given.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Fill a circle as large as the smaller side of the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // The smaller side sets the diameter and the circle is centered along the other; e.g. a 20
      // by 8 area gets an 8 point circle at x + 6.
      int d = Math.min(w, h);
      g.fillOval(x + (w - d) / 2, y + (h - d) / 2, d, d);
   }
}
