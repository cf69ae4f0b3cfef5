package fendato.report;

/**
 * A form check box.
 */
public interface CheckBoxElement extends PainterElement {
}
