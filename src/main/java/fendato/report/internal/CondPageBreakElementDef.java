package fendato.report.internal;

import fendato.report.CondPageBreakElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

/**
 * A conditional page break ends the page only when less than its height is
 * left below the print head.
 */
public class CondPageBreakElementDef extends BaseElement
   implements CondPageBreakElement
{
   /**
    * Create a conditional page break.
    * @param height the height in inches that must be left on the page.
    */
   public CondPageBreakElementDef(ReportSheet report, int height) {
      super(report, true);
      // The constructor takes whole inches; setCondHeight allows fractions.
      this.height = height;
   }

   /**
    * Set the height, in inches, that must be left on the page.
    */
   public void setCondHeight(double height) {
      this.height = height;
   }

   /**
    * Get the height, in inches, that must be left on the page.
    */
   public double getCondHeight() {
      return height;
   }

   /**
    * End the page if less than the height is left; the print on the next
    * page does nothing.
    * @return true if the page ends here.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);
      // This works as a toggle. If the page is short, the first call breaks; the repeat call on
      // the next page sees broken and returns false without breaking again. The height is in
      // inches at 72 points each: 1.5 needs 108 points left. An invisible element never breaks.
      broken = !broken && checkVisible() &&
         report.printBox.height - report.printHead.y < height * 72;
      return broken;
   }

   /**
    * Start again before the break.
    */
   public void resetPrint() {
      super.resetPrint();
      // Clearing the toggle lets the break fire again on the next print.
      broken = false;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "CondPageBreak";
   }

   private double height;
   private transient boolean broken = false;
}
