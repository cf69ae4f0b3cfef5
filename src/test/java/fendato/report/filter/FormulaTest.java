/*
 * Runs each summary formula through result(), which resets it, feeds the values in order and reads
 * the outcome, so the expected values show how each formula treats nulls, text and repeats.
 */
package fendato.report.filter;

import static org.junit.Assert.*;

import org.junit.Test;

public class FormulaTest {
   private static Object result(Formula f, Object... vals) {
      // Resetting first lets one formula object, such as the count below, be fed again without
      // keeping earlier values.
      f.reset();

      for(int i = 0; i < vals.length; i++) {
         f.addValue(vals[i]);
      }

      return f.getResult();
   }

   @Test
   public void sumAndAverageSkipNullsAndNonNumbers() {
      // Only 1 and the string "5" are taken as numbers, so the sum is 6 and the average is 6 / 2 =
      // 3.
      assertEquals(6.0, result(new SumFormula(), 1, null, "x", "5"));
      assertEquals(3.0, result(new AverageFormula(), 1, null, "x", "5"));
      assertNull(result(new AverageFormula()));
   }

   @Test
   public void maxAndMinIgnoreNulls() {
      assertEquals(7, result(new MaxFormula(), 3, null, 7, 2));
      assertEquals(2, result(new MinFormula(), 3, null, 7, 2));
   }

   @Test
   public void nthLargestCountsDistinctValues() {
      // The distinct values are 9, 5 and 1, so the second largest is 5; with only 9 and 1 distinct
      // there is no third.
      assertEquals(5, result(new NthLargestFormula(2), 5, 9, 9, 1));
      assertNull(result(new NthLargestFormula(3), 9, 9, 1));
   }

   @Test
   public void nthSmallestCountsDistinctValuesWhateverTheOrderAdded() {
      // 1, 3, 7, 9 in order, whatever the order the values are added in
      assertEquals(3, result(new NthSmallestFormula(2), 3, 1, 9, 1, 7));
      assertEquals(7, result(new NthSmallestFormula(3), 3, 1, 9, 1, 7));
      assertNull(result(new NthSmallestFormula(5), 3, 1, 9, 1, 7));
   }

   @Test
   public void countAsPercentageMedianAndCovariance() {
      CountFormula count = new CountFormula();
      // The expected 4 counts all four values, the null among them.
      assertEquals(4, result(count, 1, 2, null, 3));
      count.setPercentageType(1);
      count.setTotal(8);
      // Percentage type 1 divides the count by the total, 4 / 8 = 0.5, while getOriginalResult
      // still gives the plain count.
      assertEquals(0.5, count.getResult());
      assertEquals(4, count.getOriginalResult());
      // Sorted as 1, 3, 5, 9, the median is (3 + 5) / 2 = 4; three values give the middle one, 5.
      assertEquals(4.0, result(new MedianFormula(), 9, 1, null, 5, 3));
      assertEquals(5.0, result(new MedianFormula(), 9, 1, 5));
      assertEquals(2.0, result(new CovarianceFormula(1), new Object[] {1, 2},
         new Object[] {3, 6}, new Object[] {null, 1}));
   }

   @Test
   public void theSummaryFormulasTheMigratorNames() {
      // 2,4,4,4,5,5,7,9: mean 5, squared distances summed 32
      Object[] vals = {4, 2, null, "x", 4, 9, 5, 4, "7", 5};
      // Sample variance divides the 32 by 7, one less than the eight numbers; the population forms
      // divide by 8, giving 4 and its root 2.
      assertEquals(32 / 7.0, (Double) result(new VarianceFormula(), vals), 1e-9);
      assertEquals(Math.sqrt(32 / 7.0), (Double) result(new StandardDeviationFormula(), vals), 1e-9);
      assertEquals(4.0, (Double) result(new PopulationVarianceFormula(), vals), 1e-9);
      assertEquals(2.0, (Double) result(new PopulationStandardDeviationFormula(), vals), 1e-9);
      // 4, 2, "x", 9, 5, "7"
      assertEquals(6, result(new DistinctCountFormula(), vals));
      assertEquals(4, result(new ModeFormula(), vals));
      // 5 occurs twice, second only to 4's three times; a seventh asks beyond the six distinct
      // values counted above.
      assertEquals(5, result(new NthMostFrequentFormula(2), vals));
      assertEquals(2, result(new NthMostFrequentFormula(3), vals));
      assertNull(result(new NthMostFrequentFormula(7), vals));
      // places 0..7: 50th at 3.5 between 4 and 5; 80th at 5.6 between 5 and 7
      assertEquals(4.5, (Double) result(new PthPercentileFormula(50), vals), 1e-9);
      // 0.8 of 7 places is 5.6, so the result is 5 + 0.6 * (7 - 5) = 6.2.
      assertEquals(6.2, (Double) result(new PthPercentileFormula(80), vals), 1e-9);
      // pairs (1,2) (2,4) (3,7): deviations -1,0,1 and -7/3,-1/3,8/3 give 5 / sqrt(2 * 114/9)
      Object[][] pairs = {{1, 2}, {2, 4}, {3, 7}, {null, 1}, {5, "x"}};
      assertEquals(15 / Math.sqrt(228), (Double) result(new CorrelationFormula(1), pairs), 1e-9);
      // The second column weights the first: (1*2 + 2*4 + 3*7) / (2 + 4 + 7) = 31 / 13, with the
      // null and text pairs dropped.
      assertEquals(31 / 13.0, (Double) result(new WeightedAverageFormula(1), pairs), 1e-9);
   }
}
