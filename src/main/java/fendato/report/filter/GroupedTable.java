package fendato.report.filter;

import fendato.report.TableLens;

/**
 * GroupedTable allows GroupSection and SimpleSection combined in one
 * TableLens. Column reference and row reference can be saved
 * in this TableLens to reference original table data.
 */
public interface GroupedTable extends TableLens {
   /**
    * Get the number of group columns.
    * @return the number of group columns.
    */
   public int getGroupColCount();

   /**
    * Test if the row is header row in a group section. These rows
    * must appear <i>before</i> the ordinary group rows.
    * @param row the specified row index to test.
    * @return <tt>true</tt> if it is group header row, otherwise
    * <tt>false</tt>.
    */
   public boolean isGroupHeaderRow(int row);

   /**
    * Test if the specified cell is header in a group section.
    * @param row the row index to test.
    * @param col the col index to test.
    * @return <tt>true</tt> if the cell is a group header, otherwise
    * <tt>false</tt>.
    */
   public boolean isGroupHeaderCell(int row, int col);

   /**
    * Get the number of group columns represented by the first n
    * columns for the specified group index.
    * @param index the index of the group.
    * @return the number of group columns of the group.
    */
   public int getGroupColumns(int index);

   /**
    * Get the group level of the specified row. -1 indicates
    * not a group column.
    */
   public int getGroupLevel(int row);

   /**
    * Test if the specified row is a summary.
    * @param row the specified row to test.
    * @return <tt>true</tt> if the specified row is a group
    * summary row, otherwise <tt>false</tt>.
    */
   public boolean isSummaryRow(int row);

   /**
    * Test if the specifed column is a summary.
    * @param col the specified column index to test.
    * @return <tt>true</tt> if the specified column is a
    * summary column, otherwise <tt>false</tt>.
    */
   public boolean isSummaryCol(int col);

   /**
    * Get the group index of the specified summary column or row.
    * @param index the specified column or row.
    * @return a number indicates the group which the specified
    * column or row belongs to. This number may not be the
    * same as the real group index in the table. It depends
    * on how many groups the table has. If there are 3
    * group levels in the table and there is only one defined,
    * the group index will be 0.
    */
   public int getSummaryLevel(int index);

   /**
    * Test if the table has a grand total summary.
    * @return <tt>true</tt> if the table contains grand summaries,
    * otherwise <tt>false</tt>.
    */
   public boolean hasGrandSummary();

   /**
    * Get the base row index in this table lens. For example,
    * if a table has base table lens, and a row, row, in this
    * table has reference to a row in base table, the row
    * index of the referenced row in base table will be returned.
    * If the row in this table is not mapped to base table, or
    * the table lens does not have row reference, -1 will be
    * returned.
    * @param row the row in this table lens.
    * @return the row index in base table.
    */
   public int getBaseRowIndex(int row);
}
