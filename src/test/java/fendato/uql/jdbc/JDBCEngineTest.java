/*
 * Runs XEngine against an in-memory H2 database made once for the class, covering execution with
 * variables and row limits, joins and LIKE written for given data source types, connection sharing
 * and metadata. Queries are built as UniformSQL with a JDBCSelection and wrapped in a JDBCQuery
 * before execution. DB_CLOSE_DELAY=-1 keeps the database after its last connection closes, so the
 * tables from createTables last for every test.
 */
package fendato.uql.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fendato.uql.Condition;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.uql.schema.XTypeNode;
import fendato.uql.service.XEngine;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class JDBCEngineTest {
   static final String URL = "jdbc:h2:mem:engine;DB_CLOSE_DELAY=-1";

   @BeforeClass
   public static void createTables() throws Exception {
      Connection con = DriverManager.getConnection(URL, "sa", "");
      // Three employees are in department 10 and one in 20, only customer 1 has an order, and POOL
      // is a separate user so its sessions can be counted apart.
      con.createStatement().execute("create table EMP(ID int, ENAME " +
         "varchar(20), DEPTNO int); insert into EMP values (1, 'Ann', 10), " +
         "(2, 'Bob', 10), (3, 'Cid', 10), (4, 'Dan', 20); create table " +
         "CUSTOMER(ID int, NAME varchar(20)); insert into CUSTOMER values " +
         "(1, 'Ann'), (2, 'Bob'); create table ORDERS(ID int, CUST_ID int); " +
         "insert into ORDERS values (10, 1); create user POOL password '' " +
         "admin");
      con.close();
   }

   static JDBCQuery query(String url) throws Exception {
      UniformSQL sql = new UniformSQL();
      JDBCSelection sel = new JDBCSelection();
      sql.addTable("EMP");
      sel.addColumn("EMP.ENAME");
      sel.setTable("EMP.ENAME", "EMP");
      sql.setSelection(sel);
      // $(dept) is filled from the VariableTable at execution time.
      sql.combineWhereByAnd(new XBinaryCondition(
         new XExpression("EMP.DEPTNO", "Field"),
         new XExpression("$(dept)", "Other"), "="));
      // With names descending, a row limit keeps Cid and Bob and drops Ann.
      sql.setOrderBy("EMP.ENAME", "desc");

      JDBCQuery query = new JDBCQuery();
      query.setName("emps");
      query.setDataSource(JDBCConnectionPoolTest.source(url));
      query.setSQLDefinition(sql);
      return query;
   }

   /**
    * The H2 data source for a user, read from its registry XML.
    */
   static JDBCDataSource h2(String user) throws Exception {
      JDBCDataSource ds = new JDBCDataSource();
      ds.setName("h2");
      // Builds a new object on each call, so the pooling test can check that equal data sources
      // share one connection.
      ds.parseXML(Tool.parseXML(new ByteArrayInputStream(("<ds_jdbc " +
         "driver=\"org.h2.Driver\" url=\"" + URL + "\" user=\"" + user +
         "\" password=\"\"/>").getBytes())).getDocumentElement());
      return ds;
   }

   /**
    * Run a statement on a data source.
    */
   static XTableNode run(String session, JDBCDataSource ds, UniformSQL sql,
                         VariableTable vars) throws Exception
   {
      JDBCQuery query = new JDBCQuery();
      query.setName("q");
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      return (XTableNode) new XEngine().execute(session, query, vars);
   }

   /**
    * CUSTOMER c and ORDERS o, the name and the order id, as a data source
    * type writes them.
    */
   private static UniformSQL customers(String type) {
      UniformSQL sql = new UniformSQL();
      JDBCSelection sel = new JDBCSelection();
      // Two aliased tables with no join here; each test adds its own join or condition.
      sql.addTable("c", "CUSTOMER");
      sql.addTable("o", "ORDERS");
      sel.addColumn("c.NAME");
      sel.setTable("c.NAME", "c");
      sel.addColumn("o.ID");
      sel.setTable("o.ID", "o");
      sql.setSelection(sel);
      sql.setOrderBy("c.NAME", "asc");
      // The tests pass a type to have the statement written in that data source's syntax, or an
      // empty type for plain SQL.
      sql.setDataSourceType(type);
      return sql;
   }

   @Test
   public void db2OuterJoinOfAliasedTablesKeepsCustomerWithoutOrders()
      throws Exception
   {
      UniformSQL sql = customers("db2");
      // The *= join keeps customers without orders; sorted by name, Ann pairs with order 10 and
      // Bob, who has none, gets null.
      sql.addJoin(new XJoin(new XExpression("c.ID", "Field"),
         new XExpression("o.CUST_ID", "Field"), "*="));
      XTableNode table = run("s4", h2("sa"), sql, null);

      assertTrue(table.next());
      assertEquals(10, table.getObject(1));
      assertTrue(table.next());
      assertEquals("Bob", table.getObject(0));
      assertNull(table.getObject(1));
      assertFalse(table.next());
   }

   @Test
   public void informixLikeOnAVariableIsAParameter() throws Exception {
      UniformSQL sql = customers("informix");
      VariableTable vars = new VariableTable();
      sql.combineWhereByAnd(new XBinaryCondition(
         new XExpression("c.NAME", "Field"),
         new XExpression("$(pat)", "Other"), "like"));
      // Only Ann matches A%, so exactly one row comes back.
      vars.put("pat", "A%");
      XTableNode table = run("s5", h2("sa"), sql, vars);

      assertTrue(table.next());
      assertEquals("Ann", table.getObject(0));
      assertFalse(table.next());
   }

   @Test
   public void equalDataSourcesShareAPooledConnectionGivenBackAfterUse()
      throws Exception
   {
      XEngine engine = new XEngine();

      // Each pass builds a fresh but equal data source and connects, reads metadata and queries
      // under a new session name.
      for(int i = 0; i < 3; i++) {
         JDBCDataSource ds = h2("POOL");
         engine.connect("p" + i, ds, null);
         engine.getMetaData("p" + i, ds, null);
         run("p" + i, ds, customers(""), null);
      }

      // Counting as sa leaves this connection out; a single POOL session shows the three sessions
      // shared one connection that went back after each use.
      Connection con = DriverManager.getConnection(URL, "sa", "");
      ResultSet rs = con.createStatement().executeQuery("select count(*) " +
         "from INFORMATION_SCHEMA.SESSIONS where USER_NAME = 'POOL'");
      rs.next();
      assertEquals(1, rs.getInt(1));
      con.close();
   }

   @Test
   public void executeRunsTheQueryWithItsVariablesAndMaxRows()
      throws Exception
   {
      JDBCQuery query = query(URL);
      VariableTable vars = new VariableTable();
      vars.put("dept", Integer.valueOf(10));
      query.setMaxRows(2);
      // Department 10 holds Ann, Bob and Cid; descending order capped at 2 rows gives Cid then
      // Bob.
      XTableNode table = (XTableNode) new XEngine().execute("s1", query, vars);

      assertEquals("ENAME", table.getName(0));
      assertTrue(table.next());
      assertEquals("Cid", table.getObject(0));
      assertTrue(table.next());
      assertEquals("Bob", table.getObject(0));
      assertFalse(table.next());
   }

   @Test(expected = SQLException.class)
   public void badURLFailsToConnect() throws Exception {
      // An unknown URL makes execute throw SQLException, whereas the pool alone returns null.
      new XEngine().execute("s2", query("jdbc:nosuchdb:x"), null);
   }

   @Test
   public void metaDataListsTablesAndColumns() throws Exception {
      XEngine engine = new XEngine();
      JDBCQuery query = query(URL);
      engine.connect("s3", query.getDataSource(), null);
      // Table nodes sit under the Result child, keyed by table name, with the schema as an
      // attribute.
      XNode tables = engine.getMetaData("s3", query.getDataSource(), null)
         .getChild("Result");

      assertEquals("PUBLIC", tables.getChild("EMP").getAttribute("schema"));

      XTypeNode root = new XTypeNode("table");
      root.addChild(new XTypeNode("EMP.*"));
      // The EMP.* child is replaced by one node per EMP column, ID, ENAME and DEPTNO, with SQL
      // types given as type names such as integer.
      XUtil.expandSQLColumns(engine, root, query, query.getDataSource(), "s3");

      assertEquals(3, root.getChildCount());
      assertEquals("ENAME", root.getChild(1).getName());
      assertEquals("integer", ((XTypeNode) root.getChild(2)).getType());
   }

   @Test
   public void longConditionValueIsALong() {
      // The value exceeds the int range and comes back as a Long.
      assertEquals(Long.valueOf(9999999999L),
         Condition.getObject("long", "9999999999"));
   }
}
