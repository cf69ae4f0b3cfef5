package fendato.report.filter;

import java.util.Vector;

/**
 * Pearson's correlation coefficient of the column and a second column: their
 * covariance divided by the product of their standard deviations. A pair
 * with a null or a value that is not a number is skipped.
 */
public class CorrelationFormula extends CovarianceFormula {
   /**
    * Create a correlation formula.
    * @param col the second column.
    */
   public CorrelationFormula(int col) {
      super(col);
   }

   /**
    * Get the coefficient as a Double, or null if there is no pair or a
    * column does not vary.
    */
   public Object getResult() {
      Object cov = super.getResult();
      // Both variances divide by n, as the covariance does, so n cancels. Example: x 1,2,3 and y
      // 2,4,6 give cov 4/3 and dev sqrt(2/3·8/3) = 4/3, so r = 1.
      double dev = Math.sqrt(variance(xs) * variance(ys));

      // A constant column gives dev 0, and the result is null instead of a division by zero.
      return cov == null || dev == 0 ? null : Double.valueOf(((Double) cov).doubleValue() / dev);
   }

   /**
    * The population variance of the numbers, which divides by n as the
    * covariance does.
    */
   private static double variance(Vector vs) {
      Formula f = new PopulationVarianceFormula();

      for(int i = 0; i < vs.size(); i++) {
         f.addValue(vs.elementAt(i));
      }

      Object var = f.getResult();
      // With no numbers the variance counts as 0, which makes getResult null.
      return var == null ? 0 : ((Double) var).doubleValue();
   }
}
