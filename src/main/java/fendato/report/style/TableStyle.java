package fendato.report.style;

import fendato.report.lens.AttributeTableLens;

/**
 * A table style: a lens put over the table of a table element to give it
 * a look. The flags say which attributes the style gives, and whether the
 * first and last rows and columns are styled apart from the body.
 */
public abstract class TableStyle extends AttributeTableLens implements Cloneable {
   /**
    * Get the style name, the class name for a style class.
    */
   public String getName() {
      // The text after the last dot, for example "XTableStyle" for
      // fendato.report.style.XTableStyle. A class in the default package has no dot, so
      // lastIndexOf gives -1 and the whole name is used.
      return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
   }

   /**
    * Make a copy with the same flags and table.
    */
   public Object clone() {
      try {
         // Object.clone is shallow: the flags are copied, but object fields, including the table
         // the lens wraps, are shared with the original.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         // The class is Cloneable, so this exception is only wrapped to satisfy the compiler.
         throw new RuntimeException(ex);
      }
   }

   /**
    * Set whether the style gives the borders below the cells.
    */
   public void setApplyRowBorder(Boolean b) {
      // The flag setters take a Boolean. A null value throws NullPointerException while unboxing
      // and leaves the flag unchanged.
      rowBorder = b.booleanValue();
   }

   /**
    * Check if the style applies the row border.
    */
   public boolean isApplyRowBorder() {
      return rowBorder;
   }

   /**
    * Set whether the style gives the borders right of the cells.
    */
   public void setApplyColBorder(Boolean b) {
      colBorder = b.booleanValue();
   }

   /**
    * Check if the style applies the col border.
    */
   public boolean isApplyColBorder() {
      return colBorder;
   }

   /**
    * Set whether the style gives the colors of the borders below the cells.
    */
   public void setApplyRowBorderColor(Boolean b) {
      rowBorderColor = b.booleanValue();
   }

   /**
    * Check if the style applies the row border color.
    */
   public boolean isApplyRowBorderColor() {
      return rowBorderColor;
   }

   /**
    * Set whether the style gives the colors of the borders right of the
    * cells.
    */
   public void setApplyColBorderColor(Boolean b) {
      colBorderColor = b.booleanValue();
   }

   /**
    * Check if the style applies the col border color.
    */
   public boolean isApplyColBorderColor() {
      return colBorderColor;
   }

   /**
    * Set whether the style gives the cell insets.
    */
   public void setApplyInsets(Boolean b) {
      insets = b.booleanValue();
   }

   /**
    * Check if the style applies the insets.
    */
   public boolean isApplyInsets() {
      return insets;
   }

   /**
    * Set whether the style gives the cell alignment.
    */
   public void setApplyAlignment(Boolean b) {
      alignment = b.booleanValue();
   }

   /**
    * Check if the style applies the alignment.
    */
   public boolean isApplyAlignment() {
      return alignment;
   }

   /**
    * Set whether the style gives the cell fonts.
    */
   public void setApplyFont(Boolean b) {
      font = b.booleanValue();
   }

   /**
    * Check if the style applies the font.
    */
   public boolean isApplyFont() {
      return font;
   }

   /**
    * Set whether the style gives the line wrapping.
    */
   public void setApplyLineWrap(Boolean b) {
      lineWrap = b.booleanValue();
   }

   /**
    * Check if the style applies the line wrap.
    */
   public boolean isApplyLineWrap() {
      return lineWrap;
   }

   /**
    * Set whether the style gives the text colors.
    */
   public void setApplyForeground(Boolean b) {
      foreground = b.booleanValue();
   }

   /**
    * Check if the style applies the foreground.
    */
   public boolean isApplyForeground() {
      return foreground;
   }

   /**
    * Set whether the style gives the backgrounds.
    */
   public void setApplyBackground(Boolean b) {
      background = b.booleanValue();
   }

   /**
    * Check if the style applies the background.
    */
   public boolean isApplyBackground() {
      return background;
   }

   /**
    * Set whether the first row is styled apart from the body.
    */
   public void setFormatFirstRow(Boolean b) {
      firstRow = b.booleanValue();
   }

   /**
    * Check if the style formats the first row.
    */
   public boolean isFormatFirstRow() {
      return firstRow;
   }

   /**
    * Set whether the first column is styled apart from the body.
    */
   public void setFormatFirstCol(Boolean b) {
      firstCol = b.booleanValue();
   }

   /**
    * Check if the style formats the first col.
    */
   public boolean isFormatFirstCol() {
      return firstCol;
   }

   /**
    * Set whether the last row is styled apart from the body.
    */
   public void setFormatLastRow(Boolean b) {
      lastRow = b.booleanValue();
   }

   /**
    * Check if the style formats the last row.
    */
   public boolean isFormatLastRow() {
      return lastRow;
   }

   /**
    * Set whether the last column is styled apart from the body.
    */
   public void setFormatLastCol(Boolean b) {
      lastCol = b.booleanValue();
   }

   /**
    * Check if the style formats the last col.
    */
   public boolean isFormatLastCol() {
      return lastCol;
   }

   // what the style gives; readers of the style's XML set every flag
   protected boolean rowBorder, colBorder, rowBorderColor, colBorderColor;
   protected boolean insets, alignment, font, lineWrap, foreground, background;
   /**
    * While these are false, the first and last rows and columns are styled like the body.
    */
   protected boolean firstRow, firstCol, lastRow, lastCol;
}
