package fendato.uql.service;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.util.HierQuery;

/**
 * XHandler runs queries on one data source for one session. XEngine picks
 * the handler class for the data source type from Config.
 */
public abstract class XHandler {
   /**
    * Create a handler.
    */
   public XHandler() {
   }

   /**
    * Set the session the handler works for.
    */
   public void setSession(Object session) {
      // Stays null until set, and prepareVariableTable then has no session to hand on.
      this.session = session;
   }

   /**
    * Connect to the data source.
    * @param xds the data source.
    * @param vars the connection parameters.
    */
   public abstract void connect(XDataSource xds, VariableTable vars)
      throws Exception;

   /**
    * Test the connection to the data source.
    * @param xds the data source.
    * @param vars the connection parameters.
    */
   public abstract void testDataSource(XDataSource xds, VariableTable vars)
      throws Exception;

   /**
    * Execute a query.
    * @param query the query definition.
    * @param vars the variable values.
    * @param roles the roles of the user, null for no restriction.
    * @return the result tree.
    */
   public abstract XNode execute(XQuery query, VariableTable vars,
                                 String[] roles) throws Exception;

   /**
    * Get the meta data of the data source for a request.
    */
   public abstract XNode getMetaData(XNode req) throws Exception;

   /**
    * Close the connection.
    */
   public abstract void close() throws Exception;

   /**
    * Drop what the handler keeps from earlier queries, after a query
    * definition changed.
    */
   public void reset() {
   }

   /**
    * Attach the handler's session to the variable table, so that query
    * variables in it run their queries in this session.
    */
   public void prepareVariableTable(HierQuery query, VariableTable vars) {
      // A session already on the table is never replaced. Only a table without one takes this
      // handler's session.
      if(vars.getSession() == null) {
         vars.setSession(session);
      }
   }

   /**
    * Process the result of a hierarchical query before its column selection
    * is applied; the result is returned as it is unless a subclass changes
    * it.
    */
   public XNode postProcess(XNode node, HierQuery query, VariableTable vars) {
      // Returned unchanged here. An overriding handler may return a different node, and the column
      // selection is then applied to that node.
      return node;
   }

   /**
    * The session the handler works for.
    */
   protected Object session;
}
