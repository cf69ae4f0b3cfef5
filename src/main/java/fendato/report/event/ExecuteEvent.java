package fendato.report.event;

import fendato.report.ReportSheet;

import java.util.EventObject;
import java.util.Hashtable;

/**
 * Execute event
 */
public class ExecuteEvent extends EventObject {
    /**
     * Create an execute event for the source object.
     */
    public ExecuteEvent(Object source, ReportSheet report, Hashtable vars) {
	super(source);
	this.report = report;
	this.vars = vars;
    }

    /**
     * Get the report sheet this event is fired by.
     */
    public ReportSheet getReport() {
	return report;
    }

    /**
     * Get variable value.
     */
    public Object getParameterValue(String name) {
	// Looks the name up in the table given to the constructor; an unknown name yields null.
	return vars.get(name);
    }

    public String toString() {
	// Variables are left out of the text form.
	return "ExecuteEvent[" + getSource() + ", " + report + "]";
    }

    ReportSheet report;
    Hashtable vars;
}
