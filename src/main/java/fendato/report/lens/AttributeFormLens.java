package fendato.report.lens;

import java.awt.Color;
import java.awt.Font;

/**
 * A form lens over another form that gives the form its look: how many
 * fields go on a row, the fonts and colors of the labels and the fields,
 * and the line drawn under the field values. A color or font left null
 * is the element's own.
 */
public class AttributeFormLens extends DefaultFormLens implements Cloneable {
   /**
    * Create a lens over an empty form.
    */
   public AttributeFormLens() {
   }

   /**
    * Set the form the lens is over.
    */
   public void setForm(DefaultFormLens form) {
      this.form = form;
   }

   public int getFieldCount() {
      return form.getFieldCount();
   }

   public void setFieldCount(int count) {
      form.setFieldCount(count);
   }

   public Object getLabel(int idx) {
      return form.getLabel(idx);
   }

   public void setLabel(int idx, String label) {
      form.setLabel(idx, label);
   }

   public Object getField(int idx) {
      return form.getField(idx);
   }

   public void setField(int idx, String value) {
      form.setField(idx, value);
   }

   /**
    * Get the number of label and field pairs on a row.
    */
   public int getFieldPerRow() {
      return fieldPerRow;
   }

   /**
    * Set the number of label and field pairs on a row.
    */
   public void setFieldPerRow(int count) {
      fieldPerRow = count;
   }

   /**
    * Get the font of the labels.
    */
   public Font getLabelFont() {
      return labelFont;
   }

   /**
    * Set the font of the labels.
    */
   public void setLabelFont(Font font) {
      labelFont = font;
   }

   /**
    * Get the text color of the labels.
    */
   public Color getLabelForeground() {
      return labelFg;
   }

   /**
    * Set the text color of the labels.
    */
   public void setLabelForeground(Color color) {
      labelFg = color;
   }

   /**
    * Get the background color of the labels.
    */
   public Color getLabelBackground() {
      return labelBg;
   }

   /**
    * Set the background color of the labels.
    */
   public void setLabelBackground(Color color) {
      labelBg = color;
   }

   /**
    * Get the font of the field values.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Set the font of the field values.
    */
   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the text color of the field values.
    */
   public Color getForeground() {
      return fg;
   }

   /**
    * Set the text color of the field values.
    */
   public void setForeground(Color color) {
      fg = color;
   }

   /**
    * Get the background color of the field values.
    */
   public Color getBackground() {
      return bg;
   }

   /**
    * Set the background color of the field values.
    */
   public void setBackground(Color color) {
      bg = color;
   }

   /**
    * Get the line style drawn under the field values, 0 for none.
    */
   public int getUnderline() {
      return underline;
   }

   /**
    * Set the line style drawn under the field values, 0 for none.
    */
   public void setUnderline(int style) {
      underline = style;
   }

   /**
    * Copy the lens: the copy has the same look and is over the same form
    * until its own form is set.
    */
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null; // not reached: the class is Cloneable
      }
   }

   private DefaultFormLens form = new DefaultFormLens();
   private int fieldPerRow = 1;
   private Font labelFont, font;
   private Color labelFg, labelBg, fg, bg;
   private int underline = 0;
}
