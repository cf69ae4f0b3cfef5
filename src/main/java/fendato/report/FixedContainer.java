package fendato.report;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * The elements of a page area, each with its bounds in points from the
 * area's corner. In a flow area the elements flow in their order and the
 * bounds are not used.
 */
public class FixedContainer {
   /**
    * Create an empty container of a report's elements.
    */
   public FixedContainer(ReportSheet report) {
      this.report = report;
   }

   /**
    * Add an element at its bounds.
    */
   public void addElement(ReportElement elem, Rectangle bounds) {
      // Elements and bounds sit in two parallel vectors matched by index, so they are only ever
      // added together.
      elems.addElement(elem);
      // The rectangle is stored, not copied, so changing it afterwards moves the element.
      boxes.addElement(bounds);
   }

   /**
    * Get the number of elements.
    */
   public int getElementCount() {
      return elems.size();
   }

   /**
    * Get the element at the index.
    */
   public ReportElement getElement(int idx) {
      return (ReportElement) elems.elementAt(idx);
   }

   /**
    * Get the bounds of the element at the index, in points.
    */
   public Rectangle getBounds(int idx) {
      return (Rectangle) boxes.elementAt(idx);
   }

   /**
    * Get the report the elements belong to.
    */
   public ReportSheet getReport() {
      return report;
   }

   private ReportSheet report;
   private Vector elems = new Vector();
   private Vector boxes = new Vector();
}
