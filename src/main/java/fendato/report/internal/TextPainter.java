package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.TextLens;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.io.Serializable;
import java.util.Vector;

/**
 * Paints the text of a text box inside a border. The box is a rectangle
 * (shape 1) or a rounded rectangle (shape 2), optionally with a shadow on
 * its right and bottom. The text wraps at the box width, inside the
 * padding.
 */
public class TextPainter implements Painter, Cloneable, Serializable {
   /**
    * Create a painter of an element's text. The font, color and line
    * spacing start as the element's.
    */
   public TextPainter(ReportElement elem) {
      this.elem = elem;
      // Font, color and spacing are copied once, so later changes to the element reach the painter
      // only when set on it too.
      font = elem.getFont();
      fg = elem.getForeground();
      spacing = elem.getSpacing();

      // Only a TextElement gives a lens; other elements leave it null.
      if(elem instanceof TextElement) {
         lens = ((TextElement) elem).getTextLens();
      }
   }

   /**
    * Get the text set on the painter, or null if the painter shows the text
    * of its lens or element.
    */
   public Object getText() {
      return text;
   }

   /**
    * Set the text to show instead of the text of the lens or element.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Get the lens the text comes from, or null.
    */
   public Object getTextLens() {
      return lens;
   }

   /**
    * Get the line style of the box outline.
    */
   public int getBorder() {
      return border;
   }

   /**
    * Set the line style of the box outline, used where no per-side borders
    * are set.
    */
   public void setBorder(int border) {
      this.border = border;
   }

   /**
    * Get the line styles of the four sides, or null.
    */
   public Insets getBorders() {
      return borders;
   }

   /**
    * Set a line style for each side of a rectangle box; -1 for no line.
    */
   public void setBorders(Insets borders) {
      this.borders = borders;
   }

   /**
    * Get the color of the outline, null for the text color.
    */
   public Color getBorderColor() {
      return borderColor;
   }

   /**
    * Set the color of the outline, null for the text color.
    */
   public void setBorderColor(Color color) {
      this.borderColor = color;
   }

   /**
    * Get the size of the corner arcs of a rounded box.
    */
   public Dimension getCornerSize() {
      return corner;
   }

   /**
    * Set the size of the corner arcs of a rounded box.
    */
   public void setCornerSize(Dimension corner) {
      this.corner = corner;
   }

   /**
    * Get the font of the text.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Set the font of the text.
    */
   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the color of the text.
    */
   public Color getForeground() {
      return fg;
   }

   /**
    * Set the color of the text.
    */
   public void setForeground(Color fg) {
      this.fg = fg;
   }

   /**
    * Get the space between the border and the text, or null.
    */
   public Insets getPadding() {
      return padding;
   }

   /**
    * Set the space between the border and the text.
    */
   public void setPadding(Insets padding) {
      this.padding = padding;
   }

   /**
    * Get the shape of the box: 1 rectangle, 2 rounded rectangle.
    */
   public int getShape() {
      return shape;
   }

   /**
    * Set the shape of the box: 1 rectangle, 2 rounded rectangle.
    */
   public void setShape(int shape) {
      this.shape = shape;
   }

   /**
    * Check if the box has a shadow.
    */
   public boolean isShadow() {
      return shadow;
   }

   /**
    * Set whether the box has a shadow.
    */
   public void setShadow(boolean shadow) {
      this.shadow = shadow;
   }

   /**
    * Get the width of the shadow, 0 if there is none.
    */
   public int getShadowWidth() {
      // The shadow is always 3 wide when on.
      return shadow ? 3 : 0;
   }

   /**
    * Get the space between lines.
    */
   public int getSpacing() {
      return spacing;
   }

   /**
    * Set the space between lines.
    */
   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   /**
    * Get the alignment flags of the text in the box.
    */
   public int getTextAlignment() {
      return align;
   }

   /**
    * Set the alignment flags of the text in the box.
    */
   public void setTextAlignment(int align) {
      this.align = align;
   }

   /**
    * Check if lines but the last are spread over the box width.
    */
   public boolean isJustify() {
      return justify;
   }

   /**
    * Set whether lines but the last are spread over the box width.
    */
   public void setJustify(boolean justify) {
      this.justify = justify;
   }

   /**
    * Break the text into the lines a box of a size shows.
    * @param w the width of the box.
    * @param h the height of the part of the box shown.
    * @param yoffset how far below the box top the shown part starts.
    * @return the lines that lie wholly in the shown part.
    */
   public String[] processText(int w, int h, int yoffset) {
      String str = getShownText();
      Insets in = getInsets();
      // The width leaves out the side insets; the height is only the part shown.
      Bounds cbox = new Bounds(0, 0, w - in.left - in.right, h);
      FontMetrics fm = Common.getFontMetrics(font);
      Vector lines = Common.processText(str, cbox, 1, true, font,
         new Bounds(), new Vector(), spacing, fm, 0);
      // The line pitch is the font height plus the spacing.
      float lineh = Common.getHeight(font, fm) + spacing;
      Vector shown = new Vector();

      for(int i = 0; i < lines.size(); i++) {
         float top = in.top + i * lineh;

         // A line is kept only if its top is within the part and its bottom, without spacing, is
         // too. With top inset 2, font height 12, spacing 2 and h 30, lines start at 2, 16 and 30,
         // and the third goes to the part starting at 30.
         if(top >= yoffset && top + lineh - spacing <= yoffset + h) {
            int[] line = (int[]) lines.elementAt(i);
            // Each entry holds the start and end offsets of a line in str.
            shown.addElement(str.substring(line[0], line[1]));
         }
      }

      String[] arr = new String[shown.size()];
      shown.copyInto(arr);
      return arr;
   }

   /**
    * Get the size of the box around the text without wrapping.
    */
   public Dimension getPreferredSize() {
      // A limit of -1 keeps a trailing empty line, so a final '\n' adds height.
      String[] lines = getShownText().split("\n", -1);
      FontMetrics fm = Common.getFontMetrics(font);
      float w = 0;

      for(int i = 0; i < lines.length; i++) {
         w = Math.max(w, Common.stringWidth(lines[i], font, fm));
      }

      float h = lines.length * Common.getHeight(font, fm) +
         (lines.length - 1) * spacing;
      Insets in = getInsets();
      // Rounded up so the box is never narrower or lower than the text.
      return new Dimension((int) Math.ceil(w) + in.left + in.right,
         (int) Math.ceil(h) + in.top + in.bottom);
   }

   /**
    * The box is drawn at the size it is given.
    */
   public boolean isScalable() {
      return true;
   }

   /**
    * Paint the shadow, the outline and the text in the area.
    */
   public void paint(Graphics g, int x, int y, int w, int h) {
      int sw = getShadowWidth();
      // The shadow takes sw on the right and bottom, and the outline covers one pixel beyond its
      // size. For example, w 100 with a shadow gives bw 96.
      int bw = w - sw - 1;
      int bh = h - sw - 1;
      Color color = g.getColor();
      // Without a corner size the arcs are 5 by 5.
      Dimension arc = (corner != null) ? corner : new Dimension(5, 5);

      // The shadow is painted first, offset by its width, so the outline and text cover it.
      if(sw > 0) {
         g.setColor(Color.gray);

         if(shape == 2) {
            g.fillRoundRect(x + sw, y + sw, bw, bh, arc.width, arc.height);
         }
         else {
            g.fillRect(x + sw, y + sw, bw, bh);
         }
      }

      // The outline color is the border color, else the text color, else the color the graphics
      // already had.
      g.setColor(borderColor != null ? borderColor :
         (fg != null ? fg : color));

      if(shape == 2) {
         // Drawn on a copy so the stroke does not stay on the caller's graphics; a graphics that
         // is not a Graphics2D fails this cast.
         Graphics2D g2 = (Graphics2D) g.create();
         g2.setStroke(new BasicStroke(Common.getLineWidth(border)));

         // A border style of 0 draws no rounded outline.
         if(border != 0) {
            g2.drawRoundRect(x, y, bw, bh, arc.width, arc.height);
         }

         g2.dispose();
      }
      else {
         Insets b = getSideStyles();
         float rw = Common.getLineWidth(b.right);
         float bottom = Common.getLineWidth(b.bottom);
         Common.drawHLine(g, y, x, x + bw, b.top, 0, 0);
         // The bottom and right lines are moved in by their width less one, so a thick line stays
         // inside the box. For example, a bottom 3 wide is drawn from y + bh - 2.
         Common.drawHLine(g, y + bh - bottom + 1, x, x + bw, b.bottom, 0, 0);
         Common.drawVLine(g, x, y, y + bh, b.left, 0, 0);
         Common.drawVLine(g, x + bw - rw + 1, y, y + bh, b.right, 0, 0);
      }

      Insets in = getInsets();
      // The text box lies inside the lines, the padding and the shadow.
      Bounds cbox = new Bounds(x + in.left, y + in.top,
         w - in.left - in.right, h - in.top - in.bottom);
      Bounds lbox = new Bounds();
      Vector ranges = new Vector();
      String str = getShownText();
      Vector lines = Common.processText(str, cbox, align, true, font, lbox,
         ranges, spacing, Common.getFontMetrics(font), 0);

      g.setFont(font);
      // The caller's color is restored after the text is painted.
      g.setColor(fg != null ? fg : color);
      Common.paintText(g, str, lines, cbox, lbox, justify, ranges, spacing);
      g.setColor(color);
   }

   /**
    * Copy the painter; the copy paints the same element in the same box.
    */
   public Object clone() {
      // The copy shares the lens, element, font and the Insets and Dimension objects. Setting a
      // field on one leaves the other as it was, but changing a shared Insets changes both.
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         // The class implements Cloneable, so this is not reached.
         throw new RuntimeException(ex);
      }
   }

   // the text shown: the painter's, the lens', or the element's
   private String getShownText() {
      String str = text;

      // Painter text comes first, then the lens. If the lens gives null, the element's text is not
      // tried and "" is shown.
      if(str == null && lens != null) {
         str = lens.getText();
      }
      else if(str == null && elem instanceof TextBoxElement) {
         str = ((TextBoxElement) elem).getText();
      }

      return (str == null) ? "" : str;
   }

   // the line style of each side; -1 for none
   private Insets getSideStyles() {
      if(borders != null) {
         // Negative styles, such as -1 for no line, become 0. Insets take top, left, bottom, right
         // in that order.
         return new Insets(Math.max(0, borders.top), Math.max(0, borders.left),
            Math.max(0, borders.bottom), Math.max(0, borders.right));
      }

      // Without per-side styles, every side uses the one border style.
      return new Insets(border, border, border, border);
   }

   // the space from the area edges to the text: lines, padding and shadow
   private Insets getInsets() {
      Insets b = getSideStyles();
      Insets pad = (padding != null) ? padding : new Insets(0, 0, 0, 0);
      // The extra 1 matches the one pixel the outline reaches past bw and bh in paint.
      int sw = getShadowWidth() + 1;

      return new Insets(
         (int) Math.ceil(Common.getLineWidth(b.top)) + pad.top,
         (int) Math.ceil(Common.getLineWidth(b.left)) + pad.left,
         (int) Math.ceil(Common.getLineWidth(b.bottom)) + pad.bottom + sw,
         (int) Math.ceil(Common.getLineWidth(b.right)) + pad.right + sw);
   }

   private TextLens lens;
   private ReportElement elem;
   private String text;
   private Font font;
   private Color fg;
   private Color borderColor;
   private Insets borders;
   private Insets padding;
   private Dimension corner;
   private int border = 4097;
   private int shape = 1;
   private int spacing;
   private int align = 9;
   private boolean shadow;
   private boolean justify;
}
