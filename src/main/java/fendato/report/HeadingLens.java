package fendato.report;

/**
 * A heading lens supplies the text of a heading element and its level.
 */
public interface HeadingLens extends TextLens {
   /**
    * Format a heading number into the heading text.
    * @param number the heading number, such as "1.2".
    * @return the text to print.
    */
   public String format(String number);

   /**
    * Get the heading level, 0 for the top level.
    * @return the level.
    */
   public int getLevel();
}
