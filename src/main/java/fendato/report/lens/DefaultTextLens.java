package fendato.report.lens;

import fendato.report.TextLens;

/**
 * A text lens holding a fixed text.
 */
public class DefaultTextLens implements TextLens, java.io.Serializable {
   /**
    * Create a lens with an empty text.
    */
   public DefaultTextLens() {
      // The text starts empty, not null, so getText returns null only after null is set.
      this("");
   }

   /**
    * Create a lens.
    * @param text the text.
    */
   public DefaultTextLens(String text) {
      this.text = text;
   }

   /**
    * Get the text.
    */
   public String getText() {
      return text;
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      this.text = text;
   }

   private String text;
}
