package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Paints a check box: a white box, checked when selected, followed by its
 * text.
 */
public class CheckBoxPainter extends FieldPainter {
   /**
    * Create a check box painter.
    */
   public CheckBoxPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the text after the box.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the text after the box.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Check if the box is selected.
    */
   public boolean isSelected() {
      return selected;
   }

   /**
    * Set if the box is selected.
    */
   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   /**
    * The box and the text, with a gap of 4 points between them.
    */
   public Dimension getPreferredSize() {
      // For example, text 50 wide and 14 high gives 66 by 16.
      return new Dimension(BOX + 4 + textWidth(text),
                           Math.max(BOX, textHeight()) + 2);
   }

   /**
    * Paint the box centred vertically at the left, then the text.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      // Centred vertically: with h 20 and BOX 12, the box starts at y + 4.
      paintBox(g, x, y + (h - BOX) / 2, BOX);
      // The text starts after the box and the same 4-point gap that getPreferredSize allows.
      drawText(g, text, x + BOX + 4, y, h);
   }

   /**
    * Paint the box: white, outlined in the current color, with a check
    * mark in that color when selected.
    * @param s the size of the box.
    */
   void paintBox(Graphics g, int x, int y, int s) {
      Color fg = g.getColor();

      g.setColor(Color.white);
      g.fillRect(x, y, s, s);
      g.setColor(fg);
      // s - 1 keeps the outline inside the s by s square that was filled.
      g.drawRect(x, y, s - 1, s - 1);

      if(selected) {
         // Each stroke is drawn twice, one point lower the second time, for a check two points
         // thick. With s 12 the mark runs from (x+2, y+5) down to (x+5, y+8) and up to (x+9, y+2).
         for(int i = 0; i < 2; i++) {
            g.drawLine(x + 2, y + s / 2 - 1 + i, x + s / 2 - 1, y + s - 4 + i);
            g.drawLine(x + s / 2 - 1, y + s - 4 + i, x + s - 3, y + 2 + i);
         }
      }
   }

   /**
    * Size of the box in points.
    */
   static final int BOX = 12;
   private String text;
   private boolean selected;
}
