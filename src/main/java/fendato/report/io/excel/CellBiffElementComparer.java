package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * Comparer for cell elements, so that cells are written to output in row, then column order.
 */

public class CellBiffElementComparer implements Comparer {

    /**
     * Compare two CellBiffElements, to determine whether write in a positive row, col order.
     * 
     * @param obj1
     *            CellBiffElement
     * @param obj2
     *            CellBiffElement
     */

    public int compare(Object obj1, Object obj2) {
        // The order is by row, then by column, and equal positions compare as 0. Any argument that
        // is not a CellBiffElement, including null, throws ClassCastException.
        int rtnval = 0;

        if (obj1 instanceof CellBiffElement && obj2 instanceof CellBiffElement) {
            CellBiffElement cell1 = (CellBiffElement) obj1;
            CellBiffElement cell2 = (CellBiffElement) obj2;

            // write row by row

            if (cell1.getRow() < cell2.getRow()) {
                rtnval = -1;
            } else if (cell1.getRow() == cell2.getRow()) {
                if (cell1.getCol() < cell2.getCol()) {
                    rtnval = -1;
                } else if (cell1.getCol() == cell2.getCol()) {
                    // same cell
                    rtnval = 0;
                } else {
                    rtnval = 1;
                }

            } else
                rtnval = 1;

        } else
            throw new ClassCastException("Cell type mismatched");

        return rtnval;
    }

}
