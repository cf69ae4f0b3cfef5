package fendato.report.filter;

import java.util.Vector;

/**
 * The nth largest of the distinct values; nulls are skipped.
 */
public class NthLargestFormula implements Formula {
   /**
    * Create a nth largest formula.
    */
   public NthLargestFormula(int n) {
      this.n = n;
   }

   /**
    * Reset to no value.
    */
   public void reset() {
      vs.removeAllElements();
   }

   /**
    * Add a value; vs keeps the n first distinct values in order, first
    * the largest.
    */
   public void addValue(Object obj) {
      if(obj == null) {
         return;
      }

      int i = 0;

      // Moves past the kept values larger than obj, stopping at the first that is not larger.
      while(i < vs.size() && compare(obj, vs.elementAt(i)) < 0) {
         i++;
      }

      // A value equal to one already kept is dropped, so the values stay distinct.
      if(i < vs.size() && compare(obj, vs.elementAt(i)) == 0) {
         return;
      }

      vs.insertElementAt(obj, i);

      // Keeps only the n largest. With n = 2, adding 5, 3 and 7 gives [5], then [5, 3], then [7,
      // 5, 3] trimmed to [7, 5], so the result is 5.
      if(vs.size() > n) {
         vs.setSize(n);
      }
   }

   /**
    * Get the nth value, or null if there are fewer than n distinct values.
    */
   public Object getResult() {
      // n of 0 or less always gives null.
      return (n > 0 && vs.size() >= n) ? vs.elementAt(n - 1) : null;
   }

   /**
    * Clone this formula; the copy has its own list.
    */
   public Object clone() throws CloneNotSupportedException {
      NthLargestFormula formula = (NthLargestFormula) super.clone();
      // The copy gets its own list; the values in it are shared.
      formula.vs = (Vector) vs.clone();
      return formula;
   }

   /**
    * Compare two values as numbers.
    */
   int compare(Object obj1, Object obj2) {
      // Text that is not a number makes addValue throw NumberFormatException; this formula does
      // not skip it.
      return comp.compare(obj1, obj2);
   }

   int n;
   Vector vs = new Vector();
   private NumericComparer comp = new NumericComparer();
}
