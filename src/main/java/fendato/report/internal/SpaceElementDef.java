package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.SpaceElement;
import fendato.report.StylePage;
import fendato.util.Catalog;

import java.awt.FontMetrics;
import java.awt.Rectangle;

/**
 * A SpaceElement is basically a spring or a horizontal advance.
 */
public class SpaceElementDef extends BaseElement implements SpaceElement {
	/**
	 * Create a SpaceElement.
	 * @param report the specified ReportSheet.
	 * @param pixels space width.
	 */
	public SpaceElementDef(ReportSheet report, int pixels) {
		super(report, false);
		this.pixels = pixels;
	}

	/**
	* Get the preferred size.
	* @return in points.
	*/
	public Size getPreferredSize() {
		FontMetrics fm = Common.getFontMetrics(getFont());
		// Unlike print(), this reports the font height even when the width is zero.
		return new Size(pixels, Common.getHeight(getFont(), fm));
	}

	/**
	 * Print the element.
	 */
	public boolean print(StylePage pdev, ReportSheet sheet) {
		super.print(pdev, sheet);

		if(!checkVisible()) {
			return false;
		}
		// a zero-width space takes no height
		int h = (pixels == 0 ? 0 :
				 ((int) Common.getHeight(getFont(), null) + getSpacing()));

		// The paintable draws its marker only at design time. At run time it only reserves space.
		Rectangle rect = new Rectangle((int) (sheet.printHead.x + sheet.printBox.x),
									   (int) (sheet.printHead.y + sheet.printBox.y),
									   pixels, h);
		pdev.addPaintable(new SpacePaintable(this, rect, sheet.isDesignTime()));
		// The sheet advances horizontally by the width and vertically by h, which is 0 when the
		// width is 0.
		sheet.advance(pixels, h);

		return false;
	}

	/**
	* Get the horizontal space in points.
	*/
	public int getSpace() {
		return pixels;
	}

	/**
	* Set the size to advance.
	* @param pixels horizontal space in points.
	*/
	public void setSpace(int pixels) {
		this.pixels=pixels;
	}

	/*
	* Return a description of this space element.
	* If localized the type string will be returned as well as the
	* space width.
	* @return an internationalized description of the element.
	*/
	public String toString() {
       StringBuffer sb = new StringBuffer();
       sb.append(getID());
       sb.append(" [");
       sb.append((Catalog.getString(getType())));
       sb.append(": ");
       sb.append(pixels);
       sb.append("]");
       return sb.toString();
	}
	/*
	 * The type of a space element is always "Space".  This type is
	 * unlocalized.
	 */
	public String getType() {
		return "Space";
	}

	private int pixels;
}
