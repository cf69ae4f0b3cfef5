package fendato.report;

/**
 * A page break.
 */
public interface PageBreakElement extends ReportElement {
}
