package fendato.report.filter;

/**
 * A formula whose result may be given as a ratio to a total.
 */
public interface PercentageFormula extends Formula {
}
