package fendato.report.filter;

import fendato.util.Tool;

import java.util.Vector;

/**
 * This class represents an algorithm for computing a median
 * value of a list of numbers.
 * @see fendato.report.filter.PercentageFormula
 */
public class MedianFormula implements PercentageFormula {
	/**
	 * Reset to initial state. 
	 */
	public void reset() {
		vs.removeAllElements();
	}

	/**
	 * Add a value. 
	 */
	public void addValue(Object obj) {
		// Nulls are dropped, so they do not count toward the middle position.
		if(obj == null) {
			return;
		}

		vs.addElement(obj);
	}

	/**
	 * Get the median.
	 */
	public Object getResult() {
		if(vs.size() == 0) {
			return null;
		}

		try {
			Object[] arr = new Object[vs.size()];
			vs.copyInto(arr);
			Tool.qsort(arr, 0, arr.length - 1, true, new NumericComparer());
			
			// With an even count the two middle values are averaged, so [1,3,5,9] gives (3+5)/2 =
			// 4.
			if (arr.length % 2 == 0) {
				Object a = arr[arr.length / 2 - 1];
				Object b = arr[arr.length / 2];

				if (!(a instanceof Number)) {
					// A value that cannot be parsed throws here and is caught below, which yields
					// null.
					a = Double.valueOf(a.toString());
				}

				if (!(b instanceof Number)) {
					b = Double.valueOf(b.toString());
				}
				
				double result = (((Number)a).doubleValue() + 
					((Number)b).doubleValue()) / 2;
				
				// Scaling happens only when total is a Number. A zero total yields null instead of
				// dividing.
				if(percentageType != 0 && total instanceof Number) {
					double t = total instanceof Number ? 
						((Number) total).doubleValue() : 
						Double.valueOf(total.toString()).doubleValue();
					
					if(t == 0) {
						return null;
					}
					else {
						return new Double(result / t);
					}
				}

				return new Double(result);
			}
			else {
				// With an odd count a non-Number middle value is returned as it is, unparsed and
				// unscaled.
				Object obj = arr[arr.length / 2];
				
				if (obj instanceof Number) {
					double dbl = ((Number) obj).doubleValue();

					if(percentageType != 0 && total instanceof Number) {
						double t = total instanceof Number ? 
							((Number) total).doubleValue() : 
							Double.valueOf(total.toString()).doubleValue();

						if(t == 0) {
							return null;
						}
						else {
							return new Double(dbl / t);
						}
					}
					else {
						return new Double(dbl);
					}
				}
				else {
					return obj;
				}
			}
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Clone this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		super.clone();
		MedianFormula formula = new MedianFormula();

		// Re-adding gives the copy its own list, but the element objects are shared.
		for(int i=0; i<vs.size(); i++) {
			formula.addValue(vs.elementAt(i));
		}

		formula.setPercentageType(getPercentageType());
		formula.setTotal(total);

		return formula;
	}

	/**
	 * Get the percentage type.
	 * @return the type of percentage, 0 for no percentage.
	 */
	public int getPercentageType() {
		return percentageType;
	}

	/**
	 * Set the type to present percentage value.
	 * @param type the type of percentage, 0 for no percentage.
	 */
	public void setPercentageType(int type) {
		this.percentageType = type;
	}

	/**
	 * Set the object used to calculate the percentage.
	 */
	public void setTotal(Object obj) {
		this.total = obj;
	}

	/**
	 * Get the original result without calculating the percentage.
	 */
	public Object getOriginalResult() {
		// getResult catches its own exceptions, so the type is always restored.
		int type = getPercentageType();
		setPercentageType(0);
		Object res = getResult();
		setPercentageType(type);
		
		return res;
	}

	private int percentageType = 0;
	private Object total = null;
	private Vector vs = new Vector();
}
