package fendato.report.filter;

/**
 * The sample variance of the values, their squared distances to the mean
 * summed and divided by n - 1; nulls and values that are not numbers are
 * skipped.
 */
public class VarianceFormula implements Formula {
   /**
    * Reset to no value.
    */
   public void reset() {
      sum = sum2 = 0;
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
         double d = NumericComparer.toDouble(val);
         sum += d;
         // Keeping the sum and the sum of squares lets the variance come from a single pass.
         sum2 += d * d;
         count++;
      }
      catch(NumberFormatException ex) {
      }
   }

   /**
    * Get the variance as a Double, or null if there are too few numbers.
    */
   public Object getResult() {
      int n = divisor();

      // sum2 - sum * sum / count is the sum of squared distances. For 2, 4, 6 it is 56 - 144 / 3 =
      // 8, giving a sample variance of 4. max keeps rounding from making it negative. n <= 0
      // returns before dividing by a zero count.
      return n <= 0 ? null : Double.valueOf(Math.max(0, sum2 - sum * sum / count) / n);
   }

   /**
    * Clone this formula.
    */
   public Object clone() throws CloneNotSupportedException {
      // Every field is a primitive, so the shallow copy is complete.
      return super.clone();
   }

   /**
    * The number the summed squared distances are divided by.
    */
   int divisor() {
      // Returns -1 or 0 for fewer than two numbers, which makes getResult return null.
      return count - 1;
   }

   /**
    * The square root of a variance, or null if there is none.
    */
   static Object sqrt(Object var) {
      return var == null ? null : Double.valueOf(Math.sqrt(((Double) var).doubleValue()));
   }

   double sum = 0, sum2 = 0;
   int count = 0;
}
