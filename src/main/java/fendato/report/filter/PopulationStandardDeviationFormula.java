package fendato.report.filter;

/**
 * The population standard deviation, the square root of the population
 * variance; nulls and values that are not numbers are skipped.
 */
public class PopulationStandardDeviationFormula extends PopulationVarianceFormula {
   /**
    * Get the standard deviation as a Double, or null if no number was added.
    */
   public Object getResult() {
      // The population variance is null only when no number was added, and sqrt passes that null
      // through.
      return sqrt(super.getResult());
   }
}
