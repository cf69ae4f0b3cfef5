package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.HighlightFilter;
import fendato.report.filter.HighlightGroup;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * HighlightAttr holds the highlight groups of a table, keyed by column.
 */
public class HighlightAttr extends FilterAttr {
   /**
    * Create a HighlightFilter from the HighlightAttr.
    * @param table the original table.
    * @return the HighlightFilter created from FilterAttr
    */
   public TableFilter createFilter(TableLens table, ReportSheet report) {
      // A null table yields no filter. Otherwise report must be non-null, since it is read next.
      if(table == null) {
	 return null;
      }

      HighlightFilter hfilter = new HighlightFilter(table);

      // At design time or in status 4, the filter is returned with no highlight groups applied.
      if(report.isDesignTime() || report.getStatus() == 4) {
	 return hfilter;
      }

      Enumeration keys = highlightGroups.keys();

      while(keys.hasMoreElements()) {
	 final String col = (String) keys.nextElement();
	 HighlightGroup group;

	 // the group for all cells is applied to column -1
	 if(col.equals("__ALL CELLS__")) {
	    group = getHighlightGroup(col);
	    hfilter.setHighlightGroup(-1, group);
	 }
	 else {
	    // Columns not found in the table are skipped, so their groups are not applied.
	    int c = findColumn(table, col);

	    if(c >= 0) {
	       group = getHighlightGroup(col);
	       hfilter.setHighlightGroup(c, group);
	    }
	 }
      }

      return hfilter;
   }

   /**
    * Get the names of all highlight groups.
    */
   public String[] getHighlightGroups() {
      Enumeration keys = highlightGroups.keys();
      String[] groups = new String[highlightGroups.size()];

      // Names come in Hashtable enumeration order, not in the order they were set.
      for(int i = 0; keys.hasMoreElements(); i++) {
	 groups[i] = (String) keys.nextElement();
      }

      return groups;
   }

   /**
    * Get the named highlight group.
    * @param col the column name.
    */
   public HighlightGroup getHighlightGroup(String col) {
      return (HighlightGroup) highlightGroups.get(col);
   }

   /**
    * Set the named highlight group.
    * @param col the column name.
    * @param group HighlightGroup to set
    */
   public void setHighlightGroup(String col, HighlightGroup group) {
      // Hashtable rejects null keys and values, so a null column or group throws
      // NullPointerException.
      highlightGroups.put(col, group);
   }

   /**
    * Check if any group is defined.
    */
   public boolean isEmpty() {
      return highlightGroups.size() == 0;
   }

   /**
    * Write out the xml format of highlightAttr.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<highlightGroups>");

      Enumeration keys = highlightGroups.keys();

      // Columns are written in Hashtable enumeration order, not in the order they were set.
      while(keys.hasMoreElements()) {
	 String key = (String)keys.nextElement();

	 writer.println("<highlightCol name=\"" + key + "\">");

	 HighlightGroup group = getHighlightGroup(key);
	 // Every stored group is non-null, since Hashtable holds no null values.
	 group.writeXML(writer);

	 writer.println("</highlightCol>");
      }

      writer.println("</highlightGroups>");
   }

   /**
    * Parse the xml format.
    */
   public void parseXML2(XMLTokenStream stream) throws IOException, XMLException {
   }

   Hashtable highlightGroups = new Hashtable();
}
