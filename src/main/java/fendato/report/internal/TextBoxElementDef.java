package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.TextBoxElement;
import fendato.report.TextLens;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.lens.DefaultTextLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * A text box element prints its text in a box drawn by a text painter,
 * which holds the box's border, shape, padding and text alignment.
 */
public class TextBoxElementDef extends PainterElementDef
   implements TextBoxElement, TextBased
{
   /**
    * Create an empty text box that belongs to no report.
    */
   public TextBoxElementDef() {
      tpainter = new TextPainter(this);
      // tpainter is assigned before setPainter, so the delegating getters and setters never see it
      // unset.
      setPainter(tpainter);
   }

   /**
    * Create a text box.
    * @param lens the text.
    */
   public TextBoxElementDef(ReportSheet report, TextLens lens) {
      // The superclass gets no painter here; the text painter is made once the lens is in place.
      super(report, null);
      this.lens = lens;
      tpainter = new TextPainter(this);
      setPainter(tpainter);
   }

   /**
    * Get the text, or "" if there is none.
    */
   public String getText() {
      String text = (lens == null) ? null : lens.getText();
      // Both a missing lens and a lens with null text give "".
      return (text == null) ? "" : text;
   }

   public void setText(String text) {
      // A new lens replaces any lens given to the constructor; the text ID is left as it was.
      lens = new DefaultTextLens(text);
   }

   public String getTextID() {
      return textID;
   }

   /**
    * Set the text ID the text is localised with.
    */
   public void setTextID(String id) {
      textID = id;
   }

   /**
    * Get the border line style.
    */
   public int getBorder() {
      return tpainter.getBorder();
   }

   /**
    * Set the border line style.
    */
   public void setBorder(int border) {
      tpainter.setBorder(border);
   }

   /**
    * Set the border color.
    */
   public void setBorderColor(Color color) {
      tpainter.setBorderColor(color);
   }

   /**
    * Get the border color, null for the text color.
    */
   public Color getBorderColor() {
      return tpainter.getBorderColor();
   }

   /**
    * Set the line style of each side of the border.
    */
   public void setBorders(Insets borders) {
      tpainter.setBorders(borders);
   }

   /**
    * Get the line style of each side of the border, null for the border style.
    */
   public Insets getBorders() {
      return tpainter.getBorders();
   }

   /**
    * Set the size of the rounded corners.
    */
   public void setCornerSize(Dimension size) {
      tpainter.setCornerSize(size);
   }

   /**
    * Get the size of the rounded corners.
    */
   public Dimension getCornerSize() {
      return tpainter.getCornerSize();
   }

   /**
    * Get the space between the border and the text.
    */
   public Insets getPadding() {
      return tpainter.getPadding();
   }

   public void setPadding(Insets padding) {
      tpainter.setPadding(padding);
   }

   /**
    * Get the alignment of the text in the box.
    */
   public int getTextAlignment() {
      return tpainter.getTextAlignment();
   }

   /**
    * Set the alignment of the text in the box.
    */
   public void setTextAlignment(int align) {
      tpainter.setTextAlignment(align);
   }

   public boolean isJustify() {
      return tpainter.isJustify();
   }

   /**
    * Set if the lines are justified.
    */
   public void setJustify(boolean justify) {
      tpainter.setJustify(justify);
   }

   /**
    * Set if the box casts a shadow.
    */
   public void setShadow(boolean shadow) {
      tpainter.setShadow(shadow);
   }

   /**
    * Check if the box casts a shadow.
    */
   public boolean isShadow() {
      return tpainter.isShadow();
   }

   /**
    * Set the shape of the box.
    */
   public void setShape(int shape) {
      tpainter.setShape(shape);
   }

   /**
    * Get the shape of the box.
    */
   public int getShape() {
      return tpainter.getShape();
   }

   public void setFont(Font font) {
      super.setFont(font);
      // The painter took the element's font when it was made, so later changes must be passed on
      // to it. The same holds for the color below.
      tpainter.setFont(font);
   }

   public void setForeground(Color fg) {
      super.setForeground(fg);
      tpainter.setForeground(fg);
   }

   /**
    * Set the highlights applied to the text.
    */
   public void setHighlightGroup(HighlightGroup group) {
      highlights = group;
   }

   /**
    * Get the highlights applied to the text.
    */
   public HighlightGroup getHighlightGroup() {
      return highlights;
   }

   /**
    * Print the text box. The page gets a painter of its own that keeps the
    * text as it is now, so a box printed on each row keeps each row's text,
    * in the font and color of the first highlight the text meets.
    */
   public boolean print(StylePage page, ReportSheet report) {
      // The clone shares the border, padding and corner objects with tpainter, but setting text,
      // font or color on it leaves tpainter as it was.
      TextPainter painter = (TextPainter) tpainter.clone();
      // The painter shows its own text before the lens' text, so this freezes what is printed now.
      painter.setText(getText());
      Highlight hl = highlights == null ? null : highlights.findGroup(getText());

      if(hl != null && hl.getFont() != null) {
         painter.setFont(hl.getFont());
      }

      // Saved so the element's own color comes back after a highlight has changed it for this
      // print.
      Color fg = getForeground();

      // the page's paintable holds the highlight's color too, for the exporters
      if(hl != null && hl.getForeground() != null) {
         painter.setForeground(hl.getForeground());
         super.setForeground(hl.getForeground());
      }

      // The per-print painter is used only for this call; tpainter and the color are restored once
      // the page is filled.
      setPainter(painter);
      boolean more = super.print(page, report);
      setPainter(tpainter);
      super.setForeground(fg);
      return more;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "TextBox";
   }

   /**
    * Copy the element with a text painter of its own.
    */
   public Object clone() {
      TextBoxElementDef elem = (TextBoxElementDef) super.clone();
      // super.clone would leave both elements sharing tpainter, so the copy gets a new painter
      // with this one's settings. Borders, padding and corner size are passed as the same objects,
      // not copies.
      elem.tpainter = new TextPainter(elem);
      elem.tpainter.setBorder(getBorder());
      elem.tpainter.setBorderColor(getBorderColor());
      elem.tpainter.setBorders(getBorders());
      elem.tpainter.setCornerSize(getCornerSize());
      elem.tpainter.setPadding(getPadding());
      elem.tpainter.setTextAlignment(getTextAlignment());
      elem.tpainter.setJustify(isJustify());
      elem.tpainter.setShadow(isShadow());
      elem.tpainter.setShape(getShape());
      elem.tpainter.setFont(getFont());
      elem.tpainter.setForeground(getForeground());
      // The spacing is read from the painter, which took it from the element when it was made.
      elem.tpainter.setSpacing(tpainter.getSpacing());
      elem.setPainter(elem.tpainter);
      return elem;
   }

   private TextLens lens;
   private String textID;
   private TextPainter tpainter;
   private HighlightGroup highlights;
}
