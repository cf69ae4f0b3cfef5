package fendato.report.internal;

import fendato.report.AreaBreakElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

/**
 * An area break ends the current page area: the elements after it start
 * in the next area, which is the next page when a page has one body area.
 */
public class AreaBreakElementDef extends BaseElement implements AreaBreakElement {
   /**
    * Create an area break.
    */
   public AreaBreakElementDef(ReportSheet report) {
      // A break is a block, so it stands on a line of its own.
      super(report, true);
   }

   /**
    * The first print ends the area; the print in the next area does nothing.
    * @return true if the area ends here.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);
      // Toggles: the first visible print returns true and ends the area, and the repeat print in
      // the next area returns false. An invisible break never ends an area.
      broken = !broken && checkVisible();
      return broken;
   }

   /**
    * Start again before the break.
    */
   public void resetPrint() {
      super.resetPrint();
      // Without this reset a reprint would see broken still true and skip the break.
      broken = false;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "AreaBreak";
   }

   private transient boolean broken = false;
}
