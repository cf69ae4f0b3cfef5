package fendato.report;

/**
 * A page break taken only when less than a given height is left on the
 * page.
 */
public interface CondPageBreakElement extends ReportElement {
   /**
    * Set the height, in inches, that must be left on the page.
    */
   public void setCondHeight(double height);
}
