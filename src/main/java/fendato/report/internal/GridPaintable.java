package fendato.report.internal;

import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Base of the paintables that lay their contents out in a grid of cells,
 * each cell with its own bounds, border, border color, background and span.
 * The exporters walk the cells from the top row to write the grid as a
 * table (HTML) or as cell shapes (RTF).
 */
public abstract class GridPaintable extends BasePaintable
   implements Cloneable
{
   /**
    * Creates a grid paintable for the element.
    * @param elem the report element painted by this grid.
    */
   public GridPaintable(ReportElement elem) {
      // The grid keeps no state of its own here. The rows, columns, cells, spans and borders all
      // come from the subclass.
      super(elem);
   }

   /**
    * Get the index of the first row of the grid shown by this paintable.
    */
   public abstract int getTopRow();

   /**
    * Get the number of rows shown by this paintable.
    */
   public abstract int getRowCount();

   /**
    * Get the number of columns.
    */
   public abstract int getColCount();

   /**
    * Get the bounds of a cell on the page.
    */
   public abstract Rectangle getCellBounds(int row, int col);

   /**
    * Get the span of a cell: x/y hold the offsets of the cell from the
    * span's first cell (negative or zero), width/height the span size.
    * Returns null for a cell not in a span.
    */
   public abstract Rectangle getCellSpan(int row, int col);

   /**
    * Get the line styles of the cell's borders.
    */
   public abstract Insets getCellBorder(int row, int col);

   /**
    * Get the color of the cell's borders.
    */
   public abstract Color getCellBorderColor(int row, int col);

   /**
    * Get the cell's background, or null for none.
    */
   public abstract Color getCellBackground(int row, int col);

   /**
    * Check if the grid draws nothing of its own (no borders, no backgrounds).
    */
   public abstract boolean isEmpty();

   /**
    * Scale the grid's bounds and cells by the ratios.
    */
   public abstract void scale(double xratio, double yratio);

   /**
    * Make a copy of this paintable.
    */
   public Object clone() {
      try {
         // The copy has the same element and cell data until the subclass changes them.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         // Returns null instead of throwing, so a caller of clone must allow for null.
         return null;
      }
   }
}
