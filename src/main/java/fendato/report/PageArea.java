package fendato.report;

import java.awt.Color;
import java.awt.Insets;

/**
 * An area of a page layout, in inches from the page's top left corner, or
 * from the body's if the area is relative. A flow area takes the flowing
 * elements of the layout, which go on from one flow area to the next; its
 * fixed elements are placed at their bounds. A repeated area is on every
 * page of the layout, the others only on its first page.
 */
public class PageArea {
   /**
    * Create an area.
    */
   public PageArea(double x, double y, double width, double height) {
      // The area is placed from the page's corner until setRelative(true) makes it count from the
      // body's.
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * Check if the area is placed from the body's corner.
    */
   public boolean isRelative() {
      return relative;
   }

   /**
    * Set whether the area is placed from the body's corner.
    */
   public void setRelative(boolean relative) {
      this.relative = relative;
   }

   /**
    * Get the border line style, 0 for none.
    */
   public int getBorder() {
      return border;
   }

   /**
    * Set the border line style, 0 for none.
    */
   public void setBorder(int border) {
      this.border = border;
   }

   /**
    * Get the border color.
    */
   public Color getBorderColor() {
      return borderColor;
   }

   /**
    * Set the border color.
    */
   public void setBorderColor(Color color) {
      borderColor = color;
   }

   /**
    * Get the space between the border and the contents, in points.
    */
   public Insets getInsets() {
      // The stored Insets is returned, not a copy, so changing it changes the area.
      return insets;
   }

   /**
    * Set the space between the border and the contents, in points.
    */
   public void setInsets(Insets insets) {
      this.insets = insets;
   }

   /**
    * Check if the area takes the flowing elements of the layout.
    */
   public boolean isFlow() {
      return flow;
   }

   /**
    * Set whether the area takes the flowing elements of the layout.
    */
   public void setFlow(boolean flow) {
      this.flow = flow;
   }

   /**
    * Check if the area is on every page of the layout.
    */
   public boolean isRepeat() {
      return repeat;
   }

   /**
    * Set whether the area is on every page of the layout.
    */
   public void setRepeat(boolean repeat) {
      this.repeat = repeat;
   }

   /**
    * Get the elements of the area.
    */
   public FixedContainer getElements() {
      return elements;
   }

   /**
    * Set the elements of the area.
    */
   public void setElements(FixedContainer elements) {
      this.elements = elements;
   }

   /**
    * The left, top, width and height, in inches.
    */
   public double x, y, width, height;
   /**
    * A new area is absolute, fixed rather than flow, and only on the first page of its layout.
    */
   private boolean relative = false;
   private int border = 0;
   /**
    * The color has no effect until a border style other than 0 is set.
    */
   private Color borderColor = Color.black;
   /**
    * Insets are in points while the bounds are in inches. At 72 points to the inch, insets of 36
    * on each side take a whole inch of a 2 inch wide area.
    */
   private Insets insets = new Insets(0, 0, 0, 0);
   private boolean flow = false;
   private boolean repeat = false;
   /**
    * Null until setElements is called.
    */
   private FixedContainer elements;
}
