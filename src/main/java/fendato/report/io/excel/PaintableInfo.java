/*
 * Wraps any object with its pixel bounds and a cell anchor. The anchor gives the top and bottom
 * rows, the left and right columns, and for each edge an offset into that cell in 1024ths of its
 * size. The constructor sets every anchor field to 0, and PaintableContainer.adjustP fills them in
 * and then calls adjust().
 */
package fendato.report.io.excel;

/**
 * This class encapsulates Object as far as they are Paintable.
 */

public class PaintableInfo
{
	/**
	 * Construct a PaintableInfo.
	 */
	
	public PaintableInfo(Object object, int x, int y, int width, int height)
	{
		setObject(object);
		setBound(x, y, width, height);
		setRowT(0);
		setColL(0);
		setRowB(0);
		setColR(0);
		setdxL(0);
		setdxR(0);
		setdyT(0);
		setdyB(0);
		setHidden(false);
	}

	public void setRowT(int row)
	{
		rowT = row;
	}
	
	public void setColL(int col)
	{
		colL = col;
	}
	
	public void setRowB(int row)
	{
		rowB = row;
	}

	public void setColR(int col)
	{
		colR = col;
	}

	public void setdxL(int units)
	{
		dxL = units;
	}
	
	public void setdxR(int units)
	{
		dxR = units;
	}
	
	public void setdyT(int units)
	{
		dyT = units;
	}
	
	public void setdyB(int units)
	{
		dyB = units;
	}

	public void setObject(Object object)
	{
		obj = object;
	}
	
	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return w;
	}
	
	public int getHeight()
	{
		return h;
	}

	public int getRowT()
	{
		return rowT;
	}
	
	public int getColL()
	{
		return colL;
	}

	public int getRowB()
	{
		return rowB;
	}
	
	public int getColR()
	{
		return colR;
	}

	public int getdxL()
	{
		return dxL;
	}
	
	public int getdxR()
	{
		return dxR;
	}
	
	public int getdyT()
	{
		return dyT;
	}

	public int getdyB()
	{
		return dyB;
	}

	public Object getObject()
	{
		return obj;
	}
	
	public void setHidden(boolean hidden)
	{
		isHidden = hidden;
	}
	
	public boolean getHidden()
	{
		return	isHidden;
	}

	/**
	 * Set bound of a PaintableInfo.
	 */
	
	public void setBound(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.w = width;
		this.h = height;
	}
	
	/**
	 * Only the right edge is rounded this way: an offset past half a cell moves to the next column
	 * as a negative offset. For example, column 3 with dxR 700 becomes column 4 with dxR -324.
	 */
	public void adjust()
	{
		if(getdxR() > 512)
		{
			setColR(getColR() + 1);
			setdxR(getdxR() - 1024);
		}
	}
	
	public String toString()
	{
		// The text has three lines: the pixel bounds, the cell anchor, and then the four offsets.
		return "Paintable [x=" + x + ",y=" + y + ",w=" + w 
			+ ",h=" + h + "]\n" + "@ Excel [t=" + rowT + ",l=" + colL 
			+ ",r=" + colR + ",b=" + rowB + "]\n" 
			+ "@ float [T=" + dyT + ",L=" + dxL + ",R=" + dxR + ",B=" + dyB + "]";
	}

	private int x;
	private int y;
	private int w;
	private int h;

	private int rowT;
	private int colL;
	private int rowB;
	private int colR;
	/**
	 * These offsets are in 1024ths of the cell's width or height, relative to the column or row
	 * stored beside them.
	 */
	private int dxL;
	private int dxR;
	private int dyT;
	private int dyB;

	private boolean isHidden;

	private Object obj;
}
