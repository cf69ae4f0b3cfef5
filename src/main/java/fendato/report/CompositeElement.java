package fendato.report;

/**
 * An element made of text, tabs and spaces from a composite lens.
 */
public interface CompositeElement extends ReportElement {
}
