package fendato.report;

/**
 * A text lens supplies the text of a text element.
 */
public interface TextLens {
   /**
    * Get the text.
    * @return the text.
    */
   public String getText();
}
