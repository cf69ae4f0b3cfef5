package fendato.report.filter;

import fendato.report.internal.ReportLog;

import java.io.Serializable;
import java.util.Vector;

/**
 * Covariance formula.
 */
public class CovarianceFormula implements Formula2, Serializable {
   /**
    * Constructor.
    */
   public CovarianceFormula(int col) {
      super();

      this.col = col;
   }

   /**
    * Get the second column.
    */
   public int getSecondCol() {
      return col;
   }

   /**
    * Reset this formula to it's initial state.
    */
   public void reset() {
      this.xs.removeAllElements();
      this.ys.removeAllElements();
   }

   /**
    * Add a value that belongs to this formula.
    * @param val the specified value to add that belongs
    * to this formula.
    */
   public void addValue(Object val) {
      // Only arrays are accepted, and the pair is read from elements 0 and 1.
      if(val == null || !(val instanceof Object[])) {
	 return;
      }

      try {
	 Object[] vals = (Object[]) val;
	 // A non-Number is parsed from its string form. An unparseable value or a null drops the whole
	 // pair, so xs and ys keep the same length.
	 Number x = vals[0] instanceof Number ? (Number) vals[0] :
	    Double.valueOf(vals[0] + "");
	 Number y = vals[1] instanceof Number ? (Number) vals[1] :
	    Double.valueOf(vals[1] + "");

	 if(x == null || y == null) {
	    return;
	 }

	 this.xs.addElement(x);
	 this.ys.addElement(y);
      }
      catch(NumberFormatException e) {
      }
   }

   /**
    * Returns the result of this formula, after all values that belongs
    * to this are added using addValue(Object).
    * @return a Double object that represents the covariance
    * of the two columns in the group.
    */
   public Object getResult() {
      // An empty group has no covariance.
      if(xs.size() == 0) {
	 return null;
      }

      try {
	 double totalX = 0, totalY = 0;

	 for(int i = 0; i < xs.size(); i++) {
	    totalX += ((Number) xs.elementAt(i)).doubleValue();
	    totalY += ((Number) ys.elementAt(i)).doubleValue();
	 }

	 double averageX = totalX / xs.size();
	 double averageY = totalY / ys.size();
	 // cov(X, Y) = E((X-AvgX)(Y-AvgY))
	 double cov = 0;
	 
	 for(int i = 0; i < xs.size(); i++) {
	    cov += (((Number) xs.elementAt(i)).doubleValue() - averageX) *
	       (((Number) ys.elementAt(i)).doubleValue() - averageY);
	 }
	 
	 // This divides by n, not n-1. For x {1,3} and y {2,6} the means are 2 and 4, the products are
	 // 2 and 2, so the result is 4/2 = 2.
	 cov /= xs.size();

	 return new Double(cov);
      }
      catch(Throwable e) {
	 ReportLog.print(e);
	 return null;
      }
   }

   /**
    * Clone this formula.
    */
   public Object clone() throws CloneNotSupportedException {
      // The copy, of this formula's class, gets its own vectors.
      CovarianceFormula formula = (CovarianceFormula) super.clone();
      formula.xs = (Vector) xs.clone();
      formula.ys = (Vector) ys.clone();
      return formula;
   }

   Vector xs = new Vector();
   Vector ys = new Vector();
   private int col;
}
