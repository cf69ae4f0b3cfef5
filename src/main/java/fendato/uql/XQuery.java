package fendato.uql;

import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XValueNode;
import fendato.uql.schema.XVariable;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XQuery is the definition of a query stored in the query registry: its
 * name, type and data source, the options common to all queries, and the
 * variables it uses. Each type of query adds its own definition in the
 * query_ plus type element of query.xml.
 */
public abstract class XQuery implements Cloneable {
   /**
    * Create a query of a type.
    * @param type the query type, the type of its data source or "derived".
    */
   public XQuery(String type) {
      this.type = type;
   }

   /**
    * Get the query name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the query name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the query type.
    */
   public String getType() {
      return type;
   }

   /**
    * Get the data source the query runs on.
    */
   public XDataSource getDataSource() {
      return datasource;
   }

   /**
    * Set the data source the query runs on.
    */
   public void setDataSource(XDataSource datasource) {
      this.datasource = datasource;
   }

   /**
    * Get the query description.
    */
   public String getDescription() {
      return description;
   }

   /**
    * Set the query description.
    */
   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * Get the maximum number of rows to return, 0 for no limit.
    */
   public int getMaxRows() {
      return maxrows;
   }

   /**
    * Set the maximum number of rows to return, 0 for no limit.
    */
   public void setMaxRows(int maxrows) {
      this.maxrows = maxrows;
   }

   /**
    * Get the query timeout in seconds, 0 for no limit.
    */
   public int getTimeout() {
      return timeout;
   }

   /**
    * Set the query timeout in seconds, 0 for no limit.
    */
   public void setTimeout(int timeout) {
      this.timeout = timeout;
   }

   /**
    * Get the names of the variables the query uses.
    */
   public Enumeration getVariableNames() {
      return getVariables().keys();
   }

   /**
    * Get a variable the query uses.
    * @return null if the query does not use the variable.
    */
   public XVariable getVariable(String name) {
      return (XVariable) getVariables().get(name);
   }

   /**
    * Collect the variables from the current definition.
    */
   private Hashtable getVariables() {
      // The table goes into the field before findVariables runs, because findVariables(XNode) adds
      // to this field and not to its argument. It is rebuilt on every call, so changes to the
      // definition show up at once.
      vars = new Hashtable();
      findVariables(vars);
      return vars;
   }

   /**
    * Add the variables of this query to the table. A subclass adds the
    * variables its definition refers to.
    * @param vars variable name to XVariable.
    */
   protected void findVariables(Hashtable vars) {
   }

   /**
    * Add a user variable for each value node bound to a variable in the
    * tree.
    */
   public void findVariables(XNode node) {
      // A null node or an empty subtree adds nothing.
      if(node == null) {
         return;
      }

      if(node instanceof XValueNode) {
         String vname = ((XValueNode) node).getVariable();

         // A variable named by several value nodes gets one UserVariable, and an entry already in
         // the table is kept.
         if(vname != null && vars.get(vname) == null) {
            vars.put(vname, new UserVariable(vname));
         }
      }

      for(int i = 0; i < node.getChildCount(); i++) {
         findVariables(node.getChild(i));
      }
   }

   /**
    * Parse the options common to all queries from the query_ element.
    */
   public void parseXML(Element elem) throws Exception {
      NodeList list = Tool.getChildNodesByTagName(elem, "description");

      if(list != null && list.getLength() > 0) {
         description = Tool.getValue(list.item(0));
      }

      list = Tool.getChildNodesByTagName(elem, "maxrows");

      if(list != null && list.getLength() > 0) {
         // A missing element keeps the current value. Text that is not an integer throws
         // NumberFormatException out of parseXML, and whitespace around the number is allowed.
         maxrows = Integer.parseInt(Tool.getValue(list.item(0)).trim());
      }

      list = Tool.getChildNodesByTagName(elem, "timeout");

      if(list != null && list.getLength() > 0) {
         timeout = Integer.parseInt(Tool.getValue(list.item(0)).trim());
      }
   }

   /**
    * Write the options common to all queries inside the query_ element.
    */
   public void writeXML(PrintWriter writer) throws Exception {
      if(description != null) {
         writer.println("<description><![CDATA[" + description +
                        "]]></description>");
      }

      // Both limits are always written, zero included, so parseXML reads back the same values.
      writer.println("<maxrows>" + maxrows + "</maxrows>");
      writer.println("<timeout>" + timeout + "</timeout>");
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      try {
         // The copy shares the data source and the other field objects with this query.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         XLog.print(ex);
         return null;
      }
   }

   private String name;
   private String type;
   private XDataSource datasource;
   private String description;
   private int maxrows = 0;
   private int timeout = 0;
   /**
    * Not serialized; getVariables rebuilds it before use.
    */
   private transient Hashtable vars;
}
