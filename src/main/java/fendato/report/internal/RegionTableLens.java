package fendato.report.internal;

import fendato.report.lens.AttributeTableLens;
import fendato.report.lens.DefaultTableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * A table of the full size of a table of which only a region, with the
 * header rows and columns, is held: the cells a table paintable shows when
 * it is read back. Cells that are not set are null.
 */
public class RegionTableLens extends AttributeTableLens {
   /**
    * Create an empty table.
    * @param rows the number of rows of the full table.
    * @param cols the number of columns of the full table.
    * @param hrows the number of header rows.
    * @param hcols the number of header columns.
    * @param region the region of the rows and columns the caller sets;
    * other cells, but for the headers, stay empty.
    */
   public RegionTableLens(int rows, int cols, int hrows, int hcols, Rectangle region) {
      super(new DefaultTableLens());
      // The attribute setters below write to this lens; cell values are held apart, in cells.
      attrs = (DefaultTableLens) getTable();
      attrs.setHeaderRowCount(hrows);
      attrs.setHeaderColCount(hcols);
      // The counts are those of the full table, not of the region held.
      this.rows = rows;
      this.cols = cols;
   }

   /**
    * Called when all the cells are set. The cells are held as they are
    * set, so nothing is left to do.
    */
   public void complete() {
   }

   public int getRowCount() {
      return rows;
   }

   public int getColCount() {
      return cols;
   }

   /**
    * True for every row below the full row count, whether its cells are set or not.
    */
   public boolean moreRows(int row) {
      return row < rows;
   }

   /**
    * Point's equals and hashCode compare x and y, so a new Point finds the entry; x holds the row
    * and y the column. Cells never set give null.
    */
   public Object getObject(int row, int col) {
      return cells.get(new Point(row, col));
   }

   /**
    * Set the value of a cell.
    */
   public void setObject(int row, int col, Object val) {
      // Hashtable takes no null values, so clearing a cell removes its entry and getObject gives
      // null again.
      if(val == null) {
         cells.remove(new Point(row, col));
      }
      else {
         cells.put(new Point(row, col), val);
      }
   }

   /**
    * Set the number of trailer rows.
    */
   public void setTrailerRowCount(int n) {
      attrs.setTrailerRowCount(n);
   }

   /**
    * Set the number of trailer columns.
    */
   public void setTrailerColCount(int n) {
      attrs.setTrailerColCount(n);
   }

   /**
    * Set the row height in points.
    */
   public void setRowHeight(int row, int h) {
      attrs.setRowHeight(row, h);
   }

   /**
    * Set the column width in points.
    */
   public void setColWidth(int col, int w) {
      attrs.setColWidth(col, w);
   }

   /**
    * Set the line style of the border below a cell; row -1 is the top border.
    */
   public void setRowBorder(int row, int col, int style) {
      attrs.setRowBorder(row, col, style);
   }

   /**
    * Set the line style of the border right of a cell; column -1 is the left border.
    */
   public void setColBorder(int row, int col, int style) {
      attrs.setColBorder(row, col, style);
   }

   /**
    * Set the color of the border below a cell.
    */
   public void setRowBorderColor(int row, int col, Color color) {
      attrs.setRowBorderColor(row, col, color);
   }

   /**
    * Set the color of the border right of a cell.
    */
   public void setColBorderColor(int row, int col, Color color) {
      attrs.setColBorderColor(row, col, color);
   }

   /**
    * Set the space kept inside a cell.
    */
   public void setInsets(int row, int col, Insets in) {
      attrs.setInsets(row, col, in);
   }

   /**
    * Set the columns (width) and rows (height) a cell spans.
    */
   public void setSpan(int row, int col, Dimension span) {
      attrs.setSpan(row, col, span);
   }

   /**
    * Set the alignment flags of a cell.
    */
   public void setAlignment(int row, int col, int align) {
      attrs.setAlignment(row, col, align);
   }

   /**
    * Set the font of a cell.
    */
   public void setFont(int row, int col, Font font) {
      attrs.setFont(row, col, font);
   }

   /**
    * Set whether the text of a cell wraps.
    */
   public void setLineWrap(int row, int col, boolean wrap) {
      attrs.setLineWrap(row, col, wrap);
   }

   /**
    * Set the text color of a cell.
    */
   public void setForeground(int row, int col, Color color) {
      attrs.setForeground(row, col, color);
   }

   /**
    * Set the background color of a cell.
    */
   public void setBackground(int row, int col, Color color) {
      attrs.setBackground(row, col, color);
   }

   private DefaultTableLens attrs; // the cell attributes, keyed by cell
   private Hashtable cells = new Hashtable(); // Point(row, col) -> value
   private int rows;
   private int cols;
}
