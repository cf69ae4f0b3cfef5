/*
 * Script wrapper for subreport elements that adds a ReportSheet-typed subreport property on
 * SubreportElement and a resource string property on SubreportXElement to the inherited element
 * properties.
 */
package fendato.report.script;

public class SubreportScriptable extends ElementScriptable {
	public SubreportScriptable() {
		super();
		addProperty("subreport", "getSubreport", "setSubreport", 
			reportSheetClass == null ? (reportSheetClass = loadClass(
			"fendato.report.ReportSheet")) : reportSheetClass, 
			subreportElementClass == null ? 
			(subreportElementClass = 
			loadClass("fendato.report.SubreportElement")) : 
			subreportElementClass);
		addProperty("resource", "getResource", "setResource", 
			stringClass == null ? (stringClass = loadClass("java.lang.String"))
			: stringClass, subreportXElementClass == null ? 
			(subreportXElementClass = loadClass(
			"fendato.report.internal.SubreportXElement")) : 
			subreportXElementClass);
	}

	/**
	 * Return the name of the class.
	 */
	public String getClassName() { return "SubreportElement"; }

	/**
	 * Turns a missing class into NoClassDefFoundError, so the constructor's lazy lookups need no
	 * checked-exception handling; each static field is filled on first use and reused afterwards.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class reportSheetClass;
	static Class subreportElementClass;
	static Class stringClass;
	static Class subreportXElementClass;
}
