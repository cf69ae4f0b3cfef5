package fendato.report.filter;

/**
 * The sum of the values; nulls and values that are not numbers are
 * skipped.
 */
public class SumFormula implements Formula {
   /**
    * Reset to no value.
    */
   public void reset() {
      sum = 0;
      count = 0;
   }

   /**
    * Add a value.
    */
   public void addValue(Object val) {
      if(val == null) {
         return;
      }

      try {
         // When the text does not parse, the exception is thrown before count changes, so count is
         // the number of values summed.
         sum += NumericComparer.toDouble(val);
         count++;
      }
      catch(NumberFormatException ex) {
      }
   }

   /**
    * Get the sum as a Double, 0 if no value was added.
    */
   public Object getResult() {
      // With nothing added the result is 0, not null.
      return Double.valueOf(sum);
   }

   double sum = 0;
   int count = 0;
}
