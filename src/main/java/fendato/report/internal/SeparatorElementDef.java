package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportSheet;
import fendato.report.SeparatorElement;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.util.Catalog;

/**
 * A SeparatorElement uses the Common<code>drawHLine</code> method to
 * draw a horizontal dividing line.
 *
 */
public class SeparatorElementDef extends BaseElement implements SeparatorElement {
   /**
    * Create a SeparatorElement.
    * @param report the specified ReportSheet.
    * @param style line style.
    */
   public SeparatorElementDef(ReportSheet report, int style) {
      super(report, true);
	  // adv must be set before setStyle(), because the height is derived from it.
	  adv = report.sepadv;
      setStyle(style);
   }

   /**
    * Get style.
	 * @return style id.
    */
   public int getStyle() {
      return style;
   }

   /**
    * Set style.
	 * @param style style id.
    */
   public void setStyle(int style) {
      this.style = style;
	  // Height is the line width rounded up plus the advance. For example, width 1.5 and advance 3
	  // give height 5.
	  this.height = (int) Math.ceil(Common.getLineWidth(style)) + adv;
   }

   /**
    * Get separator advance.
    */
   public int getSeparatorAdvance() {
      return adv;
   }

   /**
    * Set separator advance.
    */
   public void setSeparatorAdvance(int adv) {
      this.adv = adv;
	  this.height = (int) Math.ceil(Common.getLineWidth(style)) + adv;
   }

   /**
	* Get the preferred size.
	* @return in points.
	*/
   public Size getPreferredSize() {
      // The width is a fixed 5000. The drawn line takes its width from the print box, not from
      // this size.
      return new Size(5000, height);
   }

   /**
    * Print the element.
    */
   public boolean print(StylePage pdev, ReportSheet sheet) {
	  super.print(pdev, sheet);

	  if(!checkVisible()) {
		 return false;
      }

	  pdev.getPageDimension();
	  // The line starts at the current print position and spans the full print box width. The
	  // sheet then moves down by the element height.
	  pdev.addPaintable(new SeparatorPaintable(sheet.printHead.x + sheet.printBox.x,
						 sheet.printHead.y + sheet.printBox.y,
						 sheet.printBox.width, style, adv, this));
	  sheet.advance(0, height);
	  return false;
   }

   /*
	* Return a description of this separator element.
	* If localized the type string will be returned as well as your locale's
	* currentline style.
	* @return an internationalized description of this element.
	*/
   public String toString() {
	       StringBuffer sb = new StringBuffer();
       sb.append(getID());
       sb.append(" [");
       sb.append((Catalog.getString(getType())));
       sb.append(": ");
       sb.append(Util.getLineStyleName(style));
       sb.append("]");
       return sb.toString();
   }
	/*
	 * A separator element type is always "Separator".  The type is
	 * unlocalized.
	 */
   public String getType() {
      return "Separator";
   }

   private int style;
   private int adv;
   private int height = 5;
}
