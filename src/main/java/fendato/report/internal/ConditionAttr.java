package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.ConditionFilter;
import fendato.uql.Condition;
import fendato.uql.XDataSelection;
import fendato.uql.erm.AttributeRef;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents the attributes of a ConditionFilter.
 */
public class ConditionAttr extends FilterAttr implements Cloneable {
    /**
     * Create a condition filter attribute with default selection
     * data, hidden columns.
     */
    public ConditionAttr() {
	this(null);
    }

    /**
     * Create a condition filter attribute with XDataSelection
     * and hidden columns.
     * @param sel the XDataSelection object.
     */
    public ConditionAttr(XDataSelection sel) {
	if(sel == null) {
	    this.selection = new XDataSelection(false);
	}
	else {
	    this.selection = sel;
	}
    }

    /**
     * Create the filter.
     * @param table base table.
	 * @param report ReportSheet object is the ReportSheet containing
	 * the filter.
     * @return processed table.
     */
    public TableFilter createFilter(TableLens table, ReportSheet report) {
		int noConditions = 1;
		Vector cols = new Vector();
		Vector conditionList = new Vector();
		Vector operands = new Vector();

		for (int i=0; i< selection.getConditionCount(); i++) {
			cols.addElement(selection.getConditionAttribute(i).getAttribute());
			conditionList.addElement(selection.getCondition(i));
			operands.addElement(new Integer(selection.getJunction(i)));
			noConditions = 0;
		}

		int[] conditionCols = new int[0];
		Condition[] conditions = new Condition[0];
		int[] junctions = new int[0];

		// At design time or when the status is 4, the condition arrays stay empty, so rows are not
		// filtered; only the output columns change.
		if(!report.isDesignTime() && report.getStatus() != 4) {
			conditionCols = new int[cols.size()];

			for(int i = 0; i < conditionCols.length; i++) {
				String column = (String) cols.elementAt(i);
				conditionCols[i] = findColumn(table, column);
			}

			conditions = new Condition[conditionList.size()];
			conditionList.copyInto(conditions);

			for(int i = 0; i < conditions.length; i++) {
				Condition cond = (Condition) conditions[i].clone();
				// Each condition is cloned before variables are replaced, so the stored selection
				// keeps its unresolved variables across runs.
				cond.replaceVariable(report.getVariableTable());
				conditions[i] = cond;
			}
			junctions = new int[operands.size()];
			for (int i=0; i<junctions.length; i++) {
				junctions[i] = ((Integer) operands.elementAt(i)).intValue();
			}
		}

		// output columns, multiple columns can have the same name
		Vector ocolvec = new Vector();
		Vector ocolnames = new Vector();
		Hashtable ocolset = new Hashtable();
		// Row 0 is read below as the header row; this asks the lens to load it first.
		table.moreRows(0);

		// first see if selected columns make up the output columns
		for (Enumeration e = selection.getAttributes(); e.hasMoreElements();) {
			AttributeRef attr = (AttributeRef) e.nextElement();
			int col = findColumn(table, attr.getAttribute());

			if(col >= 0) {
				ocolnames.addElement(attr.getAttribute());
				// Keys are upper-cased so column lookups ignore case; a later name differing only
				// in case is treated as the same column.
				ocolset.put(attr.getAttribute().toUpperCase(), new Integer(col));
			}
		}
	
		// add other table columns if not added
		for (int i = 0; i < table.getColCount(); i++) {
			Object val = table.getObject(0, i);

			// Header cells that are null, or whose name was already added from the selection, are
			// skipped, so selected columns keep their chosen order ahead of the rest.
			if (val != null && ocolset.get(val.toString().toUpperCase()) == null) {
				ocolnames.addElement(val.toString());
				ocolset.put(val.toString().toUpperCase(), new Integer(i));
			}
		}

    for(int i = 0; i < hidden.size(); i++) {
	  AttributeRef ref = (AttributeRef) hidden.elementAt(i);

	  // Removing the key drops the column from output; its name stays in ocolnames but is skipped
	  // below.
	  ocolset.remove(ref.getAttribute().toUpperCase());
	}

	for(int i = 0; i < ocolnames.size(); i++) {
	  String name = (String) ocolnames.elementAt(i);

	  Integer col = (Integer) ocolset.get(name.toUpperCase());

	  if(col != null) {
	     ocolvec.addElement(col);
	  }
	}

	int identicalColumnCount = ocolvec.size();
	int[] ocols = new int[identicalColumnCount];
	// no filter is needed when there are no conditions and the columns are unchanged
	boolean identical = noConditions != 0 && ocols.length == table.getColCount();

	for(int i = 0; i < ocols.length; i++) {
	  ocols[i] = ((Integer) ocolvec.elementAt(i)).intValue();
	  identical = identical && ocols[i] == i;
	}

	if(identical) {
	  // Callers receive null rather than a filter when the table would pass through unchanged.
	  return null;
	}
	else {
	  return new ConditionFilter(table, ocols, conditionCols, conditions,
							 junctions);
	}
    }

    /**
     * Get the XDataSelection object.
     * @return the XDataSelection object.
     */
    public XDataSelection getSelection() {
	return selection;
    }

    /**
     * Set the XDataSelection object.
     * @param sel the XDataSelection object.
     */
    public void setSelection(XDataSelection sel) {
	this.selection = sel;
    }

    /**
     * Get the hidden AttributeRef objects.
     * @return the hidden AttributeRef objects.
     */
    public Vector getHiddenAttributes() {
	return this.hidden;
    }

    /**
     * Set the hidden AttributeRef objects.
     * @param hidden the hidden AttributeRef objects.
     */
    public void setHiddenAttributes(Vector hidden) {
	this.hidden = hidden;
    }

    /**
     * Write out the condition filter as a XML fragment.
     * @param writer PrintWriter object.
     */
    public void writeXML(PrintWriter writer) {
	// Nothing is written when there is no source and no hidden columns, so such a filter produces
	// no XML at all.
	if (selection.getSource()!=null || hidden.size()>0) {
		writer.println("<conditionFilter>");
		selection.writeXML(writer);

		if(hidden.size() > 0) {
			writer.println("<hiddenColumn>");

			for(Enumeration e = hidden.elements(); e.hasMoreElements(); ) {
			AttributeRef attributeRef = (AttributeRef) e.nextElement();
			writer.println("<attributeref entity=\"" +
					   ((attributeRef.getEntity() == null) ? "" 
							    : attributeRef.getEntity()) +
					   "\" attribute=\"" + attributeRef.getAttribute() +
					   "\"/>");
			}

			writer.println("</hiddenColumn>");
	    }

		writer.println("</conditionFilter>");
    }
  }

    /**
     * Does nothing.
     * @param stok XMLTokenStream object.
	 * @exception java.io.IOException.
     */
    public void parseXML2(XMLTokenStream stok) throws IOException, XMLException {
    }

    /**
     * Clone the object.
     */
    public Object clone() {
		try {
			ConditionAttr attr = (ConditionAttr) super.clone();

			if(selection != null) {
				attr.selection = (XDataSelection) selection.clone();
			}

			// Shallow copy: the clone gets its own list, but the AttributeRef objects inside are
			// shared.
			attr.hidden = (Vector) hidden.clone();
			return attr;
		} catch (Exception e) {
		    ReportLog.print(e);
		    // On failure a fresh default attribute is returned, losing the selection and hidden
		    // columns.
		    return new ConditionAttr();
		}
    }

    private XDataSelection selection;
    private Vector hidden = new Vector();
}
