package fendato.report.painter;

import fendato.report.Painter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * Paints an AWT or Swing component as it prints itself.
 */
public class ComponentPainter implements Painter, Serializable {
   /**
    * Create a painter of a component.
    */
   public ComponentPainter(Component comp) {
      this.comp = comp;
   }

   /**
    * Get the size of the component, its preferred size if it has not been
    * sized.
    */
   public Dimension getPreferredSize() {
      Dimension d = comp.getSize();
      // An unsized component reports 0 by 0, so a zero side falls back to the preferred size.
      return (d.width > 0 && d.height > 0) ? d : comp.getPreferredSize();
   }

   /**
    * The component paints at its own size only.
    */
   public boolean isScalable() {
      return false;
   }

   /**
    * Print the component at the location, sized to the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      comp.setSize(w, h);
      // printAll paints from the component's own origin, so the Graphics is moved to the area and
      // moved back, leaving it as it was given.
      g.translate(x, y);
      comp.printAll(g);
      g.translate(-x, -y);
   }

   private Component comp;
}
