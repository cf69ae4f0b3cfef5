package fendato.report;

/**
 * A page layout: page areas and shapes placed on the page.
 */
public interface PageLayoutElement extends ReportElement {
}
