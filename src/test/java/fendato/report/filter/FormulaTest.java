package fendato.report.filter;

import static org.junit.Assert.*;

import org.junit.Test;

public class FormulaTest {
   private static Object result(Formula f, Object... vals) {
      f.reset();

      for(int i = 0; i < vals.length; i++) {
         f.addValue(vals[i]);
      }

      return f.getResult();
   }

   @Test
   public void sumAndAverageSkipNullsAndNonNumbers() {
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
      assertEquals(5, result(new NthLargestFormula(2), 5, 9, 9, 1));
      assertNull(result(new NthLargestFormula(3), 9, 9, 1));
   }

   @Test
   public void nthSmallestCountsDistinctValuesWhateverTheOrderAdded() {
      // before the mend this gave the 2nd most recently added value, 1
      assertEquals(3, result(new NthSmallestFormula(2), 3, 1, 9, 1, 7));
      assertEquals(7, result(new NthSmallestFormula(3), 3, 1, 9, 1, 7));
      assertNull(result(new NthSmallestFormula(5), 3, 1, 9, 1, 7));
   }

   @Test
   public void countAsPercentageMedianAndCovariance() {
      CountFormula count = new CountFormula();
      assertEquals(4, result(count, 1, 2, null, 3));
      count.setPercentageType(1);
      count.setTotal(8);
      assertEquals(0.5, count.getResult());
      assertEquals(4, count.getOriginalResult());
      assertEquals(4.0, result(new MedianFormula(), 9, 1, null, 5, 3));
      assertEquals(5.0, result(new MedianFormula(), 9, 1, 5));
      assertEquals(2.0, result(new CovarianceFormula(1), new Object[] {1, 2},
         new Object[] {3, 6}, new Object[] {null, 1}));
   }
}
