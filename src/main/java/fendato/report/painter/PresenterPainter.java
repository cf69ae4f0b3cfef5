package fendato.report.painter;

import fendato.report.Painter;
import fendato.report.Presenter;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Paints a value through a presenter.
 */
public class PresenterPainter implements Painter {
   /**
    * Create a painter of a value.
    * @param value the value to present.
    * @param presenter the presenter that paints it.
    */
   public PresenterPainter(Object value, Presenter presenter) {
      this.value = value;
      this.presenter = presenter;
   }

   /**
    * Get the presenter.
    */
   public Presenter getPresenter() {
      return presenter;
   }

   /**
    * Get the size the presenter needs for the value.
    */
   public Dimension getPreferredSize() {
      return presenter.getPreferredSize(value);
   }

   /**
    * The presenter paints the value at the size it is given.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Paint the value in the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // The presenter takes the font of the Graphics before each paint, and keeps that font after
      // the call, which also affects later getPreferredSize results.
      presenter.setFont(g.getFont());
      presenter.paint(g, value, x, y, w, h);
   }

   private Object value;
   private Presenter presenter;
}
