package fendato.report.internal;

import fendato.report.Painter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A painter with no content yet: it takes its size and shows its title in
 * an outlined box, as a place holder for the painter set later.
 */
public class EmptyPainter implements Painter {
   /**
    * Create an empty painter with no size and no title.
    */
   public EmptyPainter() {
   }

   /**
    * Get the size set in psize.
    */
   public Dimension getPreferredSize() {
      return psize;
   }

   /**
    * The box takes any size.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Draw the outline and the title.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      g.setColor(Color.gray);
      // drawRect covers w + 1 by h + 1 pixels, so w - 1 and h - 1 keep the outline inside the
      // given area.
      g.drawRect(x, y, w - 1, h - 1);
      // The ascent puts the baseline so the text's top sits 2 points below the box's top edge.
      g.drawString(title, x + 2, y + g.getFontMetrics().getAscent() + 2);
   }

   /**
    * The size in points.
    */
   public Dimension psize = new Dimension(0, 0);
   /**
    * The title shown in the box.
    */
   public String title = "";
}
