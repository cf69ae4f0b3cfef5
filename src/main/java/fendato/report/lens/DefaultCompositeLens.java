package fendato.report.lens;

import fendato.report.ReportSheet;
import fendato.report.internal.ReportLog;
import fendato.util.Catalog;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class represents a default implementation for Crystal style lens,
 * a collection of elements.
 */
public class DefaultCompositeLens implements Enumeration {
   /**
    * Create DefaultCompositeLens from a report.
    */
   public DefaultCompositeLens(ReportSheet report) {
      // An index of -1 is passed on to ReportSheet.getElements unchanged; what it selects is
      // decided there.
      this(report, -1);
   }

   /**
    * Create a composite lens from a report.
    * @param report the specified report.
    * @param index the line index.
    */
   public DefaultCompositeLens(ReportSheet report, int index) {
      // A null report is logged instead of thrown, leaving the lens as an empty enumeration from
      // the field initializer.
      if (report == null) {
         ReportLog.print(Catalog.getString(
                            "Inserted report cann't be null !"));
         return;
      }

      elements = report.getElements(index);
      currentPosition = -1;
   }

   /**
    * Whether has more elements.
    * @return true if has more elements, false otherwise.
    */
   public boolean hasMoreElements() {
      // The position sits one before the next element, so it starts at -1 and an empty vector
      // reports false at once.
      return currentPosition + 1 < elements.size();
   }

   /**
    * Get next element.
    * @return the next element.
    */
   public Object nextElement() {
      // The position advances even when the call fails, so later hasMoreElements calls stay false.
      currentPosition++;

      if(currentPosition >= elements.size()) {
         throw new NoSuchElementException();
      }

      return elements.elementAt(currentPosition);
   }

   // current stored element position.
   private int currentPosition = -1;
   // ordered element array.
   private Vector elements = new Vector();
}
