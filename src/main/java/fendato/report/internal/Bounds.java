package fendato.report.internal;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A rectangle with float coordinates, in points.
 */
public class Bounds implements java.io.Serializable {
   /**
    * Create an empty bounds at 0, 0.
    */
   public Bounds() {
   }

   /**
    * Create a copy of a bounds.
    */
   public Bounds(Bounds b) {
      this(b.x, b.y, b.width, b.height);
   }

   /**
    * Create a bounds.
    */
   public Bounds(float x, float y, float width, float height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Get the bounds as an integer rectangle (coordinates cut to whole
    * points).
    */
   public Rectangle getRectangle() {
      // A cast truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0. Use round() for the
      // nearest point.
      return new Rectangle((int) x, (int) y, (int) width, (int) height);
   }

   /**
    * Get a copy with each value rounded to the nearest whole point.
    */
   public Bounds round() {
      // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
      return new Bounds(Math.round(x), Math.round(y), Math.round(width),
         Math.round(height));
   }

   /**
    * Move the bounds.
    */
   public void setLocation(Point p) {
      // Only the location changes; the width and height are kept.
      x = p.x;
      y = p.y;
   }

   public String toString() {
      return "Bounds[" + x + "," + y + "," + width + "," + height + "]";
   }

   /**
    * The left of the bounds.
    */
   public float x;
   /**
    * The top of the bounds.
    */
   public float y;
   /**
    * The width of the bounds.
    */
   public float width;
   /**
    * The height of the bounds.
    */
   public float height;
}
