package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.report.SectionBand;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Paints the bands a section element printed on a page: each band's
 * background, borders, vertical lines, lines and boxes. The band elements
 * paint themselves.
 */
public class SectionPaintable extends BasePaintable {
   /**
    * Create a paintable for the section element.
    */
   public SectionPaintable(ReportElement elem) {
      super(elem);
   }

   /**
    * Add a band printed at the bounds on the page.
    */
   public void addBand(SectionBand band, Rectangle bounds) {
      // The height kept is the printed height, which exceeds the band's own when an element grew
      // it.
      infos.addElement(new SectionBandInfo(band, "", 0, bounds.height));
      // Infos and boxes stay in step: index i of each is the same band.
      boxes.addElement(bounds);
   }

   /**
    * Get the number of bands printed on the page.
    */
   public int getSectionBandCount() {
      return infos.size();
   }

   /**
    * Get the band at the index.
    */
   public SectionBand getSectionBand(int idx) {
      return info(idx).band;
   }

   /**
    * Get the bounds of the band on the page.
    */
   public Rectangle getSectionBandBounds(int idx) {
      return (Rectangle) boxes.elementAt(idx);
   }

   /**
    * Get the height of the band in points.
    */
   public Object getHeight(int idx) {
      // The printed height is rounded to whole points, e.g. 17.6 gives 18.
      return Integer.valueOf(Math.round(info(idx).height));
   }

   /**
    * Get the background color of the band.
    */
   public Color getBackground(int idx) {
      return info(idx).attrs.getBackground();
   }

   /**
    * Get the top border style of the band.
    */
   public int getTopBorder(int idx) {
      return info(idx).attrs.getTopBorder();
   }

   /**
    * Get the left border style of the band.
    */
   public int getLeftBorder(int idx) {
      return info(idx).attrs.getLeftBorder();
   }

   /**
    * Get the bottom border style of the band.
    */
   public int getBottomBorder(int idx) {
      return info(idx).attrs.getBottomBorder();
   }

   /**
    * Get the right border style of the band.
    */
   public int getRightBorder(int idx) {
      return info(idx).attrs.getRightBorder();
   }

   /**
    * Get the top border color of the band.
    */
   public Color getTopBorderColor(int idx) {
      return info(idx).attrs.getTopBorderColor();
   }

   /**
    * Get the left border color of the band.
    */
   public Color getLeftBorderColor(int idx) {
      return info(idx).attrs.getLeftBorderColor();
   }

   /**
    * Get the bottom border color of the band.
    */
   public Color getBottomBorderColor(int idx) {
      return info(idx).attrs.getBottomBorderColor();
   }

   /**
    * Get the right border color of the band.
    */
   public Color getRightBorderColor(int idx) {
      return info(idx).attrs.getRightBorderColor();
   }

   /**
    * Get the number of vertical lines in the band.
    */
   public int getSeparatorCount(int idx) {
      return info(idx).attrs.getVSeparatorCount();
   }

   /**
    * Get the x position of a vertical line, in points from the band's left.
    */
   public int getSeparatorPosition(int idx, int sep) {
      return info(idx).attrs.getVSeparatorPosition(sep);
   }

   /**
    * Get the line style of a vertical line in the band.
    */
   public int getSeparatorBorder(int idx, int sep) {
      return info(idx).attrs.getVSeparatorBorder(sep);
   }

   /**
    * Get the color of a vertical line in the band.
    */
   public Color getSeparatorColor(int idx, int sep) {
      return info(idx).attrs.getVSeparatorColor(sep);
   }

   private SectionBandInfo info(int idx) {
      return (SectionBandInfo) infos.elementAt(idx);
   }

   /**
    * Paint the backgrounds, borders and vertical lines of the bands.
    */
   public void paint(Graphics g) {
      Color ocolor = g.getColor();

      for(int i = 0; i < infos.size(); i++) {
         Rectangle b = getSectionBandBounds(i);
         // The right and bottom edges: a band at x 36 and width 540 has its right border at 576.
         float x2 = b.x + b.width, y2 = b.y + b.height;

         if(getBackground(i) != null) {
            g.setColor(getBackground(i));
            g.fillRect(b.x, b.y, b.width, b.height);
         }

         line(g, getTopBorder(i), getTopBorderColor(i), b.x, b.y, x2, b.y);
         line(g, getBottomBorder(i), getBottomBorderColor(i), b.x, y2, x2, y2);
         line(g, getLeftBorder(i), getLeftBorderColor(i), b.x, b.y, b.x, y2);
         line(g, getRightBorder(i), getRightBorderColor(i), x2, b.y, x2, y2);

         for(int k = 0; k < getSeparatorCount(i); k++) {
            // Separator positions count from the band's left.
            float x = b.x + getSeparatorPosition(i, k);
            line(g, getSeparatorBorder(i, k), getSeparatorColor(i, k), x, b.y, x, y2);
         }

         // the band's lines and boxes, in points from its top left
         Graphics sg = g.create();
         sg.translate(b.x, b.y);

         for(int k = 0; k < getSectionBand(i).getShapeCount(); k++) {
            getSectionBand(i).getShape(k).paint(sg);
         }

         sg.dispose();
      }

      // The caller's color is restored after the bands.
      g.setColor(ocolor);
   }

   // draw a border line of the style, horizontal when y1 == y2
   private static void line(Graphics g, int style, Color color, float x1, float y1,
                            float x2, float y2)
   {
      // Style 0 draws nothing.
      if(style == 0) {
         return;
      }

      // A border with no color set draws black.
      g.setColor(color == null ? Color.black : color);

      if(y1 == y2) {
         Common.drawHLine(g, y1, x1, x2, style, 0, 0);
      }
      else {
         Common.drawVLine(g, x1, y1, y2, style, 0, 0);
      }
   }

   /**
    * Get the area of all the bands.
    */
   public Rectangle getBounds() {
      Rectangle r = null;

      for(int i = 0; i < boxes.size(); i++) {
         // The first box is copied, so the union never changes a band's stored bounds.
         r = r == null ? new Rectangle(getSectionBandBounds(i)) :
            r.union(getSectionBandBounds(i));
      }

      // With no bands the area is an empty rectangle at 0, 0.
      return r == null ? new Rectangle() : r;
   }

   /**
    * Move the bands so that their area starts at the point.
    */
   public void setLocation(Point p) {
      // Every band moves by the same offset, so their spacing stays. The bounds move in place, so
      // the Rectangle given to addBand moves too.
      Rectangle r = getBounds();

      for(int i = 0; i < boxes.size(); i++) {
         getSectionBandBounds(i).translate(p.x - r.x, p.y - r.y);
      }
   }

   private Vector infos = new Vector();
   private Vector boxes = new Vector();
}
