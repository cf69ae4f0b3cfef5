package fendato.report.io.excel;

import java.text.Format;
import java.util.Vector;

/**
 *
 * PURPOSE :use iteror pattern and command pattern. FUNCTION:all format biff,
 * this element will have a number of format biff as it's children; RELATIONAl
 * CLASS: super class BUILDER: singleton. EVALUATOR: MEMENTO: no state
 *
 */
public class FormatSeriesBiffElement extends MultiBiffElement {

	/**
	 * Constructor.
	 */
	private FormatSeriesBiffElement() {
		super(0x41e);
		// Formats added here are numbered from 0x32 (50) upward.
		ccv = 0x32;
	}

	/**
	 * getFormatSeriesBiffElement.
	 */
	public static FormatSeriesBiffElement getFormatSeriesBiffElement() {
		// createFormatSeriesBiffElement must run first, and again after destroy.
		if (fseries == null) {
			throw new NullPointerException("Format Series Biff is NULL");
		} else {
			return fseries;
		}
	}

	/**
	 * createFormatSeriesBiffElement.
	 */
	public static FormatSeriesBiffElement createFormatSeriesBiffElement() {
		// Only one instance exists until destroy resets the flag. A second call throws.
		if (instance == false) {
			instance = true;
			fseries = new FormatSeriesBiffElement();
			return fseries;
		} else {
			throw new ExcelSingletonException(
				"Format Series biff element already exists.");
		}
	}

	/**
	 * addFormat.
	 */
	public int addFormat(Format format) {
		Vector v = super.getElements();
		// A null format maps to index 0 and adds nothing.
		if (format == null) {
			return 0;
		}
		for (int i = 0; i < v.size(); i++) {
			FormatBiffElement f = (FormatBiffElement) (v.elementAt(i));
			// An existing equal format reuses its index instead of adding a duplicate.
			if (f.equals(format)) {
				return f.getIndex();
			}
		}

		super.addElement(FormatBiffElement.createFormatBiffElement(format,
			ccv));
		ccv++;
		// Returns the index just given to the new format.
		return ccv - 1 < 0 ? 0 : ccv - 1;
	}

	/**
	 * addFormat.
	 */
	public int addFormat(String format) {
		Vector v = super.getElements();
		// A null pattern maps to index 0 and adds nothing.
		if (format == null) {
			return 0;
		}
		for (int i = 0; i < v.size(); i++) {
			FormatBiffElement f = (FormatBiffElement) (v.elementAt(i));
			if (f.equals(format)) {
				return f.getIndex();
			}
		}

		super.addElement(FormatBiffElement.createFormatBiffElement(format,
			ccv));
		ccv++;
		return ccv - 1 < 0 ? 0 : ccv - 1;
	}

	/**
	 * abondon,can not use this method
	 */
	public void addElement(BiffElement b) {
	}

	/**
	 * member element
	 */
	private static boolean instance = false;
	private static FormatSeriesBiffElement fseries = null;
	private int ccv = 0; // the count of current valid;

	/**
	 * Clears the singleton so the next export can create a fresh series.
	 */
	protected static void destroy() {
		instance = false;
		fseries = null;
	}
}
