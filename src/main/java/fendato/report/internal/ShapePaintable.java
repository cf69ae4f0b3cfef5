package fendato.report.internal;

import fendato.report.PageLayout;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Paints a shape of a page layout on the page. The shape is drawn at its
 * own page coordinates and takes no room in the flow of the page, so its
 * bounds are empty and it belongs to no element.
 */
public class ShapePaintable extends BasePaintable {
   /**
    * Create a paintable of a shape.
    */
   public ShapePaintable(PageLayout.Shape shape) {
      // A shape belongs to no element, so none is passed on.
      super(null);
      this.shape = shape;
   }

   /**
    * Get the shape.
    */
   public PageLayout.Shape getShape() {
      return shape;
   }

   /**
    * Draw the shape.
    */
   public void paint(Graphics g) {
      shape.paint(g);
   }

   /**
    * A shape takes no room: its bounds are empty.
    */
   public Rectangle getBounds() {
      // A new rectangle on each call, so a caller that changes the result cannot change what the
      // next caller gets.
      return new Rectangle();
   }

   /**
    * A shape is drawn where the layout puts it and is not moved.
    */
   public void setLocation(Point p) {
   }

   private PageLayout.Shape shape;
}
