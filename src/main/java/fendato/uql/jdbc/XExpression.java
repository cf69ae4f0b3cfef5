package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One operand of a condition. The type tells how SQLHelper writes the value:
 * "Field" is a column path, "Subquery" holds a UniformSQL, and "Other" is
 * written as it is (a literal, an expression or a $(variable)).
 */
public class XExpression implements Cloneable {
   /**
    * Create an expression.
    * @param value the column path, the literal text or a UniformSQL.
    * @param type "Field", "Subquery" or "Other".
    */
   public XExpression(Object value, String type) {
      this.value = value;
      this.type = type;
   }

   /**
    * Get the expression type.
    */
   public String getType() {
      return type;
   }

   /**
    * Get the expression value.
    */
   public Object getValue() {
      return value;
   }

   /**
    * The value as text; DB2SQLHelper builds its join clauses from it.
    */
   public String toString() {
      // A null value gives an empty string, not "null".
      return value == null ? "" : value.toString();
   }

   /**
    * Write the expression as an expression element.
    */
   public void writeXML(PrintWriter out) {
      out.print("<expression type=\"" + type + "\">");

      // A subquery is nested as a uniformsql element, which parseXML checks for first.
      if(value instanceof UniformSQL) {
         ((UniformSQL) value).writeXML(out);
      }
      else if(value != null) {
         // Any other value is saved as text, so it is a String after parsing.
         out.print(Tool.escape(value.toString()));
      }

      out.println("</expression>");
   }

   /**
    * Read an expression written by writeXML.
    */
   public static XExpression parseXML(Element elem) throws Exception {
      String type = Tool.getAttribute(elem, "type");
      NodeList sub = Tool.getChildNodesByTagName(elem, "uniformsql");

      // Without a nested statement the element text is the value.
      if(sub != null && sub.getLength() > 0) {
         UniformSQL sql = new UniformSQL();
         sql.parseXML((Element) sub.item(0));
         return new XExpression(sql, type);
      }

      return new XExpression(Tool.getValue(elem), type);
   }

   /**
    * Copy the expression; a subquery is copied too.
    */
   public Object clone() {
      // A subquery is copied; any other value is shared with the copy.
      return new XExpression(value instanceof UniformSQL ?
         ((UniformSQL) value).clone() : value, type);
   }

   private Object value;
   private String type;
}
