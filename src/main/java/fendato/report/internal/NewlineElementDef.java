package fendato.report.internal;

import fendato.report.Common;
import fendato.report.NewlineElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

/**
 * A newline ends the current line; each further count adds an empty line
 * of the font's height.
 */
public class NewlineElementDef extends BaseElement implements NewlineElement {
   /**
    * Create a newline.
    * @param count the number of line breaks.
    * @param halt true to carry the empty lines that pass the bottom of the
    * page over to the next page; otherwise they are dropped.
    */
   public NewlineElementDef(ReportSheet report, int count, boolean halt) {
      super(report, false);
      this.count = count;
      this.halt = halt;
   }

   /**
    * Set the number of line breaks.
    */
   public void setCount(int count) {
      this.count = count;
   }

   /**
    * Get the number of line breaks.
    */
   public int getCount() {
      return count;
   }

   /**
    * Print the line breaks left from the last page.
    * @return true if line breaks continue on the next page.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);

      if(!checkVisible()) {
         return false;
      }

      // Each break advances by the font height plus the spacing, in points. For example, a 12
      // point font with 2 points of spacing moves down 14.
      int h = (int) Common.getHeight(getFont(), null) + getSpacing();

      // done survives between calls, so a call on the next page resumes at the first break not yet
      // printed.
      for(; done < count; done++) {
         if(report.printHead.y >= report.printBox.height) {
            // Once the page is full, true carries the remaining breaks to the next page. Otherwise
            // they are not printed.
            return halt;
         }

         report.advance(0, h);
         report.newline();
      }

      return false;
   }

   /**
    * Start again from the first line break.
    */
   public void resetPrint() {
      super.resetPrint();
      done = 0;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "Newline";
   }

   private int count;
   private boolean halt;
   /**
    * The count printed so far is print state, so it is not serialized.
    */
   private transient int done = 0;
}
