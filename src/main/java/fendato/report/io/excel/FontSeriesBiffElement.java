package fendato.report.io.excel;

import fendato.report.StyleFont;

import java.awt.Color;
import java.util.Vector;

/**
 *
 *<p>
 *PURPOSE :use command pattern
 *FUNCTION:all font biff,this element will have a number of font biff as
 *it's children;
 *<p>
 *RELATIONAl CLASS: super class <p>
 *BUILDER: singleton.
 *<p>
 *EVALUATOR: excel builder
 *<p>
 * MEMENTO: have one states
 *
 */
public class FontSeriesBiffElement extends MultiBiffElement {
	/**
	 * Constructor.
	 */
	private FontSeriesBiffElement() {
		// Five default fonts take indices 0, 1, 2, 3 and 5. Index 4 is skipped, and new fonts
		// start at 6.
		super(0x31);
		super.addElement(FontBiffElement.createFontBiffElement(
			new StyleFont("dialog", 0, 10), 0));
		super.addElement(FontBiffElement.createFontBiffElement(
			new StyleFont("dialog", 0, 12), 1));
		super.addElement(FontBiffElement.createFontBiffElement(
			new StyleFont("dialog", 0, 9), 2));
		super.addElement(FontBiffElement.createFontBiffElement(
			new StyleFont("dialog", 0, 16), 3));
		super.addElement(FontBiffElement.createFontBiffElement(
			new StyleFont("dialog", 1, 12), 5));
		ccv = 0x6;
	}

	/**
	 * getFontSeriesBiffElement.
	 * get instance,if instance is not created, throw NullPointerException.
	 */
	public static FontSeriesBiffElement getFontSeriesBiffElement() {
		// createFontSeriesBiffElement must run first, and again after destroy.
		if (fseries == null) {
			throw new NullPointerException("Font Series Biff is NULL");
		} else {
			return fseries;
		}
	}

	/**
	 * createFontSeriesBiffElement.
	 * can only create a once time
	 */
	public static FontSeriesBiffElement createFontSeriesBiffElement() {
		// Only one instance exists until destroy resets the flag. A second call throws.
		if (instance == false) {
			instance = true;
			fseries = new FontSeriesBiffElement();
			return fseries;
		} else {
			throw new ExcelSingletonException(
				"Font Series biff element already exists.");
		}
	}

	/**
	 * addFont.
	 * add a font to font series biff element
	 */
	public int addFont(StyleFont sf) {
		Vector v = super.getElements();
		// A null font maps to index 0, the first default font.
		if (sf == null) {
			return 0;
		}
		for (int i = 0; i < v.size(); i++) {
			FontBiffElement fbiff = (FontBiffElement) (v.elementAt(i));
			if (fbiff.equals(sf, FontBiffElement.DEFAULT_COLORIDX)) {
				return fbiff.getIndex();
			}
		}
		// The two-argument factory takes (font, index), so ccv is the new font's index and its
		// colour is DEFAULT_COLORIDX.
		super.addElement(FontBiffElement.createFontBiffElement(sf, ccv));
		ccv++;
		return ccv - 1 < 0 ? 0 : ccv - 1;
	}

	public int addFont(StyleFont font, Color c, PaletteBiffElement pbe) {
		Vector v = super.getElements();
		// Fonts are reused only when both the font and the palette colour index match.
		int idx = pbe.getColorIndex(c);

		for (int i = 0; i < v.size(); i++) {
			FontBiffElement fbiff = (FontBiffElement) (v.elementAt(i));

			if (fbiff.equals(font, idx)) {
				return fbiff.getIndex();
			}
		}

		super.addElement(FontBiffElement.createFontBiffElement(font, idx, 
			ccv));
		ccv++;
		return ccv - 1 < 0 ? 0 : ccv - 1;
	}

	/**
	 * abondon,can not use this method
	 */
	public void addElement(BiffElement b) {
		// override,singleton pattern
	}

	/**
	 * member element
	 */
	private static boolean instance = false;
	private static FontSeriesBiffElement fseries = null;

	private int ccv = 0; // the count of current valid;

	/**
	 * Clears the singleton so the next export can create a fresh series.
	 */
	protected static void destroy() {
		instance = false;
		fseries = null;
	}
}
