package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * Paints a text entry area of several lines: a sunken white box with its
 * text, one line for each line of the text.
 */
public class TextAreaPainter extends FieldPainter {
   /**
    * Create a text area painter.
    */
   public TextAreaPainter(ReportElement elem) {
      super(elem);
   }

   /**
    * Get the text in the area.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the text in the area.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Get the number of lines of the area.
    */
   public int getRows() {
      return rows;
   }

   /**
    * Set the number of lines of the area.
    */
   public void setRows(int rows) {
      this.rows = rows;
   }

   /**
    * Get the width of the area in characters.
    */
   public int getCols() {
      return cols;
   }

   /**
    * Set the width of the area in characters.
    */
   public void setCols(int cols) {
      this.cols = cols;
   }

   /**
    * Room for the rows and columns of characters.
    */
   public Dimension getPreferredSize() {
      // The 6 leaves 3 on each side, matching the 3 offsets in paint. For example, 20 cols with an
      // "n" 6 wide and 2 rows 12 high give 126 by 30.
      return new Dimension(cols * textWidth("n") + 6, rows * textHeight() + 6);
   }

   /**
    * Paint the box and the lines of the text, clipped to the box.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      Color fg = g.getColor();

      g.setColor(Color.white);
      g.fillRect(x, y, w, h);
      g.setColor(Color.gray);
      // The outline covers one pixel more than its width and height, so w - 1 and h - 1 keep it
      // inside the area; false draws it sunken.
      g.draw3DRect(x, y, w - 1, h - 1, false);
      // Text is drawn in the caller's color, not in the gray of the outline.
      g.setColor(fg);
      Shape clip = g.getClip();
      // Lines longer than the box, or more lines than fit, are cut at the box; the old clip is put
      // back after.
      g.clipRect(x, y, w, h);

      if(text != null) {
         // A limit of -1 keeps trailing empty strings, so a text ending in '\n' has an empty last
         // line.
         String[] lines = text.split("\n", -1);

         for(int i = 0; i < lines.length; i++) {
            // Each line sits one text height below the one before, starting 3 below the box top.
            drawText(g, lines[i], x + 3, y + 3 + i * textHeight(), textHeight());
         }
      }

      g.setClip(clip);
   }

   private String text;
   private int rows = 2;
   private int cols = 20;
}
