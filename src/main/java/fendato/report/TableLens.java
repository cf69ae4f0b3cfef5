package fendato.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * A table lens gives a table element its cells and their attributes.
 * Attributes may be null (or -1) for no preference, and the element's own
 * value is used.
 */
public interface TableLens {
   /**
    * Get the number of rows, -1 if not known yet (see moreRows).
    */
   public int getRowCount();

   /**
    * Get the number of columns.
    */
   public int getColCount();

   /**
    * Check if a row exists.
    * @param row the row index.
    * @return true if the row exists.
    */
   public boolean moreRows(int row);

   /**
    * Get the number of top rows that are headers, repeated on every page.
    */
   public int getHeaderRowCount();

   /**
    * Get the number of left columns that are headers.
    */
   public int getHeaderColCount();

   /**
    * Get the number of bottom rows that are trailers.
    */
   public int getTrailerRowCount();

   /**
    * Get the number of right columns that are trailers.
    */
   public int getTrailerColCount();

   /**
    * Get the row height in points, -1 for the height of the content.
    */
   public int getRowHeight(int row);

   /**
    * Get the column width in points, -1 to fit the content.
    */
   public int getColWidth(int col);

   /**
    * Get the color of the border below a cell.
    */
   public Color getRowBorderColor(int row, int col);

   /**
    * Get the color of the border right of a cell.
    */
   public Color getColBorderColor(int row, int col);

   /**
    * Get the line style of the border below a cell (row -1 for the top
    * border).
    */
   public int getRowBorder(int row, int col);

   /**
    * Get the line style of the border right of a cell (column -1 for the
    * left border).
    */
   public int getColBorder(int row, int col);

   /**
    * Get the space kept inside a cell.
    */
   public Insets getInsets(int row, int col);

   /**
    * Get the number of columns (width) and rows (height) a cell spans.
    */
   public Dimension getSpan(int row, int col);

   /**
    * Get the alignment flags of a cell.
    */
   public int getAlignment(int row, int col);

   /**
    * Get the font of a cell.
    */
   public Font getFont(int row, int col);

   /**
    * Check if the text of a cell wraps onto more lines.
    */
   public boolean isLineWrap(int row, int col);

   /**
    * Get the text color of a cell.
    */
   public Color getForeground(int row, int col);

   /**
    * Get the background color of a cell.
    */
   public Color getBackground(int row, int col);

   /**
    * Get the value of a cell.
    */
   public Object getObject(int row, int col);
}
