/*
 * Turns a UniformSQL query model into SQL text. getSQLHelper picks a helper class for the query's
 * data source type from a config resource, which it reads once into a static table. It then
 * creates that class by reflection and binds the query to it. generateSentence joins the clause
 * builders in SQL order, and each builder returns empty text when it has nothing to write. Filter
 * trees are rendered by recursive overloads that dispatch on node class, and names pass through
 * quotePath, quoteName and quoteAlias, which subclasses can override.
 */
package fendato.uql.jdbc;

import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.path.XSelection;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The base helper is used whenever no type-specific helper is configured. Subclasses replace the
 * protected generate, build and quote methods, and getSQLHelper needs a no-argument constructor it
 * can reach.
 */
public class SQLHelper {
	protected SQLHelper() {
	}
	
	/**
	 * Returns a new helper on every call but reads the config only once. helperTable stays
	 * non-null after the first call even if parsing failed, so a failed read leaves an empty table
	 * and every type falls back to the base class.
	 */
	public static SQLHelper getSQLHelper(UniformSQL uniformSQL) {
		if(helperTable == null) {
			helperTable = new Hashtable();
         Document doc = null;

         try{
            // The config resource is located through the XNode class, so it must be packaged on
            // the same classpath as fendato.uql.
            doc = Tool.parseXML((xNodeClass == null ? (xNodeClass = classForName("fendato.uql.XNode")) : xNodeClass).getResourceAsStream("/fendato/uql/sqlhelper.xml"));

				// Only the first config element is read. Each helper child maps its type attribute
				// to a class name, and a later entry with the same type replaces an earlier one.
				NodeList configNodes = doc.getElementsByTagName("config");

				if(configNodes != null && configNodes.getLength() > 0) {
					Element config = (Element) configNodes.item(0);
					NodeList helpers = Tool.getChildNodesByTagName(config, "helper");

					if(helpers != null) {
						for(int h = 0; h < helpers.getLength(); h++) {
							Element helper = (Element) helpers.item(h);
							String type = helper.getAttribute("type");
							String helperClass = helper.getAttribute("class");

							helperTable.put(type, helperClass);
						}
					}
				}
         }
         catch(Exception ex) {
			   // Parse errors are only logged, so lookup continues with whatever entries were
			   // stored before the failure.
			   XLog.print(ex);
         }
		}

		// Hashtable.get throws on a null key, so the query must report a data source type.
		String type = uniformSQL.getDataSourceType();
		String className = (String) helperTable.get(type);

		// A type with no entry gets the base class itself.
		if(className == null) {
			className = "fendato.uql.jdbc.SQLHelper";
		}
		
		// A load, instantiation or cast failure becomes a RuntimeException naming the class, and
		// the cause is logged only as text.
		try {
			Class helperClass = Class.forName(className);
			SQLHelper helper = (SQLHelper) helperClass.newInstance();
			
			helper.setUniformedSql(uniformSQL);
			return helper;
		}
		catch(Exception ex) {
			XLog.print(ex.toString());
			throw new RuntimeException("SQLHelper Error: " + className + " is not properly installed!");
		}
	}
	
	/**
	 * Each clause is followed by a space even when it is empty. A query with only select and from
	 * therefore yields "select a from t" followed by five spaces.
	 */
	public String generateSentence() {
		String sentence = "";
		sentence += generateSelectClause() + " ";
		sentence += generateFromClause() + " ";
		sentence += generateWhereClause() + " ";
		sentence += generateGroupByClause() + " ";
		sentence += generateHavingClause() + " ";
		sentence += generateOrderByClause() + " ";
		return sentence;
	}

	/**
	 * With no columns the whole clause is empty, select keyword included. Distinct takes
	 * precedence over all.
	 */
	protected String generateSelectClause() {
		int fieldCount;
		StringBuffer selectClause = new StringBuffer();
		XSelection selection = uniformSql.getSelection();

		fieldCount = selection.getColumnCount();

		if(fieldCount <= 0) {
			return "";
		}
		else {
			selectClause.append("select");
		}

		if (uniformSql.isDistinct()) {
			selectClause.append(" distinct");
		}
		else if (uniformSql.isAll()) {
			selectClause.append(" all");
		}

			for(int row = 0; row < fieldCount; row++) {
				String field = selection.getColumn(row);
				// The alias is looked up with the unquoted column name, before quoting replaces
				// field.
				String alias = selection.getAlias(field);

				// Only a JDBC selection reports a column's table, and a column goes through
				// quotePath only when that table name is non-empty.
				if(selection instanceof JDBCSelection) {
					String tname = ((JDBCSelection) selection).getTable(field);

					if(tname != null && tname.length() > 0) {
						field = quotePath(field);
					}
				}

			selectClause.append(" " + field);

			if (alias != null && !alias.equals("")) {
				selectClause.append(" as " + quoteAlias(alias));
			}

			// Commas go between columns, so three columns give "select a, b, c".
			if(row != fieldCount - 1) {
				selectClause.append(",");
			}
		}

		return selectClause.toString();
	}

   /**
    * Entries are walked by alias. An alias with no name, or equal to its name, is written once. A
    * nested UniformSQL becomes a parenthesised subquery plus its alias, and any other name becomes
    * the quoted name plus the quoted alias.
    */
   protected String generateFromClause() {
		int tcount;
		StringBuffer fromClause = new StringBuffer();

		if((tcount = uniformSql.getTableCount()) <= 0) {
			return "";
		}

		Object jfnode = null;
		Object jtnode = null;

		fromClause.append("from ");

		for(int row = 0; row < tcount; row++) {
         String table = uniformSql.getTableAlias(row);

			if(table != null) {
				Object name = uniformSql.getTableName(table);

				if(name == null || table.equals(name)) {
					fromClause.append(quoteName(table));
				}
				else if (name instanceof UniformSQL) {		
					// The subquery text is its trimmed toString, so an alias s gives "(...) s".
					fromClause.append("(" + name.toString().trim() + ")" + " " + quoteAlias(table));
				}
				else {
					fromClause.append(quoteName(name.toString()) + " " + quoteAlias(table));
				}

				if(row != tcount - 1) {
					fromClause.append(", ");
				}
			}
		}

		return fromClause.toString();
	}

	/**
	 * The keyword is kept only when generateConditions returns non-blank text, so a null or
	 * unrecognised filter gives an empty clause.
	 */
	protected String generateWhereClause() {
		StringBuffer whereClause = new StringBuffer();
 
		whereClause.append("where ");

		String clause = generateConditions(uniformSql.getWhere());

		if(clause == null || clause.trim().equals(""))
			return "";
		else
			whereClause.append(clause);

		return whereClause.toString();        
	}

   /**
    * Direction comes from getOrderBy, keyed by the field object. String fields are quoted as paths
    * and other objects use toString, so a field with "desc" gives the field text then " desc".
    */
   protected String generateOrderByClause() {
		StringBuffer orderbyClause = new StringBuffer();

		orderbyClause.append("order by ");
		
		Object[] orderby = uniformSql.getOrderByFields();

		for(int i = 0; orderby != null && i < orderby.length; i++) {
			Object field = orderby[i];
			String order = uniformSql.getOrderBy(field);

			String fieldName;

			if(field instanceof String) {
				fieldName = quotePath((String) field);
			}
			else {
				fieldName = field.toString();
			}

			orderbyClause.append(fieldName);

			if(order != null) {
				orderbyClause.append(" " + order);
			}

			if(i != orderby.length - 1) {
            orderbyClause.append(", ");
			}
      }

		// The prefix is written before the loop, so the empty case is tested afterwards and drops
		// the whole clause.
		if(orderby == null || orderby.length <= 0) {
			return "";
		}

		return orderbyClause.toString();
   }

   /**
    * A String entry for which the selection's getAliasColumn returns a value is replaced by that
    * value before quoting. Other objects use toString.
    */
   protected String generateGroupByClause() {
		StringBuffer groupbyClause = new StringBuffer();

		groupbyClause.append("group by ");

		Object[] groupby = uniformSql.getGroupBy();
		XSelection selection = uniformSql.getSelection();

		for(int i = 0; groupby != null && i < groupby.length; i++) {
			Object field = groupby[i];
			String fieldName;
			
			if(field instanceof String) {
				String alias = selection.getAliasColumn(field.toString());

				if(alias != null) {
					field = alias;
				}

			   if(field instanceof String) {
					fieldName = quotePath(field.toString());
				}
				else {
					fieldName = field.toString();
				}
			}
			else {
				fieldName = field.toString();
			}

			groupbyClause.append(fieldName);

			if(i != groupby.length - 1) {
				groupbyClause.append(", ");
			}
		}

		if(groupby == null || groupby.length <= 0) {
			return "";
		}

		return groupbyClause.toString();
   }

   /**
    * This clause follows the same rules as the where clause but reads the having filter.
    */
   protected String generateHavingClause() {
		StringBuffer havingClause = new StringBuffer();

		havingClause.append("having ");

		String clause = generateConditions(uniformSql.getHaving());

		if(clause == null || clause.trim().equals(""))
			return "";
		else
			havingClause.append(clause);

		return havingClause.toString();
	}

	/**
	 * Dispatches on the node's runtime class to the matching overload, and a null or other node
	 * type yields an empty string.
	 */
	protected String generateConditions(XFilterNode where) {
		StringBuffer whereClause = new StringBuffer();

		if(where instanceof XSet) {
			whereClause.append(buildConditionString((XSet) where));
		}
		else if(where instanceof XUnaryCondition) {
			whereClause.append(buildConditionString((XUnaryCondition) where));
		}
		else if(where instanceof XBinaryCondition) {
			whereClause.append(
				buildConditionString((XBinaryCondition) where));
		}
		else if(where instanceof XTrinaryCondition) {
			whereClause.append(
				buildConditionString((XTrinaryCondition)where));
		}
		else if(where instanceof XJoin) {
			whereClause.append(
				buildConditionString((XJoin) where));
		}

		return whereClause.toString();
	}

	/**
	 * Aggregate prefix ops are written as calls, so COUNT gives "COUNT(x)". Other prefix ops give
	 * "op x", and the rest give "x op". A negated "is null" becomes "is not null", while any other
	 * negated condition is wrapped in "not (...)".
	 */
	protected String buildConditionString(XUnaryCondition where) {
		String op = where.getOp();
		XExpression col1 = where.getExpression1();
		String sub_stmt = "";

		if(XUnaryCondition.isPrefixOp(op)) {
			if (op.equalsIgnoreCase("SUM") || op.equalsIgnoreCase("COUNT")||
				op.equalsIgnoreCase("MAX") || op.equalsIgnoreCase("MIN") || 
				op.equalsIgnoreCase("AVERAGE")) {
				sub_stmt = op + "(" + buildExpressionString(col1) + ")";
			}
			else {
			sub_stmt = op + " " + buildExpressionString(col1);
		}
		}
		else if(op.equalsIgnoreCase("is null") && where.isIsNot()){
			sub_stmt = buildExpressionString(col1) + " is not null";
		}
		else {
			sub_stmt = buildExpressionString(col1) + " " + op;
		}
		if(where.isIsNot() && !op.equalsIgnoreCase("is null")){
			sub_stmt = "not (" + sub_stmt + ")";
		}

		return sub_stmt;
	}

	/**
	 * Prefix, postfix and infix ops put the operator before, after or between the two operands.
	 * Negation wraps the whole text in each case.
	 */
	protected String buildConditionString(XBinaryCondition where) {
		String op = where.getOp();
		XExpression col1 = where.getExpression1();
		XExpression col2 = where.getExpression2();
		String sub_stmt = "";

		if(XBinaryCondition.isPrefixOp(op)) {
			sub_stmt = op.toString() + " " +
				buildExpressionString(col1) + " " +
				buildExpressionString(col2);
			if(where.isIsNot()){
			  sub_stmt = "not (" + sub_stmt + ")";
		   }
		}
		else if(XBinaryCondition.isPostfixOp(op)) {
			sub_stmt = buildExpressionString(col1)
				+ " " + buildExpressionString(col2) + " " + op.toString();
			if(where.isIsNot()){
			  sub_stmt = "not (" + sub_stmt + ")";
		   }
		}
		else {
        sub_stmt = buildExpressionString(col1) + " " + op.toString() + " " +
				buildExpressionString(col2);
			 if(where.isIsNot()) {
			   sub_stmt = "not (" + sub_stmt + ")";
			 }
		}

		return sub_stmt;
	}

	/**
	 * The text is always "a op b and c", so op between with 1 and 5 gives "x between 1 and 5".
	 */
	protected String buildConditionString(XTrinaryCondition where) {
		String op = where.getOp();
		XExpression col1 = where.getExpression1();
		XExpression col2 = where.getExpression2();
		XExpression col3 = where.getExpression3();

		String sub_stmt = buildExpressionString(col1) + " " + op.toString() + " "
		  + buildExpressionString(col2) + " and " + buildExpressionString(col3);
		if(where.isIsNot()){
		  sub_stmt = "not (" + sub_stmt + ")";
		}
		return sub_stmt;
	}

	/**
	 * A join is written infix like a binary condition, "left op right".
	 */
	protected String buildConditionString(XJoin where) {
		String sql = where.getOp();
		XExpression col1 = where.getExpression1();
		XExpression col2 = where.getExpression2();

		sql = buildExpressionString(col1) + " " + sql + " " 
			+ buildExpressionString(col2);

		if(where.isIsNot()) {
			sql = "not (" + sql + ")";
		}

		return sql;
	}

	/**
	 * Children are joined by the set's relation word. A nested set with the same relation is
	 * inlined and a different one is parenthesised, so an "and" set holding an "or" set of p, q
	 * and a condition r gives "(p or q) and r".
	 */
	protected String buildConditionString(XSet where) {
		String sql = "";
		int sz = where.getChildCount();

		for(int i = 0; i < sz; i++) {
			// prev keeps the text before this child so the relation word can be inserted between
			// old and new text.
			String prev = sql;
			XNode child = where.getChild(i);

			if(child instanceof XFilterNode) {
				if(child instanceof XSet) {
					if(where.getRelation().equals(((XSet) child).getRelation())) {
						sql = sql + buildConditionString((XSet) child);
					}
					else {
						sql = sql + "(" + buildConditionString((XSet) child)
							+ ")";
					}
				}
				else if(child instanceof XUnaryCondition) {
					sql = sql + buildConditionString((XUnaryCondition) child);
				}
				else if(child instanceof XBinaryCondition) {
					sql = sql + buildConditionString((XBinaryCondition) child);
				}
				else if(child instanceof XTrinaryCondition) {
					sql = sql + buildConditionString((XTrinaryCondition) child);
				}
				else if(child instanceof XJoin) {
					sql = sql + buildConditionString((XJoin) child);
				}
			}
			else {
				// Children that are not filter nodes contribute their toString.
				sql = sql + child.toString();
			}

			// A child that writes nothing, such as an outer join DB2SQLHelper moves to the join
			// text, gets no relation word.
			if(sql.length() > prev.length() && prev.length() > 0) {
				// No relation goes before the first non-empty child, because prev is still empty
				// then.
				sql = prev + " " + where.getRelation() + " " + sql.substring(prev.length());
			}
		}

		if(where.isIsNot()) {
			sql = "not (" + sql + ")";
		}

		return sql;
	}

	/**
	 * Fields are quoted as paths and subqueries are rendered through their own getSQLString inside
	 * parentheses. Other values use toString, and any other type, or a null Other value, yields an
	 * empty string.
	 */
	protected String buildExpressionString(XExpression expr) {
		String sub_stmt = "";
		String etype = expr.getType();
		Object value = expr.getValue();

		if(etype.equals("Field")) {
			sub_stmt = quotePath(value.toString());
		}
		else if(etype.equals("Subquery")) {
			sub_stmt = "(" + ((UniformSQL) value).getSQLString() + ")";
		}
		else if(etype.equals("Other") && value != null) {
			sub_stmt = value.toString();
		}

		return sub_stmt;
	}

	protected String generateExpression() {
		return "";
	}


	protected String generateFieldName(String field) {
		return field;
	}

	/**
	 * Quoting is delegated to XUtil, and since these methods are protected a subclass can change
	 * them.
	 */
	protected String quoteAlias(String alias) {
		return XUtil.quoteAlias(alias);
	}
	
	protected String quoteName(String name) {
		return XUtil.quoteName(name);
	}
	/**
	 * Quotes a column path. A path whose prefix is a table name is quoted
	 * as a whole; otherwise a known table alias and the column are quoted
	 * separately.
	 */
	protected String quotePath(String path) {
	  // The split is at the last dot, so "a.b.c" gives prefix "a.b" and column "c". di > 0 treats
	  // a leading dot as no prefix.
	  int di = path.lastIndexOf('.');

	  if(di > 0) {
		  String prefix = path.substring(0, di);
		  String surfix = path.substring(di + 1);

		  // A prefix that is itself a table name gets the whole path quoted by quoteName. A prefix
		  // that is neither a table name nor a known alias leaves the path unchanged.
		  if(prefix.equals(uniformSql.getTableName(prefix))) {
			  path = quoteName(path);
		  }
		  else if(uniformSql.getTableIndex(prefix) >= 0) {
			  return quoteAlias(prefix) + "." + quoteName(surfix);
		  }
	  }
	  else {
		  // A bare name is quoted as an alias when it is a table alias or getAliasColumn returns a
		  // value for it. Otherwise it is returned as is.
		  if(uniformSql.getTableIndex(path) >= 0 ||
				 uniformSql.getSelection().getAliasColumn(path) != null) {
			  return quoteAlias(path);
		  }
	  }
	  return path;
  }

	/**
	 * getSQLHelper calls this right after construction. Every generate method reads uniformSql, so
	 * an instance not bound this way has a null query.
	 */
	private void setUniformedSql(UniformSQL sql) {
		uniformSql = sql;
	}

   private UniformSQL getUniformedSql() {
		return uniformSql;
   }

  /**
   * A missing class becomes NoClassDefFoundError, an Error, so the catch of Exception in
   * getSQLHelper does not intercept it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // properties
  protected static Hashtable helperTable = null;

  /**
   * The query this instance renders, which all clause builders read.
   */
  protected UniformSQL uniformSql;
  /**
   * Caches the XNode Class, set on the first config read.
   */
  static Class xNodeClass;
 
}
