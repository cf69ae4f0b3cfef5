package fendato.report.internal;

/**
 * Marks an element whose text is printed with its text attributes, such
 * as a heading.
 */
public interface TextContext {
}
