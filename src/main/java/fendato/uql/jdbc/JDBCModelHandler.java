package fendato.uql.jdbc;

import fendato.uql.Condition;
import fendato.uql.VariableTable;
import fendato.uql.XDataSelection;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XModelHandler;
import fendato.uql.erm.XRelationship;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.XHandler;
import fendato.uql.util.XUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Runs a data model selection on a JDBC data source. The selected
 * attributes become the columns of a UniformSQL, named after the
 * attributes; the tables they map to are joined along the model's
 * relationships, the role view's conditions are applied, and the
 * selection's conditions are added with their values as parameters.
 */
public class JDBCModelHandler extends XModelHandler {
   /**
    * Create a handler that runs its statements through a JDBCHandler.
    */
   public JDBCModelHandler(XHandler handler) {
      super(handler);
   }

   /**
    * Run a data model selection.
    * @param session the session.
    * @param selection the selected attributes and their conditions.
    * @param model the data model, or the role view of it.
    * @param info the variables the conditions may refer to.
    * @return the rows as a table node.
    */
   public XNode execute(Object session, XDataSelection selection,
                        XDataModel model, VariableTable info)
      throws Exception
   {
      // Condition attributes are checked along with the selected ones, since their tables must be
      // joined too.
      Vector refs = new Vector();

      for(Enumeration en = selection.getAttributes(); en.hasMoreElements();) {
         refs.addElement(en.nextElement());
      }

      for(int i = 0; i < selection.getConditionCount(); i++) {
         refs.addElement(selection.getConditionAttribute(i));
      }

      AttributeRef[] arr = new AttributeRef[refs.size()];
      refs.copyInto(arr);

      if(!XUtil.checkSelection(model, arr)) {
         throw new Exception("The selected attributes can't be joined in " +
            "data model: " + model.getName());
      }

      UniformSQL sql = new UniformSQL();
      JDBCSelection columns = new JDBCSelection();
      XSet where = new XSet("and");
      Vector tables = new Vector();
      VariableTable params = new VariableTable();

      params.setBaseTable(info);

      // attributes the model (or the role view) doesn't have are left out
      for(Enumeration en = selection.getAttributes(); en.hasMoreElements();) {
         XAttribute attr = findAttribute(model, (AttributeRef) en.nextElement());

         if(attr != null) {
            // Columns are keyed by table.column and aliased to the attribute name, so the result
            // columns carry attribute names.
            String col = attr.getMappedTable() + "." + attr.getMappedColumn();

            columns.addColumn(col);
            columns.setTable(col, attr.getMappedTable());
            columns.setAlias(col, attr.getName());
            addTable(sql, tables, attr.getMappedTable());
         }
      }

      sql.setSelection(columns);

      // junction 0 joins a condition to the one before it by "and", any
      // other by "or"; the "and" groups are joined by "or"
      XSet or = new XSet("or");
      XSet and = null;

      for(int i = 0; i < selection.getConditionCount(); i++) {
         AttributeRef ref = selection.getConditionAttribute(i);
         XAttribute attr = findAttribute(model, ref);

         // Unlike a selected attribute, a condition attribute the model lacks is an error, since
         // dropping the condition would widen the result.
         if(attr == null) {
            throw new Exception("Attribute not found: " + ref);
         }

         // The first condition always opens a group. Example: junctions 0, 0, 1, 0 give (c0 and
         // c1) or (c2 and c3).
         if(and == null || selection.getJunction(i) != 0) {
            and = new XSet("and");
            or.addChild(and);
         }

         and.addChild(createCondition(attr.getMappedTable() + "." +
            attr.getMappedColumn(), selection.getCondition(i), info, params));
         addTable(sql, tables, attr.getMappedTable());
      }

      // join the other tables to the first one along the relationships
      Vector rels = new Vector();

      // Table 0 is the anchor. The loop re-reads the size, so tables added by a path are joined as
      // well.
      for(int i = 1; i < tables.size(); i++) {
         XRelationship[] path = model.findRelationships(
            (String) tables.elementAt(0), (String) tables.elementAt(i));

         for(int j = 0; j < path.length; j++) {
            // A relationship that lies on several paths becomes one join condition.
            if(!rels.contains(path[j])) {
               rels.addElement(path[j]);
               addTable(sql, tables, path[j].getLeftTable());
               addTable(sql, tables, path[j].getRightTable());
               where.addChild(new XJoin(new XExpression(
                  path[j].getLeftTable() + "." + path[j].getLeftColumn(),
                  "Field"), new XExpression(path[j].getRightTable() + "." +
                  path[j].getRightColumn(), "Field"), "="));
            }
         }
      }

      // The role view's conditions are always ANDed with the joins and the selection's conditions.
      if(model instanceof VirtualPrivateModel &&
         ((VirtualPrivateModel) model).getConditions() != null)
      {
         where.addChild(((VirtualPrivateModel) model).getConditions());
      }

      // With no conditions, no empty "or" set is added.
      if(or.getChildCount() > 0) {
         where.addChild(or);
      }

      sql.setWhere(where);

      XDataSource xds = DataSourceRegistry.getRegistry().getDataSource(
         model.getDatasource());
      JDBCQuery query = new JDBCQuery();

      query.setName(selection.getSource());
      query.setDataSource(xds);
      query.setSQLDefinition(sql);

      XHandler handler = getHandler();

      handler.setSession(session);
      handler.connect(xds, info);

      try {
         return handler.execute(query, params, null);
      }
      finally {
         // Closed even when the query fails.
         handler.close();
      }
   }

   /**
    * Find the attribute an AttributeRef names, or null.
    */
   private static XAttribute findAttribute(XDataModel model, AttributeRef ref) {
      // A reference without an entity, or to an entity the model lacks, finds no attribute.
      XEntity entity = ref.getEntity() == null ?
         null : model.getEntity(ref.getEntity());

      return entity == null ? null : entity.getAttribute(ref.getAttribute());
   }

   /**
    * Add a table to the statement once.
    */
   private static void addTable(UniformSQL sql, Vector tables, String table) {
      if(!tables.contains(table)) {
         tables.addElement(table);
         sql.addTable(table);
      }
   }

   /**
    * Turn a condition on a column into a filter node whose values are
    * parameters.
    */
   private XFilterNode createCondition(String col, Condition cond,
      VariableTable info, VariableTable params)
   {
      // Cloned so that replacing variables leaves the selection's own condition unchanged.
      cond = (Condition) cond.clone();
      cond.replaceVariable(info);

      XExpression field = new XExpression(col, "Field");
      // Operations other than ONE_OF and BETWEEN use only this first value.
      Object val = cond.getValue(0);
      XFilterNode node;

      switch(cond.getOperation()) {
      case Condition.ONE_OF:
         // Example: on a fresh handler, values 3 and 7 give "($(_param1), $(_param2))", with 3 and
         // 7 in the parameter table.
         StringBuffer buf = new StringBuffer("(");

         for(int i = 0; i < cond.getValueCount(); i++) {
            buf.append(i > 0 ? ", " : "").append(
               addParameter(params, cond.getValue(i)));
         }

         node = new XBinaryCondition(field,
            new XExpression(buf.append(")").toString(), "Other"), "in");
         break;
      case Condition.LESS_THAN:
         node = new XBinaryCondition(field, parameter(params, val),
            cond.isEqual() ? "<=" : "<");
         break;
      case Condition.GREATER_THAN:
         node = new XBinaryCondition(field, parameter(params, val),
            cond.isEqual() ? ">=" : ">");
         break;
      case Condition.BETWEEN:
         node = new XTrinaryCondition(field, parameter(params, val),
            parameter(params, cond.getValue(1)), "between");
         break;
      case Condition.STARTING_WITH:
         // Example: "ab" becomes the parameter "ab%" and matches values starting with ab.
         node = new XBinaryCondition(field, parameter(params, val + "%"),
            "like");
         break;
      case Condition.CONTAINS:
         node = new XBinaryCondition(field,
            parameter(params, "%" + val + "%"), "like");
         break;
      default:
         // Any other operation compares for equality.
         node = new XBinaryCondition(field, parameter(params, val), "=");
      }

      // Negation applies to whichever operation was built.
      node.setIsNot(cond.isNegated());
      return node;
   }

   /**
    * An expression for a parameter holding a value.
    */
   private XExpression parameter(VariableTable params, Object val) {
      // JDBCHandler binds the $(name) text as a statement parameter.
      return new XExpression(addParameter(params, val), "Other");
   }

   /**
    * Put a value in the parameter table under a new name.
    * @return the $(name) reference to it.
    */
   private String addParameter(VariableTable params, Object val) {
      // The counter belongs to this handler and is never reset, so names stay unique across calls.
      // The first name is _param1.
      String name = "_param" + (++pcount);

      params.put(name, val);
      return "$(" + name + ")";
   }

   private int pcount = 0; // parameters named so far
}
