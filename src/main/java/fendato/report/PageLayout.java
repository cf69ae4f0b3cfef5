package fendato.report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

/**
 * The fixed layout of a page: its page areas and the shapes drawn on it.
 * Shape coordinates are in points from the page's corner.
 */
public class PageLayout {
   /**
    * Row alignments of a tabular sheet, as the alignment flags.
    */
   public static final int HALIGN_LEFT = 1;
   /**
    * Center a row in the body.
    */
   public static final int HALIGN_CENTER = 2;
   /**
    * Align a row with the body's right.
    */
   public static final int HALIGN_RIGHT = 4;

   /**
    * Add an area; areas are laid out, and flow areas filled, in the order
    * they are added.
    */
   public void addArea(PageArea area) {
      // Areas keep the order they were added, and the flow goes through them in that order.
      areas.addElement(area);
   }

   /**
    * Get the number of areas in the layout.
    */
   public int getAreaCount() {
      return areas.size();
   }

   /**
    * Get the area at the index.
    */
   public PageArea getArea(int idx) {
      return (PageArea) areas.elementAt(idx);
   }

   /**
    * Add a shape drawn on each page of the layout.
    */
   public void addShape(Shape shape) {
      // Shapes keep the order they were added.
      shapes.addElement(shape);
   }

   /**
    * Get the number of shapes drawn in the layout.
    */
   public int getShapeCount() {
      return shapes.size();
   }

   /**
    * Get the shape at the index.
    */
   public Shape getShape(int idx) {
      return (Shape) shapes.elementAt(idx);
   }

   private Vector areas = new Vector();
   private Vector shapes = new Vector();

   /**
    * A shape drawn on a page with a line color and style, scaled by the
    * scale set last.
    */
   public abstract static class Shape {
      /**
       * Set the line color.
       */
      public void setColor(Color color) {
         this.color = color;
      }

      /**
       * Get the line color.
       */
      public Color getColor() {
         return color;
      }

      /**
       * Set the line style (see Common's line styles); 0 draws no line.
       */
      public void setStyle(int style) {
         this.style = style;
      }

      /**
       * Get the line style.
       */
      public int getStyle() {
         return style;
      }

      /**
       * Set the scale the shape is drawn at.
       */
      public void setScale(double sx, double sy) {
         this.sx = sx;
         this.sy = sy;
      }

      /**
       * Draw the shape.
       */
      public abstract void paint(Graphics g);

      /**
       * Set the graphics' color and stroke to the line, if there is one.
       * @return false if there is no line to draw.
       */
      boolean setLine(Graphics g) {
         // Color and stroke are set on the caller's graphics and left there, even when style is 0
         // and nothing is drawn. The graphics must be a Graphics2D, or the cast throws a
         // ClassCastException.
         g.setColor(color);
         ((Graphics2D) g).setStroke(new BasicStroke(Common.getLineWidth(style)));
         return style != 0;
      }

      /**
       * A new shape draws a black line of style 1, unscaled, until these are changed.
       */
      Color color = Color.black;
      int style = 1;
      double sx = 1, sy = 1;
   }

   /**
    * A line between two points.
    */
   public static class Line extends Shape {
      /**
       * Create a line from 0,0 to 0,0.
       */
      public Line() {
      }

      /**
       * Create a line from x1,y1 to x2,y2.
       */
      public Line(double x1, double y1, double x2, double y2) {
         this.x1 = x1;
         this.y1 = y1;
         this.x2 = x2;
         this.y2 = y2;
      }

      /**
       * Set the x of the start.
       */
      public void setX1(double x1) {
         this.x1 = x1;
      }

      /**
       * Get the x coordinate of the first point.
       */
      public double getX1() {
         return x1;
      }

      /**
       * Set the y of the start.
       */
      public void setY1(double y1) {
         this.y1 = y1;
      }

      /**
       * Get the y coordinate of the first point.
       */
      public double getY1() {
         return y1;
      }

      /**
       * Set the x of the end.
       */
      public void setX2(double x2) {
         this.x2 = x2;
      }

      /**
       * Get the x coordinate of the second point.
       */
      public double getX2() {
         return x2;
      }

      /**
       * Set the y of the end.
       */
      public void setY2(double y2) {
         this.y2 = y2;
      }

      /**
       * Get the y coordinate of the second point.
       */
      public double getY2() {
         return y2;
      }

      public void paint(Graphics g) {
         if(setLine(g)) {
            // Each coordinate is scaled and then truncated toward zero: x1 = 10.3 at sx = 1.5
            // gives 15.45, drawn at 15.
            g.drawLine((int) (x1 * sx), (int) (y1 * sy), (int) (x2 * sx),
                       (int) (y2 * sy));
         }
      }

      double x1, y1, x2, y2;
   }

   /**
    * A rectangle, outlined and filled if it has a fill color.
    */
   public static class Rectangle extends Shape {
      /**
       * Create an empty rectangle at 0,0.
       */
      public Rectangle() {
      }

      /**
       * Create a rectangle.
       */
      public Rectangle(double x, double y, double width, double height) {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
      }

      /**
       * Set the left.
       */
      public void setX(double x) {
         this.x = x;
      }

      /**
       * Get the left of the shape.
       */
      public double getX() {
         return x;
      }

      /**
       * Set the top.
       */
      public void setY(double y) {
         this.y = y;
      }

      /**
       * Get the top of the shape.
       */
      public double getY() {
         return y;
      }

      /**
       * Set the width.
       */
      public void setWidth(double width) {
         this.width = width;
      }

      /**
       * Get the width of the shape.
       */
      public double getWidth() {
         return width;
      }

      /**
       * Set the height.
       */
      public void setHeight(double height) {
         this.height = height;
      }

      /**
       * Get the height of the shape.
       */
      public double getHeight() {
         return height;
      }

      /**
       * Set the fill color, null for none.
       */
      public void setFillColor(Color fill) {
         this.fill = fill;
      }

      /**
       * Get the fill color, null for none.
       */
      public Color getFillColor() {
         return fill;
      }

      public void paint(Graphics g) {
         // Position and size are truncated separately, so the right edge can land a pixel away
         // from (x + width) * sx. For example, x = 0.5 and width = 0.5 at scale 1 give a box of
         // width 0 at 0, not one ending at 1.
         int px = (int) (x * sx), py = (int) (y * sy);
         int pw = (int) (width * sx), ph = (int) (height * sy);

         // The fill is painted first so the outline stays on top of it. The fill sets its own
         // color, and setLine then switches to the line color.
         if(fill != null) {
            g.setColor(fill);
            paintShape(g, px, py, pw, ph, true);
         }

         // With style 0 only the fill is painted.
         if(setLine(g)) {
            paintShape(g, px, py, pw, ph, false);
         }
      }

      /**
       * Fill or outline the shape in the box.
       */
      void paintShape(Graphics g, int x, int y, int w, int h, boolean fill) {
         if(fill) {
            // fillRect covers w by h pixels while drawRect covers w + 1 by h + 1, so the outline
            // reaches one pixel past the fill on the right and bottom.
            g.fillRect(x, y, w, h);
         }
         else {
            g.drawRect(x, y, w, h);
         }
      }

      double x, y, width, height;
      Color fill;
   }

   /**
    * An oval in a box, outlined and filled if it has a fill color.
    */
   public static class Oval extends Rectangle {
      /**
       * Create an empty oval at 0,0.
       */
      public Oval() {
      }

      /**
       * Only the drawing call differs; scaling, the fill-then-outline order and line handling come
       * from Rectangle.paint.
       */
      void paintShape(Graphics g, int x, int y, int w, int h, boolean fill) {
         if(fill) {
            g.fillOval(x, y, w, h);
         }
         else {
            g.drawOval(x, y, w, h);
         }
      }
   }
}
