package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

import java.awt.Image;

/**
 * Base of the elements that move the print head to a tab stop. Tab stops
 * are in inches from the left of the print box; an element's own stops
 * come first, then the report's current ones, then a stop every half inch.
 */
public abstract class TabSupport extends BaseElement {
   /**
    * Create an inline element.
    * @param fill the line style that fills the tab space, 0 for none.
    */
   public TabSupport(ReportSheet report, int fill) {
      super(report, false);
      this.fill = fill;
   }

   /**
    * Get the line style that fills the tab space.
    */
   public int getFillStyle() {
      return fill;
   }

   /**
    * Set the line style that fills the tab space, 0 for none.
    */
   public void setFillStyle(int fill) {
      this.fill = fill;
   }

   /**
    * Set the element's own tab stops, in inches.
    */
   public void setTabStops(double[] stops) {
      this.stops = stops;
   }

   /**
    * Get the element's own tab stops in inches, null if it has none.
    */
   public double[] getTabStops() {
      return stops;
   }

   /**
    * Move the print head to the next tab stop on the line, filling the
    * space with the fill line. With no stop left on the line, the head
    * goes to the start of the next line.
    * @return true if the next line is past the bottom of the page.
    */
   public boolean printTab(StylePage page, ReportSheet report) {
      double[] tabs = stops != null ? stops : report.getCurrentTabStops();
      float x = report.printHead.x;
      float next = -1;

      // The first stop right of the head is taken. Stops are in inches at 72 points each, and they
      // must be in ascending order for that stop to be the nearest one.
      for(int i = 0; tabs != null && i < tabs.length && next < 0; i++) {
         next = tabs[i] * 72 > x ? (float) (tabs[i] * 72) : -1;
      }

      if(tabs == null) {
         // With no stops anywhere, the head goes to the next half inch (36 points): a head at 50
         // goes to 72, and a head at 72 goes to 108.
         next = (float) ((Math.floor(x / 36) + 1) * 36);
      }

      // An empty stop array, no stop right of the head, or a stop past the print box width all
      // make the tab end the line instead.
      if(next < 0 || next > report.printBox.width) {
         report.newline();
         return report.printHead.y >= report.printBox.height;
      }

      // The fill is one line of the element's font high and spans from the head to the stop.
      int h = (int) Common.getHeight(getFont(), null);
      page.addPaintable(new TabPaintable(report.printBox.x + x,
         report.printBox.y + report.printHead.y, next - x, h, fill, this));
      report.advance((int) (next - x), h);
      return false;
   }

   /**
    * The marker image shown for right tabs at design time.
    */
   static Image rtabMarker;

   private int fill;
   private double[] stops;
}
