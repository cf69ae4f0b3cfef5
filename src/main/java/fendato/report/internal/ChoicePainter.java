package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * Paints a drop-down choice: a white field showing the selected item, with
 * an arrow button at its right.
 */
public class ChoicePainter extends FieldPainter {
   /**
    * Create a choice painter.
    */
   public ChoicePainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the items to choose from.
    */
   public Object[] getChoices() {
      return choices;
   }

   /**
    * Set the items to choose from.
    */
   public void setChoices(Object[] choices) {
      this.choices = choices;
   }

   /**
    * Get the selected item.
    */
   public Object getSelectedItem() {
      return selected;
   }

   /**
    * Set the selected item.
    */
   public void setSelectedItem(Object selected) {
      this.selected = selected;
   }

   /**
    * Get the value of the field, its selected item.
    */
   public Object getValue() {
      return selected;
   }

   /**
    * Wide enough for the widest item and the arrow button.
    */
   public Dimension getPreferredSize() {
      int w = 0;

      // With null or empty choices the width stays 0, so only the arrow and the padding count.
      for(int i = 0; choices != null && i < choices.length; i++) {
         // String.valueOf makes a null item measure as the text "null" instead of failing.
         w = Math.max(w, textWidth(String.valueOf(choices[i])));
      }

      // For example, a widest item of 50 gives 50 + 16 + 8 = 74.
      return new Dimension(w + ARROW + 8, textHeight() + 6);
   }

   /**
    * Paint the field with the selected item, and the arrow button.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      Color fg = g.getColor();
      // ax is the left edge of the arrow button.
      int ax = x + w - ARROW;

      g.setColor(Color.white);
      g.fillRect(x, y, w, h);
      g.setColor(Color.lightGray);
      g.fill3DRect(ax, y, ARROW, h, true);
      g.setColor(fg);
      // The outline is drawn after the button so that it frames both the field and the button.
      g.drawRect(x, y, w - 1, h - 1);
      // A downward triangle 4 points in from each side of the button: with ARROW 16 it spans ax+4
      // to ax+12, with the point at ax+8, 4 points below the top edge.
      g.fillPolygon(new int[] {ax + 4, ax + ARROW - 4, ax + ARROW / 2},
         new int[] {y + h / 2 - 2, y + h / 2 - 2, y + h / 2 + 2}, 3);

      if(selected != null) {
         Shape clip = g.getClip();
         // The item is clipped to the field left of the button so a long item never paints over
         // the arrow. The caller's clip is restored afterwards.
         g.clipRect(x, y, w - ARROW, h);
         drawText(g, selected.toString(), x + 3, y, h);
         g.setClip(clip);
      }
   }

   /**
    * Width of the arrow button in points.
    */
   private static final int ARROW = 16;
   private Object[] choices = {};
   private Object selected;
}
