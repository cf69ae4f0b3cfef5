package fendato.report.internal;

import fendato.report.FixedContainer;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.Position;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A page layout element takes its page and prints a page layout on it:
 * the shapes, the areas' borders, the fixed elements at their bounds and
 * the flowing elements through the flow areas in turn. The flow goes on
 * in the repeated flow areas of the next pages; the report's elements
 * after the layout start on a new page.
 */
public class PageLayoutElementDef extends BaseElement implements PageLayoutElement {
   /**
    * Create a page layout element.
    * @param layout the layout, or null to set it later.
    */
   public PageLayoutElementDef(ReportSheet report, PageLayout layout) {
      super(report, true);
      this.layout = layout;
   }

   /**
    * Get the page layout.
    */
   public PageLayout getPageLayout() {
      return layout;
   }

   /**
    * Set the page layout.
    */
   public void setPageLayout(PageLayout layout) {
      this.layout = layout;
   }

   /**
    * Print the layout on the page.
    * @return true if flowing elements remain for the next page.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);

      if(!checkVisible() || layout == null) {
         return false;
      }

      // the layout takes a page of its own, after what printed before it
      if(first && report.printHead.y > 0) {
         // Returning true moves to a new page. first stays true, so the next call prints the
         // layout at the top.
         return true;
      }

      Rectangle body = report.printBox;
      Position head = report.printHead;
      boolean flowNext = false;

      for(int i = 0; i < layout.getShapeCount(); i++) {
         page.addPaintable(new ShapePaintable(layout.getShape(i)));
      }

      for(int i = 0; i < layout.getAreaCount(); i++) {
         PageArea area = layout.getArea(i);
         FixedContainer elems = area.getElements();

         // After the first page, only repeated areas are printed.
         if(!first && !area.isRepeat()) {
            continue;
         }

         // Area bounds are in inches and become points at 72 per inch. For example, x = 1.5 gives
         // 108.
         Rectangle box = new Rectangle((int) (area.x * 72), (int) (area.y * 72),
            (int) (area.width * 72), (int) (area.height * 72));

         if(area.isRelative()) {
            // Relative areas are offset from the report body's origin. The others are measured
            // from the page corner.
            box.translate(body.x, body.y);
         }

         if(area.getBorder() != 0) {
            PageLayout.Rectangle rect = new PageLayout.Rectangle(box.x, box.y,
               box.width, box.height);
            rect.setStyle(area.getBorder());
            rect.setColor(area.getBorderColor());
            page.addPaintable(new ShapePaintable(rect));
         }

         // The insets shrink the box only after the border is drawn, so the border stays on the
         // outer edge.
         Insets in = area.getInsets();
         box = new Rectangle(box.x + in.left, box.y + in.top,
            box.width - in.left - in.right, box.height - in.top - in.bottom);
         // The flow can only go on if some flow area repeats on the next pages.
         flowNext = flowNext || area.isFlow() && area.isRepeat();

         if(area.isFlow()) {
            flow(page, report, box);
         }
         else if(elems != null) {
            for(int k = 0; k < elems.getElementCount(); k++) {
               Rectangle bounds = elems.getBounds(k);
               BaseElement elem = (BaseElement) elems.getElement(k);

               // Each fixed element prints in its own bounds within the area, from a fresh head
               // and a reset state, so it prints whole on every page.
               report.printBox = new Rectangle(box.x + bounds.x, box.y + bounds.y,
                                               bounds.width, bounds.height);
               report.printHead = new Position(0, 0);
               elem.resetPrint();
               elem.print(page, report);
               report.newline();
            }
         }
      }

      // The body box and head are restored, then the head is put at the bottom so nothing else
      // prints on this page.
      report.printBox = body;
      report.printHead = head;
      head.y = body.height;
      first = false;
      // the flow goes on only if the next page has a flow area
      return flowNext && next < getFlow().size();
   }

   // print the next flowing elements into an area's box
   private void flow(StylePage page, ReportSheet report, Rectangle box) {
      // next indexes this list, so the layout's flow areas must not change between pages.
      Vector elems = getFlow();

      report.printBox = box;
      report.printHead = new Position(0, 0);

      // Filling stops when the area is full or the flow runs out. next is kept for the following
      // flow area or page.
      for(; next < elems.size() && report.printHead.y < box.height; next++) {
         BaseElement elem = (BaseElement) elems.elementAt(next);

         // Block elements start and end their own line.
         if(elem.isBlock()) {
            report.newline();
         }

         boolean more = elem.print(page, report);

         if(elem.isBlock() || more) {
            report.newline();
         }

         // The break skips next++, so an element that continues is printed again first in the next
         // flow area.
         if(more) {
            break;
         }
      }

      report.newline();
   }

   // the elements of the flow areas, in order
   private Vector getFlow() {
      // Built anew on each call, in area order and then element order.
      Vector elems = new Vector();

      for(int i = 0; i < layout.getAreaCount(); i++) {
         FixedContainer cont = layout.getArea(i).getElements();

         for(int k = 0; layout.getArea(i).isFlow() && cont != null &&
                k < cont.getElementCount(); k++) {
            elems.addElement(cont.getElement(k));
         }
      }

      return elems;
   }

   /**
    * Start again from the first page of the layout.
    */
   public void resetPrint() {
      super.resetPrint();
      first = true;
      next = 0;

      // With no layout there is nothing to reset.
      Vector flow = (layout == null) ? new Vector() : getFlow();

      // Only flowing elements are reset here. Fixed elements are reset each time they print.
      for(int i = 0; i < flow.size(); i++) {
         ((BaseElement) flow.elementAt(i)).resetPrint();
      }
   }

   public String getType() {
      return "PageLayout";
   }

   private PageLayout layout;
   /**
    * Layout progress is print state and is not serialized.
    */
   private transient boolean first = true;
   private transient int next = 0;
}
