package fendato.report;

/**
 * Constants shared by the report engine.
 */
public interface StyleConstants {
   /**
    * US Letter paper, 8.5 by 11 inches. The value is shared: callers that
    * need to change a size must work on a copy.
    */
   public static final Size PAPER_LETTER = new Size(8.5, 11);
}
