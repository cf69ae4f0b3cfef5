package fendato.report.filter;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The nth most frequent of the values; of values as frequent, the one added
 * first comes first. Nulls are skipped.
 */
public class NthMostFrequentFormula implements Formula {
   /**
    * Create a nth most frequent formula.
    */
   public NthMostFrequentFormula(int n) {
      this.n = n;
   }

   /**
    * Reset to no value.
    */
   public void reset() {
      vs.removeAllElements();
      counts.clear();
   }

   /**
    * Add a value; vs keeps the distinct values in the order first added,
    * counts how often each was added.
    */
   public void addValue(Object obj) {
      if(obj == null) {
         return;
      }

      // Counts are keyed by equals, so Integer 1 and Double 1.0 count as different values.
      Integer count = (Integer) counts.get(obj);

      if(count == null) {
         vs.addElement(obj);
      }

      counts.put(obj, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
   }

   /**
    * Get the nth value, or null if there are fewer than n distinct values.
    */
   public Object getResult() {
      // n of 0 or less, or fewer distinct values than n, gives null.
      if(n <= 0 || vs.size() < n) {
         return null;
      }

      // A copy is sorted so vs keeps its first-added order for later adds and ties.
      Vector sorted = (Vector) vs.clone();
      // the sort is stable: values as frequent keep the order first added
      Collections.sort(sorted, (a, b) -> (Integer) counts.get(b) - (Integer) counts.get(a));
      // Example: adding a, b, b, c, c gives counts a 1, b 2, c 2, sorted as b, c, a. n = 1 gives b
      // and n = 2 gives c.
      return sorted.elementAt(n - 1);
   }

   /**
    * Clone this formula; the copy has its own values and counts.
    */
   public Object clone() throws CloneNotSupportedException {
      NthMostFrequentFormula formula = (NthMostFrequentFormula) super.clone();
      formula.vs = (Vector) vs.clone();
      // A shallow copy is enough because the Integer counts are replaced, never changed.
      formula.counts = (Hashtable) counts.clone();
      return formula;
   }

   private int n;
   private Vector vs = new Vector();
   private Hashtable counts = new Hashtable();
}
