package fendato.report.filter;

import fendato.report.Comparer;

/**
 * NumericComparer orders values as numbers; a value that is not a Number
 * is read from its text, which throws NumberFormatException if the text
 * is not a number.
 */
public class NumericComparer implements Comparer {
   /**
    * Create a comparer.
    */
   public NumericComparer() {
   }

   /**
    * Compare two values as numbers.
    */
   public int compare(Object v1, Object v2) {
      // Double.compare puts NaN above every number and -0.0 below 0.0.
      return Double.compare(toDouble(v1), toDouble(v2));
   }

   /**
    * Get the value of a Number, or of the number its text holds.
    */
   static double toDouble(Object val) {
      // Spaces around the text are allowed. A null val throws NullPointerException, so callers
      // must skip nulls first.
      return (val instanceof Number) ? ((Number) val).doubleValue() :
         Double.parseDouble(val.toString().trim());
   }
}
