package fendato.report.internal;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * SpanMap, keep spans for TableLens as arrays of shorts.
 */
public class SpanMap implements Cloneable, Serializable {
	/**
	 * Initializes a new instance of SpanMap. 
	 */
	public SpanMap() {
		super();
	}

	/**
	 * Adds a span to the SpanMap.
	 * @param row starting row.
	 * @param col starting column.
	 * @param nrows number of rows the span spans.
	 * @param ncols number of cols the span spans.
	 */
	public void add(int row, int col, int nrows, int ncols) {
		// total counts spans, and the array holds 4 shorts per span. For example, adding the 11th
		// span grows the array from 40 to 80 shorts.
		if(count >= total) {
			// resize
			short[] temp = new short[4 * (total+INC)];
			System.arraycopy(spans, 0, temp, 0, spans.length);
			spans = temp;
			total += INC;
		}

		int idx = count * 4;
		// Each span is stored as row, column, row count, column count, with each value kept as a
		// short.
		spans[idx++] = (short) (row);
		spans[idx++] = (short) (col);
		spans[idx++] = (short) (nrows);
		spans[idx++] = (short) (ncols);
		count++;
	}

	/**
	 * Get the span at a cell.
	 * @param r row.
	 * @param c column.
	 * @return a Rectangle that represents the span of the cell, null if
	 * not spanned.
	 */
	public Rectangle get(int r, int c) {
		for(int i = 0, idx = 0; i < count; i++, idx += 4) {
			short sr = spans[idx];
			short sc = spans[idx + 1];
			short ssr = spans[idx + 2];
			short ssc = spans[idx + 3];

			// The first matching span wins. The result is relative to (r, c): x and y are the
			// offsets to the span's top-left corner (0 or less), and width and height run to its
			// far edge. For example, a span at (2,1) of 3x2 asked at (3,2) gives x=-1, y=-1,
			// width=1, height=2.
			if(r >= sr && c >= sc && sr + ssr > r && sc + ssc > c) {
				return new Rectangle(sc - c, sr - r, sc + ssc - c,
									 sr + ssr - r);
			}
		}

		return null;
	}

	/**
	 * Clears all spans in this SpanMap.
	 */
	public void clear() {
		// Only the count is reset. The array keeps its grown capacity.
		count = 0;
	}

	/**
	 * Clone this SpanMap.
	 */
	public Object clone() {
		try {
			SpanMap map = (SpanMap) super.clone();
			map.spans = spans.clone();
			return map;
		}
		catch(Exception e) {
			return null;
		}
	}

	short[] spans = new short[4 * INC];
	int count = 0, total = INC;

	static final int INC = 10;
}
