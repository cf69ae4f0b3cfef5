package fendato.uql.jdbc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * This class is specific for DB2.
 */
public class DB2SQLHelper extends SQLHelper {
   /**
    * Generate SQL sentence.
    */
   public String generateSentence() {
      // build select sentence
      String select = generateSelectClause() + " ";
      // the where clause is built before the joins, it collects outer joins
      String where = generateWhereClause() + " ";
      // This must come after generateWhereClause, because buildConditionString fills vJoin while
      // the where clause is being built.
      String join = parseJoinClause() + " ";

      boolean hasJoin = false;
      if(!join.trim().equals("")) {
	 hasJoin = true;
      }

      String sentence = select + generateFromClause(hasJoin) + " " +
	 join + where;

      sentence += generateGroupByClause() + " ";
      sentence += generateHavingClause() + " ";
      sentence += generateOrderByClause() + " ";

      return sentence;
   }

   /**
    * according to where and from to parse the left outer join. 
    */
   protected String parseJoinClause() {
      Vector vLeft = new Vector();
      Vector vRight = new Vector();

      // Only the *= and =* operators become joins, as LEFT and RIGHT outer joins; any other
      // collected condition is dropped.
      for(int i = 0; i < vJoin.size(); i++) {
	 XBinaryCondition condition = (XBinaryCondition) vJoin.get(i);
	 String op = condition.getOp();

	 if("*=".equals(op))
	    vLeft.add(condition);
	 else if("=*".equals(op))
	    vRight.add(condition);
      }

      String joinStr = "";
      String left = "";
      String right = "";

      if(vLeft.size() > 0)
	 left = makeJoinClause(vLeft, "LEFT OUTER JOIN ");

      if(vRight.size() > 0)
	 right = makeJoinClause(vRight, "RIGHT OUTER JOIN ");

      return left + right;
   }

   /**
    * according to the joins to make from join clause. 
    */
   private String makeJoinClause(Vector joins, String type) {
      LinkedHashMap h = new LinkedHashMap();

      for(int i = 0; i < joins.size(); i++) {
	 XBinaryCondition condition = (XBinaryCondition) joins.get(i);
	 String rightTable = getRightTable(condition);

	 // check if two left.x = right.y (joins group);
	 if(h.containsKey(rightTable)) {
	    String joinStr = (String) h.get(rightTable);
	    // get the join condition to group.
	    joinStr = joinStr + "AND " + condition.getExpression1() +
	       " = " + condition.getExpression2();
	    h.put(rightTable, joinStr + " ");
	 }
	 else {
	    String join = "";

	    join = join + type + getTable(rightTable) + " ON ";
	    join = join + condition.getExpression1() + " = " +
	       condition.getExpression2();
	    h.put(rightTable, join + " ");
	 }
      }

      // make all the join into one long string.
      String joinStr = "";
      // The joins are written in the order their conditions were collected.
      Iterator itr = h.values().iterator();

      while(itr.hasNext())
	 joinStr += (String) itr.next();

      return joinStr;
   }

   /**
    * Generate from clause, use alias always when it is a table or view.
    */
   protected String generateFromClause(boolean hasJoin) {
      int count = uniformSql.getTableCount();

      if(count <= 0) {
	 return "";
      }

      // With explicit joins the joined tables are left out of the from clause; they appear after
      // JOIN in the join text.
      StringBuffer buffer = new StringBuffer();
      String alias = null;
      buffer.append("from ");

      for(int i = 0; i < count; i++) {
	 alias = uniformSql.getTableAlias(i);

	 if(alias == null || hasJoin && isJoined(alias)) {
	    continue;
	 }

	 if(buffer.length() > 5) {
	    buffer.append(", ");
	 }

	 buffer.append(getTable(alias));
      }

      return buffer.toString();
   }

   // the table of an alias as written in the from clause: the name (or the
   // subquery) and the alias, or the alias alone when it is the name.
   private String getTable(String alias) {
      Object name = uniformSql.getTableName(alias);

      // alias is not same as name?
      if(name != null && !alias.equals(name)) {
	 if(name instanceof UniformSQL) {
	    // in case the select is not trimmed, we trim it
	    // here to prevent SQL syntax error
	    return new StringBuffer().append("(").
	       append(name.toString().trim()).append(")").
	       append(" ").append(quoteAlias(alias)).toString();
	 }
	 else {
	    return new StringBuffer().append(quoteName(name.toString())).
	       append(" ").append(quoteAlias(alias)).toString();
	 }
      }
      // table name is alias actually, use it directly
      else {
	 return quoteName(alias);
      }
   }

   // check if a table is the right table of an outer join, written after JOIN.
   private boolean isJoined(String table) {
      for(int i = 0; i < vJoin.size(); i++) {
	 if(getRightTable((XBinaryCondition) vJoin.get(i)).equals(table)) {
	    return true;
	 }
      }

      return false;
   }

   // remove the right column to get the right table.
   private static String getRightTable(XBinaryCondition condition) {
      String exp = condition.getExpression2().toString();

      // Everything before the last dot is taken as the table, so "s.t.col" gives "s.t"; an
      // expression with no dot throws StringIndexOutOfBoundsException.
      return exp.substring(0, exp.lastIndexOf("."));
   }

   /**
    * build condition string.
    * @return build the condition string.
    */
   protected String buildConditionString(XBinaryCondition condition) {
      if(condition instanceof XJoin && (condition.getOp().equals("*=") || 
	 condition.getOp().equals("=*"))) {
	 // Outer join conditions are taken out of the where text (an empty string is returned) and
	 // built later as JOIN clauses. vJoin is never cleared, so a helper instance used twice would
	 // repeat earlier joins.
	 vJoin.add(condition);
	 return "";
      }

      return super.buildConditionString(condition);
   }

   // cache all the join cols for DB2.
   private Vector vJoin = new Vector();
}
