/*
 * Builds one BIFF font record, type 0x31, from a StyleFont and a color index. setFont stores the
 * font and color, and toBinary first calls analyze, which derives height, style flags, weight,
 * script and underline from the font's style bits and maps the name through the shared fontnames
 * table. It then writes a fixed 15-byte body followed by the name bytes. createFontBiffElement
 * picks FontBiffElement8 when BiffConstants reports version 8, and the equals overloads match a
 * StyleFont and optionally a color, which is how the font series finds existing entries.
 */
package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 *
 * PURPOSE : BIFF[0x31] <br>
 * FUNCTION: font,It will describe a font <br>
 * RELATIONAl CLASS: super class <br>
 * BUILDEr: <br>
 * EVALUATOR: eq chain<br>
 * MEMENTO: no states
 *
 */
public class FontBiffElement extends SeriesBiffElement {
    /**
     * Public and non-final; it is the color used and matched by the one-argument factory and by
     * addFont(StyleFont) in the series.
     */
    public static int DEFAULT_COLORIDX = 0x7fff;

    protected FontBiffElement(StyleFont f, int index, int idx) {
	    super(0x31, 0);
	    // The static table is refilled on every construction; repeated puts overwrite the same
	    // keys.
	    fontnames.put("dialog", "Arial");
	    fontnames.put("dialoginput", "Courier");
	    fontnames.put("serif", "Times");
	    fontnames.put("sansserif", "Arial");
	    fontnames.put("monospaced", "Courier");
	    fontnames.put("timesroman", "Times");
	    fontnames.put("courier", "Courier");
	    fontnames.put("helvetica", "Arial");

	    // index is the color index stored in icv, while idx becomes the element's position through
	    // setIndex.
	    setFont(f, index);
	    setIndex(idx);
	    // This rgch does not last, because analyze calls checkFontName again before every write.
	    setRgch("Arial");
	}

	/**
	 * Create FontBiffElement based on the StyleFont.
	 */
	public static FontBiffElement createFontBiffElement(StyleFont f, int idx) {
		return createFontBiffElement(f, FontBiffElement.DEFAULT_COLORIDX, idx);
	}

	public static FontBiffElement createFontBiffElement(StyleFont f, int color,
	        int idx) {
		if (BiffConstants.getVersion() == 8) {
			return new FontBiffElement8(f, color, idx);
		} else {
			return new FontBiffElement(f, color, idx);
		}
	}

	/**
	 * Export biff data as byte array.
	 */
	public byte[] toBinary() throws IOException {
		byte[] data = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStreamLfirst o = new DataOutputStreamLfirst(bo);
		// analyze must run first, since it refreshes the fields and the length written next.
		analyze();
		o.writeShort(getType());
		// The body is five shorts and five bytes, 15 bytes in all, followed by cch name bytes,
		// matching the 15 + cch set in checkFontName.
		o.writeShort(getLength());
		o.writeShort(getDyHeight());
		o.writeShort(getGrbit());
		o.writeShort(getIcv());
		o.writeShort(getBls());
		o.writeShort(getSss());
		o.writeByte(getUls());
		o.writeByte(getBFamily());
		o.writeByte(getBCharSet());
		o.writeByte(getReserve());
		o.writeByte(getCch());
		/**
		 * This should change for alternate encodings, but
		 * that could be tricky on BIFF5 or lower.
		 */
		o.write(getRgch().getBytes(), 0, getCch());
		data = bo.toByteArray();
		o.close();
		bo.close();
		return data;
	}

	public boolean equals(Object o) {
		// Only a StyleFont argument can match; another FontBiffElement always compares false.
		if (o instanceof StyleFont) {
			return font.equals((StyleFont)o);
		}
		return false;
	}

	public boolean equals(Object o, int color) {
		return equals(o) && color == icv;
	}

	public void setFont(StyleFont f) {
		setFont(f, 0);
	}

	public void setFont(StyleFont f, int c) {
		font = f;
		icv = c;
		/**
		 * set cch&rgch,read in the font name
		 */
		checkFontName();
	}

	protected void analyze() {
		// Size in points times 20, scaled by fontRate: a 10-point font at rate 1.0 gives 200.
		dyHeight = (int) (font.getSize() * 20 * fontRate);
		// grbit is cleared on each call, but bls, sss and uls are only ever set or OR-ed here, so
		// values from an earlier call or setter stay in place.
		grbit = 0;
		if (((font.getStyle() & 3) == 2) ||
		    ((font.getStyle() & 3) == 3)) {
			grbit = grbit | 0xff02;
		}
		if (((font.getStyle() & 0x20) == 0x20)) {
			grbit = grbit | 0xff08;
		}
		if (((font.getStyle() & 3) == 1) ||
		    ((font.getStyle() & 3) == 3)) {
			bls = 700;
		}
		// Bit 0x40 takes precedence over 0x80 when both are set.
		if ((font.getStyle() &
		     0x40) == 0x40) {
			sss = sss | 1;
		} else if ((font.getStyle() &
			        0x80) == 0x80) {
			sss = sss | 2;
		} else {
			sss = sss | 0;
		}
		if ((font.getStyle() &
		     0x10) == 0x10) {
			int style = font.getUnderlineStyle();

			// Only these five underline style codes give uls 2.
			if (style == 8195 || style == 24578 ||
				style == 40962 || style == 24579 ||
				style == 40963) {
				uls = 2;
			}
			else {
				// any other underline style is written as single
				uls = 1;
			}
		}
		checkFontName();
	}

	protected void checkFontName() {
		String fn = font.getName();
		// The lookup uses the lowercased name, and unmapped names pass through as given. Example:
		// "Helvetica" maps to "Arial", so cch is 5 and the record length is 20.
		Object vfn = fontnames.get(fn.toLowerCase());
		rgch = vfn == null ? fn : vfn.toString();
		cch = rgch.getBytes().length;
		setType(0x31);
		setLength(15 + cch);
	}

	//get method and set method for member
	protected void setDyHeight(int dyheight) {
		dyHeight = dyheight;
	}

	protected void setGrbit(int gr) {
		grbit = gr;
	}

	protected void setIcv(int ic) {
		icv = ic;
	}

	protected void setBls(int bs) {
		bls = bs;
	}

	protected void setSss(int ss) {
		sss = ss;
	}

	protected void setUls(int us) {
		uls = us;
	}

	protected void setBFamily(int bf) {
		bFamily = bf;
	}

	protected void setBCharSet(int bc) {
		bCharSet = bc;
	}

	protected void setCch(int c) {
		cch = c;
	}

	protected void setReserve(int r) {
		reserve = r;
	}

	protected void setRgch(String r) {
		rgch = r;
	}

	protected int getDyHeight() {
		return dyHeight;
	}

	protected int getGrbit() {
		return grbit;
	}

	protected int getIcv() {
		return icv;
	}

	protected int getBls() {
		return bls;
	}

	protected int getSss() {
		return sss;
	}

	protected int getUls() {
		return uls;
	}

	protected int getBFamily() {
		return bFamily;
	}

	protected int getBCharSet() {
		return bCharSet;
	}

	protected int getCch() {
		return cch;
	}

	protected int getReserve() {
		return reserve;
	}

	protected String getRgch() {
		return rgch;
	}

	protected StyleFont getFont() {
		return font;
	}

	/**
	 * member
	 */
	private int dyHeight = 12 ;
	private int grbit = 0;
	private int icv = 0;
	private int bls = 400;
	private int sss = 0;
	private int uls = 0;
	private int bFamily = 0;
	/**
	 * The negative defaults are written through writeByte, which keeps only the low 8 bits.
	 */
	private int bCharSet = -122;
	private int cch = 0;
	private int reserve = -44;
	private String rgch;
	private StyleFont font;
	/**
	 * Multiplier on dyHeight in analyze; 1.0 leaves the point size unchanged.
	 */
	protected double fontRate = 1.0;

	/**
	 * Font name map.
	 */
	protected static Hashtable fontnames = new Hashtable();
}
