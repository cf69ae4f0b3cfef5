package fendato.report;

/**
 * A form choice list.
 */
public interface ChoiceElement extends PainterElement {
}
