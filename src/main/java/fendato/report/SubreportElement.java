package fendato.report;

/**
 * Interface for report elements that hold a subreport.
 */
public interface SubreportElement extends ReportElement {
   /**
    * Get the contained subreport.
    */
   public ReportSheet getSubreport();

   /**
    * Set the contained subreport.
    */
   public void setSubreport(ReportSheet sheet);
}
