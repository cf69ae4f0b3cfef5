package fendato.uql.util;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.path.XSelection;
import fendato.uql.service.XHandler;

/**
 * DerivedHandler runs a derived query: the base handler runs the base
 * query, then the derived query's selection is applied to its result.
 * XEngine wraps one DerivedHandler around the data source's handler for
 * each level of derived query.
 */
public class DerivedHandler extends XHandler {
   /**
    * Create a derived query handler.
    */
   public DerivedHandler() {
   }

   /**
    * Set the handler that runs the base query.
    */
   public void setBaseHandler(XHandler base) {
      // Must be set before any other call, since every method but close dereferences it.
      this.base = base;
   }

   /**
    * Run the base query and select from its result.
    */
   public XNode execute(XQuery query, VariableTable vars, String[] roles)
      throws Exception
   {
      // Any other query type fails here with ClassCastException.
      DerivedQuery dquery = (DerivedQuery) query;

      if(dquery.getBaseQuery() == null) {
         // The name comes from the query_derived attribute; without that attribute it prints as
         // null.
         throw new Exception("Base query not found: " +
                             dquery.getAttribute("base"));
      }

      // vars and roles reach the base query unchanged. The derived query adds no restriction of
      // its own.
      XNode node = base.execute(dquery.getBaseQuery(), vars, roles);
      XSelection sel = dquery.getSelection();

      // Without an output selection the base result is returned as it is.
      return sel == null ? node : sel.select(node);
   }

   /**
    * Connect through the base handler.
    */
   public void connect(XDataSource xds, VariableTable vars) throws Exception {
      base.connect(xds, vars);
   }

   /**
    * Test the data source through the base handler.
    */
   public void testDataSource(XDataSource xds, VariableTable vars)
      throws Exception
   {
      base.testDataSource(xds, vars);
   }

   /**
    * Get the meta data from the base handler.
    */
   public XNode getMetaData(XNode req) throws Exception {
      return base.getMetaData(req);
   }

   /**
    * The connection belongs to the base handler, which the engine closes.
    */
   public void close() throws Exception {
   }

   private XHandler base;
}
