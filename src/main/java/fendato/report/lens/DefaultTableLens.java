package fendato.report.lens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A table lens that holds its cells and their attributes. An attribute
 * that is not set keeps the default of AbstractTableLens. Borders may be
 * set for row -1 (the top border) and column -1 (the left border).
 */
public class DefaultTableLens extends AbstractTableLens {
   /**
    * Create an empty table.
    */
   public DefaultTableLens() {
      // Zero rows and zero columns.
      this(0, 0);
   }

   /**
    * Create a table of empty cells.
    * @param rows the number of rows.
    * @param cols the number of columns.
    */
   public DefaultTableLens(int rows, int cols) {
      data = new Object[rows][cols];
      // The column count is kept apart from the data. With zero rows there is no data[0] to
      // measure, yet the count must survive setRowCount(0).
      ncols = cols;
   }

   /**
    * Get the number of rows.
    */
   public int getRowCount() {
      return data.length;
   }

   /**
    * Set the number of rows, keeping the cells of the rows that stay.
    */
   public void setRowCount(int rows) {
      // New rows get ncols empty cells. Kept rows are the same row arrays, not copies.
      Object[][] ndata = new Object[rows][ncols];
      System.arraycopy(data, 0, ndata, 0, Math.min(rows, data.length));
      data = ndata;
   }

   /**
    * Get the number of columns.
    */
   public int getColCount() {
      return ncols;
   }

   /**
    * Set the number of columns, keeping the cells of the columns that stay.
    */
   public void setColCount(int cols) {
      // Every row is rebuilt. The attribute maps keyed by cell are left alone, so a removed
      // column's attributes come back if the column is added again.
      for(int i = 0; i < data.length; i++) {
         Object[] row = new Object[cols];
         System.arraycopy(data[i], 0, row, 0, Math.min(cols, ncols));
         data[i] = row;
      }

      ncols = cols;
   }

   /**
    * Get the value of a cell.
    */
   public Object getObject(int row, int col) {
      return data[row][col];
   }

   /**
    * Set the value of a cell.
    */
   public void setObject(int row, int col, Object val) {
      data[row][col] = val;
   }

   public int getHeaderRowCount() {
      return hrows;
   }

   /**
    * Set the number of header rows.
    */
   public void setHeaderRowCount(int n) {
      hrows = n;
   }

   public int getHeaderColCount() {
      return hcols;
   }

   /**
    * Set the number of header columns.
    */
   public void setHeaderColCount(int n) {
      hcols = n;
   }

   public int getTrailerRowCount() {
      return trows;
   }

   /**
    * Set the number of trailer rows.
    */
   public void setTrailerRowCount(int n) {
      trows = n;
   }

   public int getTrailerColCount() {
      return tcols;
   }

   /**
    * Set the number of trailer columns.
    */
   public void setTrailerColCount(int n) {
      tcols = n;
   }

   public int getRowHeight(int row) {
      // A row without its own height falls back to the AbstractTableLens default.
      Object v = rowHeights.get(Integer.valueOf(row));
      return (v == null) ? super.getRowHeight(row) : ((Integer) v).intValue();
   }

   /**
    * Set the row height in points, -1 for the height of the content.
    */
   public void setRowHeight(int row, int h) {
      // Keyed by row alone, so it covers every cell of the row.
      rowHeights.put(Integer.valueOf(row), Integer.valueOf(h));
   }

   public int getColWidth(int col) {
      Object v = colWidths.get(Integer.valueOf(col));
      return (v == null) ? super.getColWidth(col) : ((Integer) v).intValue();
   }

   /**
    * Set the column width in points, -1 to fit the content.
    */
   public void setColWidth(int col, int w) {
      colWidths.put(Integer.valueOf(col), Integer.valueOf(w));
   }

   public int getRowBorder(int row, int col) {
      // Borders are looked up per cell. Row -1 holds the top border and column -1 the left border.
      Object v = get(rowBorders, row, col);
      return (v == null) ? super.getRowBorder(row, col) : ((Integer) v).intValue();
   }

   /**
    * Set the line style of the border below a cell.
    */
   public void setRowBorder(int row, int col, int style) {
      put(rowBorders, row, col, Integer.valueOf(style));
   }

   public int getColBorder(int row, int col) {
      Object v = get(colBorders, row, col);
      return (v == null) ? super.getColBorder(row, col) : ((Integer) v).intValue();
   }

   /**
    * Set the line style of the border right of a cell.
    */
   public void setColBorder(int row, int col, int style) {
      put(colBorders, row, col, Integer.valueOf(style));
   }

   public Color getRowBorderColor(int row, int col) {
      Object v = get(rowBorderColors, row, col);
      return (v == null) ? super.getRowBorderColor(row, col) : (Color) v;
   }

   /**
    * Set the color of the border below a cell.
    */
   public void setRowBorderColor(int row, int col, Color color) {
      put(rowBorderColors, row, col, color);
   }

   public Color getColBorderColor(int row, int col) {
      Object v = get(colBorderColors, row, col);
      return (v == null) ? super.getColBorderColor(row, col) : (Color) v;
   }

   /**
    * Set the color of the border right of a cell.
    */
   public void setColBorderColor(int row, int col, Color color) {
      put(colBorderColors, row, col, color);
   }

   /**
    * Gives null when no insets are set for the cell.
    */
   public Insets getInsets(int row, int col) {
      return (Insets) get(insets, row, col);
   }

   /**
    * Set the space kept inside a cell.
    */
   public void setInsets(int row, int col, Insets in) {
      put(insets, row, col, in);
   }

   public Dimension getSpan(int row, int col) {
      return (Dimension) get(spans, row, col);
   }

   /**
    * Set the columns (width) and rows (height) a cell spans.
    */
   public void setSpan(int row, int col, Dimension span) {
      put(spans, row, col, span);
   }

   public int getAlignment(int row, int col) {
      Object v = get(aligns, row, col);
      return (v == null) ? super.getAlignment(row, col) : ((Integer) v).intValue();
   }

   /**
    * Set the alignment flags of a cell.
    */
   public void setAlignment(int row, int col, int align) {
      put(aligns, row, col, Integer.valueOf(align));
   }

   public Font getFont(int row, int col) {
      return (Font) get(fonts, row, col);
   }

   /**
    * Set the font of a cell.
    */
   public void setFont(int row, int col, Font font) {
      put(fonts, row, col, font);
   }

   public boolean isLineWrap(int row, int col) {
      Object v = get(wraps, row, col);
      return (v == null) ? super.isLineWrap(row, col) : ((Boolean) v).booleanValue();
   }

   /**
    * Set whether the text of a cell wraps.
    */
   public void setLineWrap(int row, int col, boolean wrap) {
      put(wraps, row, col, Boolean.valueOf(wrap));
   }

   public Color getForeground(int row, int col) {
      return (Color) get(foregrounds, row, col);
   }

   /**
    * Set the text color of a cell.
    */
   public void setForeground(int row, int col, Color color) {
      put(foregrounds, row, col, color);
   }

   public Color getBackground(int row, int col) {
      return (Color) get(backgrounds, row, col);
   }

   /**
    * Set the background color of a cell.
    */
   public void setBackground(int row, int col, Color color) {
      put(backgrounds, row, col, color);
   }

   private static Object get(Hashtable map, int row, int col) {
      // Point serves as a key because its equals and hashCode compare x and y. Here x holds the
      // row and y the column.
      return map.get(new Point(row, col));
   }

   // a null value clears the attribute
   private static void put(Hashtable map, int row, int col, Object val) {
      // Null removes the entry because a Hashtable cannot hold a null value. The getter then falls
      // back.
      if(val == null) {
         map.remove(new Point(row, col));
      }
      else {
         map.put(new Point(row, col), val);
      }
   }

   private Object[][] data;
   private int ncols;
   /**
    * Header and trailer counts are not checked against the row or column count.
    */
   private int hrows, hcols, trows, tcols;
   private Hashtable rowHeights = new Hashtable(); // row -> Integer
   private Hashtable colWidths = new Hashtable(); // col -> Integer
   // the cell attributes, Point(row, col) -> value
   private Hashtable rowBorders = new Hashtable();
   private Hashtable colBorders = new Hashtable();
   private Hashtable rowBorderColors = new Hashtable();
   private Hashtable colBorderColors = new Hashtable();
   private Hashtable insets = new Hashtable();
   private Hashtable spans = new Hashtable();
   private Hashtable aligns = new Hashtable();
   private Hashtable fonts = new Hashtable();
   private Hashtable wraps = new Hashtable();
   private Hashtable foregrounds = new Hashtable();
   private Hashtable backgrounds = new Hashtable();
}
