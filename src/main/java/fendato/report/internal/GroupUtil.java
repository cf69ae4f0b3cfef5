/*
 * Serializes a SortOrder grouping to XML on a PrintWriter. The SortOrder overload writes a
 * groupSort element, then one namedGroup per group name holding column and condition pairs, and
 * calls the Condition overload for each condition. Null input writes nothing.
 */
package fendato.report.internal;

import fendato.report.filter.SortOrder;
import fendato.uql.Condition;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Group Utility class helps to write group sort order XML document.
 */
public class GroupUtil {
   /**
    * Write the group sort order to XML.
    */
   public static void writeXML(PrintWriter writer, SortOrder group) {
      if(group == null) {
	 return;
      }

      writer.println("<groupSort sort=\"" + group.getOrder() + "\" interval=\""+
		     group.getInterval() + "\" option=\"" + group.getOption() +
		     "\" others=\"" +group.getOthers()+ "\">");

      Vector names = group.getGroupNames();

      for(int i = 0; i < names.size(); i++) {
	 String name = (String) names.elementAt(i);
	 // A null name becomes an empty string, and that string is also the key for the lookups below.
	 name = name == null ? "" : name;
	 Vector cols = group.getGroupColumns(name);
	 Vector conds = group.getGroupConditions(name);

	 writer.println("<namedGroup><![CDATA[" + name + "]]>");

	 // Columns and conditions are paired by index, so conds needs at least as many entries as
	 // cols. A null condition writes only its condcolumn element.
	 for(int j = 0; j < cols.size(); j++) {
	    String col = (String) cols.elementAt(j);
	    Condition cond = (Condition) conds.elementAt(j);

	    writer.println("<condcolumn><![CDATA[" + col + "]]></condcolumn>");
	    writeXML(writer, cond);
	 }

	 writer.println("</namedGroup>");
      }

      writer.println("</groupSort>");
   }

   /**
    * Write internal condition to XML.
    */
   public static void writeXML(PrintWriter writer, Condition cond) {
      if(cond == null) {
	 return;
      }

      writer.println("<condition type=\"" + cond.getType() + "\" negated=\"" +
		     cond.isNegated() + "\" operation=\"" + 
		     cond.getOperation() + "\" equal=\"" +
		     cond.isEqual() + "\">");

      // Each value goes through Condition.getValueString into its own CDATA block.
      for(int i = 0; i < cond.getValueCount(); i++) {
	 writer.println("<condition_data><![CDATA[" + Condition.getValueString(cond.getValue(i)) +
			"]]></condition_data>");
      }

      writer.println("</condition>");
   }
}
