package fendato.report.internal;

import fendato.report.filter.GroupedTable;
import fendato.report.lens.DefaultTableLens;

import java.awt.Point;
import java.util.Hashtable;

/**
 * A grouped table whose cells and grouping flags are set one by one, as a
 * grouped table saved in a report is read back.
 */
public class DefaultGroupedTable extends DefaultTableLens implements GroupedTable {
   /**
    * Create an empty grouped table.
    */
   public DefaultGroupedTable() {
   }

   /**
    * Set the number of group columns.
    */
   public void setGroupColCount(int n) {
      gcols = n;
   }

   /**
    * Get the number of group columns.
    */
   public int getGroupColCount() {
      return gcols;
   }

   /**
    * Set whether the table has a grand total summary.
    */
   public void setGrandSummary(boolean grand) {
      this.grand = grand;
   }

   /**
    * Check if the table has a grand total summary.
    */
   public boolean hasGrandSummary() {
      return grand;
   }

   /**
    * Set whether a row is a group header row.
    */
   public void setGroupHeaderRow(int row, boolean header) {
      // The flags are keyed by row number alone and are not checked against the row count.
      hrows.put(Integer.valueOf(row), Boolean.valueOf(header));
   }

   /**
    * Check if a row is a group header row.
    */
   public boolean isGroupHeaderRow(int row) {
      // A row never set reads as false, the same as a row set to false.
      return Boolean.TRUE.equals(hrows.get(Integer.valueOf(row)));
   }

   /**
    * Set whether a cell is a group header.
    */
   public void setGroupHeaderCell(int row, int col, boolean header) {
      // Point compares by x and y, so a new Point(row, col) finds the entry. x holds the row and y
      // the column.
      hcells.put(new Point(row, col), Boolean.valueOf(header));
   }

   /**
    * Check if a cell is a group header.
    */
   public boolean isGroupHeaderCell(int row, int col) {
      return Boolean.TRUE.equals(hcells.get(new Point(row, col)));
   }

   /**
    * Each group level is one column, so the first index + 1 columns make
    * the levels up to the index.
    */
   public int getGroupColumns(int index) {
      // Index 0 gives 1 column and index 2 gives 3. The result is not limited by getGroupColCount.
      return index + 1;
   }

   /**
    * Set the group level of a row.
    */
   public void setGroupLevel(int row, int level) {
      levels.put(Integer.valueOf(row), Integer.valueOf(level));
   }

   /**
    * Get the group level of a row, -1 if none is set.
    */
   public int getGroupLevel(int row) {
      Integer level = (Integer) levels.get(Integer.valueOf(row));
      // A row never given a level reads -1.
      return level == null ? -1 : level.intValue();
   }

   /**
    * Set whether a row is a summary row.
    */
   public void setSummaryRow(int row, boolean sum) {
      srows.put(Integer.valueOf(row), Boolean.valueOf(sum));
   }

   /**
    * Check if a row is a summary row.
    */
   public boolean isSummaryRow(int row) {
      return Boolean.TRUE.equals(srows.get(Integer.valueOf(row)));
   }

   /**
    * Set whether a column is a summary column.
    */
   public void setSummaryCol(int col, boolean sum) {
      scols.put(Integer.valueOf(col), Boolean.valueOf(sum));
   }

   /**
    * Check if a column is a summary column.
    */
   public boolean isSummaryCol(int col) {
      return Boolean.TRUE.equals(scols.get(Integer.valueOf(col)));
   }

   /**
    * Set the summary level of a summary row.
    */
   public void setSummaryLevel(int row, int level) {
      slevels.put(Integer.valueOf(row), Integer.valueOf(level));
   }

   /**
    * Get the summary level of a row, -1 if none is set.
    */
   public int getSummaryLevel(int row) {
      Integer level = (Integer) slevels.get(Integer.valueOf(row));
      return level == null ? -1 : level.intValue();
   }

   /**
    * Set the base table row a row shows.
    */
   public void setBaseRowIndex(int row, int base) {
      bases.put(Integer.valueOf(row), Integer.valueOf(base));
   }

   /**
    * Get the base table row a row shows, -1 if none is set.
    */
   public int getBaseRowIndex(int row) {
      Integer base = (Integer) bases.get(Integer.valueOf(row));
      // -1 marks a row that shows no single base row.
      return base == null ? -1 : base.intValue();
   }

   private int gcols = 0;
   private boolean grand = false;
   private Hashtable hrows = new Hashtable();
   private Hashtable hcells = new Hashtable();
   private Hashtable levels = new Hashtable();
   private Hashtable srows = new Hashtable();
   private Hashtable scols = new Hashtable();
   private Hashtable slevels = new Hashtable();
   private Hashtable bases = new Hashtable();
}
