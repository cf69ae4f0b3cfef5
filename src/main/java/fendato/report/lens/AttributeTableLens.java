package fendato.report.lens;

import fendato.report.TableFilter;
import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.text.Format;
import java.util.Hashtable;

/**
 * A table filter that shows a base table with a format for each column:
 * the data cells (below the header rows) of a formatted column show their
 * value formatted. A column may also have its own alignment, line wrap and
 * suppress-if-zero or -duplicate. All other cells and attributes are those
 * of the base table.
 */
public class AttributeTableLens extends AbstractTableLens implements TableFilter {
   /**
    * Create a filter with no base table yet (see setTable).
    */
   public AttributeTableLens() {
   }

   /**
    * Create a filter.
    * @param table the base table.
    */
   public AttributeTableLens(TableLens table) {
      // The table may be null until setTable. Nearly every method calls it directly and throws
      // NullPointerException while it is null.
      this.table = table;
   }

   /**
    * Get the base table.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the base table.
    */
   public void setTable(TableLens table) {
      this.table = table;
   }

   /**
    * Get the base row a row shows: the same row.
    */
   public int getBaseRowIndex(int row) {
      // Rows map one to one because this filter changes how cells look, not which rows there are.
      return row;
   }

   /**
    * Refresh the base table if it is a filter.
    */
   public void refresh() {
      // This lens keeps nothing derived from the data, so refreshing only passes down to a base
      // that is a filter.
      if(table instanceof TableFilter) {
         ((TableFilter) table).refresh();
      }
   }

   /**
    * Get the format of a column, null for none.
    */
   public Format getFormat(int col) {
      return (Format) formats.get(Integer.valueOf(col));
   }

   /**
    * Set the format of a column, null for none.
    */
   public void setFormat(int col, Format fmt) {
      // Null removes the entry because a Hashtable cannot hold a null value. A later get then
      // gives null, meaning no format.
      if(fmt == null) {
         formats.remove(Integer.valueOf(col));
      }
      else {
         formats.put(Integer.valueOf(col), fmt);
      }
   }

   /**
    * Get the format a cell is shown with: its column's format for a data
    * cell, null for a header cell.
    */
   public Format getFormat(int row, int col) {
      // Header rows are never formatted, so column titles stay as they are. With 1 header row, row
      // 0 gives null and row 1 gives the column format.
      return (row < getHeaderRowCount()) ? null : getFormat(col);
   }

   /**
    * Get a cell, formatted by getFormat(row, col). A value the format
    * cannot format, such as a text under a number format, is shown as it
    * is.
    */
   public Object getObject(int row, int col) {
      Object val = table.getObject(row, col);
      Format fmt = getFormat(row, col);

      // A null cell stays null rather than becoming formatted text, and a column with no format
      // passes its value through.
      if(val == null || fmt == null) {
         return val;
      }

      // Only IllegalArgumentException falls back to the raw value. Any other exception from the
      // format reaches the caller.
      try {
         return fmt.format(val);
      }
      catch(IllegalArgumentException ex) {
         return val;
      }
   }

   /**
    * Set the alignment of the cells of a column.
    */
   public void setColAlignment(int col, int align) {
      // Keyed by column alone, so it applies to every row of the column, header rows included.
      aligns.put(Integer.valueOf(col), Integer.valueOf(align));
   }

   /**
    * Set if the cells of a column wrap their lines.
    */
   public void setColLineWrap(int col, boolean wrap) {
      wraps.put(Integer.valueOf(col), Boolean.valueOf(wrap));
   }

   /**
    * Set if zeros of a column are left blank.
    */
   public void setColSuppressIfZero(int col, boolean sup) {
      // The flag is only recorded and reported by isColSuppressIfZero. getObject returns values
      // unchanged.
      zeros.put(Integer.valueOf(col), Boolean.valueOf(sup));
   }

   /**
    * Set if a value of a column equal to the one above it is left blank.
    */
   public void setColSuppressIfDuplicate(int col, boolean sup) {
      dups.put(Integer.valueOf(col), Boolean.valueOf(sup));
   }

   /**
    * Check if zeros of a column are left blank: as set on this lens, else
    * as the base table says if it is an attribute lens too.
    */
   public boolean isColSuppressIfZero(int col) {
      Boolean sup = (Boolean) zeros.get(Integer.valueOf(col));
      // A false set here overrides a true in the base. Only a column never set falls through. The
      // lookup follows nested attribute lenses, and a base of any other type counts as false.
      return sup != null ? sup.booleanValue() : table instanceof AttributeTableLens
         && ((AttributeTableLens) table).isColSuppressIfZero(col);
   }

   /**
    * Check if a value of a column equal to the one above it is left blank:
    * as set on this lens, else as the base table says if it is an attribute
    * lens too.
    */
   public boolean isColSuppressIfDuplicate(int col) {
      Boolean sup = (Boolean) dups.get(Integer.valueOf(col));
      return sup != null ? sup.booleanValue() : table instanceof AttributeTableLens
         && ((AttributeTableLens) table).isColSuppressIfDuplicate(col);
   }

   public int getRowCount() {
      return table.getRowCount();
   }

   public int getColCount() {
      return table.getColCount();
   }

   public boolean moreRows(int row) {
      return table.moreRows(row);
   }

   public int getHeaderRowCount() {
      return table.getHeaderRowCount();
   }

   public int getHeaderColCount() {
      return table.getHeaderColCount();
   }

   public int getTrailerRowCount() {
      return table.getTrailerRowCount();
   }

   public int getTrailerColCount() {
      return table.getTrailerColCount();
   }

   public int getRowHeight(int row) {
      return table.getRowHeight(row);
   }

   public int getColWidth(int col) {
      return table.getColWidth(col);
   }

   public Color getRowBorderColor(int row, int col) {
      return table.getRowBorderColor(row, col);
   }

   public Color getColBorderColor(int row, int col) {
      return table.getColBorderColor(row, col);
   }

   public int getRowBorder(int row, int col) {
      return table.getRowBorder(row, col);
   }

   public int getColBorder(int row, int col) {
      return table.getColBorder(row, col);
   }

   public Insets getInsets(int row, int col) {
      return table.getInsets(row, col);
   }

   public Dimension getSpan(int row, int col) {
      return table.getSpan(row, col);
   }

   public int getAlignment(int row, int col) {
      // A column alignment wins over every cell of that column. A column without one keeps the
      // base's per-cell alignment.
      Integer align = (Integer) aligns.get(Integer.valueOf(col));
      return align != null ? align.intValue() : table.getAlignment(row, col);
   }

   /**
    * Font and colors are never overridden here. They are always those of the base table.
    */
   public Font getFont(int row, int col) {
      return table.getFont(row, col);
   }

   public boolean isLineWrap(int row, int col) {
      Boolean wrap = (Boolean) wraps.get(Integer.valueOf(col));
      return wrap != null ? wrap.booleanValue() : table.isLineWrap(row, col);
   }

   public Color getForeground(int row, int col) {
      return table.getForeground(row, col);
   }

   public Color getBackground(int row, int col) {
      return table.getBackground(row, col);
   }

   // the base table; a subclass may return another table from getTable
   private TableLens table;
   /**
    * Keys are boxed column indexes. A column never set has no entry.
    */
   private Hashtable formats = new Hashtable(); // col -> Format
   private Hashtable aligns = new Hashtable(); // col -> Integer
   private Hashtable wraps = new Hashtable(); // col -> Boolean
   private Hashtable zeros = new Hashtable(); // col -> Boolean
   private Hashtable dups = new Hashtable(); // col -> Boolean
}
