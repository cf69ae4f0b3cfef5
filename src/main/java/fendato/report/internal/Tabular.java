package fendato.report.internal;

/**
 * Marks an element whose content is made from the rows of a table.
 */
public interface Tabular {
}
