package fendato.uql.jdbc;

import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A select statement kept as its parts: the tables with their aliases, the
 * selected columns, the where and having condition trees, group by and
 * order by. Joins are conditions of the where tree. getSQLString writes the
 * statement for the data source type through the SQLHelper that
 * sqlhelper.xml names for that type. A statement given as plain SQL text
 * (a sqlstring element of its XML) is returned as it was given.
 */
public class UniformSQL implements Cloneable {
   /**
    * Create an empty statement.
    */
   public UniformSQL() {
   }

   /**
    * Add a table whose alias is its name.
    */
   public void addTable(String name) {
      addTable(name, name);
   }

   /**
    * Add a table under an alias.
    * @param alias the alias used in the statement.
    * @param table the table name, or a UniformSQL for a subquery.
    */
   public void addTable(String alias, Object table) {
      if(!tables.contains(alias)) {
         tables.addElement(alias);
      }

      tableNames.put(alias, table);
   }

   /**
    * Get the number of tables.
    */
   public int getTableCount() {
      return tables.size();
   }

   /**
    * Get the alias of the table at an index.
    */
   public String getTableAlias(int index) {
      return (String) tables.elementAt(index);
   }

   /**
    * Get the index of a table alias, or -1.
    */
   public int getTableIndex(String alias) {
      return tables.indexOf(alias);
   }

   /**
    * Get the table name (a String or a UniformSQL) of an alias, or null.
    */
   public Object getTableName(String alias) {
      return tableNames.get(alias);
   }

   /**
    * Set the selected columns.
    */
   public void setSelection(JDBCSelection selection) {
      this.selection = selection;
   }

   /**
    * Get the selected columns.
    */
   public JDBCSelection getSelection() {
      return selection;
   }

   /**
    * Set the where condition tree.
    */
   public void setWhere(XFilterNode where) {
      this.where = where;
   }

   /**
    * Get the where condition tree, or null.
    */
   public XFilterNode getWhere() {
      return where;
   }

   /**
    * Set the having condition tree.
    */
   public void setHaving(XFilterNode having) {
      this.having = having;
   }

   /**
    * Get the having condition tree, or null.
    */
   public XFilterNode getHaving() {
      return having;
   }

   /**
    * Add a condition to the where tree with "and".
    */
   public void combineWhereByAnd(XBinaryCondition cond) {
      // An unnegated "and" set takes the condition as another child, which keeps the tree flat. A
      // negated set or an "or" set is wrapped in a new "and" set. Adding inside either of those
      // would change what the condition means.
      if(where == null) {
         where = cond;
      }
      else if(where instanceof XSet && !where.isIsNot() &&
         "and".equals(((XSet) where).getRelation()))
      {
         where.addChild(cond);
      }
      else {
         XSet set = new XSet("and");
         set.addChild(where);
         set.addChild(cond);
         where = set;
      }
   }

   /**
    * Add a join; it becomes a condition of the where tree.
    */
   public void addJoin(XJoin join) {
      combineWhereByAnd(join);
   }

   /**
    * Set the group by fields: column paths (String) or expressions.
    */
   public void setGroupBy(Object[] groupby) {
      this.groupby = groupby;
   }

   /**
    * Get the group by fields, or null.
    */
   public Object[] getGroupBy() {
      return groupby;
   }

   /**
    * Add an order by field.
    * @param field a column path (String) or an expression.
    * @param order "asc", "desc" or null.
    */
   public void setOrderBy(Object field, String order) {
      // A field keeps the position where it was first added; calling again only changes its order.
      if(!orderFields.contains(field)) {
         orderFields.addElement(field);
      }

      if(order == null) {
         // Hashtable takes no null, so a null order is kept as a missing entry.
         orders.remove(field);
      }
      else {
         orders.put(field, order);
      }
   }

   /**
    * Get the order by fields in order.
    */
   public Object[] getOrderByFields() {
      // A new array each call; changing it does not change the order by list.
      Object[] arr = new Object[orderFields.size()];
      orderFields.copyInto(arr);
      return arr;
   }

   /**
    * Get the order ("asc" or "desc") of a field, or null.
    */
   public String getOrderBy(Object field) {
      return (String) orders.get(field);
   }

   /**
    * Set the distinct flag.
    */
   public void setDistinct(boolean distinct) {
      this.distinct = distinct;
   }

   /**
    * Check the distinct flag.
    */
   public boolean isDistinct() {
      return distinct;
   }

   /**
    * Set the all flag.
    */
   public void setAll(boolean all) {
      this.all = all;
   }

   /**
    * Check the all flag.
    */
   public boolean isAll() {
      return all;
   }

   /**
    * Set the data source type that picks the SQL helper.
    */
   public void setDataSourceType(String type) {
      this.dstype = type;
   }

   /**
    * Get the data source type.
    */
   public String getDataSourceType() {
      return dstype;
   }

   /**
    * Get the SQL statement: the plain text if one was given, otherwise the
    * statement the data source type's SQLHelper writes.
    */
   public String getSQLString() {
      // Plain text, when present, is returned and the parts are ignored. Otherwise the statement
      // is written again on every call.
      if(sqlstring != null) {
         return sqlstring;
      }

      return SQLHelper.getSQLHelper(this).generateSentence();
   }

   /**
    * The SQL statement; SQLHelper writes a subquery table with it.
    */
   public String toString() {
      return getSQLString();
   }

   /**
    * Write the statement as a uniformsql element.
    */
   public void writeXML(PrintWriter out) {
      out.print("<uniformsql distinct=\"" + distinct + "\" all=\"" + all +
         "\"");

      out.println(" type=\"" + Tool.escape(dstype) + "\">");

      if(sqlstring != null) {
         out.println("<sqlstring>" + Tool.escape(sqlstring) + "</sqlstring>");
      }

      for(int i = 0; i < tables.size(); i++) {
         String alias = getTableAlias(i);
         Object name = getTableName(alias);
         out.print("<table alias=\"" + Tool.escape(alias) + "\">");

         // A subquery table is nested as a uniformsql element, which parseXML looks for to rebuild
         // it.
         if(name instanceof UniformSQL) {
            ((UniformSQL) name).writeXML(out);
         }
         else {
            out.print(Tool.escape(name.toString()));
         }

         out.println("</table>");
      }

      // The selection can be null through setSelection.
      for(int i = 0; selection != null && i < selection.getColumnCount(); i++) {
         String col = selection.getColumn(i);
         out.print("<column");
         // writeAttr skips null values, so an unset alias, table or type leaves no attribute.
         writeAttr(out, "alias", selection.getAlias(col));
         writeAttr(out, "table", selection.getTable(col));
         writeAttr(out, "type", selection.getType(col));
         out.println(">" + Tool.escape(col) + "</column>");
      }

      writeConditions(out, "where", where);
      writeConditions(out, "having", having);

      for(int i = 0; groupby != null && i < groupby.length; i++) {
         // Group by fields are saved as text and read back as Strings, whatever object they were.
         out.println("<groupby>" + Tool.escape(groupby[i].toString()) +
            "</groupby>");
      }

      for(int i = 0; i < orderFields.size(); i++) {
         Object field = orderFields.elementAt(i);
         out.print("<orderby");
         writeAttr(out, "order", getOrderBy(field));
         out.println(">" + Tool.escape(field.toString()) + "</orderby>");
      }

      out.println("</uniformsql>");
   }

   /**
    * Read a uniformsql element written by writeXML.
    */
   public void parseXML(Element elem) throws Exception {
      // Only the exact text "true" sets either flag.
      distinct = "true".equals(Tool.getAttribute(elem, "distinct"));
      all = "true".equals(Tool.getAttribute(elem, "all"));
      String type = Tool.getAttribute(elem, "type");
      // A missing type keeps the empty default.
      dstype = type == null ? "" : type;

      NodeList nl = Tool.getChildNodesByTagName(elem, "sqlstring");

      if(nl.getLength() > 0) {
         sqlstring = Tool.getValue(nl.item(0));
      }

      nl = Tool.getChildNodesByTagName(elem, "table");

      for(int i = 0; i < nl.getLength(); i++) {
         Element tnode = (Element) nl.item(i);
         NodeList sub = Tool.getChildNodesByTagName(tnode, "uniformsql");
         // The table's text is its name, unless a nested uniformsql child makes it a subquery.
         Object name = Tool.getValue(tnode);

         if(sub.getLength() > 0) {
            UniformSQL sql = new UniformSQL();
            sql.parseXML((Element) sub.item(0));
            name = sql;
         }

         addTable(Tool.getAttribute(tnode, "alias"), name);
      }

      nl = Tool.getChildNodesByTagName(elem, "column");
      // The selection, where and having are replaced. Tables and order by fields are added to
      // those already present. Group by and sqlstring stay as they were when their elements are
      // missing.
      selection = new JDBCSelection();

      for(int i = 0; i < nl.getLength(); i++) {
         Element cnode = (Element) nl.item(i);
         String col = Tool.getValue(cnode);
         selection.addColumn(col);
         selection.setAlias(col, Tool.getAttribute(cnode, "alias"));
         selection.setTable(col, Tool.getAttribute(cnode, "table"));
         selection.setType(col, Tool.getAttribute(cnode, "type"));
      }

      where = parseConditions(elem, "where");
      // Only the first where or having element is read.
      having = parseConditions(elem, "having");

      nl = Tool.getChildNodesByTagName(elem, "groupby");

      if(nl.getLength() > 0) {
         groupby = new Object[nl.getLength()];

         for(int i = 0; i < groupby.length; i++) {
            groupby[i] = Tool.getValue(nl.item(i));
         }
      }

      nl = Tool.getChildNodesByTagName(elem, "orderby");

      for(int i = 0; i < nl.getLength(); i++) {
         setOrderBy(Tool.getValue(nl.item(i)),
            Tool.getAttribute((Element) nl.item(i), "order"));
      }
   }

   /**
    * Copy the statement through its XML form.
    */
   public Object clone() {
      // The copy shares no objects with this statement. Since it goes through XML, group by
      // fields, order by fields and non-subquery expression values come back as their text.
      try {
         java.io.StringWriter buf = new java.io.StringWriter();
         PrintWriter out = new PrintWriter(buf);
         writeXML(out);
         out.flush();
         UniformSQL sql = new UniformSQL();
         // The XML has no declaration, so the parser reads it as UTF-8, the encoding used here.
         sql.parseXML(Tool.parseXML(new java.io.ByteArrayInputStream(
            buf.toString().getBytes("UTF-8"))).getDocumentElement());
         return sql;
      }
      catch(Exception ex) {
         // A write or parse failure is thrown unchecked, since clone declares no exceptions.
         throw new RuntimeException(ex);
      }
   }

   /**
    * Write an attribute, name="value", when the value is not null.
    */
   static void writeAttr(PrintWriter out, String name, String val) {
      if(val != null) {
         out.print(" " + name + "=\"" + Tool.escape(val) + "\"");
      }
   }

   private static void writeConditions(PrintWriter out, String tag,
                                       XFilterNode cond) {
      if(cond != null) {
         out.println("<" + tag + ">");
         cond.writeXML(out);
         out.println("</" + tag + ">");
      }
   }

   private static XFilterNode parseConditions(Element elem, String tag)
      throws Exception
   {
      NodeList nl = Tool.getChildNodesByTagName(elem, tag);
      return nl.getLength() > 0 ?
         XFilterNode.createFirst((Element) nl.item(0)) : null;
   }

   private Vector tables = new Vector(); // table aliases in order
   private Hashtable tableNames = new Hashtable(); // alias -> name or UniformSQL
   private JDBCSelection selection = new JDBCSelection();
   private XFilterNode where;
   private XFilterNode having;
   private Object[] groupby;
   private Vector orderFields = new Vector();
   private Hashtable orders = new Hashtable();
   private boolean distinct;
   private boolean all;
   private String dstype = "";
   private String sqlstring;
}
