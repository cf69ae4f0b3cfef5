package fendato.report.io.excel;

/**
 * CellPaintableInfo, is the subclass of PaintableInfo, which include cell special information via pixel coordinate system.
 */
public class CellPaintableInfo extends PaintableInfo {
    /**
     * Create a new PaintableInfo instance.
     * 
     * @param paintable
     *            paintable
     * @param x
     *            the x location of paintable
     * @param y
     *            the y location of paintable
     * @param width
     *            the width of paintable
     * @param height
     *            the height of paintable
     * @param trow
     *            the top row of the specified cell
     * @param tcol
     *            the top colof the specified cell
     * @param loc
     *            the paintable location in the cell
     */
    public CellPaintableInfo(Object paintable, int x, int y, int width, int height, int trow, int tcol, int loc) {
        // This sets the cell fields through the public setters, so a subclass that overrides them
        // also sees the construction values.
        super(paintable, x, y, width, height);
        setTRow(trow);
        setTCol(tcol);
        cellLoc = loc;
    }

    /**
     * Set top row for specified cell.
     * 
     * @param trow
     *            top row for specified cell
     */
    public void setTRow(int trow) {
        tRow = trow;
    }

    /**
     * Set top col for specified cell.
     * 
     * @param tcol
     *            top col for specified cell
     */
    public void setTCol(int tcol) {
        tCol = tcol;
    }

    /**
     * Get paintable location in the cell.
     * 
     * @return the paintable location in the cell
     */
    public int getLoc() {
        return this.cellLoc;
    }

    /**
     * Get top row for specified cell.
     * 
     * @return top row for specified cell
     */
    public int getTRow() {
        return tRow;
    }

    /**
     * Get top col for specified cell.
     * 
     * @return top col for specified cell
     */
    public int getTCol() {
        return tCol;
    }

    /**
     * Get a string representation of this.
     * 
     * @return a string representation of this
     */

    public String toString() {
        StringBuffer rtnval = new StringBuffer();

        rtnval.append(super.toString()).append("@Table [Row=").append(getTRow()).append(", Col=").append(getTCol())
                .append("]");

        return rtnval.toString();
    }

    // tRow top row for specified cell, the cell this instance bounds to
    private int tRow;
    // tCol top col for specified cell, the cell this instance bounds to
    private int tCol;

    // paintable locates how in the table
    private int cellLoc;

    // location flags of the paintable in the table
    public static int HEADROW = 1;
    public static int HEADCOL = 1 << 1;
    public static int TAILROW = 1 << 2;
    public static int TAILCOL = 1 << 3;
    public static int NORMAL = 0;
}
