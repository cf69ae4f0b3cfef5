package fendato.report;

import fendato.report.internal.BasePaintable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A StylePage is one laid out page: its size in points and the paintables
 * printed on it.
 */
public class StylePage {
   /**
    * Create an empty page.
    * @param size the page size in points.
    */
   public StylePage(Dimension size) {
      // The dimension is kept, not copied, so a caller changing it changes the page size.
      this.size = size;
   }

   /**
    * Get the page size in points.
    */
   public Dimension getPageDimension() {
      return size;
   }

   /**
    * Add a paintable to the page.
    */
   public void addPaintable(BasePaintable pt) {
      items.addElement(pt);
   }

   /**
    * Get the number of paintables on the page.
    */
   public int getPaintableCount() {
      return items.size();
   }

   /**
    * Get a paintable of the page.
    */
   public Paintable getPaintable(int idx) {
      return (Paintable) items.elementAt(idx);
   }

   /**
    * Get the page background color, or null if the page has none.
    */
   public Object getBackground() {
      return bg;
   }

   /**
    * Paint the page background, scaled by the ratios.
    */
   public void paintBg(Graphics g, double xratio, double yratio) {
      if(bg != null) {
         g.setColor(bg);
         // Scaled sizes are truncated. Example: 612 points wide at ratio 0.5 fills 306 points.
         g.fillRect(0, 0, (int) (size.width * xratio),
                    (int) (size.height * yratio));
      }
   }

   /**
    * Paint the background and then every paintable of the page.
    */
   public void print(Graphics g) {
      // The background goes first so the paintables are drawn over it. Ratios of 1 paint it at the
      // page size.
      paintBg(g, 1, 1);

      for(int i = 0; i < items.size(); i++) {
         getPaintable(i).paint(g);
      }
   }

   /**
    * Null means the page paints no background.
    */
   Color bg;
   private Dimension size;
   private Vector items = new Vector();
}
