/*
 * Holds one filter test: an operation code, a negation flag, an "or equal" flag for one-sided
 * ranges, a type name and an ordered Vector of values. evaluate picks a plain or a date comparer
 * from the type name, applies the operation to the values and inverts the result when negated.
 * Values may be UserVariable objects or variable-reference strings. replaceVariable swaps these
 * for values from a VariableTable, so it has to run before evaluate for such values to be compared
 * as data. The static getObject, getDate and getValueString methods convert between typed values
 * and text through one shared date format.
 */
package fendato.uql;

import fendato.report.Comparer;
import fendato.report.filter.DateComparer;
import fendato.report.filter.DefaultComparer;
import fendato.report.internal.ReportLog;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Condition compares a value against a list of condition values using
 * one of the condition operations.
 */
public class Condition implements Serializable, Cloneable
{
	/**
	 * Operation codes that evaluate and toString test op against. Any other code leaves evaluate's
	 * result false before negation, and toString leaves the brackets empty.
	 */
	public static final int EQUAL_TO = 1;
	public static final int ONE_OF = 2;
	public static final int LESS_THAN = 3;
	public static final int GREATER_THAN = 4;
	public static final int BETWEEN = 5;
	public static final int STARTING_WITH = 6;
	public static final int CONTAINS = 7;
	public Condition() {
		this("string");
	}

	/**
	* @param type the data type of the condition values.
	*/
	public Condition(String type) {
		super();

		this.type = type;
		this.op = EQUAL_TO;

		// Starts every new condition with an empty value list.
		removeAllValues();
	}

	/**
	 * @return return the type of this Condition object
	 * @see #setType(String)
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set the type of this Condition object
	 *
	 * @param type the data type of the condition values.
	 * @see #getType()
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return true if the condition result should be negated.
	 */
	public boolean isNegated() {
		return negated;
	}

	/**
	 * Set whether the condition result should be negated.
	 */
	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	/**
	 * Set the condition operation.
	 * @param op the condition operation, can be one of:
	 * <ul>
	 * <li><code>ONE_OF</code>
	 * <li><code>LESS_THAN</code>
	 * <li><code>GREATER_THAN</code>
	 * <li><code>EQUAL_TO</code>
	 * <li>BETWEEN
	 * <li><code>STARTING_WITH</code>
	 * <li><code>CONTAINS</code>
	 * </ul>
	 */
	public void setOperation(int op) {
		this.op = op;
		// Changing the operation clears the "or equal" flag, so setEqual must be called after
		// setOperation or its setting is lost.
		this.equal = false;
	}

	/**
	 * @return the condition operation.
	 */
	public int getOperation() {
		return op;
	}

	/**
	* Set equal for less than/greater than range comparison.
	*/
	public void setEqual(boolean equal) {
		this.equal = equal;
	}

	/**
	* @return true if less than/greater than equal to max/min.
	*/
	public boolean isEqual() {
		return equal;
	}

	/**
	 * Add a value to this condition object
	 */
	public void addValue(Object value) {
		values.addElement(value);
	}

	/**
	 * Remove all values
	 */
	public void removeAllValues() {
		values = new Vector();
	}

	/**
	 * Get the count of condition values.
	 */
	public int getValueCount() {
		return values.size();
	}

	/**
	 * Get a condition value.
	 */
	public Object getValue(int idx) {
		// An index past the end gives null. A negative index is not caught and makes
		// Vector.elementAt throw.
		return idx < values.size() ? values.elementAt(idx) : null;
	}

	/**
	 * Resolves variable references in place, keeping each value's position. A null table changes
	 * nothing. A lookup that throws leaves that value as it was, while a lookup that returns null
	 * stores null.
	 */
	public void replaceVariable(VariableTable vars) {
		for(int i = 0; vars != null && i < getValueCount(); i++) {
			Object v = getValue(i);

			if(v instanceof UserVariable) {
				String n = ((UserVariable) v).getName();

				try {
					v = vars.get(n);
					values.setElementAt(v, i);
				}
				catch(Exception e) {
				}
			}
			else if(v instanceof String &&
				Tool.isVariable((String) v)) // variable reference string
			{
				String str = (String)v;
				// Drops the first two characters and the last one. For text shaped the way
				// getValueString writes a variable, "$(region)" becomes "region".
				String n = str.substring(2, str.length() - 1);

				try {
					v = vars.get(n);
					values.setElementAt(v, i);
				}
				catch(Exception e) {
				}
			}
		}
	}

	/**
	 * Get the query variables.
	 */
	public UserVariable[] getAllVariables() {
		// Collects one UserVariable per variable reference, in value order. For a reference string
		// it builds a new variable named after the stripped text. An existing UserVariable has its
		// value node replaced by one holding a type default, so this method changes the stored
		// variables.
		Vector all = new Vector();

		for(int i = 0; i < getValueCount(); i++) {
			Object v = getValue(i);

			if(v instanceof String && Tool.isVariable((String) v)) {
				UserVariable var = new UserVariable();
				String str = (String) v;
				String n = str.substring(2, str.length() - 1);
				XValueNode node = XValueNode.createValueNode(createDefaultValue(
					                           var.getTypeNode().getType()), n);

				var.setName(n);
				var.setAlias(n);
				var.setValueNode(node);

				all.addElement(var);
			}
			else if(v instanceof UserVariable) {
				XValueNode node = XValueNode.createValueNode(createDefaultValue(
					  	  ((UserVariable) v).getTypeNode().getType()),
				      ((UserVariable) v).getName());
				((UserVariable) v).setValueNode(node);

				all.addElement(v);
			}
		}

		UserVariable[] vars = new UserVariable[all.size()];

		vars = (UserVariable[]) all.toArray(vars);
		return vars;
	}

	/**
	 * Evaluate this condition on the specified value.
	 *
	 * @return true to include, false otherwise.
	 */
	public boolean evaluate(Object val) {
		boolean b = false;

		// Only the three date type names switch to DateComparer; any other type uses
		// DefaultComparer.
		Comparer comparer = new DefaultComparer();

		if(type.equals("timeInstant") ||
		   type.equals("date") ||
		   type.equals("time")) {
			comparer = new DateComparer((DateFormat) dateFmt);
		}

		if(op == ONE_OF) {
			// Stops at the first value that compares equal. An empty list leaves the result false.
			for(int i = 0; i < values.size(); i++) {
				b = comparer.compare(val, values.elementAt(i)) == 0;

				if(b) {
					break;
				}
			}
		}
		else if(op == LESS_THAN) {
			if(values.size() > 0) {
				int cmp = comparer.compare(val, values.elementAt(0));
				// With equal set, cmp 0 (val equals the bound) passes. Without it, only a negative
				// cmp passes.
				b = isEqual() ? cmp <= 0 : cmp < 0;
			}
		}
		else if(op == GREATER_THAN) {
			if(values.size() > 0) {
				int cmp = comparer.compare(val, values.elementAt(0));
				b = isEqual() ? cmp >= 0 : cmp > 0;
			}
			else {
				// With no bound, GREATER_THAN passes every value, while LESS_THAN and EQUAL_TO
				// fail every value.
				b = true;
			}
		}
		else if(op == EQUAL_TO) {
			if(values.size() > 0) {
				b = comparer.compare(val, values.elementAt(0)) == 0;
			}
		}
		else if(op == BETWEEN) {
			if(values.size() > 1) {
				Object o1 = values.elementAt(0);
				Object o2 = values.elementAt(1);

				// Both ends are inclusive and the equal flag is ignored. With values 10 and 20,
				// val 20 gives compare results >= 0 and 0, so it passes. With fewer than two
				// values the result stays false.
				b = comparer.compare(val, o1) >= 0 &&
				    comparer.compare(val, o2) <= 0;
			}
		}
		else if(op == STARTING_WITH) {
			if(values.size() > 0) {
				Object pre = values.elementAt(0);

				// The test is case-sensitive. A non-string value or pattern gives false instead of
				// being converted to text.
				if(val instanceof String && pre instanceof String) {
					b = ((String) val).startsWith((String) pre);
				}
			}
		}
		else if(op == CONTAINS) {
			if(values.size() > 0) {
				Object t = values.elementAt(0);

				if(val instanceof String && t instanceof String) {
					b = ((String) val).indexOf((String) t) >= 0;
				}
			}
		}

		// Negation is applied last, so a negated condition with an unknown op or an empty list
		// returns true.
		return isNegated() ? !b : b;
	}

	/**
	 * Get condition description.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		if(negated) {
			buffer.append(Catalog.getString("is not"));
		}
		else {
			buffer.append(Catalog.getString("is"));
		}

		buffer.append(" [");

		if(op == EQUAL_TO) {
			buffer.append(Catalog.getString("equals"));
		}
		else if(op == ONE_OF) {
			buffer.append(Catalog.getString("one of"));
		}
		else if(op == LESS_THAN) {
			buffer.append(Catalog.getString("less than"));
		}
		else if(op == GREATER_THAN) {
			buffer.append(Catalog.getString("greater than"));
		}
		else if(op == BETWEEN) {
			buffer.append(Catalog.getString("between"));
		}
		else if(op == STARTING_WITH) {
			buffer.append(Catalog.getString("starting with"));
		}
		else if(op == CONTAINS) {
			buffer.append(Catalog.getString("containing"));
		}
		// "or equal to" is shown only where evaluate actually uses the equal flag.
		if(equal && (op == LESS_THAN || op == GREATER_THAN)) {
			buffer.append(" " + Catalog.getString("or equal to"));
		}

		buffer.append("] ");
		buffer.append("(");

		for(int i = 0; i < values.size(); i++) {
			buffer.append(getValueString(values.elementAt(i)));

			if(i < values.size() - 1) {
				// Once the text passes 50 characters and more values remain, it appends "..." and
				// stops listing. The last value is never followed by "...".
				if(buffer.length() > 50) {
					buffer.append("...");
					break;
				}

				buffer.append(",");
			}
		}

		buffer.append(")");

		return buffer.toString();
	}

	/**
	 * Clone this object
	 */
	public Object clone() {
		try {
			Condition cond = (Condition) super.clone();
			// The copied list lets values be added or removed on the clone without touching the
			// original. The value objects themselves are shared.
			cond.values = (Vector) values.clone();

			return cond;
		}
		catch(Exception ex) {
			XLog.print(ex);
		}

		return null;
	}

	/**
	 * Load me from a data stream.
	 */
	private void readObject(ObjectInputStream in)
		throws ClassNotFoundException, IOException {
		// Uses default serialization, so the static dateFmt is not written and both ends use their
		// own copy.
		in.defaultReadObject();
	}

	/**
	 * Serialize me to a data stream.
	 */
	private void writeObject(ObjectOutputStream out)
		throws IOException {
		out.defaultWriteObject();
	}

	/**
	 * Gives each type name a placeholder: "*" for strings and chars, true for boolean, Integer 0
	 * for every numeric type including double and float, the current time for date types, and ""
	 * for null or unknown names.
	 */
	private static Object createDefaultValue(String type) {
		Object defaultValue = new String("");

		if(type == null) {
			return defaultValue;
		}

		if(type.equals("string") || type.equals("char")) {
			defaultValue = new String("*");
		}
		else if(type.equals("boolean")) {
			defaultValue = new Boolean(true);
		}
		else if(type.equals("byte") ||
				type.equals("double") ||
				type.equals("integer") ||
				type.equals("float") ||
				type.equals("long") ||
				type.equals("short") )
		{
			defaultValue = new Integer(0);
		}
		else if( type.equals("date") ||
				type.equals("time") ||
				type.equals("timeInstant") )
		{
			defaultValue = new Date(System.currentTimeMillis());
		}

		return defaultValue;
	}

	/**
	 * Get string representation of object value.
	 */
	public static String getValueString(Object value) {
		if(value == null) {
			return "";
		}
		else if(value instanceof Date) {
			// Dates print in the same pattern that getDate parses, so getValueString and getObject
			// round-trip date values.
			return dateFmt.format(value);
		}
		else if(value instanceof UserVariable) {
			return "$(" + ((UserVariable) value).getName() + ")";
		}

		return value.toString();
	}

	/**
	 * Get a real object from string.
	 */
	public static Object getObject(String type, String valStr, boolean isVar) {
		if(isVar) {
			// A variable value becomes a UserVariable named by the given text, with a primitive
			// type node built from the condition type.
			UserVariable var = new UserVariable(valStr);
			var.setTypeNode(XSchema.createPrimitiveType(type));
			return var;
		}

		return getObject(type, valStr);
	}

	/**
	 * Get a real object from string.
	 */
	public static Object getObject(String type, String valStr) {
		if(type.equals("float") || type.equals("double")) {
			// An empty or null string logs a notice and returns the type default, which is Integer
			// 0 rather than a Double. Text that is not a number makes Double.valueOf throw.
			if(valStr == null || valStr.equals("")) {
				Object defaultObject = createDefaultValue(type);
				ReportLog.print(
				Catalog.getString("Condition value was not set. Using default value" +
					" (" + defaultObject + ")"));

				return defaultObject;
			}

			return Double.valueOf(valStr);
		}
		else if(type.equals("byte") || type.equals("short") ||
			type.equals("integer") || type.equals("long")) {
			if(valStr == null || valStr.equals("")) {
				Object defaultObject = createDefaultValue(type);
				ReportLog.print(
				Catalog.getString("Condition value was not set. Using default value" +
					" (" + defaultObject + ")"));

				return defaultObject;
			}

			// Byte and short are parsed as Integer, long as Long.
			return type.equals("long") ? (Object) Long.valueOf(valStr) : Integer.valueOf(valStr);
		}
		else if(type.equals("timeInstant") || type.equals("date") ||
				type.equals("time")) {
			if(valStr == null || valStr.equals("")) {
				Object defaultObject = createDefaultValue(type);
				ReportLog.print(
				Catalog.getString("Condition value was not set. Using default value" +
					" (" + defaultObject + ")"));

				return defaultObject;
			}

			return getDate(valStr);
		}

		// Every other type, including string, returns the text unchanged, null included.
		return valStr;
	}

	/**
	 * Parse date string.
	 */
	public static Date getDate(String val) {
		Date date = null;

		try {
			// Parses with the shared format, which reads text such as {d 'yyyy-MM-dd'}.
			date = ((DateFormat) dateFmt).parse(val);
		}
		catch(ParseException ex) {
			date = null;
		}

		if(date == null) {
			// Failed parsing never returns null; it quietly falls back to the current time.
			return new Date();
		}

		return date;
	}

	/**
	 * Together these fields hold the whole condition, and clone and default serialization copy all
	 * of them.
	 */
	private int op = EQUAL_TO;
	private boolean negated = false;
	private boolean equal = false;

	private String type = null;
	private Vector values = new Vector();

	/**
	 * One static instance serves formatting and parsing for every Condition. Its quoted literals
	 * wrap the date in braces, a d and single quotes.
	 */
	static final Format dateFmt =
		new SimpleDateFormat("{'d' ''yyyy-MM-dd''}");
}
