package fendato.uql.schema;

import fendato.uql.VariableTable;
import fendato.uql.XFactory;

/**
 * QueryVariable is a variable whose value is the result of a stored query,
 * run with the variables of the table the value is looked up in.
 */
public class QueryVariable extends XVariable {
   /**
    * Create a query variable.
    * @param name the variable name.
    * @param query the name of the query giving the value.
    */
   public QueryVariable(String name, String query) {
      setName(name);
      this.query = query;
   }

   /**
    * Get the name of the query giving the value.
    */
   public String getQuery() {
      return query;
   }

   /**
    * Run the query in the session of a variable table.
    * @param vars the variables of the query; their session is used.
    * @return the result of the query, an XNode.
    */
   public Object execute(VariableTable vars) throws Exception {
      // The query runs again on every call, with the table's session, and the table itself
      // supplies the query's variables.
      return XFactory.getDataService().execute(vars.getSession(), query,
                                               vars);
   }

   private String query;
}
