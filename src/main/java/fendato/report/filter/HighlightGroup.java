package fendato.report.filter;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A group of Highlight.
 */

public class HighlightGroup {
	/**
	 * Add a highlight to the highlight group.
	 * @param name name of the highlight column.
	 * @param v the highlight.
	 */
	public void addHighlight(String name, Highlight v) {
		// A name is listed only once, so re-adding it replaces the highlight but keeps its
		// original position in the order.
		if(!names.contains(name))
			names.addElement(name);
		highlightGroup.put(name, v);		
	}

	/**
	 * Get a highlight by the specified column.
	 */
	public Highlight getHighlight(String n) {
		return (Highlight) highlightGroup.get(n);
	}

	/**
	 * Get the number of highlights in this group.
	 */
	public int getHighlightCount() {
		return names.size();
	}

	/**
	 * Test if this group is empty or not.
	 */
	public boolean isEmpty() {
		return getHighlightCount() == 0;
	}

	/**
	 * Remove a highlight from the group.
	 * @param name name of the highlight column.
	 */
	public void removeHighlight(String name) {
		// Both structures are updated so they stay in step; removing an unknown name changes
		// nothing.
		int k = names.indexOf(name);

		if(k >= 0) {
			names.removeElementAt(k);
		}

		highlightGroup.remove(name);
	}

	/**
	 * Get all the column names of the highlights in the group.
	 */
	public String[] getNames() {
		String[] names0 = new String[names.size()];

		names.copyInto(names0);
		return names0;
	}

	/**
	 * Return the first highlight whose conditions are met by the object.
	 * @param obj object to test.
	 */
	public Highlight findGroup(Object obj) {
		// Highlights are tried in insertion order and the first match wins.
		for(int i=0; i<names.size(); i++) {
			String name = (String) names.elementAt(i);
			// Never null here, because every listed name also has a table entry.
			Highlight hl = (Highlight) highlightGroup.get(name);
			boolean rc = false;

			// The conditions act as an OR of AND runs, each run starting at a relation-1
			// condition. With relations [1,0,1] and results [T,F,T], rc goes T, then F, then T. A
			// leading non-1 condition is skipped because rc starts false.
			for(int j=0; j<hl.getConditionCount(); j++) {
				int relation = hl.getRelation(j);
				boolean db;

				if(relation == 1) {
					if(rc) {
						return hl;
					}
				}
				else if(!rc) {
					continue;
				}

				db = hl.getCondition(j).evaluate(obj);
				rc = relation == 1 ? rc || db : rc && db;
			}

			if(rc) {
				return hl;
			}
		}

		return null;
	}

	/**
	 * Write the contents as xml.
	 * @param out output stream.
	 */
	public void writeXML(PrintWriter out) {
		// An empty group writes nothing, not even the enclosing element.
		if(getHighlightCount() == 0)
			return;

		out.println("<HighlightGroup>");

		String[] names = getNames();

		for(int i=0; i<names.length; i++) {
			getHighlight(names[i]).writeXML(out);
		}

		out.println("</HighlightGroup>");
	}

	/**
	 * Clone this object.
	 */
	public Object clone() {
		HighlightGroup group = new HighlightGroup();

		for(int i=0; i<names.size(); i++) {
			String name = (String) names.elementAt(i);
			// Adding in list order keeps the copy's order the same as this group's.
			group.addHighlight(name, (Highlight) getHighlight(name).clone());
		}

		return group;
	}

	/**
	 * Highlights, column name or level vector. Key is column name and value
	 * is highlight.
	 */
	protected Vector names = new Vector();
	protected Hashtable highlightGroup = new Hashtable();
}
