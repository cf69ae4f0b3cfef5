package fendato.report.io.excel;

/**
 * Thrown when a registry of the Excel builder is created while one exists.
 */
public class ExcelSingletonException extends RuntimeException {
   /**
    * Create the exception with a message.
    */
   public ExcelSingletonException(String msg) {
      // Unchecked, so callers need not declare it.
      super(msg);
   }
}
