package fendato.report.filter;

/**
 * The average of the column weighted by a second column: the sum of each
 * value times its weight, divided by the sum of the weights. A pair with a
 * null or a value that is not a number is skipped.
 */
public class WeightedAverageFormula extends CovarianceFormula {
   /**
    * Create a weighted average formula.
    * @param col the column of the weights.
    */
   public WeightedAverageFormula(int col) {
      super(col);
   }

   /**
    * Get the weighted average as a Double, or null if the weights sum to 0.
    */
   public Object getResult() {
      double sum = 0, weights = 0;

      for(int i = 0; i < xs.size(); i++) {
         // Each weight in ys pairs with the value in xs at the same index.
         double w = ((Number) ys.elementAt(i)).doubleValue();
         // Example: values 10 and 20 with weights 1 and 3 give (10 + 60) / 4 = 17.5.
         sum += ((Number) xs.elementAt(i)).doubleValue() * w;
         weights += w;
      }

      // Weights summing to 0, including none added or positive and negative weights cancelling
      // out, give null.
      return weights == 0 ? null : Double.valueOf(sum / weights);
   }
}
