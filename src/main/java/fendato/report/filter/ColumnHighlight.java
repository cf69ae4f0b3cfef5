package fendato.report.filter;

/**
 * A highlight of the cells of a table column.
 */
public class ColumnHighlight extends Highlight {
   /**
    * Create a column highlight.
    */
   public ColumnHighlight() {
      super("table");
   }
}
