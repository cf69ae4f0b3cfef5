/*
 * Runs XEngine against the fixture written by UqlTestEnv. It executes the stored text queries
 * "people" (delimited), "fixed" (fixed width) and "persons" (derived) and checks their columns,
 * types and rows. It also covers connecting, closing and testing data sources in session "s1", and
 * the messages for an undefined query and an unsupported data source type. The last test checks
 * that renaming or removing a data source is carried to every data model that uses it.
 */
package fendato.uql.service;

import static org.junit.Assert.*;

import fendato.uql.UqlTestEnv;
import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XTableNode;
import fendato.uql.erm.XDataModel;
import fendato.uql.text.TextDataSource;
import fendato.uql.xml.XMLDataSource;

import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XEngineTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void setUp() throws Exception {
      UqlTestEnv.setUp(tmp.getRoot());
      // A new engine is made after the fixture is set up, so it works from this test's registries.
      engine = new XEngine();
   }

   @Test
   public void executesStoredQueryOverDelimitedText() throws Exception {
      XTableNode table = (XTableNode)
         engine.execute("s1", "people", new VariableTable());

      // The delimited file yields three columns, and the query's spec makes column 2 an Integer.
      // The values below are therefore converted, for example 34 instead of "34".
      assertEquals(3, table.getColCount());
      assertEquals("name", table.getName(1));
      assertEquals(Integer.class, table.getType(2));
      assertTrue(table.next());
      assertEquals(1, table.getObject(0));
      assertEquals("Ann", table.getObject(1));
      assertEquals(34, table.getObject(2));
      assertTrue(table.next());
      assertTrue(table.next());
      // "x" is not an integer
      assertNull(table.getObject(2));
      assertFalse(table.next());
   }

   @Test
   public void executesFixedWidthTextWithoutHeader() throws Exception {
      // A null variable table is accepted in place of an empty one.
      XTableNode table = (XTableNode) engine.execute("s1", "fixed", null);

      // The file has no header row, so the first column gets a generated name. "age" at index 2
      // comes from the query's own spec.
      assertEquals("column0", table.getName(0));
      assertEquals("age", table.getName(2));
      assertTrue(table.next());
      assertEquals(1, table.getObject(0));
      // Fixed-width fields keep their padding, so the name is trimmed before it is compared.
      assertEquals("Ann", ((String) table.getObject(1)).trim());
      assertEquals(34, table.getObject(2));
      assertTrue(table.next());
      assertEquals(27, table.getObject(2));
      assertFalse(table.next());
   }

   @Test
   public void derivedQuerySelectsFromItsBaseResult() throws Exception {
      // "persons" reads the result of "people". It keeps two columns and renames the first to
      // "person".
      XTableNode table = (XTableNode) engine.execute("s1", "persons", null);

      assertEquals(2, table.getColCount());
      assertEquals("person", table.getName(0));
      assertTrue(table.next());
      assertEquals("Ann", table.getObject(0));
      assertEquals(34, table.getObject(1));
   }

   @Test
   public void connectsClosesAndTestsDataSource() throws Exception {
      XDataSource ds = engine.getDataSource("people");

      engine.connect("s1", ":people", null);
      assertEquals("all",
         engine.getMetaData("s1", ds, null).getChild(0).getName());
      // Closing session s1 disconnects the data source, so the next metadata call fails with the
      // "not connected" message.
      engine.close("s1");

      try {
         engine.getMetaData("s1", ds, null);
         fail("closed");
      }
      catch(Exception ex) {
         assertEquals("Data source not connected: people", ex.getMessage());
      }

      // testDatasource leaves the data source connected, as the metadata call that follows shows.
      engine.testDatasource("s1", ds, null);
      assertNotNull(engine.getMetaData("s1", ds, null));
      // The "people" query takes no parameters, so the engine returns null rather than an empty
      // array.
      assertNull(engine.getQueryParameters("s1", "people", true));
   }

   @Test
   public void missingQueryAndUnsupportedTypeFail() throws Exception {
      try {
         engine.execute("s1", "nosuch", null);
         fail("no query");
      }
      catch(IOException ex) {
         assertEquals("Query not defined: nosuch", ex.getMessage());
      }

      // An anonymous subclass gives a data source class that no handler serves, so connect fails
      // with "not supported".
      XDataSource odd = new XMLDataSource("nosuch") {};
      odd.setName("odd");

      try {
         engine.connect("s1", odd, null);
         fail("no handler");
      }
      catch(Exception ex) {
         assertEquals("Data source not supported: odd", ex.getMessage());
      }
   }

   @Test
   public void renameAndRemoveOfDataSourceReachEveryDataModel()
      throws Exception
   {
      engine.updateDataModel(new XDataModel("m1", "fixed"), null);
      engine.updateDataModel(new XDataModel("m2", "fixed"), null);
      XDataSource ds = engine.getDataSource("fixed");
      ds.setName("fixed2");
      // Passing the old name makes this update a rename of "fixed" to "fixed2".
      engine.updateDataSource(ds, "fixed");

      // The registry and the engine are rebuilt, so the model checks below read the persisted
      // state.
      DataSourceRegistry.clear();
      engine = new XEngine();
      assertEquals("fixed2", engine.getDataModel("m1").getDatasource());
      assertEquals("fixed2", engine.getDataModel("m2").getDatasource());

      TextDataSource extra = new TextDataSource();
      extra.setName("extra");
      engine.updateDataSource(extra, null);
      engine.updateDataModel(new XDataModel("m3", "extra"), null);
      engine.updateDataModel(new XDataModel("m4", "extra"), null);
      // Removing a data source also removes every data model that uses it, here m3 and m4.
      engine.removeDataSource("extra");
      assertNull(engine.getDataModel("m3"));
      assertNull(engine.getDataModel("m4"));
   }

   /**
    * Replaced in setUp before every test.
    */
   private XEngine engine;
}
