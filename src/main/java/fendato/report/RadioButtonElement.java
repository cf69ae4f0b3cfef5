package fendato.report;

/**
 * A form radio button.
 */
public interface RadioButtonElement extends CheckBoxElement {
}
