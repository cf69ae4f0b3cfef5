package fendato.uql.jdbc;

import fendato.uql.XQuery;
import fendato.uql.schema.UserVariable;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A query on a JDBC data source. Its statement is a UniformSQL, which holds
 * either the statement's parts or plain SQL text. $(name) in the statement
 * stands for the variable of that name and is bound as a parameter when the
 * query runs.
 */
public class JDBCQuery extends XQuery {
   /**
    * Create a query with an empty statement.
    */
   public JDBCQuery() {
      super("jdbc");
   }

   /**
    * Set the statement.
    */
   public void setSQLDefinition(UniformSQL sql) {
      this.sql = sql;
   }

   /**
    * Get the statement.
    */
   public UniformSQL getSQLDefinition() {
      return sql;
   }

   /**
    * Read the query_jdbc element.
    */
   public void parseXML(Element elem) throws Exception {
      NodeList nl = Tool.getChildNodesByTagName(elem, "uniformsql");

      // Without a uniformsql child the statement stays as it was: the empty one from the field, or
      // one set earlier.
      if(nl.getLength() > 0) {
         sql = new UniformSQL();
         sql.parseXML((Element) nl.item(0));
      }

      super.parseXML(elem);
   }

   /**
    * Write the query_jdbc element.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      writer.println("<query_jdbc>");
      sql.writeXML(writer);
      super.writeXML(writer);
      writer.println("</query_jdbc>");
   }

   /**
    * Copy the query with its own copy of the statement.
    */
   public Object clone() {
      JDBCQuery query = (JDBCQuery) super.clone();
      // The copy gets its own statement, so changing the copy's statement leaves this query
      // unchanged.
      query.sql = (UniformSQL) sql.clone();
      return query;
   }

   /**
    * Add a user variable for each $(name) of the statement.
    */
   protected void findVariables(Hashtable vars) {
      Vector names = new Vector();
      toParameterSQL(sql.getSQLString(), names);

      for(int i = 0; i < names.size(); i++) {
         // A name already in vars keeps its variable. A name used twice in the statement is listed
         // twice by toParameterSQL, but only one variable is added.
         if(vars.get(names.elementAt(i)) == null) {
            String name = (String) names.elementAt(i);
            vars.put(name, new UserVariable(name));
         }
      }
   }

   /**
    * Replace each $(name) of a statement with a ? parameter.
    * @param sql the statement.
    * @param names receives the variable names in parameter order.
    * @return the statement with parameters.
    */
   static String toParameterSQL(String sql, Vector names) {
      StringBuffer buf = new StringBuffer();
      int pos = 0;

      // For example, "a = $(x) or b = $(y)" gives "a = ? or b = ?" with names [x, y]. A "$(" with
      // no ")" after it stops the scan.
      for(int idx; (idx = sql.indexOf("$(", pos)) >= 0; ) {
         int end = sql.indexOf(')', idx);

         if(end < 0) {
            break;
         }

         names.addElement(sql.substring(idx + 2, end));
         buf.append(sql.substring(pos, idx)).append('?');
         pos = end + 1;
      }

      // Text after the last replaced variable, or after an unclosed "$(", is copied unchanged.
      return buf.append(sql.substring(pos)).toString();
   }

   /**
    * Equal when the data sources are equal and the statements read the
    * same; the name is not compared.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof JDBCQuery)) {
         return false;
      }

      JDBCQuery q = (JDBCQuery) obj;
      // Both sides call getSQLString, so statements kept as parts are written out on each compare.
      // hashCode uses only the statement text, and equal queries have equal text.
      return (getDataSource() == null ? q.getDataSource() == null :
              getDataSource().equals(q.getDataSource())) &&
         sql.getSQLString().equals(q.sql.getSQLString());
   }

   /**
    * Hash of the statement, matching equals.
    */
   public int hashCode() {
      return sql.getSQLString().hashCode();
   }

   private UniformSQL sql = new UniformSQL();
}
