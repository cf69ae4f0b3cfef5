package fendato.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * A table lens with a summary row, printed below the rows of the table
 * that fit on each page and summarising just those rows.
 */
public interface SummaryTableLens extends TableLens {
   /**
    * Get the summary of a column over some rows.
    * @param col the column.
    * @param row the first row.
    * @param nrows the number of rows.
    * @return the summary value, null for none.
    */
   public Object getSummary(int col, int row, int nrows);

   /**
    * Get the alignment flags of a summary cell.
    */
   public int getSummaryAlignment(int col);

   /**
    * Get the background of a summary cell.
    */
   public Color getSummaryBackground(int col);

   /**
    * Get the text color of a summary cell.
    */
   public Color getSummaryForeground(int col);

   /**
    * Get the font of a summary cell.
    */
   public Font getSummaryFont(int col);

   /**
    * Get the space kept inside a summary cell.
    */
   public Insets getSummaryInsets(int col);

   /**
    * Check if the text of a summary cell wraps.
    */
   public boolean isSummaryLineWrap(int col);

   /**
    * Get the line style of the border below a summary cell.
    */
   public int getSummaryRowBorder(int col);

   /**
    * Get the line style of the border right of a summary cell.
    */
   public int getSummaryColBorder(int col);

   /**
    * Get the color of the border below a summary cell.
    */
   public Color getSummaryRowBorderColor(int col);

   /**
    * Get the color of the border right of a summary cell.
    */
   public Color getSummaryColBorderColor(int col);

   /**
    * Check if a zero summary of a column is left blank.
    */
   public boolean isColSuppressIfZero(int col);

   /**
    * Check if a summary equal to the one before it is left blank.
    */
   public boolean isColSuppressIfDuplicate(int col);
}
