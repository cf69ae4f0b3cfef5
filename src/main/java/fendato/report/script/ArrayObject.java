package fendato.report.script;

/**
 * Marker interface for scriptable objects that behave as Javascript arrays.
 */
public interface ArrayObject {
}
