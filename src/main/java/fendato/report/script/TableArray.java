package fendato.report.script;

import fendato.report.TableElement;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.internal.TableElementDef;
import fendato.report.lens.AttributeTableLens;

import java.util.Vector;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Script array whose index i is row i of the current table, plus a read-only length. Row objects
 * are built on first access and cached.
 */
public class TableArray extends ScriptableObject 
  implements ArrayObject, Wrapper
{
	public TableArray(TableScriptable tscript, boolean data) {
		this(tscript, "Object", objectClass == null ? (objectClass =
			loadClass("java.lang.Object")) : objectClass, data);
	}

	public TableArray(TableLens table) {
		this.table = table;
	}

	public TableArray(TableScriptable tscript, String property, Class pType,
		boolean data)
	{
		this.tscript = tscript;
		this.data = data;
		this.property = property;
		this.pType = pType;
		// Any property whose name contains "Border" also accepts index -1; otherwise the lowest
		// index is 0.
		this.min = property.indexOf("Border") >= 0 ? -1 : 0;
	}

	/**
	 * Return the name of the class.
	 */
	public String getClassName() { return "Table"; }

	/**
	 * Returns true if the named property is defined.
	 * @param name the property name.
	 * @param start the object where the lookup began.
	 * @return true if and only if the property was found in the object.
	 */
	public boolean has(String name, Scriptable start) {
		return name.equals("length") || super.has(name, start);
	}

	/**
	 * Returns true if the named index property is defined.
	 * @param index the numeric index for the property.
	 * @param start the object where the lookup began.
	 * @return true if and only if the property was found in the object.
	 */
	public boolean has(int index, Scriptable start) {
		TableLens table = getTable();
		return table != null && min <= index && table.moreRows(index);
	}

	/**
	 * Gets a named property from this object.
	 * @param name the name of the property.
	 * @param start the object where the lookup began.
	 * @return the value of the property (may be null), or NOT_FOUND.
	 */
	public Object get(String name, Scriptable start) {
		if(name.equals("length")) {
			TableLens table = getTable();
			
			if(table == null) {
				return new Integer(0);
			}
	
			// Rows are requested up to Integer.MAX_VALUE before getRowCount, so the count is read
			// after asking for every row.
			table.moreRows(Integer.MAX_VALUE);
			return new Integer(table.getRowCount());
		}
		else {
			return super.get(name, start);
		}
	}

	/**
	 * Gets an indexed property from this object.
	 * @param index the numeric index for the property.
	 * @param start the object where the lookup began.
	 * @return the value of the property (may be null), or NOT_FOUND.
	 */
	public Object get(int index, Scriptable start) {
		TableLens table = getTable();

		if(table != null && min <= index && table.moreRows(index)) {
			// The row cache is offset by min. With min -1, index -1 sits in slot 0 and index 3 in
			// slot 4.
			TableRow row = (index - min< rows.size()) ?
				(TableRow) rows.elementAt(index - min) : null;

			if(row == null) {
				row = new TableRow(getTable(), index, property, pType);

				// Grows the cache with nulls so setElementAt stays in range. For example, with min
				// 0, index 5 and size 2, the size becomes 6.
				if(rows.size() < index + 1 - min) {
					rows.setSize(index + 1 - min);
				}

				rows.setElementAt(row, index - min);
			}

			return row;
		}

		return Undefined.instance;
	}

	/**
	 * Sets a property.
	 * @param name the name of the property to set.
	 * @param start the object whose put() method was called initially.
	 * @param value any JavaScript value.
	 */
	public void put(String name, Scriptable start, Object value) {
		// length is read-only; writes to it are dropped.
		if(!name.equals("length")) {
			super.put(name, start, value);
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
	 * Get the default value of the object with a given hint.
	 * The hints are String.class for type String, Number.class for
	 * type Number, Scriptable.class for type Object, and Boolean.class
	 * for type Boolean.
	 */
	public Object getDefaultValue(Class hint) {
		if(hint == ScriptRuntime.BooleanClass) {
			return Boolean.TRUE;
		}
		else if(hint == ScriptRuntime.NumberClass) {
			return ScriptRuntime.NaNobj;
		}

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
		TableLens table  = getTable();
		int rcount = 0;

		if(table != null) {
			table.moreRows(Integer.MAX_VALUE);
			rcount = table.getRowCount();
		}

		// One extra slot holds "length". Only indices from 0 are listed, even when min is -1, and
		// an empty or missing table gives just "length".
		Object[] res = new Object[rcount + 1];

		for(int i = 0; i < rcount; i++) {
			res[i] = new Integer(i);
		}

		res[rcount] = "length";
		return res;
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

	/**
	 * Get the element's current table.
	 */
	public TableLens getElementTable() {
		if(tscript != null) {
			if(data) {
				// Data mode reads the root table of a TableElementDef; otherwise the element's
				// current table is used. The casts require those types.
				return ((TableElementDef) tscript.getElement()).getRootTable();
			}
			else {
				return ((TableElement) tscript.getElement()).getTable();
			}
		}
		else if(table != null) {
			return table;
		}

		return null;
	}

	/**
	 * Returns the unwrapped value.
	 */
	public Object unwrap() {
		return getTable();
	}

	public TableLens getTable() {
		TableLens ntable = getElementTable();

		// The element's table changed by identity, so cached rows that point at the old table are
		// dropped.
		if(ntable != cached) {
			rows.removeAllElements();
			cached = ntable;
			table = null;
		}

		if(table == null) {
			table = ntable;
	
			// walk down the filter chain to the first table with the setter
			if(data && table != null) {
				while(table != null) {
					try {
						table.getClass().getMethod("set" + 
							property, new Class[] {
							int.class, int.class, pType });
						break;
					}
					catch(Exception ex) {
						if(table instanceof TableFilter) {
							table = ((TableFilter) table).getTable();
						}
						else {

							break;
						}
					}
				}
			}
		}

		return table;
	}

	private boolean diff(TableLens table, TableLens ntable) {
		while(table != null) {
			if(table == ntable) {
				return false;
			}
			else if(table instanceof AttributeTableLens) {
				table = ((AttributeTableLens) table).getTable();
			}
			else {
				break;
			}
		}

		return true;
	}

	TableScriptable tscript;
	Scriptable prototype;
	TableLens table = null;
	boolean data = false;
	Vector rows = new Vector();
	String property = "Object";
	Class pType = objectClass == null ? 
		(objectClass = loadClass("java.lang.Object")) : objectClass;
	int min = 0;
	/**
	 * transient keeps the cached table out of serialized state.
	 */
	transient TableLens cached = null;

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class objectClass;
}
