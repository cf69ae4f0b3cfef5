package fendato.report;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A presenter draws a table or section value of a given class in place of
 * its text.
 */
public interface Presenter {
   /**
    * Get the size the value is drawn at.
    * @param v the value.
    * @return the size in points.
    */
   public Dimension getPreferredSize(Object v);

   /**
    * Check if the presenter fills the whole cell rather than being aligned
    * in it at its preferred size.
    * @return true to fill the cell.
    */
   public boolean isFill();

   /**
    * Draw a value.
    * @param g the graphics to draw on.
    * @param v the value.
    * @param x the left of the area.
    * @param y the top of the area.
    * @param w the width of the area.
    * @param h the height of the area.
    */
   public void paint(Graphics g, Object v, int x, int y, int w, int h);

   /**
    * Set the font of the cell the value is drawn in.
    * @param font the font.
    */
   public void setFont(Font font);
}
