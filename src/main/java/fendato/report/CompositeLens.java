package fendato.report;

/**
 * A composite lens gives the parts of a composite element one at a time:
 * report elements, strings or text lenses (printed as text), spaces, tabs,
 * separators and newlines.
 */
public interface CompositeLens {
   /**
    * The part that ends the current line.
    */
   public static final Object NEWLINE = new Object();

   /**
    * Get the next part.
    * @param context the attributes applied to the parts built from it.
    * @return the next part, or null when there is none left.
    */
   public Object nextElement(Context context);

   /**
    * Start again from the first part.
    */
   public void reset();

   /**
    * A separator line across the print box.
    */
   public static class Separator {
      /**
       * Create a separator.
       * @param style the line style.
       */
      public Separator(int style) {
         this.style = style;
      }

      /**
       * The line style.
       */
      public final int style;
   }

   /**
    * A horizontal space.
    */
   public static class Space {
      /**
       * Create a space.
       * @param pixels the width in points.
       */
      public Space(int pixels) {
         this.pixels = pixels;
      }

      /**
       * The width in points.
       */
      public final int pixels;
   }

   /**
    * A tab to the next tab stop.
    */
   public static class Tab {
      /**
       * Create a tab.
       * @param fill the line style filling the tab space, 0 for none.
       * @param right true for a right tab: the text before it on its line moves to end at the stop.
       */
      public Tab(int fill, boolean right) {
         this.fill = fill;
         this.right = right;
      }

      /**
       * The line style filling the tab space.
       */
      public final int fill;
      /**
       * True for a right tab.
       */
      public final boolean right;
   }
}
