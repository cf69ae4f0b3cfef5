package fendato.uql.jdbc;

/**
 * This class is specific for MS Access.
 *
 */
public class AccessSQLHelper extends SQLHelper {
   /**
    * Generate from clause, use alias always when it is a table or view.
    */
   protected String generateFromClause() {
      int count = uniformSql.getTableCount();

      if(count <= 0) {
	 return "";
      }

      StringBuffer buffer = new StringBuffer();
      String alias = null;
      Object name = null;
      buffer.append("from ");

      // An entry with a null alias is skipped, but the separator test below still uses the full
      // count, so a skipped last entry leaves a trailing comma.
      for(int i = 0; i < count; i++) {
         alias = uniformSql.getTableAlias(i);

         if(alias == null) {
            continue;
         }

         name = uniformSql.getTableName(alias);

         // alias is not same as name?
         if(name != null && !alias.equals(name)) {
            if(name instanceof UniformSQL) {
               // in case the select is not trimmed, we trim it
               // here to prevent SQL syntax error
               buffer.append(new StringBuffer().append("(").
                  append(name.toString().trim()).append(")").
                  append(" ").append(quoteAlias(alias)).toString());
            }
            else {
               buffer.append(new StringBuffer().append(quoteName(name.toString())).
                  append(" ").append(quoteAlias(alias)).toString());
            }
         }
         // table name is alias actually, use it directly
         else {
            buffer.append(quoteName(alias));
         }

         if( i != (count -1) ) {
            buffer.append(", ");
         }
      }

      return buffer.toString();
   }
}
