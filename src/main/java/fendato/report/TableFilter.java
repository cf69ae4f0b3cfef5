package fendato.report;

/**
 * A table lens that shows another (base) table, changed.
 */
public interface TableFilter extends TableLens {
   /**
    * Get the base table.
    */
   public TableLens getTable();

   /**
    * Get the row of the base table a row of this table shows, -1 if none.
    */
   public int getBaseRowIndex(int row);

   /**
    * Drop what the filter worked out, so that it is worked out again from
    * the base table.
    */
   public void refresh();
}
