package fendato.uql.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fendato.uql.Condition;
import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.uql.schema.XTypeNode;
import fendato.uql.service.XEngine;
import fendato.uql.util.XUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

public class JDBCEngineTest {
   static final String URL = "jdbc:h2:mem:engine;DB_CLOSE_DELAY=-1";

   @BeforeClass
   public static void createTables() throws Exception {
      Connection con = DriverManager.getConnection(URL, "sa", "");
      con.createStatement().execute("create table EMP(ID int, ENAME " +
         "varchar(20), DEPTNO int); insert into EMP values (1, 'Ann', 10), " +
         "(2, 'Bob', 10), (3, 'Cid', 10), (4, 'Dan', 20)");
      con.close();
   }

   static JDBCQuery query(String url) throws Exception {
      UniformSQL sql = new UniformSQL();
      JDBCSelection sel = new JDBCSelection();
      sql.addTable("EMP");
      sel.addColumn("EMP.ENAME");
      sel.setTable("EMP.ENAME", "EMP");
      sql.setSelection(sel);
      sql.combineWhereByAnd(new XBinaryCondition(
         new XExpression("EMP.DEPTNO", "Field"),
         new XExpression("$(dept)", "Other"), "="));
      sql.setOrderBy("EMP.ENAME", "desc");

      JDBCQuery query = new JDBCQuery();
      query.setName("emps");
      query.setDataSource(JDBCConnectionPoolTest.source(url));
      query.setSQLDefinition(sql);
      return query;
   }

   @Test
   public void executeRunsTheQueryWithItsVariablesAndMaxRows()
      throws Exception
   {
      JDBCQuery query = query(URL);
      VariableTable vars = new VariableTable();
      vars.put("dept", Integer.valueOf(10));
      query.setMaxRows(2);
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
      new XEngine().execute("s2", query("jdbc:nosuchdb:x"), null);
   }

   @Test
   public void metaDataListsTablesAndColumns() throws Exception {
      XEngine engine = new XEngine();
      JDBCQuery query = query(URL);
      engine.connect("s3", query.getDataSource(), null);
      XNode tables = engine.getMetaData("s3", query.getDataSource(), null)
         .getChild("Result");

      assertEquals("PUBLIC", tables.getChild("EMP").getAttribute("schema"));

      XTypeNode root = new XTypeNode("table");
      root.addChild(new XTypeNode("EMP.*"));
      XUtil.expandSQLColumns(engine, root, query, query.getDataSource(), "s3");

      assertEquals(3, root.getChildCount());
      assertEquals("ENAME", root.getChild(1).getName());
      assertEquals("integer", ((XTypeNode) root.getChild(2)).getType());
   }

   @Test
   public void longConditionValueIsALong() {
      assertEquals(Long.valueOf(9999999999L),
         Condition.getObject("long", "9999999999"));
   }
}
