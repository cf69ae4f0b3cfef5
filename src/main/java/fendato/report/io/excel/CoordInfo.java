package fendato.report.io.excel;

/**
 * DObject coordinate internal instance. One shall not use default constructor with no argument list.
 */
public class CoordInfo {

    /**
     * Store coordinate both in Excel and Pixel.
     * 
     * @param cInPixel
     *            count in pixels
     */

    public CoordInfo(int cInPixel) {
        // Only the pixel value is set here; the Excel value stays 0 until setInExcel is called.
        setInPixel(cInPixel);
    }

    /**
     * Reset coordinate value in EXCEL.
     * 
     * @param cInEXL
     *            count in EXCEL
     */
    public void setInExcel(int cInEXL) {
        cInExcel = cInEXL;
    }

    /**
     * Reset coordinate value in pixel.
     * 
     * @param cInPXL
     *            count in pixels
     */
    public void setInPixel(int cInPXL) {
        cInPixel = cInPXL;
    }

    /**
     * @return get coordinate in EXCEL
     */
    public int getInExcel() {
        return cInExcel;
    }

    /**
     * @return get coordinate in pixel
     */
    public int getInPixel() {
        return cInPixel;
    }

    /**
     * @return a string representation of this
     */
    public String toString() {
        StringBuffer rtnval = new StringBuffer();

        rtnval.append("Coord [pxl=").append(cInPixel).append(",exl=").append(cInExcel).append("]");

        return rtnval.toString();
    }

    /** coordinate in pixels */
    private int cInPixel;
    /** coordinate in EXCEL in terms of row or col */
    private int cInExcel;
}
