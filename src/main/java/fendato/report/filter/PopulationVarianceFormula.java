package fendato.report.filter;

/**
 * The population variance of the values, their squared distances to the
 * mean summed and divided by n; nulls and values that are not numbers are
 * skipped.
 */
public class PopulationVarianceFormula extends VarianceFormula {
   /**
    * The number of values.
    */
   int divisor() {
      // Dividing by n means a single number gives 0, not null.
      return count;
   }
}
