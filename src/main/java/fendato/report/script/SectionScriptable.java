/*
 * Exposes a section element to scripts: the constructor adds query and tableLens properties to the
 * inherited ones, and setElement adds table, data and band objects that read the bound element
 * later. Class objects are loaded by name once and kept in static fields shared by every instance.
 */
package fendato.report.script;

import fendato.report.ReportElement;

public class SectionScriptable extends ElementScriptable {
	public SectionScriptable() {
		super();
		// The query property uses the generic getProperty and setProperty accessors, with "query"
		// passed as the extra argument.
		addProperty("query", "getProperty", "setProperty", 
			stringClass == null ? (stringClass = loadClass("java.lang.String"))
		  : stringClass, reportElementClass == null ? (reportElementClass =
			loadClass("fendato.report.ReportElement")) : reportElementClass,
			new Object[] { "query" });
		addProperty("tableLens", "getTable", "setTable",
			tableLensClass == null ? (tableLensClass = loadClass("fendato.report.TableLens"))
		  : tableLensClass, sectionElementClass == null ? 
			(sectionElementClass = loadClass("fendato.report.SectionElement")) :
			sectionElementClass);
	}

	/**
	 * Set element for this scriptable object.
	 */
	public void setElement(ReportElement elem) {
		// The parent binds the element first; the table arrays added next fetch it through
		// getElement each time they are read.
		super.setElement(elem);
		super.addProperty("table", "setTopTable", tableLensClass == null ? 
			(tableLensClass = loadClass("fendato.report.TableLens")) 
			: tableLensClass, sectionElementDefClass == null ? 
			(sectionElementDefClass = loadClass("fendato.report.internal.SectionElementDef")) 
			: sectionElementDefClass, new SectionTableArray(this, false));
		super.addProperty("data", "setTable", tableLensClass == null ? 
			(tableLensClass = loadClass("fendato.report.TableLens"))
			: tableLensClass, sectionElementClass == null ? 
			(sectionElementClass = loadClass("fendato.report.SectionElement"))
			: sectionElementClass, new SectionTableArray(this, true));
		super.addProperty("band", new SectionBandArray(this));
	}

	/**
	 * Return the name of the class.
	 */
	public String getClassName() { return "SectionElement"; }

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			// Rethrown as an Error so the lazy class lookups can sit inside expressions without
			// checked-exception handling.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class tableLensClass;
	static Class sectionElementDefClass;
	static Class sectionElementClass;
	static Class stringClass;
	static Class reportElementClass;
}
