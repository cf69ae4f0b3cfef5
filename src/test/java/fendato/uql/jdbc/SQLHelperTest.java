/*
 * Checks the SQL text that SQLHelper writes for a UniformSQL, and how that text changes with the
 * data source type. For generic and Access types, joins stay as plain conditions in the where
 * clause. For DB2, "*=" and "=*" joins become LEFT and RIGHT OUTER JOIN clauses. Informix puts
 * quotes around a bare LIKE pattern, and a keyword inside a qualified table name is quoted. sql()
 * builds the shared query that most tests start from, and text() renders the query so it can be
 * compared with the expected string.
 */
package fendato.uql.jdbc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SQLHelperTest {
   /**
    * emp joined to dept (an outer join when op is "*=") and to loc, with
    * a LIKE on the employee name; tables are named without aliases.
    */
   private static UniformSQL sql(String type, String op) {
      UniformSQL sql = new UniformSQL();
      JDBCSelection sel = new JDBCSelection();
      sql.addTable("emp");
      sql.addTable("dept");
      sql.addTable("loc");
      sel.addColumn("emp.ename");
      sel.setTable("emp.ename", "emp");
      sel.addColumn("dept.dname");
      sel.setTable("dept.dname", "dept");
      sql.setSelection(sel);
      // Only this first join takes the caller's operator, so it alone decides whether an outer
      // join appears. The loc join is always "=" and so always stays in the where clause.
      sql.addJoin(join("emp.deptno", "dept.deptno", op));
      sql.addJoin(join("emp.locno", "loc.locno", "="));
      // The pattern already carries single quotes, so the Informix case in
      // informixQuotesOnlyUnquotedLikePatterns leaves it unchanged.
      sql.combineWhereByAnd(new XBinaryCondition(
         new XExpression("emp.ename", "Field"),
         new XExpression("'A%'", "Other"), "like"));
      // The type is set last, and it is what getSQLHelper sees when text() runs. The same query
      // gives different SQL for each type.
      sql.setDataSourceType(type);
      return sql;
   }

   private static XJoin join(String left, String right, String op) {
      return new XJoin(new XExpression(left, "Field"),
         new XExpression(right, "Field"), op);
   }

   private static String text(UniformSQL sql) {
      // Every run of whitespace is collapsed to one space and the ends are trimmed. The expected
      // strings therefore do not depend on the helper's line breaks or padding.
      return SQLHelper.getSQLHelper(sql).generateSentence()
         .replaceAll("\\s+", " ").trim();
   }

   @Test
   public void genericAndAccessWriteJoinsAsConditions() {
      String where = " where emp.deptno *= dept.deptno and emp.locno = " +
         "loc.locno and emp.ename like 'A%'";
      assertEquals("select emp.ename, dept.dname from emp, dept, loc" + where,
         text(sql("odbc", "*=")));
      assertEquals("select emp.ename, dept.dname from emp, dept, loc" + where,
         text(sql("access", "*=")));
   }

   @Test
   public void db2WritesOuterJoinsAsJoinClauses() {
      // dept drops out of the from list and is written after loc with its ON condition. The inner
      // join to loc and the LIKE stay in the where clause.
      assertEquals("select emp.ename, dept.dname from emp, loc " +
         "LEFT OUTER JOIN dept ON emp.deptno = dept.deptno " +
         "where emp.locno = loc.locno and emp.ename like 'A%'",
         text(sql("db2", "*=")));
   }

   @Test
   public void db2GroupsConditionsOnOneTable() {
      UniformSQL sql = sql("db2", "=*");
      // A second "=*" condition between the same two tables is joined with AND into the existing
      // ON clause. It does not open a second RIGHT OUTER JOIN.
      sql.addJoin(join("emp.deptno2", "dept.deptno2", "=*"));
      assertEquals("select emp.ename, dept.dname from emp, loc " +
         "RIGHT OUTER JOIN dept ON emp.deptno = dept.deptno " +
         "AND emp.deptno2 = dept.deptno2 " +
         "where emp.locno = loc.locno and emp.ename like 'A%'", text(sql));
   }

   @Test
   public void db2WritesChainedOuterJoinsInTheirOrder() {
      UniformSQL sql = sql("db2", "*=");
      sql.addTable("mgr");
      // The mgr join depends on dept, and the expected text writes it after the dept join, in the
      // order the joins were added.
      sql.addJoin(join("dept.mgrno", "mgr.mgrno", "*="));
      assertEquals("select emp.ename, dept.dname from emp, loc " +
         "LEFT OUTER JOIN dept ON emp.deptno = dept.deptno " +
         "LEFT OUTER JOIN mgr ON dept.mgrno = mgr.mgrno " +
         "where emp.locno = loc.locno and emp.ename like 'A%'", text(sql));
   }

   @Test
   public void informixQuotesOnlyUnquotedLikePatterns() {
      assertEquals("select emp.ename, dept.dname from emp, dept, loc where " +
         "emp.deptno = dept.deptno and emp.locno = loc.locno and " +
         "emp.ename like 'A%'", text(sql("informix", "=")));

      // This query has no tables and no selection, so only the where clause is rendered. Here the
      // pattern has no quotes, so Informix wraps it in double quotes.
      UniformSQL sql = new UniformSQL();
      sql.setDataSourceType("informix");
      sql.setWhere(new XBinaryCondition(new XExpression("name", "Field"),
         new XExpression("A%", "Other"), "like"));
      assertEquals("where name like \"A%\"", text(sql));
   }

   @Test
   public void keywordPartOfQualifiedTableIsQuoted() {
      UniformSQL sql = new UniformSQL();
      JDBCSelection sel = new JDBCSelection();
      // The name is qualified by schema, so only the keyword part "order" is quoted. This happens
      // both in the column reference and in the from list.
      sql.addTable("sales.order");
      sel.addColumn("sales.order.id");
      sel.setTable("sales.order.id", "sales.order");
      sql.setSelection(sel);
      sql.setDataSourceType("odbc");
      assertEquals("select sales.\"order\".id from sales.\"order\"",
         text(sql));
   }

   @Test
   public void conditionTreeSurvivesXML() throws Exception {
      UniformSQL sql = sql("odbc", "*=");
      sql.setDistinct(true);
      sql.setOrderBy("emp.ename", "desc");
      sql.setGroupBy(new Object[] {"emp.ename", "dept.dname"});
      XSet or = new XSet("or");
      // Negating the OR set renders as "not (...)" around the two children, as the expected having
      // clause shows.
      or.setIsNot(true);
      or.addChild(new XUnaryCondition(new XExpression("dept.dname", "Field"),
         "is null"));
      or.addChild(new XTrinaryCondition(new XExpression("emp.sal", "Field"),
         new XExpression("1", "Other"), new XExpression("5", "Other"),
         "between"));
      sql.setHaving(or);

      assertEquals("select distinct emp.ename, dept.dname from emp, dept, " +
         "loc where emp.deptno *= dept.deptno and emp.locno = loc.locno and " +
         "emp.ename like 'A%' group by emp.ename, dept.dname having " +
         "not (dept.dname is null or emp.sal between 1 and 5) " +
         "order by emp.ename desc", text((UniformSQL) sql.clone()));
   }
}
