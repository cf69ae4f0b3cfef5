package fendato.uql;

import fendato.uql.schema.QueryVariable;
import fendato.uql.schema.UserVariable;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * VariableTable is used to store query execution properties and
 * variables information.
 */
public class VariableTable implements Serializable, Cloneable {
	/**
	 * Set session object of which this table is attached to.
	 */
	public void setSession(Object session) {
		this.session = session;
	}

	/**
	 * Get session object of which this table is attached to.
	 */
	public Object getSession() {
		return session;
	}

	/**
	 * Set the variable table as the base.
	 */
	public void setBaseTable(VariableTable basetable) {
		this.basetable = basetable;
	}

	/**
	 * Get the variable table as the base.
	 */
	public VariableTable getBaseTable() {
		return basetable;
	}

	/**
	 * Put a name value pair into this table.
	 * @param name name of the property.
	 * @param value value of the property.
	 */
	public void put(String name, Object value) {
		// A null value removes the name, so a null can never be stored and a null from get always
		// means "not set".
		if(value == null)
			table.remove(name);
		else {
			table.put(name, value);
		}
	}

	/**
	 * Get the value of a name.
	 * @param name name of a property.
	 */
	public Object get(String name) throws Exception {
		Object value = table.get(name);

		if(value == null && basetable != null)
			value = basetable.get(name);

		if(value != null) {
			if(value instanceof QueryVariable) {
				value = ((QueryVariable)value).execute(this);

				if(value != null) {
					// The result is cached in this table even when it came from the base table, so
					// the base keeps the variable.
					put(name, value);
				}
			}
			else if(value instanceof UserVariable) {
				XNode node = ((UserVariable)value).getValueNode();

				if(node != null) {
					value = node.getValue();

					if(value != null) {
						put(name, value);
					}
				}
			}
		}

		return value;
	}

	/**
	 * Remove a name.
	 */
	public void remove(String name) {
		table.remove(name);
	}

	/**
	 * Get all names contained in this object.
	 */
	public Enumeration keys() {
		final Enumeration[] names = basetable == null ?
			new Enumeration[] { table.keys() } :
			new Enumeration[] { table.keys(), basetable.keys() };

		return
			new Enumeration() {
				int idx = 0;

				public boolean hasMoreElements() {
					if(idx < names.length) {
						if(!names[idx].hasMoreElements()) {
							idx++;
							// Exhausted enumerations are skipped one after another, so nextElement
							// only ever reads from one that still has names.
							return hasMoreElements();
						}

						return true;
					}

					return false;
				}

				public Object nextElement() {
					return names[idx].nextElement();
				}
			};
	}

	/**
	 * Return a subset of all variables starting with the given start, minus
	 * the start string.
	 * @param start the start part of the variables, ends with period.
	 */
	public VariableTable getSubset(String start) {
		VariableTable newvars = new VariableTable();

		// The session is shared with the subset, not copied.
		newvars.session = session;

		Enumeration vars = table.keys();

		while(vars.hasMoreElements()) {
			String varname = (String) vars.nextElement();

			if(varname.startsWith(start)) {
				newvars.put(varname.substring(start.length()),
							table.get(varname));
			}
			// non-prefixed directly put into new table
			else if(varname.indexOf('.') < 0)
				newvars.put(varname, table.get(varname));
		}

		if(basetable != null) {
			newvars.setBaseTable(basetable.getSubset(start));
		}

		return newvars;
	}

	/**
	 * Clone this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The base table is cloned too, so a put on the clone never reaches the original.
		VariableTable vars = (VariableTable) super.clone();
		vars.table = (Hashtable) table.clone();

		if(basetable != null)
			vars.basetable = (VariableTable) basetable.clone();

		return vars;
	}

	/**
	 * Print the vars.
	 */
	public String toString() {
		Enumeration vars = keys();
		StringBuffer buffer = new StringBuffer();

		try {
			while(vars.hasMoreElements()) {
				Object value = vars.nextElement();
				buffer.append("key is : " + value.toString());
				buffer.append(" | value is : " + get(value.toString()) + "\n");
			}
		}
		catch(Exception exc) {
			buffer.append(exc.toString());
		}

		return buffer.toString();
	}

	Object session = null;
	Hashtable table = new Hashtable();
	VariableTable basetable = null;
}
