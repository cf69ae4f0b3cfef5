package fendato.report.filter;

/**
 * The sample standard deviation, the square root of the sample variance;
 * nulls and values that are not numbers are skipped.
 */
public class StandardDeviationFormula extends VarianceFormula {
   /**
    * Get the standard deviation as a Double, or null if there are too few
    * numbers.
    */
   public Object getResult() {
      // With fewer than two numbers the divisor is 0 or less, so the result is null.
      return sqrt(super.getResult());
   }
}
