package fendato.report.script;

import fendato.report.Presenter;
import fendato.report.SectionBand;
import fendato.report.internal.ReportLog;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Exposes a SectionBand to script through one name table. The table holds getter/setter
 * descriptors and plain values. A clone shares the table with its source until the clone first
 * writes to it.
 */
public class SectionBandScriptable implements Scriptable, Cloneable {
	public SectionBandScriptable() {
		// A missing getter or setter is logged inside addProperty and skips only that property. An
		// exception while looking up setPresenter ends this block before any band property is
		// added.
		try {
			// setPresenter becomes a script function bound to this object, taking (String,
			// Object).
			addProperty("setPresenter", new FunctionObject("setPresenter", 
				getClass().getMethod("setPresenter", 
				new Class[] { stringClass == null ? (stringClass = 
				loadClass("java.lang.String")) : stringClass, 
				objectClass == null ? (objectClass =
				loadClass("java.lang.Object")) : objectClass}), this));
			// Each Class is looked up once and cached in a static field. loadClass turns
			// ClassNotFoundException into NoClassDefFoundError, which the catch below does not
			// handle.
			addProperty("height", "getHeight", "setHeight", float.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("shrinkToFit", "isShrinkToFit", "setShrinkToFit",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("suppressBlank", "isSuppressBlank", "setSuppressBlank",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("breakable", "isBreakable", "setBreakable",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("repeatHeader", "isRepeatHeader", "setRepeatHeader",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("underlay", "isUnderlay", "setUnderlay",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("atBottom", "isAtBottom", "setAtBottom",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("visible", "isVisible", "setVisible",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("pageBefore", "isPageBefore", "setPageBefore",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("pageAfter", "isPageAfter", "setPageAfter",
				boolean.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			// Setters are found by exact parameter type, so background needs
			// setBackground(java.awt.Color) and the border properties need int setters.
			addProperty("background", "getBackground", "setBackground",
				colorClass == null ? (colorClass = loadClass("java.awt.Color")) 
				: colorClass, sectionBandClass == null ? 
				(sectionBandClass = loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("topBorder", "getTopBorder", "setTopBorder", int.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("leftBorder", "getLeftBorder", "setLeftBorder", int.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("bottomBorder", "getBottomBorder", "setBottomBorder", int.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
			addProperty("rightBorder", "getRightBorder", "setRightBorder", int.class,
				sectionBandClass == null ? (sectionBandClass = 
				loadClass("fendato.report.SectionBand")) 
				: sectionBandClass);
		}
		catch(Exception ex) {
			ReportLog.print(ex);
		}
	}

	/**
	 * The element array takes the parent scope as it is at this call, so setParentScope must come
	 * first.
	 */
	public void setSectionBand(SectionBand band) {
		this.band = band;
		addProperty("element", new SectionBandElements(band, getParentScope()));
	}

	/**
 	 * Add a property for get-method/set-method pair.
 	 * @param name property name.
 	 * @param getm the method name to get the property value.
 	 * @param setm the method name to set the property value.
 	 * @param type the property type.
 	 */
	protected void addProperty(String name, String getm, String setm, 
		Class type, Class clazz) 
	{
		// The getter must take no arguments and the setter exactly one of the given type. On
		// failure the error is logged and the name is never registered.
		try {
			Method getMethod = clazz.getMethod(getm, new Class[0]);
			Method setMethod = clazz.getMethod(setm, new Class[] {type});
			propmap.put(name, new PropertyDescriptor(getMethod, setMethod, type));
		}
		catch(Throwable ex) {
			ReportLog.print(ex);
		}
	}

	/**
	 * Add a customized property for this element.
	 */
	protected void addProperty(String name, Object value) {
		// Copies a shared table first, so a clone does not write into its source's table.
		validate();
		propmap.put(name, value);
	}

	/**
	 * Return the name of the class.
	 */
	public String getClassName() { return "SectionBand"; }

	/**
	 * Returns true if the named property is defined.
	 * @param name the property name.
	 * @param start the object where the lookup began.
	 * @return true if and only if the property was found in the object.
	 */
	public boolean has(String name, Scriptable start) {
		// True for any registered name, whether a descriptor or a plain value.
		Object attr = propmap.get(name);
		return attr != null;
	}

	/**
	 * Returns true if the named index property is defined.
	 * @param index the numeric index for the property.
	 * @param start the object where the lookup began.
	 * @return true if and only if the property was found in the object.
	 */
	public boolean has(int index, Scriptable start) {
		return false;
	}

	/**
	 * Gets a named property from this object.
	 * @param name the name of the property.
	 * @param start the object where the lookup began.
	 * @return the value of the property (may be null), or NOT_FOUND.
	 */
	public Object get(String name, Scriptable start) {
		try {
			Object attr = propmap.get(name);

			// Descriptors read from the band as it is now; plain values are returned as stored.
			if(attr instanceof PropertyDescriptor) {
				PropertyDescriptor pdescriptor = (PropertyDescriptor)attr;
				return pdescriptor.get(band);
			}
			else if(attr != null) {
				return attr;
			}
		}
		catch(Exception ex) {
			// Errors are logged rather than thrown, and the script gets undefined, the same as for
			// an unknown name.
			ReportLog.print("Get property failed: " + name);
			ReportLog.print(ex);
		}

		return Undefined.instance;
	}

	/**
	 * Gets an indexed property from this object.
	 * @param index the numeric index for the property.
	 * @param start the object where the lookup began.
	 * @return the value of the property (may be null), or NOT_FOUND.
	 */
	public Object get(int index, Scriptable start) {
		return Undefined.instance;
	}

	/**
	 * Sets a property.
	 * @param name the name of the property to set.
	 * @param start the object whose put() method was called initially.
	 * @param value any JavaScript value.
	 */
	public void put(String name, Scriptable start, Object value) {
		try {
			// Only names already in the table are handled; a put on any other name is dropped.
			Object attr = propmap.get(name);

			if(attr instanceof PropertyDescriptor) {
				PropertyDescriptor pdescriptor = (PropertyDescriptor)attr;
				pdescriptor.set(band, value);
			}
			else if(attr != null) {
				validate();
				propmap.put(name, value);
			}
		}
		catch(Exception ex) {
			// Setter failures are logged and not passed on to the script.
			ReportLog.print("Set property failed: " + name);
			ReportLog.print(ex);
		}
	}

	/**
	 * Sets an indexed property.
	 * @param index the numeric index for the property.
	 * @param start the object whose put() method was called initially.
	 * @param value any JavaScript value.
	 */
	public void put(int index, Scriptable start, Object value) {
	}

	/**
	 * Removes a named property.
	 * @param name the name of the property.
	 */
	public void delete(String name) {
	}

	/**
	 * Removes an indexed property.
	 * @param index the numeric index
	 */
	public void delete(int index) {
	}

	/**
	 * Get the default value of the object with a given hint.
	 * The hints are String.class for type String, Number.class for
	 * type Number, Scriptable.class for type Object, and Boolean.class
	 * for type Boolean.
	 */
	public Object getDefaultValue(Class hint) {
		// Every hint gets true, including String and Number hints.
		return Boolean.TRUE;
	}

	/**
	 * Returns an array containing the ids for all properties defined in
	 * this object.
	 *
	 * @return an array of objects representing
	 *         zero is included in the list.
	 */
	public Object[] getIds() {
		// Lists every registered name in Hashtable order, which is unspecified.
		Object[] ids = new Object[propmap.size()];

		int i = 0;

		for(Enumeration e = propmap.keys(); e.hasMoreElements(); i++) {
			ids[i] = e.nextElement();
		}

		return ids;
	}

	/**
	 * Checks to see if the given Scriptable object is an
	 * instance of this Scriptable object.
	 */
	public boolean hasInstance(Scriptable instance) {
		return false;
	}

	public Scriptable getParentScope() {
		return parent;
	}

	public void setParentScope(Scriptable parent) {
		this.parent = parent;
	}

	public void setPrototype(Scriptable prototype) {
		this.prototype = prototype;
	}

	public Scriptable getPrototype() {
		return prototype;
	}

	/**
	 * Values that are not a Presenter are ignored without error.
	 */
	public void setPresenter(String row, Object presenter) {
		if(presenter instanceof Presenter) {
			band.setPresenter(row, (Presenter) presenter);
		}
	}

	/**
	 * Validate and fix the property map.
	 */
	protected void validate() {
		// Copy-on-write: the first write after clone() replaces the shared table with a private
		// copy.
		if(dirty) {
			propmap = (Hashtable) propmap.clone();
			dirty = false;
		}
	}

	/**
	 * Clone this object.
	 */
	public Object clone() {
		try {
			// super.clone is shallow, so band, parent, prototype and the table are shared until
			// validate copies the table.
			SectionBandScriptable sband = (SectionBandScriptable) super.clone();
			sband.dirty = true;
			return sband;
		}
		catch(Exception ex) {
			ReportLog.print(ex);
		}

		return null;
	}

	private Scriptable prototype;
	private Scriptable parent;
	private SectionBand band;
	private Hashtable propmap = new Hashtable();
	private boolean dirty = false;

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class stringClass;
	static Class objectClass;
	static Class sectionBandClass;
	static Class colorClass;
}
