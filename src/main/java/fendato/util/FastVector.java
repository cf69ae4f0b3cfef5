package fendato.util;

import java.util.Vector;

/**
 * Fast alternative to java.util.Vector
 */

public class FastVector extends Vector
{
	/**
	 * Returns the component at the specified index.
	 */
	public Object elementAt(int index) {
		return elementData[index];
	}

	/**
	* Returns the element at the specified position.
	* @param index Index of element to return.
	*/
	public Object get(int index) {
		return elementData[index];
	}
}
