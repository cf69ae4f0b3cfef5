package fendato.report.style;

/**
 * A table style defined by the user and kept in the style library, rather
 * than a style class.
 */
public class XTableStyle extends TableStyle {
}
