package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * Paints a one-line text entry field: a sunken white box with its text.
 */
public class TextFieldPainter extends FieldPainter {
   /**
    * Create a text field painter.
    */
   public TextFieldPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the text in the field.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the text in the field.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Get the width of the field in characters.
    */
   public int getCols() {
      return cols;
   }

   /**
    * Set the width of the field in characters.
    */
   public void setCols(int cols) {
      this.cols = cols;
   }

   /**
    * Room for the columns of characters in one line.
    */
   public Dimension getPreferredSize() {
      // The 6 leaves 3 on each side. For example, 20 cols with an "n" 6 wide and text 12 high give
      // 126 by 18.
      return new Dimension(cols * textWidth("n") + 6, textHeight() + 6);
   }

   /**
    * Paint the box and the text, clipped to the box.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      Color fg = g.getColor();

      g.setColor(Color.white);
      g.fillRect(x, y, w, h);
      g.setColor(Color.gray);
      // The outline covers one pixel more than its width and height, so w - 1 and h - 1 keep it
      // inside the area; false draws it sunken.
      g.draw3DRect(x, y, w - 1, h - 1, false);
      g.setColor(fg);
      Shape clip = g.getClip();
      // A text wider than the field is cut at the box; the old clip is put back after.
      g.clipRect(x, y, w, h);
      // Only the left side is inset; the text is given the full height of the field.
      drawText(g, text, x + 3, y, h);
      g.setClip(clip);
   }

   private String text;
   private int cols = 20;
}
