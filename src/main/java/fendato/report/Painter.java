package fendato.report;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A painter draws the content of a painter element, a table cell or a
 * text box into a given area.
 */
public interface Painter {
   /**
    * Get the preferred size of the painted content.
    * @return the size in points.
    */
   public Dimension getPreferredSize();

   /**
    * Check if the content can be scaled to another size than its preferred
    * size.
    * @return true if the painter paints into any size.
    */
   public boolean isScalable();

   /**
    * Paint the content.
    * @param g the graphics to paint on.
    * @param x the left of the area.
    * @param y the top of the area.
    * @param w the width of the area.
    * @param h the height of the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h);
}
