package fendato.report;

/**
 * A table element.
 */
public interface TableElement extends ReportElement {
   /**
    * Get the table shown by the element.
    */
   public TableLens getTable();

   /**
    * Get the hyperlink of a column.
    * @param col the column header text.
    */
   public Hyperlink getHyperlink(String col);

   /**
    * Get the hyperlink of a cell.
    */
   public Hyperlink.Ref getHyperlink(int row, int col);

   /**
    * Get the text ID a header text is localised with.
    */
   public String getTextID(String text);
}
