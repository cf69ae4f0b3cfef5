package fendato.report;

/**
 * A table of contents.
 */
public interface TOCElement extends ReportElement {
}
