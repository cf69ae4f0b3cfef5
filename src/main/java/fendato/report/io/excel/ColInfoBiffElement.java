package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class ColInfoBiffElement, contains column information.
 */
public class ColInfoBiffElement extends AbstractBiffElement {

    /**
     * @param colFirst
     *            start col
     * @param width
     *            column width
     * @param xfi
     *            format index
     */
    public ColInfoBiffElement(int colFirst, int width, int xfi) {
        this(colFirst, colFirst, width, xfi);
    }

    /**
     * @param colFirst
     *            start col
     * @param colLast
     *            end col
     * @param width
     *            column width
     * @param xfi
     *            format index
     */
    public ColInfoBiffElement(int colFirst, int colLast, int width, int xfi) {
        // type, len(11 bytes)
        super(0x7D, 0xb);

        // colFirst, colLast, col width
        setColRange(colFirst, colLast);
        setColWidth(width);
        setColXFIdx(xfi);
    }

    /**
     * Output the COLINFO record.
     */
    public byte[] toBinary() throws IOException {

        byte rtnval[] = null;

        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        DataOutputStreamLfirst tagOut = new DataOutputStreamLfirst(outstream);

        try {

            tagOut.writeShort(getType());

            tagOut.writeShort(getLength());

            // The field order is fixed by the COLINFO record layout: first, last, width, format
            // index, options, reserved.
            tagOut.writeShort(colFirst);
            tagOut.writeShort(colLast);
            tagOut.writeShort(coldx);
            tagOut.writeShort(ixfe);
            tagOut.writeShort(grbit);

            // this reserved field must set to 0
            tagOut.write(reserved);

            rtnval = outstream.toByteArray();

            tagOut.close();
            tagOut = null;
            outstream.close();
            outstream = null;

        } catch (IOException e) {
            throw e;
        }

        return rtnval;
    }

    /**
     * Set the stored value of column width. The width is at least 9, and the stored value is width * RATE.
     * 
     * @param width
     *            column width
     */

    public void setColWidth(int width) {
        // number of characters
        int charwidth = Math.max(width, 9);

        coldx = charwidth * RATE;
    }

    /** set format index for the columns */
    public void setColXFIdx(int xfi) {
        ixfe = xfi;
    }

    /**
     * Set column range, for example(1, 2).
     * 
     * @param first
     *            first col
     * @param last
     *            last col
     */
    public void setColRange(int first, int last) {
        colFirst = first;
        colLast = last;
    }

    /** get first column coordinate of this class represents */
    public int getColFirst() {
        return colFirst;
    }

    /** get last column coordinate of this class represents */
    public int getColLast() {
        return colLast;
    }

    /** get columns number of this class represents */
    public int getColNumber() {
        return colLast;
    }

    /** get column of xfe format index */
    public int getColXFIdx() {
        return ixfe;
    }

    /**
     * This reverses setColWidth exactly, because coldx is always a multiple of RATE.
     */
    public int getColWidth() {
        return coldx / RATE;
    }

    // column number
    private int colFirst;
    // column number to which the formatting information in this record applies
    private int colLast;
    // stored column width, width * RATE
    private int coldx;
    // Index to XF record for default column formatting
    private int ixfe;
    // option flags
    private int grbit = 0;
    // reserved field, must be 0
    private final byte reserved = 0;

    /** multiply rate for converting width to store form */
    private final int RATE = 48;
}
