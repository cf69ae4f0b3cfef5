package fendato.report.filter;

/**
 * A formula over two columns. Each value added is an Object[] holding the
 * value of the summarised column and the value of the second column.
 */
public interface Formula2 extends Formula {
   /**
    * Get the index of the second column.
    */
   public int getSecondCol();
}
