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
}
