package fendato.report;

import fendato.report.internal.RunningTotalAttr;

import java.util.Vector;

/**
 * A StyleSheet is a report whose body is a flow of elements, printed one
 * after another from the top of the first page.
 */
public class StyleSheet extends ReportSheet {
   /**
    * Create an empty report.
    */
   public StyleSheet() {
   }

   /**
    * Add an element to the end of the body.
    * @return the ID of the element.
    */
   public String addElement(ReportElement elem) {
      // Elements keep the order they are added in, and the vector allows the same element more
      // than once.
      elements.addElement(elem);
      return elem.getID();
   }

   /**
    * Add an element to the current footer (see setCurrentFooter).
    */
   public void addFooterElement(ReportElement elem) {
      getElements(footer).addElement(elem);
   }

   /**
    * Get the body elements.
    */
   public Vector getAllElements() {
      // This is the live vector, so changes to it change the body.
      return elements;
   }

   /**
    * Get the number of body elements.
    */
   public int getElementCount() {
      return elements.size();
   }

   /**
    * Get a body element by index.
    */
   public ReportElement getElement(int idx) {
      return (ReportElement) elements.elementAt(idx);
   }

   /**
    * Add a running total, evaluated over the rows of its data element when
    * the report is laid out. A text whose "runningTotal" property names it
    * shows its value.
    */
   public void addRunningTotal(RunningTotalAttr total) {
      // Totals keep the order they are added in, with no check for duplicates.
      runningTotals.addElement(total);
   }

   /**
    * The body elements.
    */
   public Vector elements = new Vector();
   /**
    * The running totals (RunningTotal).
    */
   public Vector runningTotals = new Vector();
   /**
    * The report parameters.
    */
   public Vector parameters = new Vector();
}
