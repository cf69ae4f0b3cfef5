package fendato.report.lens;

import fendato.report.HeadingLens;

/**
 * A heading lens holding a fixed text and level. The heading number is
 * printed as it is given.
 */
public class DefaultHeadingLens extends DefaultTextLens implements HeadingLens {
   /**
    * Create a lens.
    * @param text the heading text.
    * @param level the heading level, 0 for the top level.
    */
   public DefaultHeadingLens(String text, int level) {
      super(text);
      // Any int is stored. No range is checked.
      this.level = level;
   }

   /**
    * Get the heading number as printed before the text: the number itself.
    */
   public String format(String number) {
      // The number is returned unchanged, with no separator or suffix added before the text.
      return number;
   }

   /**
    * Get the heading level.
    */
   public int getLevel() {
      return level;
   }

   /**
    * Set the heading level.
    */
   public void setLevel(int level) {
      this.level = level;
   }

   private int level;
}
