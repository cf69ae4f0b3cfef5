package fendato.report.painter;

import fendato.report.Painter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Paints another painter turned clockwise by 90, 180 or 270 degrees.
 */
public class RotatedPainter implements Painter {
   /**
    * Create a rotated painter.
    * @param painter the painter to turn.
    * @param rotation the degrees to turn it clockwise: 90, 180 or 270.
    */
   public RotatedPainter(Painter painter, int rotation) {
      this.painter = painter;
      this.rotation = rotation;
   }

   /**
    * Get the preferred size of the painter, width and height swapped for a
    * quarter turn.
    */
   public Dimension getPreferredSize() {
      Dimension d = painter.getPreferredSize();
      // E.g. a 100 by 20 painter turned 90 degrees prefers 20 by 100.
      return isQuarter() ? new Dimension(d.height, d.width) : d;
   }

   /**
    * Scalable if the turned painter is.
    */
   public boolean isScalable() {
      return painter.isScalable();
   }

   /**
    * Paint the painter turned to fill the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // A copy takes the translate and rotate, so the caller's Graphics is unchanged once the copy
      // is disposed.
      Graphics2D g2 = (Graphics2D) g.create();
      g2.translate(x, y);

      // after turning, the painter's own origin is at the turned top left
      if(rotation == 90) {
         g2.translate(w, 0);
      }
      else if(rotation == 180) {
         g2.translate(w, h);
      }
      else if(rotation == 270) {
         g2.translate(0, h);
      }

      g2.rotate(Math.toRadians(rotation));
      // The painter gets the unturned size: in a 20 by 100 area with a quarter turn it paints 100
      // wide and 20 high.
      painter.paint(g2, 0, 0, isQuarter() ? h : w, isQuarter() ? w : h);
      g2.dispose();
   }

   // true for a quarter or three quarter turn
   private boolean isQuarter() {
      return rotation == 90 || rotation == 270;
   }

   private Painter painter;
   private int rotation;
}
