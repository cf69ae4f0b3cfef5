package fendato.report.filter;

/**
 * The smallest of the values, in the order of DefaultComparer; nulls are
 * skipped.
 */
public class MinFormula extends MaxFormula {
   /**
    * Negates every comparison in addValue, so the smallest is kept and the first of equal values
    * stays.
    */
   int sign() {
      return -1;
   }
}
