package fendato.uql;

/**
 * XTableNode represents a table. A table data structure is used for
 * expressing tabular source data on storage and interchange layers.
 *
 */
public abstract class XTableNode extends XNode {
   /**
    * Default constructor.
    */
   public XTableNode() {
      // Every table node, whatever data it wraps, is created under the same fixed name "table".
      // Column names are reported separately through getName(int), not through this node name.
      super("table");
   }

   /**
    * Move to next row.
    */
   public abstract boolean next();
   /**
    * Get number of columns.
    */
   public abstract int getColCount();
   /**
    * Get the name of a column.
    * @param col column index.
    * @return column name.
    */
   public abstract String getName(int col);
   /**
    * Get the type of a column in current row for a column.
    * @param col column index.
    * @return item type.
    */
   public abstract Class getType(int col);
   /**
    * Get the object of a column in current row for a column.
    * @param col column index.
    * @return item.
    */
   public abstract Object getObject(int col);
   
   /**
    * Move to first row.
    * @return true if succeeded.
    */
   public abstract boolean rewind();
   /**
    * @return true if rewindable.
    */
   public abstract boolean isRewindable();

   /**
    * Close.
    */
   public void close() {
   }
}
