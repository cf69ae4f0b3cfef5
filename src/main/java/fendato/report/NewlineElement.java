package fendato.report;

/**
 * A line break.
 */
public interface NewlineElement extends ReportElement {
}
