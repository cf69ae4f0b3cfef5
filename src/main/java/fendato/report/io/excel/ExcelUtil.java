package fendato.report.io.excel;

import fendato.report.Comparer;
import fendato.report.StyleConstants;

import java.util.Vector;

/**
 * Class with potentially useful utility methods for Excel.
 *
 *
 */
public class ExcelUtil implements StyleConstants {
	public ExcelUtil() {
	}

	/**
	 * Copy passed array of objects into a vector.
	 */
	public static Vector copyArrayToVector(Object[] o) {
		// Throws NullPointerException on a null array. An empty array gives an empty vector.
		Vector vec = new Vector();
		for (int i = 0; i < o.length; i++) {
			vec.addElement(o[i]);
		}
		return vec;
	}

	/**
	 * Return index of element matching o, else, if no matching element,
	 * return <i>-(the point of insertion + 1)</i>.
	 * @param d the array of objects to search.
	 * @param o the object to look for.
	 * @param c a comparer.
	 */
	public static int binarySearch(Object[] d, Object o, Comparer c) {

		// d must be sorted consistently with c. When several elements are equal, any of them may
		// be returned.
		int low = 0;
		int high = d.length - 1;

		while ( low <= high ) {
			int mid = ( low + high ) / 2;
			int diff = c.compare(d[mid], o);
			if (diff < 0) {
				low = mid+1;
			} else if (diff > 0) {
                high = mid-1;
            } else {
                return mid;
            }
		}

		// Example: d = {1,3,5}, o = 4 gives low = 2, so -3 is returned. An empty array returns -1.
		return -(low + 1);
	}

}
