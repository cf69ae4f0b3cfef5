package fendato.report;

/**
 * A form button.
 */
public interface ButtonElement extends PainterElement {
}
