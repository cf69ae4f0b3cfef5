package fendato.uql.erm;

import fendato.util.Tool;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XRelationship represents a relationship between 2 columns.<P>
 *
 */
public class XRelationship implements Cloneable {
   /**
    * Create a relationship.
    * @param leftTable the left table name.
    * @param leftColumn left column name.
    * @param rightTable right table name.
    * @param rightColumn right column name.
    */
   public XRelationship(String leftTable, String leftColumn,
      String rightTable, String rightColumn) 
   {
      this.leftTable = leftTable;
      this.leftColumn = leftColumn;
      this.rightTable = rightTable;
      this.rightColumn = rightColumn;
   }

   /**
    * Set the right table and right column.
    */
   public void setRight(String table, String column) {
      rightTable = table;
      rightColumn = column;
   }

   /**
    * Get the right table name.
    * @return the name of right table.
    */
   public String getRightTable() {
      return rightTable;
   }

   /**
    * Get the right column name.
    * @return the name of right column.
    */
   public String getRightColumn() {
      return rightColumn;
   }

   /**
    * Set the left table and left column.
    */
   public void setLeft(String table, String column) {
      leftTable = table;
      leftColumn = column;
   }

   /**
    * Get the left table name.
    * @return the name of left table.
    */
   public String getLeftTable() {
      return leftTable;
   }

   /**
    * Get the left column name.
    * @return the name of left column.
    */
   public String getLeftColumn() {
      return leftColumn;
   }

   /**
    * Write this object to an output print writer in xml format.
    * @param writer the print writer to which the xml format is written.
    */
   protected void writeXML(PrintWriter writer) {
      writer.println("<relationship>");

      writer.println("<left>");
      // Table and column values are written as is, with no escaping, so a name holding XML markup
      // characters would break the element it is written into.
      writer.println(new StringBuffer().append(
	 "<table>").append(getLeftTable()).append("</table>").toString());
      writer.println(new StringBuffer().append(
	 "<column>").append(getLeftColumn()).append("</column>").toString());
      writer.println("</left>");

      writer.println("<right>");
      writer.println(new StringBuffer().append(
	 "<table>").append(getRightTable()).append("</table>").toString());
      writer.println(new StringBuffer().append(
	 "<column>").append(getRightColumn()).append("</column>").toString());
      writer.println("</right>");

      writer.println("</relationship>");
   }

   /**
    * Read this object from a xml element.
    */
   protected void parseXML(Element elem) throws IOException,
      DOMException {
      NodeList nlist = null;
      String table = null;
      String column = null;

      // Only the first left and first right element are read; any further ones are ignored.
      nlist = Tool.getChildNodesByTagName(elem, "left");

      // When the left element is absent, the left table and column keep their values from
      // construction.
      if(nlist != null && nlist.getLength() > 0) {
	 Element node = (Element) nlist.item(0);

	 nlist = Tool.getChildNodesByTagName(node, "table");

	 if(nlist != null && nlist.getLength() > 0) {
	    table = Tool.getValue(nlist.item(0));

	    // An empty string is read as null, so a missing name and a blank name end up the same.
	    if(table == null || table.equals("")) {
	       table = null;
	    }
	 }

	 nlist = Tool.getChildNodesByTagName(node, "column");

	 if(nlist != null && nlist.getLength() > 0) {
	    column = Tool.getValue(nlist.item(0));

	    if(column == null || column.equals("")) {
	       column = null;
	    }
	 }
	 
	 setLeft(table, column);
      }

      nlist = Tool.getChildNodesByTagName(elem, "right");

      if(nlist != null && nlist.getLength() > 0) {
	 Element node = (Element) nlist.item(0);

	 // table and column are reused from the left side; a right element that lacks its own table or
	 // column child inherits the left side's value instead of null.
	 nlist = Tool.getChildNodesByTagName(node, "table");

	 if(nlist != null && nlist.getLength() > 0) {
	    table = Tool.getValue(nlist.item(0));

	    if(table == null || table.equals("")) {
	       table = null;
	    }
	 }

	 nlist = Tool.getChildNodesByTagName(node, "column");

	 if(nlist != null && nlist.getLength() > 0) {
	    column = Tool.getValue(nlist.item(0));

	    if(column == null || column.equals("")) {
	       column = null;
	    }
	 }
	 
	 setRight(table, column);
      }
   }

   public String toString() {
      return new StringBuffer().append("XRelationship: ").
	 append(leftTable).append(".").append(leftColumn).append(" -> ").
	 append(rightTable).append(".").append(rightColumn).toString();
   }

   /**
    * This builds a new relationship from the four names rather than calling super.clone, so a
    * subclass's clone returns a plain XRelationship.
    */
   protected Object clone() {
      return new XRelationship(getLeftTable(), getLeftColumn(), 
        getRightTable(), getRightColumn());
   }

   // the left table name.
   private String leftTable;
   // the left column name.
   private String leftColumn;
   // the right table name.
   private String rightTable;
   // the right column name.
   private String rightColumn;
}
