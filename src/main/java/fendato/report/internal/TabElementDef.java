/*
 * Prints a tab element and, for a right tab, turns the space it advanced into right alignment of
 * the text before it. After the tab prints, the text paintables on its line just ahead of it move
 * right by the head's advance, and the tab paintable takes their old start, so that text ends
 * where the tab ended. At design time the tab paintable also gets a marker image.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Paintable;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.TabElement;
import fendato.util.Catalog;

import java.awt.Point;
import java.awt.Rectangle;

public class TabElementDef extends TabSupport implements TabElement {
   public TabElementDef(ReportSheet report, boolean rtab) {
      // The fill style is 0, which means no fill line, before the right-tab flag is set.
      this(report, 0);
      this.rtab = rtab;
   }

   public TabElementDef(ReportSheet report, int fill) {
      super(report, fill);
   }

   public boolean isRightTab() {
      return rtab;
   }

   public void setRightTab(boolean rtab) {
      this.rtab = rtab;
   }

   public boolean print(StylePage paper, ReportSheet report) {
      super.print(paper, report);

      if (!checkVisible()) {
         return false;
      }

      Position start = new Position(report.printHead);

      // Only a right tab that moved the head forward, with at least one paintable before its own,
      // goes on to the shift below.
      if (printTab(paper, report)) {
         return true;
      }

      // no rtab?
      else if (!isRightTab() || report.printHead.x <= start.x ||
               paper.getPaintableCount() < 2) {
         return false;
      }

      if(report.designtime && rtabMarker == null) {
         try {
            rtabMarker = Common.getImage(this, "/fendato/report/images/rtabmarker.gif");
            Common.waitForImage(rtabMarker);
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      // Example: text at x=40 and the head at 100 before and 250 after the tab give a gap of 150;
      // the tab moves to x=40 and the text to x=190.
      int gap = (int) (report.printHead.x - start.x);
      Paintable pt =
         paper.getPaintable(paper.getPaintableCount() - 1);
      Rectangle rect = pt.getBounds();
      int end2 = paper.getPaintableCount() - 2;
      Paintable pt2 = paper.getPaintable(end2);
      Rectangle rect2 = pt2.getBounds();
      int index = end2;

      // replace the tab marker with a image like this:
      // |------------|
      // |            |
      if(report.designtime) {
         ((TabPaintable) pt).setTabMarker(rtabMarker);
      }

      // Walks back over Text paintables that are not above the tab, stopping at the first other
      // element or an earlier line.
      while(index >= 0) {
         pt2 = paper.getPaintable(index);
         ReportElement elem = pt2.getElement();

         if(!(elem != null && elem.getType().equals("Text")) ||
            pt2.getBounds().y < rect.y) {
            break;
         }

         index--;
      }

      // move the tab in front of the text on its line and shift that text right
      if(++index <= end2) {
         pt2 = paper.getPaintable(index);
         pt.setLocation(new Point(pt2.getBounds().x, rect.y));

         while(index <= end2) {
            pt2 = paper.getPaintable(index);
            rect2 = pt2.getBounds();
            pt2.setLocation(new Point(rect2.x + gap, rect2.y));

            // force the shifted text elements right aligned
            if(pt2 instanceof TextPaintable) {
               ((TextPaintable) pt2).setAlignment(4);
            }

            index++;
         }
      }

      return false;
   }

   /**
    * Return a String representation of this <tt>TabElementDef</tt> object.
    */
   public String toString() {
      return getID() + " [" + Catalog.getString(getType()) + ": " +
         Util.getLineStyleName(getFillStyle()) + "]";
   }

   /**
    * Get the short description of this component.
    * @return short description of this component
    */
   public String getType() {
      return "Tab";
   }

   /**
    * Set only by the boolean constructor or setRightTab; the fill-style constructor leaves it
    * false.
    */
   boolean rtab = false;
}
