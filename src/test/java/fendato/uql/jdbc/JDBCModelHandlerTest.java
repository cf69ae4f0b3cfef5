/*
 * Runs XEngine on XDataSelections that name data model entities and attributes instead of tables,
 * using a registry file written before each test. The model maps Customer and Line attributes to
 * columns and links lines to orders and orders to customers through two relationships. The regions
 * table has no relationship, so Zone can't be joined with the rest. A virtual model adds a Region
 * condition for the clerk role, applied when that role is passed to execute.
 */
package fendato.uql.jdbc;

import static org.junit.Assert.*;

import fendato.report.ReportEnv;
import fendato.uql.XDataSelection;
import fendato.uql.XTableNode;
import fendato.uql.erm.AttributeRef;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.XEngine;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JDBCModelHandlerTest {
   static final String URL = "jdbc:h2:mem:model;DB_CLOSE_DELAY=-1";

   @Before
   public void setUp() throws Exception {
      Connection con = DriverManager.getConnection(URL, "sa", "");
      // Dropping and rebuilding gives each test the same rows, since the in-memory database
      // outlives a test; the doubled quote stores O'Neil.
      con.createStatement().execute("drop all objects;" +
         "create table customers(id int, name varchar(20), region varchar(9));" +
         "create table orders(id int, cust_id int);" +
         "create table lines(order_id int, product varchar(9), qty int);" +
         "create table regions(name varchar(9));" +
         "insert into customers values (1, 'Ann', 'East'), (2, 'Bob', 'West')," +
         " (3, 'O''Neil', 'East');" +
         "insert into orders values (10, 1), (11, 2), (12, 3);" +
         "insert into lines values (10, 'Pen', 2), (10, 'Ink', 1), " +
         "(11, 'Cap', 5), (12, 'Pad', 3)");
      con.close();

      // The registry goes to a temp file, the registry setting points at it, and clear drops the
      // cached registry so this file is read.
      file = File.createTempFile("datasource", ".xml");
      FileWriter out = new FileWriter(file);
      out.write("<registry><datasource name=\"shop\" type=\"jdbc\">" +
         "<ds_jdbc driver=\"org.h2.Driver\" url=\"" + URL + "\" user=\"sa\" " +
         "password=\"\" requireLogin=\"false\"/></datasource>" +
         "<datamodel name=\"Shop\" datasource=\"shop\">" +
         "<entity name=\"Customer\">" +
         "<attribute name=\"Name\" table=\"customers\" column=\"name\"/>" +
         "<attribute name=\"Region\" table=\"customers\" column=\"region\"/>" +
         "<attribute name=\"Zone\" table=\"regions\" column=\"name\"/>" +
         "</entity><entity name=\"Line\">" +
         "<attribute name=\"Product\" table=\"lines\" column=\"product\"/>" +
         "<attribute name=\"Qty\" table=\"lines\" column=\"qty\"/>" +
         "</entity>" + rel("orders", "cust_id", "customers", "id") +
         rel("lines", "order_id", "orders", "id") + "</datamodel>" +
         "<virtualmodel parent=\"Shop\"><role>clerk</role>" +
         "<condition>[Customer].[Region] = 'East'</condition>" +
         "</virtualmodel></registry>");
      out.close();
      ReportEnv.setProperty("datasource.registry.file", file.getPath());
      DataSourceRegistry.clear();
   }

   @After
   public void tearDown() {
      DataSourceRegistry.clear();
      file.delete();
   }

   @Test
   public void selectionIsJoinedAlongRelationshipsAndFilteredByRoleView()
      throws Exception
   {
      XTableNode table = (XTableNode) new XEngine().execute("s1",
         selection("<attributeref entity=\"Customer\" attribute=\"Name\"/>" +
         "<attributeref entity=\"Line\" attribute=\"Product\"/>" +
         cond(0, "Qty", "integer", 4, "1")), null, new String[] {"clerk"});

      assertTrue("Name".equalsIgnoreCase(table.getName(0)));
      // Bob is in the West, the Ink line has qty 1
      assertEquals("[Ann/Pen, O'Neil/Pad]", rows(table));
   }

   @Test
   public void conditionsAreParametersJoinedByJunctions() throws Exception {
      XTableNode table = (XTableNode) new XEngine().execute("s2",
         selection("<attributeref entity=\"Customer\" attribute=\"Name\"/>" +
         cond(0, "Name", "string", 6, "A") +
         cond(1, "Name", "string", 1, "O'Neil")), null);

      // Ann passes the first condition and O'Neil the second; the quoted name reaches the database
      // intact as a parameter value.
      assertEquals("[Ann, O'Neil]", rows(table));
   }

   @Test
   public void selectionWithNoJoinPathIsRejected() throws Exception {
      XEngine engine = new XEngine();
      AttributeRef name = new AttributeRef("Customer", "Name");
      AttributeRef product = new AttributeRef("Line", "Product");
      AttributeRef zone = new AttributeRef("Customer", "Zone");

      // Name and Product link through orders; adding Zone from regions leaves no join path.
      assertTrue(XUtil.checkSelection(engine.getDataModel("Shop"),
         new AttributeRef[] {name, product}));
      assertFalse(XUtil.checkSelection(engine.getDataModel("Shop"),
         new AttributeRef[] {name, product, zone}));

      try {
         // Executing a selection that can't be joined throws an exception whose message contains
         // "can't be joined".
         engine.execute("s3", selection(
            "<attributeref entity=\"Customer\" attribute=\"Zone\"/>" +
            cond(0, "Qty", "integer", 1, "1")), null);
         fail("no join path");
      }
      catch(Exception ex) {
         assertTrue(ex.getMessage().indexOf("can't be joined") >= 0);
      }
   }

   private static String rel(String lt, String lc, String rt, String rc) {
      // Builds relationship XML joining the left table and column to the right table and column.
      return "<relationship><left><table>" + lt + "</table><column>" + lc +
         "</column></left><right><table>" + rt + "</table><column>" + rc +
         "</column></right></relationship>";
   }

   private static String cond(int junction, String attr, String type, int op,
                              String val) {
      // Qty belongs to Line and every other attribute to Customer; CDATA lets values with quotes
      // or markup pass unescaped; negated and equal are always false.
      return "<conditionitem junction=\"" + junction + "\">" +
         "<attributeref entity=\"" + (attr.equals("Qty") ? "Line" : "Customer") +
         "\" attribute=\"" + attr + "\"/><condition type=\"" + type +
         "\" operation=\"" + op + "\" negated=\"false\" equal=\"false\">" +
         "<condition_data><![CDATA[" + val + "]]></condition_data>" +
         "</condition></conditionitem>";
   }

   private static XDataSelection selection(String items) throws Exception {
      // Wraps the items in a dataselection whose source is the Shop data model.
      XDataSelection sel = new XDataSelection(true);
      sel.parseXML(Tool.parseXML(new ByteArrayInputStream(
         ("<dataselection source=\"Shop\">" + items + "</dataselection>")
         .getBytes("UTF-8"))).getDocumentElement());
      return sel;
   }

   private static String rows(XTableNode table) {
      Vector rows = new Vector();

      while(table.next()) {
         // Joins a row's columns with '/', and the rows are sorted so results don't depend on
         // query order, as in "[Ann/Pen, O'Neil/Pad]".
         String row = "" + table.getObject(0);

         for(int i = 1; i < table.getColCount(); i++) {
            row += "/" + table.getObject(i);
         }

         rows.addElement(row);
      }

      Collections.sort(rows);
      return rows.toString();
   }

   /**
    * The current test's registry file, created in setUp and deleted in tearDown.
    */
   private File file;
}
