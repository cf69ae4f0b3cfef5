package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Paints a push button: a raised grey face with its text in the middle.
 */
public class ButtonPainter extends FieldPainter {
   /**
    * Create a button painter.
    */
   public ButtonPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the text on the button.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the text on the button.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * The text with 8 points of face around it.
    */
   public Dimension getPreferredSize() {
      // For example, text 60 wide and 12 high gives 76 by 20.
      return new Dimension(textWidth(text) + 16, textHeight() + 8);
   }

   /**
    * Paint the face and the text in the current color.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      Color fg = g.getColor();

      g.setColor(Color.lightGray);
      g.fillRect(x, y, w, h);
      // The outline takes w - 1 by h - 1 so that its right and bottom edges stay inside the w by h
      // area.
      g.draw3DRect(x, y, w - 1, h - 1, true);
      // Restore the caller's color so the text is drawn in it, not in grey.
      g.setColor(fg);
      // Centred across the width: w 100 and text 60 start the text at x + 20.
      drawText(g, text, x + (w - textWidth(text)) / 2, y, h);
   }

   private String text;
}
