package fendato.util;

/**
 * Catalog gives the localised form of the texts shown to users. The
 * callers pass the English text itself; no translation bundle ships with
 * the product, so the text is returned as it is.
 */
public class Catalog {
   /**
    * Get the localised form of a text.
    * @param text the English text.
    * @return the text to show.
    */
   public static String getString(String text) {
      // The text comes back unchanged, so null gives null.
      return text;
   }
}
