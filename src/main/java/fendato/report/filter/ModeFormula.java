package fendato.report.filter;

/**
 * The most frequent of the values; of values as frequent, the one added
 * first. Nulls are skipped.
 */
public class ModeFormula extends NthMostFrequentFormula {
   /**
    * Create a mode formula.
    */
   public ModeFormula() {
      // With n = 1 this is the most frequent value, ties going to the one added first.
      super(1);
   }
}
