package fendato.report.filter;

import java.util.Hashtable;

/**
 * The number of distinct values, equal values counted once; nulls are
 * skipped.
 */
public class DistinctCountFormula implements Formula {
   /**
    * Reset to no value.
    */
   public void reset() {
      vals.clear();
   }

   /**
    * Add a value.
    */
   public void addValue(Object val) {
      if(val != null) {
         // Equality follows equals and hashCode, so Integer 1 and Long 1 count as two values.
         vals.put(val, val);
      }
   }

   /**
    * Get the count as an Integer.
    */
   public Object getResult() {
      return Integer.valueOf(vals.size());
   }

   /**
    * Clone this formula; the copy has its own values.
    */
   public Object clone() throws CloneNotSupportedException {
      DistinctCountFormula formula = (DistinctCountFormula) super.clone();
      // The copy gets its own table of values, so adding values to it does not change this
      // formula's count.
      formula.vals = (Hashtable) vals.clone();
      return formula;
   }

   private Hashtable vals = new Hashtable();
}
