package fendato.report.filter;

import fendato.report.Comparer;

/**
 * DefaultComparer orders values by their natural order: numbers by value
 * (whatever their class), other comparable values of one class by
 * compareTo, anything else by its string form. Null is less than any value.
 */
public class DefaultComparer implements Comparer {
   /**
    * Create a comparer.
    */
   public DefaultComparer() {
   }

   /**
    * Compare two values.
    */
   public int compare(Object v1, Object v2) {
      if(v1 == null || v2 == null) {
         // Null against null gives 0, null against a value gives -1, and a value against null
         // gives 1.
         return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
      }

      if(v1 instanceof Number && v2 instanceof Number) {
         // Any two numbers compare by value, so Integer 2 equals Double 2.0. Double.compare puts
         // NaN above every other number.
         return Double.compare(((Number) v1).doubleValue(),
                               ((Number) v2).doubleValue());
      }

      // Both values must be of the same class, because compareTo across classes may throw
      // ClassCastException.
      if(v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
         return ((Comparable) v1).compareTo(v2);
      }

      // The string forms order "10" before "9".
      return v1.toString().compareTo(v2.toString());
   }
}
