package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Paints a radio button: a white circle, with a dot when selected, followed
 * by its text. Radio buttons of one group select one value.
 */
public class RadioButtonPainter extends CheckBoxPainter {
   /**
    * Create a radio button painter.
    */
   public RadioButtonPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the name of the group of the button.
    */
   public String getGroup() {
      return group;
   }

   /**
    * Set the name of the group of the button.
    */
   public void setGroup(String group) {
      this.group = group;
   }

   /**
    * Paint the circle, with a dot in the current color when selected.
    */
   void paintBox(Graphics g, int x, int y, int s) {
      Color fg = g.getColor();

      // The circle is filled first and outlined at s - 1, so the outline stays inside the s by s
      // area.
      g.setColor(Color.white);
      g.fillOval(x, y, s, s);
      g.setColor(fg);
      g.drawOval(x, y, s - 1, s - 1);

      if(isSelected()) {
         // The dot keeps 3 points clear of each side: with s = 12 it is a 6 by 6 circle at x + 3,
         // y + 3.
         g.fillOval(x + 3, y + 3, s - 6, s - 6);
      }
   }

   private String group;
}
