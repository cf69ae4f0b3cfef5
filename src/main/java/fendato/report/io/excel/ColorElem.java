package fendato.report.io.excel;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class ColorElem, is a series colors element.
 */
public class ColorElem extends SeriesBiffElement {
    /**
     * Analyze color.
     * 
     * @param color
     *            color
     * @param index
     *            color series index
     */
    public ColorElem(Color color, int index) {
        // The record type is 0 and the length is 4. Only the 4 byte color value is written, with
        // no record header.
        super(0, 4);

        setColor(color);
        setIndex(index);
    }

    /**
     * Create with a color value.
     * 
     * @param color
     *            color value
     * @param index
     *            color series index
     */
    public ColorElem(int color, int index) {
        super(0, 4);

        setColor(color);
        setIndex(index);
    }

    /**
     * Output color value as a 4 byte COLORREF.
     */
    public byte[] toBinary() throws IOException {

        byte rtnval[] = null;

        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        DataOutputStreamLfirst rOut = new DataOutputStreamLfirst(outstream);

        try {
            rOut.writeInt(colour);

            rtnval = outstream.toByteArray();

            rOut.close();
            rOut = null;
            outstream.close();
            outstream = null;
        } catch (IOException e) {
            throw e;
        }

        return rtnval;
    }

    /**
     * Equals. <br>
     * Compares the color value with a Color or an Integer.
     */

    public boolean equals(Object o) {
        boolean rtnval = false;

        // This compares by value against a Color or an Integer only. Comparing with another
        // ColorElem always returns false. hashCode is not overridden to match.
        if (o instanceof Color) {
            rtnval = this.colour == analyze((Color) o);
        } else if (o instanceof Integer) {
            rtnval = this.colour == ((Integer) o).intValue();
        } else
            rtnval = false;

        return rtnval;
    }

    /**
     * Get binary elements' length.
     */
    public int getBinaryLength() {

        return getLength();
    }

    /**
     * Set color value.
     * 
     * @param color
     *            new color
     */
    public void setColor(Color color) {
        colour = analyze(color);
    }

    public void setColor(int color) {
        this.colour = color;
    }

    /** Get color value. */
    public int getColorValue() {
        return this.colour;
    }

    /**
     * Convert a color to the 0x00BBGGRR form.
     * 
     * @param c
     *            Color
     */
    protected int analyze(Color c) {
        // Alpha is dropped, and red ends up in the low byte. For example, Color(0x12, 0x34, 0x56)
        // becomes 0x00563412.
        int blue = c.getBlue() << 16 & 0xff0000;

        return c.getGreen() << 8 & 0xff00 | c.getRed() & 0xff | blue;
    }

    private static Color DEFAULT_COLOR = Color.white;
    /** color value, RGB */
    private int colour;

}
