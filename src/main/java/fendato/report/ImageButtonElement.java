package fendato.report;

/**
 * A form image button.
 */
public interface ImageButtonElement extends PainterElement {
}
