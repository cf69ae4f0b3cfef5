package fendato.report.internal;

import fendato.report.PageBreakElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

/**
 * A page break ends the page: the elements after it start on the next one.
 */
public class PageBreakElementDef extends BaseElement implements PageBreakElement {
   /**
    * Create a page break.
    */
   public PageBreakElementDef(ReportSheet report) {
      super(report, true);
   }

   /**
    * The first print ends the page; the print on the next page does nothing.
    * @return true if the page ends here.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);
      // This is true only on the first visible print. The next call gets false, so the element
      // finishes instead of breaking every page. An invisible break never breaks.
      broken = !broken && checkVisible();
      return broken;
   }

   /**
    * Start again before the break.
    */
   public void resetPrint() {
      super.resetPrint();
      broken = false;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "PageBreak";
   }

   /**
    * Print state, not serialized.
    */
   private transient boolean broken = false;
}
