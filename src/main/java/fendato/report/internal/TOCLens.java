/*
 * Turns a list of headings into a stream of table-of-contents elements that nextElement hands out
 * one at a time. Each heading goes through five steps: linked heading text, then spacing, page
 * number and a leader tab in an order set by isPageNumberRight, then a separator or newline.
 * Headings come from addHeading, which fills three parallel vectors, or, when auto is on, from
 * reset, which collects the report's visible heading elements. reset zeroes the curr and step
 * cursor so a new pass starts at the first heading.
 */
package fendato.report.internal;

import fendato.report.CompositeLens;
import fendato.report.Context;
import fendato.report.HeadingElement;
import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.TOC;
import fendato.report.TextLens;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultTextLens;

import java.io.Serializable;
import java.util.Vector;

public class TOCLens implements CompositeLens, Serializable {
   /**
    * Create a <tt>TOCLens</tt> for the specified report sheet.
    */
   public TOCLens(ReportSheet report, TOC toc) {
      this.report = report;
      this.toc = toc;
   }

   /**
    * Set the report sheet to use for building the table of contents. This
    * method does not automatically trigger a reset, but will take effect
    * the next time a {@link #nextElement nextElement} is called.
    */
   public void setReport(ReportSheet report) {
      this.report = report;
   }

   /**
    * Enable or disable auto generate.
    */
   public void setAutoGenerate(boolean auto) {
      this.auto = auto;
   }

   /**
    * Add a report heading.
    * @param heading the Heading string.
    * @param target the destination target.
    * @param pageNumber the page number of the destination.
    */
   public void addHeading(String heading, String target, int pageNumber) {
      // The three vectors stay index-aligned; targets and pgnums are read only for entries that
      // are plain strings.
      headings.addElement(heading);
      targets.addElement(target);
      pgnums.addElement(new Integer(pageNumber));
   }

   public void removeAllHeadings() {
      headings.removeAllElements();
      targets.removeAllElements();
      pgnums.removeAllElements();
   }

   public int getHeadingCount() {
      return headings.size();
   }

   /**
    * Plain strings are shown as they are; any other entry is treated as a heading element and its
    * display text is used.
    */
   protected String getHeading(int index) {
      Object obj = headings.elementAt(index);

      if(obj instanceof String) {
         return (String) obj;
      }
      else {
         return ((HeadingElementDef) obj).getDisplayText();
      }
   }

   protected int getLevel(int index) {
      Object obj = headings.elementAt(index);

      if(obj instanceof HeadingElementDef) {
         return ((HeadingElementDef) obj).getLevel();
      }
      else {
         // String headings all sit at level 1, and that level picks their indent, font, alignment,
         // leader and separator from the TOC.
         return 1;
      }
   }

   protected String getTarget(int index) {
      Object obj = headings.elementAt(index);

      if(obj instanceof HeadingElementDef) {
         return ((HeadingElementDef) obj).getTarget();
      }
      else {
         return (String) targets.elementAt(index);
      }
   }

   protected TextLens getPageNumber(int index) {
      Object obj = headings.elementAt(index);

      if(obj instanceof HeadingElementDef) {
         // Heading elements get a lens bound to the report, while string headings print their
         // stored page number as fixed text.
         return new PageNumLens((HeadingElementDef) obj, report);
      }
      else {
         return new DefaultTextLens(pgnums.elementAt(index).toString());
      }
   }

   /**
    * Get the next element in the content.
    */
   public Object nextElement(Context context) {
      // Returning null marks the end of the content once every heading has gone through its five
      // steps.
      if (curr >= getHeadingCount()) {
         return null;
      }

      Object elem = null;

      // all possible elements: heading, <space>, pagenum, <tab>, separator
      context.setAlignment(toc.getAlignment(getLevel(curr)));
      switch (step) {
      case 0:
         elem = new TextElementDef(report, new DefaultTextLens(getHeading(curr)));
         Hyperlink link = new Hyperlink("#" + getTarget(curr));
         link.setReportLink(true);
         ((TextElementDef) elem).setHyperlink(link);
         context.setIndent(toc.getIndent(getLevel(curr)));
         context.setFont(toc.getFont(getLevel(curr)));
         break;
       case 1:
         if (toc.isPageNumberRight()) {
             elem = new CompositeLens.Space(1);
         }
         else {
            // With the page number on the left, no single space follows the heading, and the
            // recursive call serves step 2 instead.
            step++;
            return nextElement(context);
         }
         break;
       case 2:
         if (toc.isPageNumberRight()) {
             elem = getPageNumber(curr);
         }
         else {
            elem = new CompositeLens.Space(15);
         }

         context.setFont(toc.getFont(getLevel(curr)));
         break;
       case 3:
         if (toc.isPageNumberRight()) {
             elem = new CompositeLens.Tab(toc.getLeader(getLevel(curr)), true);
            // The tab stop sits just inside the printable width: a width of 540 gives 540 / 72 -
            // 0.1 = 7.4.
            double right = report.printBox.width / 72d - 0.1;
             context.setTabStops(new double[] {right});
         }
         else {
             elem = getPageNumber(curr);
         }

         context.setFont(toc.getFont(getLevel(curr)));
         break;
      case 4:
         // A separator of 0 means none, so the entry only ends its line.
         if (toc.getSeparator(getLevel(curr)) != 0) {
            elem = new CompositeLens.Separator(toc.getSeparator(getLevel(curr)));
         }
         else {
            elem = CompositeLens.NEWLINE;
         }

         break;
      }

      step++;

      // After step 4 the cursor moves to the next heading and starts again at step 0.
      if(step > 4) {
         step = 0;
         curr++;
      }

      return elem;
   }

   public void  reset() {
      curr = 0;
      step = 0;

      if(auto) {
         // Only the heading vector is rebuilt, so headings added by hand are dropped while auto is
         // on.
         headings.removeAllElements();

         Vector contents = report.getAllElements();
         Object obj = null;

         for(int i = 0; i < contents.size(); i++) {
            obj = contents.elementAt(i);

            if(obj instanceof HeadingElement &&
               ((HeadingElement) obj).isVisible()) {
               headings.addElement(obj);
            }
         }

         // At design time a report with no visible headings still gets one level-1 placeholder
         // entry, so the TOC is not blank.
         if (report.designtime && headings.size() == 0) {
            DefaultHeadingLens lens =
               new DefaultHeadingLens("Empty Table of Contents", 1);
            HeadingElement elem = new HeadingElementDef(report, lens);

            headings.addElement(elem);
         }
      }
   }

   /**
    * Phase 0 to 4 within the current heading; curr is the index of that heading.
    */
   private int step = 0;
   private int curr = 0;
   // heading for toc
   private Vector headings = new Vector();
   // corresponding link target
   private Vector targets = new Vector();
   // corresponding page number
   private Vector pgnums = new Vector();
   // report for building toc
   private ReportSheet report;
   // toc config defined by user
   private TOC toc;
   // auto create toc on report
   private boolean auto = true;
}
