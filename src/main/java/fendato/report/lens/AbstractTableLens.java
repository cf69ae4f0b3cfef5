package fendato.report.lens;

import fendato.report.TableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * Base table lens providing default cell attributes.
 */
public abstract class AbstractTableLens implements TableLens {

	/**
	 * Get the number of rows.
	 * @return number of rows.
	 */
	public abstract int getRowCount();

	/**
	 * Get the number of columns.
	 * @return number of columns.
	 */
	public abstract int getColCount();

	/**
	 * Get the object at the row/col.
	 * @param row row index.
	 * @param col column index.
	 * @return the object in this cell.
	 */
	public abstract Object getObject(int row, int col);
	
	/**
	 * Check if there more rows available.
	 * @param row start row index.
	 * @return true if the row exists, false otherwise.
	 */
	public boolean moreRows(int row) {
		// Rows count from 0, so a count of 5 gives true for rows 0 to 4 and false from 5 on.
		return (row < getRowCount());
	}

	/**
	 * Get the number of rows that should be used as header.
	 * @return number of header rows.
	 */
	public int getHeaderRowCount() {
		// With no header rows, getColType samples row 0.
		return 0;
	}

	/**
	 * Get the number of columns that should be used as header.
	 * @return number of header columns.
	 */
	public int getHeaderColCount() {
		return 0;
	}

	/**
	 * Get the number of bottom rows that should be used as trailer.
	 * @return number of bottom rows.
	 */
	public int getTrailerRowCount() {
		return 0;
	}

	/**
	 * Get the number of right columns that should be used as trailer.
	 * @return number of right columns.
	 */
	public int getTrailerColCount() {
		return 0;
	}
	/**
	 * Get the row height.
	 * @param row row index.
	 * @return row height in points, -1 for default.
	 */
	public int getRowHeight(int row) {
		return -1;
	}

	/**
	 * Get the column width.
	 * @param col column index.
	 * @return column width in points, -1 for default.
	 */
	public int getColWidth(int col) {
		return -1;
	}

	// type of the first non-header row's value, String if there is none
	public Class getColType(int col) {
		Object obj = null;

		// The header row count doubles as the index of the first data row: with 2 header rows, row
		// 2 is sampled. Only that one row is checked, so later rows never affect the type.
		if(moreRows(getHeaderRowCount())) {
		    obj = getObject(getHeaderRowCount(), col);
		}

		// A null cell and a table with no data rows both yield String, so callers never receive
		// null from this method.
		return (obj == null) ? new String("").getClass() : obj.getClass();
	}

	/**
	 * Get the row border color.
	 * @param srow start row index.
	 * @param col column index.
	 * @return color object, null for no preference.
	 */
	public Color getRowBorderColor(int srow, int col) {
		// Always black here, although the contract allows null for no preference.
		return Color.black;
	}

	/**
	 * Get the column border color.
	 * @param row row index.
	 * @param scol start column index.
	 * @return color object, null for no preference.
	 */
	public Color getColBorderColor(int row, int scol) {
		return Color.black;
	}

	/**
	 * Get the row border.
	 * @param srow start row index.
	 * @param col column index.
	 * @return border style.
	 */
	public int getRowBorder(int srow, int col) {
		// Same value as getColBorder, so row and column lines match unless a subclass overrides
		// only one of them.
		return 4097;
	}

	/**
	 * Get the column border.
	 * @param row row index.
	 * @param scol start column index.
	 * @return border style.
	 */
	public int getColBorder(int row, int scol) {
		return 4097;
	}

	/**
	 * Get the cell insets.
	 * @param row row index.
	 * @param col column index.
	 * @return cell insets, null for no preference.
	 */
	public Insets getInsets(int row, int col) {
		return null;
	}

	/**
	 * Get the cell span.
	 * @param row row index.
	 * @param col column index.
	 * @return cell span in rows and columns, null for no preference.
	 */
	public Dimension getSpan(int row, int col) {
		return null;
	}

	/**
	 * Get the cell alignment.
	 * @param row row index.
	 * @param col column index.
	 * @return alignment flags.
	 */
	public int getAlignment(int row, int col) {
		return 17;
	}

	/**
	 * Get the cell font.
	 * @param row row index.
	 * @param col column index.
	 * @return cell font, null for no preference.
	 */
	public Font getFont(int row, int col) {
		return null;
	}

	/**
	 * Check if line wrapping is enabled.
	 * @param row row index.
	 * @param col column index.
	 * @return true for line wrap, false otherwise.
	 */
	public boolean isLineWrap(int row, int col) {
		return true;
	}

	/**
	 * Get foreground color.
	 * @return foreground color.
	 */
	public Color getForeground(int row, int col) {
		return null;
	}

	/**
	 * Get background color.
	 * @return background color.
	 */
	public Color getBackground(int row, int col) {
		return null;
	}
}
