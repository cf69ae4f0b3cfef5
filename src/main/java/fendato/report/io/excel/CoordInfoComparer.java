/*
 * Orders CoordInfo objects by their pixel coordinate alone, ascending. The Excel coordinate is
 * ignored, so two coordinates with the same pixel value compare as equal whatever their Excel
 * values. Any argument that is not a CoordInfo raises ClassCastException.
 */
package fendato.report.io.excel;

import fendato.report.Comparer;

/**
 * CoordInfo Comparer.
 */

public class CoordInfoComparer implements Comparer {

    /**
     * Compare two CoordInfos to determine which coordinate is smaller.
     * 
     * @param obj1
     *            CoordInfo
     * @param obj2
     *            CoordInfo
     */

    public int compare(Object obj1, Object obj2) {
        int rtnval = 0;

        if (obj1 instanceof CoordInfo && obj2 instanceof CoordInfo) {
            CoordInfo coord1 = (CoordInfo) obj1;
            CoordInfo coord2 = (CoordInfo) obj2;
            int c1 = coord1.getInPixel();
            int c2 = coord2.getInPixel();

            if (c1 < c2)
                rtnval = -1;
            else if (c1 > c2)
                rtnval = 1;
            else
                rtnval = 0;

        } else
            throw new ClassCastException("CoordInfo type mismatched");

        return rtnval;
    }

}
