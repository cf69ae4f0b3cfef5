/*
 * Holds one text value together with the block of cells it covers (top and bottom rows, left and
 * right columns) and its look: colors, fill, alignment, wrapping, a type and color for each border
 * side, font and Format. Each setter only stores its arguments, except setAlign, which splits one
 * int into two parts, and nothing is checked, so a field never set reads back as 0, false or null.
 */
package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.awt.Color;
import java.text.Format;

public class MultiCellText
{
	/**
	 * Only the text is set here; the cell block and every style field keep their default values
	 * until their setters run.
	 */
	public MultiCellText(String content)
	{
		this.content = content;
	}

	public void setRowTop(int top)
	{
		this.rowTop = top;
	}

	public void setRowBottom(int bottom)
	{
		this.rowBottom = bottom;
	}

	public void setColLeft(int left)
	{
		this.colLeft = left;
	}

	public void setColRight(int right)
	{
		this.colRight = right;
	}

	/**
	 * Both colors are replaced together, so passing null for one of them clears it.
	 */
	public void setColor(Color fg, Color bg)
	{
		this.fg = fg;
		this.bg = bg;
	}

	public void setFill(int fill)
	{
		this.fill = fill;
	}

	public void setAlign(int align)
	{
		// Bits 0 to 2 and bit 7 (mask 0x87) become the horizontal alignment and bits 3 to 5 (mask
		// 0x38) the vertical one, while bit 6 is dropped; for example 0x1A gives align 0x02 and
		// valign 0x18.
		this.align = (align & 0x87);
		this.valign = (align & 0x38);
	}

	public void setWraped(boolean flag)
	{
		this.wraped = flag;
	}

	/**
	 * A border type and its color are always stored as a pair.
	 */
	public void setTopBorder(int type, Color c)
	{
		this.topB = type;
		this.topBC = c;
	}

	public void setBottomBorder(int type, Color c)
	{
		this.bottomB = type;
		this.bottomBC = c;
	}

	public void setLeftBorder(int type, Color c)
	{
		this.leftB = type;
		this.leftBC = c;
	}

	public void setRightBorder(int type, Color c)
	{
		this.rightB = type;
		this.rightBC = c;
	}
	
	public void setFont(StyleFont font)
	{
		this.fnt = font;
	}
	
	public void setFormat(Format fmt)
	{
		this.fmt = fmt;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public String getContent()
	{
		return this.content;
	}

	public Format getFormat()
	{
		return this.fmt;
	}
	
	public StyleFont getFont()
	{
		return this.fnt;
	}

	public int getRowTop()
	{
		return this.rowTop;
	}

	public int getRowBottom()
	{
		return this.rowBottom;
	}

	public int getColLeft()
	{
		return this.colLeft;
	}

	public int getColRight()
	{
		return this.colRight;
	}

	public Color getForeground()
	{
		return this.fg;
	}

	public Color getBackground()
	{
		return this.bg;
	}

	public int getFill()
	{
		return this.fill;
	}

	public int getAlign()
	{
		return this.align;
	}

	/**
	 * The bits come back where they sat in the value passed to setAlign, not shifted down.
	 */
	public int getVAlign()
	{
		return this.valign;
	}

	public boolean isWraped()
	{
		return this.wraped;
	}

	public int getTopBorder()
	{
		return this.topB;
	}

	public int getBottomBorder()
	{
		return this.bottomB;
	}

	public int getLeftBorder()
	{
		return this.leftB;
	}

	public int getRightBorder()
	{
		return this.rightB;
	}

	public Color getTopColor()
	{
		return this.topBC;
	}

	public Color getBottomColor()
	{
		return this.bottomBC;
	}

	public Color getLeftColor()
	{
		return this.leftBC;
	}

	public Color getRightColor()
	{
		return this.rightBC;
	}


	/**
	 * Nothing checks that top is at most bottom or that left is at most right.
	 */
	private int rowTop;
	private int rowBottom;
	private int colLeft;
	private int colRight;
	private Color fg;
	private Color bg;
	// fill style
	private int fill;
	// text wrapping and alignment
	private boolean wraped;
	private int align;
	private int valign;
	// border styles
	// top border
	private int topB;
	// bottom border
	private int bottomB;
	// left border
	private int leftB;
	// right border
	private int rightB;
	// border colors
	// top border color
	private Color topBC;
	// bottom border color
	private Color bottomBC;
	// left border color
	private Color leftBC;
	// right border color
	private Color rightBC;
	// font
	private StyleFont fnt;
	// format
	private Format fmt;
	
	private String content;

}
