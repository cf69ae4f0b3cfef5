package fendato.report.filter;

/**
 * This class represents an algorithm for computing the nth smallest
 * value of a list of numbers.
 */
public class NthSmallestFormula extends NthLargestFormula {
	/**
	 * Create a nth smallest formula.
	 */
	public NthSmallestFormula(int n) {
		super(n);
	}

	/**
	 * Clone this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
    
	/**
	 * Create a nth smallest formula.
	 */
	protected NthLargestFormula createNthFormula(int n0) {
		return new NthSmallestFormula(n0);
	}

	/**
	 * Add a value. 
	 */
	public void addValue(Object obj) {
		// Null values are ignored.
		if(obj == null) {
			return;
		}

		try {
			for(int i=vs.size()-1; i>=0; i--) {
				Object obj1 = vs.elementAt(i);

				if(compare(obj, obj1) == 0) {
					obj = null;
					break;
				}
				else if(compare(obj, obj1) >= 0) {
					continue;
				}

				// true means the value is not inserted at this position
				boolean db = true;

				if(i < vs.size()-1) {
					if(compare(obj, vs.elementAt(i+1)) >= 0) {
						db = false;
					}
				}
				else {
					db = false;
				}

				if(!db) {
					vs.insertElementAt(obj, i+1);
				} 

				obj = null;
				break;
			}

			if(obj != null) {
				// The value goes in at the front.
				vs.insertElementAt(obj, 0);
			} 

			// Only the first n values are kept and the rest are cut from the end.
			if(vs.size() > n) {
				vs.setSize(n);
			}
		}
		catch(NumberFormatException e) {
		}
	}

	/**
	 * Compare two objects in reverse order.
	 */
	int compare(Object obj1, Object obj2) {
		// Swapping the arguments reverses the parent's ordering.
		return super.compare(obj2, obj1);
	}
}
