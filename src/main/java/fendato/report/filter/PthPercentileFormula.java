package fendato.report.filter;

import java.util.Arrays;
import java.util.Vector;

/**
 * The pth percentile of the values: in their ascending order, the value at
 * the place p / 100 * (n - 1), counted from 0, taken between the two values
 * around it when it falls between them (so the 50th percentile is the
 * median); nulls and values that are not numbers are skipped.
 */
public class PthPercentileFormula implements Formula {
   /**
    * Create a pth percentile formula.
    * @param p the percentile, 0 to 100.
    */
   public PthPercentileFormula(int p) {
      this.p = p;
   }

   /**
    * Reset to no value.
    */
   public void reset() {
      vs.removeAllElements();
   }

   /**
    * Add a value.
    */
   public void addValue(Object obj) {
      if(obj == null) {
         return;
      }

      try {
         // Numbers are stored as Double so the sort below is numeric. Text that is not a number is
         // skipped.
         vs.addElement(Double.valueOf(NumericComparer.toDouble(obj)));
      }
      catch(NumberFormatException ex) {
      }
   }

   /**
    * Get the percentile as a Double, or null if no number was added.
    */
   public Object getResult() {
      if(vs.size() == 0) {
         return null;
      }

      Object[] arr = vs.toArray();
      Arrays.sort(arr);
      // Example: with 1, 2, 3, 4 and p = 50, at is 1.5, so i is 1 and the result is 2 + 0.5 * (3 -
      // 2) = 2.5.
      double at = p / 100.0 * (arr.length - 1);
      int i = (int) at;
      double lo = (Double) arr[i];
      // Clamped for p = 100, where i is already the last index and there is no value after it.
      double hi = (Double) arr[Math.min(i + 1, arr.length - 1)];

      return Double.valueOf(lo + (at - i) * (hi - lo));
   }

   /**
    * Clone this formula; the copy has its own list.
    */
   public Object clone() throws CloneNotSupportedException {
      PthPercentileFormula formula = (PthPercentileFormula) super.clone();
      formula.vs = (Vector) vs.clone();
      return formula;
   }

   private int p;
   private Vector vs = new Vector();
}
