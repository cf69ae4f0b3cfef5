package fendato.report;

import java.awt.Dimension;

/**
 * A width and height pair. Paper sizes are in inches, element sizes in
 * points.
 */
public class Size implements java.io.Serializable {
   /**
    * Create a size from a dimension.
    * @param d the dimension to copy.
    */
   public Size(Dimension d) {
      // The width and height are copied as numbers, so later changes to the dimension do not reach
      // this size.
      this(d.width, d.height);
   }

   /**
    * Create a size.
    * @param width the width.
    * @param height the height.
    */
   public Size(double width, double height) {
      this.width = width;
      this.height = height;
   }

   public String toString() {
      return "Size[" + width + "x" + height + "]";
   }

   /**
    * The width.
    */
   public double width;
   /**
    * The height.
    */
   public double height;
}
