package fendato.report.internal;

import java.io.Serializable;

/**
 * BindingInfo represents a binding of an element to a row. Each binding
 * has a binding type of header, content, or footer, and a level.
 */
public class BindingInfo implements Serializable, Cloneable {
	public BindingInfo(String id, int row, Object type, int level) {
		this.id = id;
		this.row = row;
		this.type = type;
		this.level = (short) level;
	}

	/**
	 * Get id of the element associated with this binding.
	 */
	public String getID() {
		return id;
	}

	/**
	 * Get row number.
	 */
	public int getRow() {
		return row;
	}

	/**
	 * Get binding type: header, content or footer.
	 */
	public Object getType() {
		return type;
	}

	/**
	 * Get level.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Get decimal points.
	 */
	public int getDecimalPoints() {
		// decimal is an array field, so super.clone shares it between clones. Setting decimal
		// points on one clone changes the others too.
		return decimal == null ? 0 : (int) decimal[0];
	}

	/**
	 * Set decimal points.
	 */
	public void setDecimalPoints(int decimal) {
		this.decimal[0] = (short) decimal;
	}

	/**
	 * Clone this binding with specified row, type and level while all other
	 * properties are the same.
	 */
	public BindingInfo clone(int row, Object type, int level) {
		try {
			BindingInfo info = (BindingInfo) super.clone();
			info.row = row;
			info.type = type;
			info.level = (short) level;

			return info;
		}
		catch(Exception e) {
			ReportLog.print(e);
			return null;
		}
	}

	public boolean equals(Object obj) {
		if(obj instanceof BindingInfo) {
			BindingInfo info = (BindingInfo) obj;
			// The comparison is null-unsafe: id and type must be non-null. hashCode is not
			// overridden to match this equals.
			return id.equals(info.id) && row == info.row &&
				type.equals(info.type) && level == info.level;
		}

		return false;
	}

	public static final String HEADER = "Header";
	public static final String CONTENT = "Content";
	public static final String FOOTER = "Footer";
	private String id;     // id of the element
	private int row;       // row number
	private Object type;   // header, content or footer
	private short level;   // level
	private short decimal[] = new short[] {0}; // decimal points
}
