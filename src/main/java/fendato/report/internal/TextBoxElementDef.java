package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextLens;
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
      setPainter(tpainter);
   }

   /**
    * Create a text box.
    * @param lens the text.
    */
   public TextBoxElementDef(ReportSheet report, TextLens lens) {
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
      return (text == null) ? "" : text;
   }

   public void setText(String text) {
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
    * Set the line style of each side of the border.
    */
   public void setBorders(Insets borders) {
      tpainter.setBorders(borders);
   }

   /**
    * Set the size of the rounded corners.
    */
   public void setCornerSize(Dimension size) {
      tpainter.setCornerSize(size);
   }

   public Insets getPadding() {
      return tpainter.getPadding();
   }

   public void setPadding(Insets padding) {
      tpainter.setPadding(padding);
   }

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
    * Set the shape of the box.
    */
   public void setShape(int shape) {
      tpainter.setShape(shape);
   }

   public void setFont(Font font) {
      super.setFont(font);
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
    * Get the type name of the element.
    */
   public String getType() {
      return "TextBox";
   }

   private TextLens lens;
   private String textID;
   private TextPainter tpainter;
   private HighlightGroup highlights;
}
