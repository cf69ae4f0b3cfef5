package fendato.report;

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
    * Run the report's onInit script. Report scripts are not part of this
    * build (issue 9), so there is nothing to run yet.
    */
   public void runOnInit() {
   }

   /**
    * Run the report's onLoad script. Report scripts are not part of this
    * build (issue 9), so there is nothing to run yet.
    */
   public void runOnLoad() {
   }

   /**
    * Drop the report's script environment so that a copy builds its own.
    * No environment is kept until report scripts are built (issue 9).
    */
   public void deleteScriptEnv() {
   }

   /**
    * The body elements.
    */
   public Vector elements = new Vector();
   /**
    * The report parameters.
    */
   public Vector parameters = new Vector();
}
