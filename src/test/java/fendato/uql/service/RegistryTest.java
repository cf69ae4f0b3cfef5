/*
 * Tests DataSourceRegistry and QueryRegistry over the registry files that UqlTestEnv writes into a
 * fresh temporary folder. The fixture holds data sources "people" and "fixed" and queries
 * "people", "fixed" and "persons". Most tests follow the same pattern: get the registry, change
 * it, save() it, then call clear() and getRegistry() again so the registry is read back from disk.
 * Other tests cover relative file names under sree.home, a save that fails partway, and a
 * truncated registry file.
 */
package fendato.uql.service;

import static org.junit.Assert.*;

import fendato.report.ReportEnv;
import fendato.uql.UqlTestEnv;
import fendato.uql.text.TextDataSource;
import fendato.uql.text.TextQuery;
import fendato.uql.util.DerivedQuery;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistryTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Before
   public void setUp() throws Exception {
      // Each test gets its own copy of the fixture files, so saves made by one test never reach
      // another.
      UqlTestEnv.setUp(tmp.getRoot());
   }

   /**
    * The name arrays are compared as sets, so the order of the registry's names does not matter.
    */
   private static HashSet set(String... names) {
      return new HashSet(Arrays.asList(names));
   }

   @Test
   public void dataSourceRegistryListsAddsRemovesAndReadsBack()
      throws Exception
   {
      DataSourceRegistry reg = DataSourceRegistry.getRegistry();
      // "odd" has a type no class serves, so it is skipped
      assertEquals(set("people", "fixed"), set(reg.getDataSourceNames()));

      TextDataSource ds = new TextDataSource();
      ds.setName("extra");
      ds.setURL("file:/data/extra.csv");
      ds.addRequest("rows");
      reg.setDataSource(ds);
      reg.removeDataSource("fixed");
      reg.save();

      // clear() drops the cached registry, so the next getRegistry() rereads the saved file. The
      // assertions after it therefore check what was persisted, not the object in memory.
      DataSourceRegistry.clear();
      reg = DataSourceRegistry.getRegistry();
      assertEquals(set("people", "extra"), set(reg.getDataSourceNames()));
      ds = (TextDataSource) reg.getDataSource("extra");
      assertEquals("file:/data/extra.csv", ds.getURL());
      assertEquals("rows", ds.getRequest(0));
   }

   @Test
   public void queryRegistryLinksDerivedQueryAndSaves() throws Exception {
      QueryRegistry reg = QueryRegistry.getRegistry();
      DerivedQuery derived = (DerivedQuery) reg.getQuery("persons");

      // The derived query is linked to the same "people" instance the registry holds, not to a
      // copy, and it reports that query's data source as its own.
      assertSame(reg.getQuery("people"), derived.getBaseQuery());
      assertEquals("people", derived.getDataSource().getName());

      reg.removeQuery("fixed");
      reg.save();
      // After a successful save, no query.bak backup is left next to the file.
      assertFalse(new File(tmp.getRoot(), "query.bak").exists());

      QueryRegistry.clear();
      reg = QueryRegistry.getRegistry();
      assertEquals(set("people", "persons"), set(reg.getQueryNames()));
      // Column types are written back as name:type, and a column with no type is written as its
      // bare name.
      assertEquals("id:integer, name, age:integer",
         ((TextQuery) reg.getQuery("people")).getTableSpec().toString());
      assertSame(reg.getQuery("people"),
                 ((DerivedQuery) reg.getQuery("persons")).getBaseQuery());
   }

   @Test
   public void registriesWithRelativeNamesSaveUnderHome() throws Exception {
      // The two registry files are given relative names. The rest of the test shows that saving
      // and then reloading resolves them against sree.home.
      ReportEnv.setProperty("sree.home", tmp.getRoot().getPath());
      ReportEnv.setProperty("datasource.registry.file", "datasource.xml");
      ReportEnv.setProperty("query.registry.file", "query.xml");
      DataSourceRegistry.clear();
      QueryRegistry.clear();

      try {
         TextDataSource ds = new TextDataSource();
         ds.setName("extra");
         ds.addRequest("rows");
         DataSourceRegistry.getRegistry().setDataSource(ds);
         DataSourceRegistry.getRegistry().save();

         QueryRegistry reg = QueryRegistry.getRegistry();
         TextQuery query = (TextQuery) reg.getQuery("people").clone();
         query.setName("extra");
         reg.setQuery(query);
         reg.save();

         DataSourceRegistry.clear();
         QueryRegistry.clear();
         assertNotNull(DataSourceRegistry.getRegistry().getDataSource("extra"));
         assertNotNull(QueryRegistry.getRegistry().getQuery("extra"));
      }
      finally {
         // sree.home is cleared even when an assertion above fails.
         ReportEnv.setProperty("sree.home", null);
      }
   }

   @Test
   public void failedSaveRestoresTheFileFromItsBackup() throws Exception {
      File file = new File(tmp.getRoot(), "query.xml");
      String before = new String(Files.readAllBytes(file.toPath()));
      QueryRegistry reg = QueryRegistry.getRegistry();
      // writeXML always throws, so saving the registry fails while the bad query is being written.
      TextQuery bad = new TextQuery() {
         public void writeXML(PrintWriter writer) throws Exception {
            throw new Exception("cannot write");
         }
      };

      bad.setName("bad");
      bad.setDataSource(reg.getQuery("people").getDataSource());
      reg.setQuery(bad);
      // save() must not throw here, because the test declares no handler for the failure.
      reg.save();

      // Once the failure is handled, the file is byte for byte what it was before the save, and
      // the backup copy is still present.
      assertEquals(before, new String(Files.readAllBytes(file.toPath())));
      assertTrue(new File(tmp.getRoot(), "query.bak").exists());
   }

   @Test
   public void malformedRegistryFileGivesAnEmptyRegistry() throws Exception {
      // The file is cut off inside an attribute, so it is not well-formed XML.
      Files.write(new File(tmp.getRoot(), "query.xml").toPath(),
                  "<registry><query name=".getBytes());
      // Loading the broken file gives an empty registry instead of an exception.
      assertEquals(0, QueryRegistry.getRegistry().getQueryNames().length);
   }
}
