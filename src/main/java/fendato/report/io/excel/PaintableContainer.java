/*
 * Collects items with pixel bounds, pixel grid lines in x and y, page break y values and colors,
 * then adjust() turns them into a cell layout. Callers add everything first and then call
 * adjust(). It fills the palette, adds lines at the far edge of the items, merges lines that lie
 * within 4 pixels and numbers the rest as columns and rows. It then anchors each item's edges to a
 * column or row plus an offset in 1024ths of that cell and maps page breaks to rows. The tables
 * are keyed by pixel or color value, so a repeated value keeps one entry.
 */
package fendato.report.io.excel;

import fendato.util.Tool;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This class provides methods for adding position/size information
 * of paintable items to this container.
 * This class is mainly uesd for adjustting Paintable objects.
 */

public class PaintableContainer
{
	/**
	 * Construct a PaintableContainer.
	 * Default empty hashtables will be created.
	 * Here also initializing meanings x=0, y=0.
	 */

	public PaintableContainer()
	{
		// Keys are Integer pixel values; putting the same value again replaces the stored
		// CoordInfo rather than adding a second one.
		xVector = new Hashtable();
		yVector = new Hashtable();
		paintableVector = new Vector();
		hPages = new Hashtable();
		colors = new Hashtable();
		chartColors = new Hashtable();

		// initializing meanings
		addX(0);
		addY(0);
	}

	public void addPaintable(PaintableInfo info)
	{
		paintableVector.addElement(info);
	}

	public void addX(int x)
	{
		xVector.put(new Integer(x), new CoordInfo(x));
	}

	public void addY(int y)
	{
		yVector.put(new Integer(y), new CoordInfo(y));
	}

	public void addPageBreak(int y)
	{
		hPages.put(new Integer(y), new CoordInfo(y));
	}

	/**
	 * A null color is ignored. Chart colors are kept apart until adjustColor moves them into the
	 * main palette.
	 */
	public void addColor(Color c, boolean isChartColor)
	{
		if(c != null)
		{
			ColorElem ce = new ColorElem(c, 0);
			if(isChartColor)
			{
				chartColors.put(new Integer(ce.getColorValue()), ce);
			}
			else
			{
				colors.put(new Integer(ce.getColorValue()), ce);
			}
		}
	}

	public void addColor(Color c)
	{
		addColor(c, false);
	}

	public Vector getXVector()
	{
		// The coordinates come back sorted by CoordInfoComparer; after adjust() these are only the
		// merged lines, with their column numbers set.
		CoordInfo[] coords = (CoordInfo[]) xVector.values().toArray(new CoordInfo[0]);
		Tool.qsort(coords, 0, coords.length -1, true, new CoordInfoComparer());

		return ExcelUtil.copyArrayToVector(coords);
	}

	public Vector getYVector()
	{
		CoordInfo[] coords = (CoordInfo[]) yVector.values().toArray(new CoordInfo[0]);
		Tool.qsort(coords, 0, coords.length -1, true, new CoordInfoComparer());

		return ExcelUtil.copyArrayToVector(coords);
	}

	public Vector getPaintableVector()
	{
		// Returns the live Vector. adjust() puts a newly sorted Vector in its place, so a
		// reference taken earlier does not see the new order.
		return paintableVector;
	}

	public Vector getHPages()
	{
		CoordInfo[] hp = (CoordInfo[]) hPages.values().toArray(new CoordInfo[0]);
		Tool.qsort(hp, 0, hp.length - 1, true, new CoordInfoComparer());

		return ExcelUtil.copyArrayToVector(hp);
	}

	public Vector getColors()
	{
		// Chart colors appear here only after adjust() has merged them.
		ColorElem[] cs = (ColorElem[]) colors.values().toArray(new ColorElem[0]);
		Tool.qsort(cs, 0, cs.length -1, 
							true, new ColorElemComparer());

		return ExcelUtil.copyArrayToVector(cs); 
		
	}

	protected void resetXVector()
	{
		xVector = new Hashtable();

		addX(0);
	}

	protected void resetYVector()
	{
		yVector = new Hashtable();

		addY(0);
	}

	protected void resetPaintableVector()
	{
		paintableVector = new Vector();
	}

	protected void resetHPages()
	{
		hPages = new Hashtable();
	}

	protected void resetColors()
	{
		colors = new Hashtable();
		chartColors = new Hashtable();
	}

	/**
	 * The entry route for adjustting.
	 * We can override this method to add some more adjustments.
	 */

	public void adjust()
	{
		// Order matters: the extent lines from adjustXY() must exist before merging, and adjustP
		// and adjustV read the merged and numbered lines.
		adjustColor();
		adjustXY();
		xVector = adjustXY(xVector);
		yVector = adjustXY(yVector);
		adjustP();
		adjustV();
	}

	private void adjustColor()
	{
	    Enumeration keys =  chartColors.keys();
	    
		// The size check runs before each put, so chart colors can bring the palette to 56
		// entries. A chart color whose value is already present replaces that entry.
		while(keys.hasMoreElements() && colors.size() <= 55)
		{
		    Integer key = (Integer) keys.nextElement();
			ColorElem ce = (ColorElem)chartColors.get(key);
			
			colors.put(new Integer(ce.getColorValue()), ce);
		}

		// fill the palette up to 55 colors with default colors
		if(colors.size() < 55)
		{
			int[] cArray = {	0,        0xffffff, 0xff,     0xff00,
								          0xff0000, 0xffff,   0xff00ff, 0xffff00,
								          0x80,	    0x8000,   0x800000, 0x8080,
								          0x800080, 0x808000, 0xc0c0c0, 0x808080,
								          0xff9999, 0x663399, 0xccffff, 0xffffcc,
								          0x660066, 0x8080ff, 0xcc6600, 0xffcccc,
								          0x800000, 0xff00ff, 0xffff,   0xffff00,
								          0x800080, 0x80,     0x808000, 0xff0000,
								          0xffcc00, 0xffffcc, 0xccffcc, 0x99ffff,
								          0xffcc99, 0xcc99ff, 0xff99cc, 0xe3e3e3,
								          0xff6633, 0xcccc33, 0x00cc99, 0x00ccff,
								          0x0099ff, 0x0066ff, 0x996666, 0x969696,
								          0x663300, 0x669933, 0x003300, 0x003333,
								          0x003399, 0x663399, 0x993333, 0x333333 };


			// count starts at the number of free slots below 55 and drops only when a value is
			// new; a default that is already present replaces its entry without using a slot. The
			// table repeats some values, so a palette that starts empty ends up with fewer than
			// 55.
			for(int i=0, cs=colors.size(), count = 55 - cs; count > 0 && i < cArray.length; i++)
			{
				ColorElem ce = new ColorElem(cArray[i], 0);

				if(null == colors.put(new Integer(ce.getColorValue()), ce))
				{
					count--;
				}
			}
		}

		// Cleared so that a later adjust() does not merge the same chart colors again.
		chartColors = new Hashtable();
	}

	/**
	 * Sorts the items with PaintableInfoComparer and finds their furthest right and bottom edges.
	 */
	private void adjustXY()
	{
		PaintableInfo[] pArray = new PaintableInfo[0];
		int maxX = 0;
		int maxY = 0;

		pArray = (PaintableInfo[])paintableVector.toArray(pArray);
		Tool.qsort(pArray, 0, pArray.length - 1, true, new PaintableInfoComparer());
		paintableVector = ExcelUtil.copyArrayToVector(pArray);
		PaintableInfo pi = null;

		if(!paintableVector.isEmpty())
		{
			for(int i=0; i < paintableVector.size(); i++)
			{
				pi = (PaintableInfo)paintableVector.elementAt(i);

				int distance = pi.getX() + pi.getWidth();
				if(maxX < distance)
				{
					maxX = distance;
				}

				distance = pi.getY() + pi.getHeight();
				if(maxY < distance)
				{
					maxY = distance;
				}
			}			
		}

		addX(maxX);
		addY(maxY);
		addX(maxX + 50);
		addY(maxY + 50);
	}

	/**
	 * Builds a new table that keeps the first sorted line as index 0 and then each line more than
	 * 4 pixels from the last kept line. The kept lines get consecutive indices; for example 0, 4,
	 * 8, 20 keeps 0, 8 and 20 as indices 0, 1 and 2.
	 */
	private Hashtable adjustXY(Hashtable hashtable)
	{
		CoordInfo[] coords = new CoordInfo[0];
		coords = (CoordInfo[])hashtable.values().toArray(coords);
		Tool.qsort(coords, 0, coords.length -1, true, new CoordInfoComparer());

		CoordInfo coord = null;
		int formerValue = 0;
		int realValue = 0;
		int index = 0;
		Hashtable ht = new Hashtable();

		if(coords.length != 0)
		{
			coord = coords[formerValue];
			coord.setInExcel(index);
			ht.put(new Integer(coord.getInPixel()), coord);

			// merge coordinates that lie too close to the previous kept one
			for(int i=1; i < coords.length; i++)
			{
				CoordInfo ci1 = coords[i - 1];
				CoordInfo ci2 = coords[i];

				// The distance is measured from the last kept line, not from the line just before,
				// so a run of close lines cannot pull the grid along with it.
				if(!toClose(ci2.getInPixel(), realValue))
				{
					realValue = ci2.getInPixel();
					index++;
					ci2.setInExcel(index);
					ht.put(new Integer(realValue), ci2);
				}
			}

			return ht;
		}

		return ht;
	}

	private void adjustP()
	{
		CoordInfo[] xA = new CoordInfo[0];
		CoordInfo[] yA = new CoordInfo[0];
		int index, space;
		double ratio;

		Vector pV = paintableVector;
		xA = (CoordInfo[])xVector.values().toArray(xA);
		yA = (CoordInfo[])yVector.values().toArray(yA);
		Tool.qsort(xA, 0, xA.length -1, true, new CoordInfoComparer());
		Tool.qsort(yA, 0, yA.length -1, true, new CoordInfoComparer());
		CoordInfo ci = null;
		index = 0;
		space = 0;
		ratio = 0.0;
		int xM = xA.length - 2;
		int yM = yA.length - 2;
		int ind = 0;
		PaintableInfo pi = null;

		if(!pV.isEmpty())
		{
			for(int i=0; i < pV.size(); i++)
			{
				pi = (PaintableInfo)pV.elementAt(i);

				// column of left border
				ind = ExcelUtil.binarySearch(xA, new CoordInfo(pi.getX()), new CoordInfoComparer());
				// A negative search result becomes abs(ind)-2; with the usual encoding of minus
				// the insertion point minus one, this is the line just before the edge.
				index = ind >= 0 ? ind : Math.abs(ind) - 2;
				ci = xA[index];
				// An offset is the distance in pixels into the cell scaled to 1024 units per cell.
				// For lines at 100 and 150 and x=125, the ratio is 50/1024 and dxL is
				// (25+1)*1024/50, which gives 532.
				ratio = (xA[index + 1].getInPixel() - ci.getInPixel()) / 1024.0;
				pi.setColL(ci.getInExcel());
				pi.setdxL((int)((pi.getX() - ci.getInPixel() + 1) / ratio));

				// row of top border
				ind = ExcelUtil.binarySearch(yA, new CoordInfo(pi.getY()), new CoordInfoComparer());
				index = ind >= 0 ? ind : Math.abs(ind) - 2;
				ci = yA[index];
				ratio = (yA[index + 1].getInPixel() - ci.getInPixel()) / 1024.0;
				pi.setRowT(ci.getInExcel());
				pi.setdyT((int)((pi.getY() - ci.getInPixel()) / ratio));

				// column of right border
				ind = ExcelUtil.binarySearch(xA, new CoordInfo(pi.getX() + pi.getWidth()), new CoordInfoComparer());
				index = ind >= 0 ? ind : Math.abs(ind) - 2;
				ci = xA[index];
				ratio = (xA[index + 1].getInPixel() - ci.getInPixel()) / 1024.0;
				pi.setColR(ci.getInExcel());
				// The right and bottom edges subtract 1 pixel, the left edge adds 1, and the top
				// edge is left as it is.
				pi.setdxR((int)((pi.getX() + pi.getWidth() - ci.getInPixel() - 1) / ratio));

				// row of bottom border
				ind = ExcelUtil.binarySearch(yA, new CoordInfo(pi.getY() + pi.getHeight()), new CoordInfoComparer());
				index = ind >= 0 ? ind : Math.abs(ind) - 2;
				ci = yA[index];
				ratio = (yA[index + 1].getInPixel() - ci.getInPixel()) / 1024.0;
				pi.setRowB(ci.getInExcel());
				pi.setdyB((int)((pi.getY() + pi.getHeight() - ci.getInPixel() - 1) / ratio));

				pi.adjust();
			}
		}
	}

	/**
	 * Maps each page break to the row of the nearest line at or above it. The row is clamped to
	 * the range 0 to length-2, so the outermost extent line is never used.
	 */
	private void adjustV()
	{
		CoordInfo[] yA = new CoordInfo[0];
		CoordInfo[] hPA = new CoordInfo[0];
		int index = 0;

		yA = (CoordInfo[])yVector.values().toArray(yA);
		hPA = (CoordInfo[])hPages.values().toArray(hPA);
		Tool.qsort(yA, 0, yA.length -1, true, new CoordInfoComparer());
		Tool.qsort(hPA, 0, hPA.length -1, true, new CoordInfoComparer());
		int yM = yA.length - 2;
		CoordInfo tmpCoord = null;

		hPages = new Hashtable();

		for(int i=0; i < hPA.length; i++)
		{
			tmpCoord = hPA[i];
			int ind, ins;
			ind = ExcelUtil.binarySearch(yA, tmpCoord, new CoordInfoComparer());
			ins = ind >= 0 ? ind : Math.abs(ind) - 2;

			// For example, with lines at 0, 100, 200 and 250, a break at 150 goes to row 1 and a
			// break at 300 is clamped to row 2.
			ins = ins < 0 ? 0 : ins > yM ? yM : ins;
			tmpCoord.setInExcel(yA[ins].getInExcel());
			hPages.put(new Integer(tmpCoord.getInPixel()), tmpCoord);
		}
	}

	private boolean toClose(int a, int b)
	{
		return Math.abs(a - b) <= toCloseFactor;
	}

	private Hashtable xVector;
	private Hashtable yVector;
	private Hashtable hPages;
	private Vector paintableVector;
	private Hashtable colors;
	private Hashtable chartColors;
	/**
	 * Lines at most this many pixels apart, counting the limit itself, are merged into one.
	 */
	private int toCloseFactor = 4;
}
