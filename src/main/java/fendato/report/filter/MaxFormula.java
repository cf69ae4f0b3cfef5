package fendato.report.filter;

/**
 * The largest of the values, in the order of DefaultComparer; nulls are
 * skipped.
 */
public class MaxFormula implements Formula {
   /**
    * Reset to no value.
    */
   public void reset() {
      val = null;
   }

   /**
    * Add a value.
    */
   public void addValue(Object obj) {
      // The comparison is strict, so of equal values the first added is kept. sign() flips the
      // order for MinFormula.
      if(obj != null && (val == null || sign() * comp.compare(obj, val) > 0)) {
         val = obj;
      }
   }

   /**
    * Get the largest value, or null if none was added.
    */
   public Object getResult() {
      return val;
   }

   /**
    * 1 to keep the largest value, -1 to keep the smallest.
    */
   int sign() {
      // MinFormula overrides this; addValue depends on nothing else.
      return 1;
   }

   private Object val;
   private DefaultComparer comp = new DefaultComparer();
}
