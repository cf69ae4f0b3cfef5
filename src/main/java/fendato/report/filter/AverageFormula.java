package fendato.report.filter;

/**
 * The average of the values; nulls and values that are not numbers are
 * skipped.
 */
public class AverageFormula extends SumFormula {
   /**
    * Get the average as a Double, or null if no number was added.
    */
   public Object getResult() {
      // With no numbers the result is null rather than NaN from 0/0.
      return count == 0 ? null : Double.valueOf(sum / count);
   }
}
