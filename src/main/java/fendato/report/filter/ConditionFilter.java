package fendato.report.filter;

import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AbstractTableLens;
import fendato.report.lens.AttributeTableLens;
import fendato.uql.Condition;

import java.util.Vector;

/**
 * The ConditionFilter will only keep the rows which satisfy the
 * specified condition.
 */
public class ConditionFilter extends AttributeTableLens implements Cloneable {
   /**
    * Create a condition filter based on a specified array of column and
    * a specified condition.
    * @param table the table lens contains data.
    * @param colmap an array specifies map a column in this table to which
    * in the input table.
    * @param col the index of the base table's column.
    * @param condition the current <tt>Condition</tt> being evaluated.
    */
   public ConditionFilter(TableLens table, int[] colmap,
                          int col, Condition condition) {
      this(table, colmap, new int[] {col}, new Condition[] {condition});
   }

   /**
    * Create a condition filter based on a specified array of column and
    * an array of conditions. The conditions are joined by relation type 0,
    * so a row is only included if all of them are true.
    * @param table the table lens contains data.
    * @param colmap an array specifies map a column in this table to which
    * in the input table.
    * @param colidx an array indicates the base table's columns.
    * @param conds an array of <tt>Condition</tt>s.
    */
   public ConditionFilter(TableLens table, int[] colmap,
                          int[] colidx, Condition[] conds) {
      this(table, colmap, colidx, conds, 0);
   }

   /**
    * Create a condition filter based on a specified array of column and
    * an array of conditions. Multiple conditions are joined
    * by the specified relation type which can be <tt>OR</tt> or
    * <tt>AND</tt>.
    * @param table the table lens contains data.
    * @param colmap an array specifies map a column in this table to which
    * in the input table.
    * @param cols an array indicates the base table's columns.
    * @param conds an array of <tt>Condition</tt>s.
    * @param relation relation type for two consecutive conditions.
    */
   public ConditionFilter(TableLens table, int[] colmap,
                          int[] cols, Condition[] conds, int relation) {
      // Every pair of consecutive conditions gets the same relation.
      int[] relations = new int[conds.length];

      for(int i = 0; i < relations.length; i++) {
	 relations[i] = relation;
      }

      init(table, colmap, cols, conds, relations);
   }

   /**
    * Create a condition filter based on a specified array of column and
    * an array of conditions. Multiple conditions are joined
    * by the specified relation types which can be <tt>OR</tt> or
    * <tt>AND</tt>. <tt>relations[i]</tt> indicates the relation
    * between condition i-1 and condition i.
    * @param table the table lens contains data.
    * @param colmap an array specifies map a column in this table to which
    * in the input table.
    * @param cols an array indicates the base table's columns.
    * @param conds an array of <tt>Condition</tt>s.
    * @param relations an array of relation types for any two consecutive
    * conditions.
    */
   public ConditionFilter(TableLens table, int[] colmap,
                          int[] cols, Condition[] conds, int[] relations) {
      init(table, colmap, cols, conds, relations);
   }

   /**
    * Initialize a new instance of ConditionFilter.
    */
   public void init(TableLens table, int[] colmap,
                    int[] cols, Condition[] conds, int[] relations) {
      this.table = table;
      this.colmap = colmap;
      this.cols = cols;
      this.conds = conds;
      this.relations = relations;
      // Rows are served through the inner Table, which maps only matching rows. rowmap stays null
      // until first access, so the base table is scanned lazily.
      setTable(new Table());
   }

   /**
    * Refresh this filter. When this method is called, all internal state
    * and buffers of this table filter are cleared and reinitialized.
    * The refresh is propagated to the base table if it is a table filter.
    */
   public void refresh() {
      completed = false;
      baseRow = 0;

      // The table != this check stops the refresh from recursing if the filter is its own base.
      if(table instanceof TableFilter && table != this) {
         ((TableFilter) table).refresh();
      }

      rowmap = new Vector();

      // add specified number of header rows, so the first row will be in
      // index 0
      for(int i = 0; i < table.getHeaderRowCount(); i++) {
         rowmap.addElement(new Integer(i));
         baseRow++;
      }
   }

   /**
    * Check if satisfy this filter's condition.
    * @param row the specified row to be checked.
    */
   private boolean checkCondition(int row) {
      boolean checked = false;
      boolean first = true;

      // no condition matched, checked must be true
      if(cols.length == 0) {
         // With no conditions every row is kept.
         return true;
      }

      // relations[i] joins condition i-1 to condition i: 0 is AND, anything else OR. AND runs are
      // grouped and the groups are ORed, so relations {_,0,1,0} over A,B,C,D means (A&&B)||(C&&D).
      // relations[0] is never read. The scan stops once a group is true.
      for(int i = 0; i < cols.length && !checked; i++) {
         if(cols[i] >= 0) {
            // A negative column skips its condition; if every column is negative the row is
            // rejected.
            boolean val = conds[i].evaluate(table.getObject(row, cols[i]));

            // AND
            while(i + 1 < cols.length && relations[i + 1] == 0) {
               i++;

               if(val && cols[i] >= 0) {
		  boolean val2 = conds[i].evaluate(table.getObject(row, cols[i]));
                  val = val && val2;
               }
            }

            // OR
            if(first) {
               checked = val;
               first = false;
            }
            else {
               checked = checked || val;
            }
         }
      }

      return checked;
   }

   /**
    * Get the base table lens.
    */
   @Override
   public TableLens getTable() {
      return table;
   }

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
   public int getBaseRowIndex(int row) {
      // The row map is kept by the inner Table, so the lookup goes through it.
      return ((Table) super.getTable()).getBaseRowIndex(row);
   }

   /**
    * Get the base column index in this table lens. For example,
    * if this table has base table lens, and a column, col, in this
    * table has reference to a column in base table, the column
    * index of the referenced column in base table will be returned.
    * @param col the column in this table lens.
    * @return the column index in base table.
    */
   public int getBaseColIndex(int col) {
      return colmap[col];
   }

   /**
    * An inner class for derived classes to accomplish the filter.
    * The <code>getTable</code> method is returning this table, but
    * method are forwarded to outer ConditionFilter class.
    */
   class Table extends AbstractTableLens implements TableFilter {
      public TableLens getTable() {
         return ConditionFilter.this.table;
      }

      /**
       * Set the base table of this lens.
       */
      public void setTable(TableLens table) {
         // Clearing rowmap makes the next checkInit rebuild the mapping for the new base.
         ConditionFilter.this.table = table;
         ConditionFilter.this.rowmap = null;
      }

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
      public int getBaseRowIndex(int row) {
         if(moreRows(row)) {
            return ((Integer) ConditionFilter.this.rowmap.elementAt(row))
                        .intValue();
         }

         return -1;
      }

      /**
       * Get the base column index in this table lens. For example,
       * if this table has base table lens, and a column, col, in this
       * table has reference to a column in base table, the column
       * index of the referenced column in base table will be returned.
       * @param col the column in this table lens.
       * @return the column index in base table.
       */
      public int getBaseColIndex(int col) {
         return ConditionFilter.this.colmap[col];
      }

      /**
       * Does nothing; the outer filter holds the state.
       */
      public void refresh() {

      }

      /**
       * Only the base rows needed to reach the requested row are tested, and rowmap grows as they
       * match. For example, asking for row 5 scans until six rows are mapped or the base runs out.
       */
      public boolean moreRows(int row) {
         checkInit();

         if(!ConditionFilter.this.completed) {
            boolean more = true;

            // scan base rows until the requested row is matched
            while(row >= ConditionFilter.this.rowmap.size() &&
                  (more = ConditionFilter.this.table.moreRows(
                  ConditionFilter.this.baseRow)))
            {
               if(ConditionFilter.this.checkCondition(
               ConditionFilter.this.baseRow)) {
                  ConditionFilter.this.rowmap.addElement(
                  new Integer(ConditionFilter.this.baseRow));
               }

               ConditionFilter.this.baseRow++;
            }

            // completed is set only after the base table reports no more rows. Later calls then
            // skip the scan.
            if(!more) {
               ConditionFilter.this.completed = true;
            }
         }

         return row < ConditionFilter.this.rowmap.size();
      }

      public int getRowCount() {
         checkInit();
         // -1 means the count is not known until every base row has been scanned.
         return ConditionFilter.this.completed ?
            ConditionFilter.this.rowmap.size() : -1;
      }

      public int getColCount() {
         checkInit();
         return ConditionFilter.this.colmap.length;
      }

      public int getHeaderRowCount() {
         return ConditionFilter.this.table.getHeaderRowCount();
      }

      public int getHeaderColCount() {
         return Math.min(
            ConditionFilter.this.table.getHeaderColCount(), getColCount());
      }

      public int getTrailerRowCount() {
         return ConditionFilter.this.table.getTrailerRowCount();
      }

      public int getTrailerColCount() {
         // Trailer columns are capped at one less than the column count, and never below 0.
         return Math.min(
            ConditionFilter.this.table.getTrailerColCount(),
            getColCount() - 1 < 0 ? 0: getColCount() - 1);
      }

      public Object getObject(int row, int col) {
         checkInit();
         // moreRows fills rowmap up to this row first. A row past the last match maps to -1, and
         // that index is passed to the base table.
         moreRows(row);
	 return ConditionFilter.this.table.
            getObject(getBaseRowIndex(row), ConditionFilter.this.colmap[col]);
      }
   }

   private void checkInit(){
      // initialize lazily if the row map has not been built yet
      if(rowmap == null) {
         refresh();
      }
   }

   TableLens table;
   int[] cols;
   Condition[] conds;
   int[] relations;
   int[] colmap;
   Vector rowmap;
   /**
    * The scan state is transient; checkInit and refresh rebuild it from the base table.
    */
   transient boolean completed = false;
   transient int baseRow = 0;
}
