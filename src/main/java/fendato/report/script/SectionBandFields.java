package fendato.report.script;

import fendato.report.SectionBand;

import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/** 
 * SectionBandFields is wrapper for SectionBand properties.
 */
public class SectionBandFields extends ScriptableObject implements
		ArrayObject {
	public SectionBandFields(SectionBand band) {
		this.band = band;
	}

	/**
	 * Return the name of the class.
	 */
	public String getClassName() {
		return "SectionBandFields";
	}

	/**
	 * Returns true if the named property is defined.
	 * @param name the property name.
	 * @param start the object where the lookup began.
	 * @return true if and only if the property was found in the object.
	 */
	public boolean has(String name, Scriptable start) {
		// A field whose value is null counts as absent here, although get still returns that null.
		return band.getValue(name) != null;
	}

	/**
	 * Returns true if the named index property is defined.
	 * @param index the numeric index for the property.
	 * @param start the object where the lookup began.
	 * @return true if and only if the property was found in the object.
	 */
	public boolean has(int index, Scriptable start) {
		// Fields are reached by name only; no index is ever defined.
		return false;
	}

	/**
	 * Gets a named property from this object.
	 * @param name the name of the property.
	 * @param start the object where the lookup began.
	 * @return the value of the property (may be null), or NOT_FOUND.
	 */
	public Object get(String name, Scriptable start) {
		return band.getValue(name);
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
		// The script value goes through ScriptEngine.unwrap before it is stored on the band.
		band.setValue(name, ScriptEngine.unwrap(value));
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
	 * Get the default value of the object with a given hint.
	 * The hints are String.class for type String, Number.class for
	 * type Number, Scriptable.class for type Object, and Boolean.class
	 * for type Boolean.
	 */
	public Object getDefaultValue(Class hint) {
		// A Boolean hint gives true, so the object tests truthy. A Number hint gives NaN, and any
		// other hint returns the object itself.
		if (hint == ScriptRuntime.BooleanClass)
			return Boolean.TRUE;
		else if (hint == ScriptRuntime.NumberClass)
			return ScriptRuntime.NaNobj;
		return this;
	}

	/**
	 * Returns an array containing the ids for all properties defined in
	 * this object.
	 *
	 * @return an array of objects representing
	 *         zero is included in the list.
	 */
	public Object[] getIds() {
		int count = 0;
		Vector vec = new Vector();

        // Ids are the band's field names in enumeration order; no numeric ids are listed.
        for (Enumeration keys = band.getFields(); keys.hasMoreElements(); ++count) {
            vec.addElement(keys.nextElement());
        }

        Object[] ids = new Object[vec.size()];
        vec.copyInto(ids);

		return ids;
	}

	/**
	 * Checks to see if the given Scriptable object is an
	 * instance of this Scriptable object.
	 */
	public boolean hasInstance(Scriptable instance) {
		return false;
	}

	public Scriptable getPrototype() {
		return prototype;
	}

	public void setPrototype(Scriptable prototype) {
		this.prototype = prototype;
	}

	Scriptable prototype;
	SectionBand band;
}
