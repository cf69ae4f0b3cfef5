package fendato.report;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A paintable is one laid-out piece of an element on a page.
 */
public interface Paintable {
   /**
    * Get the bounds of the paintable on the page.
    * @return the bounds in points.
    */
   public Rectangle getBounds();

   /**
    * Get the element the paintable was laid out from.
    * @return the report element.
    */
   public ReportElement getElement();

   /**
    * Paint the paintable.
    * @param g the page graphics.
    */
   public void paint(Graphics g);

   /**
    * Move the paintable.
    * @param p the new top left corner.
    */
   public void setLocation(Point p);
}
