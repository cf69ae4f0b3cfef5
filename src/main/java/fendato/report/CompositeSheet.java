package fendato.report;

import java.util.Vector;

/**
 * A composite sheet prints several reports one after another in its own
 * pages, each report starting on a new page, under the composite's
 * headers and footers.
 */
public class CompositeSheet extends ReportSheet {
   /**
    * Create an empty composite.
    */
   public CompositeSheet() {
   }

   /**
    * Add a report to the end.
    */
   public void addReport(ReportSheet report) {
      reports.addElement(report);
   }

   /**
    * Get the number of reports.
    */
   public int getReportCount() {
      return reports.size();
   }

   /**
    * Get the report at the index.
    */
   public ReportSheet getReport(int idx) {
      return (ReportSheet) reports.elementAt(idx);
   }

   /**
    * Get the body elements of all the reports.
    */
   public Vector getAllElements() {
      Vector elems = new Vector();

      for(int i = 0; i < reports.size(); i++) {
         // Elements come report by report, in the order the reports were added.
         elems.addAll(getReport(i).getAllElements());
      }

      return elems;
   }

   /**
    * Start again from the first report.
    */
   public void reset() {
      super.reset();
      // Each report is reset too, so a second print starts every report at its first page.
      next = 0;

      for(int i = 0; i < reports.size(); i++) {
         getReport(i).reset();
      }
   }

   /**
    * Print the next page of the current report into the print box.
    * @return true if more pages remain.
    */
   public boolean printNextPage(StylePage page) {
      if(next >= reports.size()) {
         return false;
      }

      ReportSheet report = getReport(next);
      // The report prints into the composite's boxes, so it fills the composite's pages under the
      // composite's headers and footers.
      report.pageBox = pageBox;
      report.printBox = printBox;

      // False means the report printed its last page; the next call then starts the next report on
      // a new page.
      if(!report.printNextPage(page)) {
         next++;
      }

      // True after a report finishes if another follows; an empty composite returns false at once.
      return next < reports.size();
   }

   private Vector reports = new Vector();
   private int next = 0;
}
