package fendato.report.internal;

import fendato.report.BeanElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Walks the elements of a report, or of a section or bean element,
 * including the elements nested in section bands and beans.
 */
public class ElementIterator {
   /**
    * Enumerate the elements held by a report sheet (body, headers and
    * footers), a section element (its bands) or a bean element (its bean).
    * Nested elements follow the element holding them.
    */
   public static Enumeration elements(Object obj) {
      Vector list = new Vector();

      if(obj instanceof ReportSheet) {
         ReportSheet sheet = (ReportSheet) obj;

         // the body (slot 0), then the header and footer slots
         for(int i = -1; i < ReportSheet.SLOTS.length; i++) {
            // Index -1 stands for the body slot. A slot with no element list is skipped.
            Vector elems = sheet.getElements(i < 0 ? 0 : ReportSheet.SLOTS[i]);

            for(int j = 0; elems != null && j < elems.size(); j++) {
               add(list, (ReportElement) elems.elementAt(j));
            }
         }
      }
      else if(obj instanceof ReportElement) {
         // For a single element, only what it holds is listed, not the element itself.
         addNested(list, (ReportElement) obj);
      }

      // The list is filled before it is returned, so later changes to the report do not show in
      // it.
      return list.elements();
   }

   private static void add(Vector list, ReportElement elem) {
      // Each element comes before the elements nested in it, so a listing reads top down.
      list.addElement(elem);
      addNested(list, elem);
   }

   private static void addNested(Vector list, ReportElement elem) {
      if(elem instanceof SectionElement) {
         addSection(list, ((SectionElement) elem).getSection());
      }
      else if(elem instanceof BeanElement
         && ((BeanElement) elem).getBean() != null)
      {
         Vector elems = ((BeanElement) elem).getBean().getAllElements();

         for(int i = 0; i < elems.size(); i++) {
            add(list, (ReportElement) elems.elementAt(i));
         }
      }
   }

   private static void addSection(Vector list, SectionLens lens) {
      if(lens == null) {
         return;
      }

      // Header bands come first, then the content (a nested section is walked in turn), then
      // footer bands.
      addBands(list, lens.getSectionHeader());
      Object content = lens.getSectionContent();

      if(content instanceof SectionLens) {
         addSection(list, (SectionLens) content);
      }
      else if(content instanceof SectionBand[]) {
         addBands(list, (SectionBand[]) content);
      }

      addBands(list, lens.getSectionFooter());
   }

   private static void addBands(Vector list, SectionBand[] bands) {
      for(int i = 0; bands != null && i < bands.length; i++) {
         for(int j = 0; j < bands[i].getElementCount(); j++) {
            add(list, bands[i].getElement(j));
         }
      }
   }
}
