/*
 * Converts report descriptions into style sheets with Migrator and checks the sheets, the saved
 * .srt and subreport files, and the datasource and query registries written as XML. Some tests
 * then run the migrated report against an in-memory H2 database. The database and a shared log
 * file are set up once per class. migrator() gives each test a fresh Migrator whose registry files
 * live in that test's temporary folder, and it clears the in-memory registries. Several tests copy
 * the sample with one string replaced to make a variant description before migrating it.
 */
package fendato.report.io;

import static org.junit.Assert.*;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.ReportTestUtil;
import fendato.report.RunningTotal;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.internal.ChartXElement;
import fendato.report.internal.CrosstabAttr;
import fendato.report.internal.DatasetAttr;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.GroupAttr;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.SubreportXElement;
import fendato.report.internal.TableXElement;
import fendato.report.internal.TextBoxElementDef;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Migration of report descriptions read through the MigratorVc stand-in,
 * with the ODBC data source "sales" handed on to an H2 database.
 */
public class MigratorTest {
   static final String SAMPLE = "examples/crystal/sales.rpt";
   /**
    * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after the setup connection is
    * dropped, so the tests that execute reports still find the tables.
    */
   static final String URL = "jdbc:h2:mem:crsales;DB_CLOSE_DELAY=-1";

   /**
    * A class-level folder: the log outlives each test's own folder and collects the messages of
    * every migration in the class.
    */
   @ClassRule
   public static TemporaryFolder logDir = new TemporaryFolder();

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @BeforeClass
   public static void createDatabase() throws Exception {
      // Loads the sample tables from the SQL script, then points the sales data source at the same
      // URL through a system property.
      DriverManager.getConnection(URL).createStatement().execute(
         "runscript from 'examples/crystal/sales.sql'");
      System.setProperty("odbc.sales", URL);
      MigratorUtil.resetWarningCount();
      // Only the log path is set here. Later migrators pass null for it and the tests still read
      // this file, so the log setting is expected to outlast this instance.
      new Migrator().setEnv(null, null, null, null, null, log().getPath(), false);
   }

   static File log() {
      return new File(logDir.getRoot(), "migrator.log");
   }

   // a migrator writing its registries into the temporary folder
   Migrator migrator() {
      Migrator m = new Migrator();
      // The arguments after the two registry files are the datasource prefix, the query prefix and
      // the subreport suffix, as the names _CR_sales_0 and sales_SUB0.srt in the tests show.
      m.setEnv(file("datasource.xml"), file("query.xml"), "_CR_", "_CR_", "_SUB", null, false);
      // Clearing after setEnv leaves each test with empty registries, so the generated names start
      // at index 0 again.
      DataSourceRegistry.clear();
      QueryRegistry.clear();
      return m;
   }

   String file(String name) {
      return new File(tmp.getRoot(), name).getPath();
   }

   String read(String name) throws Exception {
      return new String(Files.readAllBytes(new File(name).toPath()));
   }

   @Test
   public void migratesTheSampleAndRunsItsQueries() throws Exception {
      StyleSheet sheet = migrator().migrate(SAMPLE, file("sales.srt"));

      // The subreport is saved beside the main file, named from the main name, the suffix and an
      // index.
      assertTrue(new File(file("sales_SUB0.srt")).exists());
      assertTrue(read(file("datasource.xml")).contains(
         "<datasource name=\"_CR_sales_0\""));
      assertTrue(read(file("datasource.xml")).contains("jdbc:odbc:sales"));
      assertTrue(read(file("query.xml")).contains("<query name=\"_CR_sales_sub0_0\""));
      ReportSheet back = Builder.getBuilder(1, new FileInputStream(file("sales.srt")))
         .read(tmp.getRoot().getPath());
      assertEquals(2, back.getAllElements().size());

      XSessionManager.getSessionManager().execute(sheet);
      // Element 1 is the section; after its queries have run against H2, row 2 of its table is
      // checked in the last column.
      TableLens rows = ((SectionElement) sheet.getAllElements().elementAt(1)).getTable();
      assertEquals("Acme", rows.getObject(2, rows.getColCount() - 1));
      TableLens cross = ((TableXElement) find(sheet, TableXElement.class)).getTable();
      assertEquals("Total", cross.getObject(0, cross.getColCount() - 1));
      // The last column is the crosstab's total column, headed Total in row 0; row 3 holds 525 for
      // the sample data.
      assertEquals(525.0, ((Number) cross.getObject(3, cross.getColCount() - 1)).doubleValue(), 0);
   }

   @Test
   public void unreadableFileWritesNothing() throws Exception {
      // A missing file yields null and must leave the temporary folder empty: no .srt, registry or
      // subreport file is created before the open fails.
      assertNull(migrator().migrate(file("missing.rpt"), file("missing.srt")));

      assertEquals(0, tmp.getRoot().list().length);
      assertTrue(read(log().getPath()).contains("Fatal Error: Open Crystal Report " +
         file("missing.rpt") + " Failed!"));
   }

   @Test
   public void pageHeaderRepeatsOnEveryPage() throws Exception {
      // detail rows of two inches run the report over two pages
      String desc = read(SAMPLE).replace("Name = D\n         height = 300",
         "Name = D\n         height = 2880");
      Files.write(new File(file("long.rpt")).toPath(), desc.getBytes());
      StyleSheet sheet = migrator().migrate(file("long.rpt"), file("long.srt"));
      XSessionManager.getSessionManager().execute(sheet);

      Vector pages = ReportTestUtil.pages(sheet);
      // More than one page, so page 2 exists for checking the repeated header.
      assertTrue(pages.size() > 1);
      StylePage page2 = (StylePage) pages.elementAt(1);
      boolean title = false;

      // ORs over every paintable of page 2, so one Customer text box anywhere on the page is
      // enough.
      for(int i = 0; i < page2.getPaintableCount(); i++) {
         ReportElement elem = page2.getPaintable(i).getElement();
         title |= elem instanceof TextBoxElementDef &&
            "Customer".equals(((TextBoxElementDef) elem).getText());
      }

      assertTrue(title);
   }

   @Test
   public void eachObjectKindBecomesItsElement() throws Exception {
      StyleSheet sheet = migrator().migrate(SAMPLE, file("sales.srt"));

      TextBoxElementDef page = null, title = null;
      SectionBand footer = null;

      // Keeps the last text box yielded whose text matches each of the two wanted strings.
      for(Enumeration e = ElementIterator.elements(sheet); e.hasMoreElements();) {
         Object elem = e.nextElement();

         if(elem instanceof TextBoxElementDef) {
            TextBoxElementDef box = (TextBoxElementDef) elem;
            page = "{P}".equals(box.getText()) ? box : page;
            title = "Sales by Region".equals(box.getText()) ? box : title;
         }
      }

      // the page number special field and the text object with its font
      assertNotNull(page);
      assertEquals("serif", title.getFont().getName());
      assertTrue(title.getFont().isBold());

      // the group on the region, its summary and the running total reset by it
      GroupAttr group = (GroupAttr) ((SectionXElement) sheet.getAllElements().elementAt(1))
         .getFilter();
      assertEquals("REGION", group.getGroupCols()[0][0]);
      assertEquals("AMOUNT", group.getSummaryCols()[0]);
      RunningTotal total = (RunningTotal) sheet.runningTotals.elementAt(0);
      assertEquals("RunningAmount", total.getName());
      assertEquals("REGION", total.getResetOnChange());

      // a bar chart of a dataset; the crosstab spans the page between the margins
      ChartXElement chart = (ChartXElement) find(sheet, ChartXElement.class);
      assertTrue(chart.getFilter() instanceof DatasetAttr);
      assertEquals(1, chart.getStyle());
      TableXElement cross = (TableXElement) find(sheet, TableXElement.class);
      assertTrue(cross.getFilter() instanceof CrosstabAttr);
      SectionBand band = bandOf(sheet, cross);
      int idx = indexOf(band, cross);
      // The crosstab fills the width between the margins less 36 points: 8.5 inches minus 2 inches
      // of margins gives 6.5 * 72 = 468, and 468 - 36 = 432, within one point.
      assertEquals((8.5 - 2) * 72 - 36, band.getBounds(idx).width, 1);

      // the table link is an equal join
      assertTrue(read(file("query.xml")).contains("op=\"=\""));
   }

   @Test
   public void missingFieldReferenceLeavesTheBoxUnbound() throws Exception {
      // Dropping the table name from the summarized field leaves a reference that does not
      // resolve, which must raise the warning count and log the definition as unsupported.
      String desc = read(SAMPLE).replace(
         "Name = Sum of {orders.AMOUNT}\n               SummarizedField",
         "Name = Sum of {AMOUNT}\n               SummarizedField");
      Files.write(new File(file("bad.rpt")).toPath(), desc.getBytes());
      // Read before migrating, because the count is static and already holds the warnings of
      // earlier migrations; it is reset only in the class setup.
      int warnings = MigratorUtil.getWarningCount();

      StyleSheet sheet = migrator().migrate(file("bad.rpt"), file("bad.srt"));

      assertTrue(MigratorUtil.getWarningCount() > warnings);
      assertTrue(read(log().getPath()).contains(
         "summary field definition Sum of {AMOUNT} is not supported"));
      GroupAttr group = (GroupAttr) ((SectionXElement) sheet.getAllElements().elementAt(1))
         .getFilter();
      // The summary slot stays in place with an empty column name instead of being dropped.
      assertEquals("", group.getSummaryCols()[0]);
   }

   @Test
   public void subreportLinks() throws Exception {
      // the subreport's own field REGION takes the main report's REGION
      StyleSheet sheet = migrator().migrate(SAMPLE, file("sales.srt"));
      SubreportXElement sub = (SubreportXElement) find(sheet, SubreportXElement.class);

      // The resource is a slash, the main file name, the _SUB suffix and index 0.
      assertEquals("/sales_SUB0.srt", sub.getResource());
      assertEquals("REGION", sub.getParameterLink("var0"));
      assertTrue(read(file("query.xml")).contains(
         "<expression type=\"Field\">REGION</expression>\n" +
         "<expression type=\"Other\">$(var0)</expression>"));

      // a subreport over the main report's table is joined on the linked column
      String desc = read(SAMPLE).replace("location = REGIONS", "location = orders");
      Files.write(new File(file("auto.rpt")).toPath(), desc.getBytes());
      migrator().migrate(file("auto.rpt"), file("auto.srt"));
      assertTrue(read(file("query.xml")).contains(
         "<expression type=\"Field\">orders.REGION</expression>"));

      // with two links each column is compared with the parameter of its own link
      desc = desc.replace("SubReportField = REGION\n", "SubReportField = REGION\n" +
         "            link\n               MainReportField = {orders.PRODUCT}\n" +
         "               SubReportField = PRODUCT\n").replace("databaseFieldName = MANAGER",
         "databaseFieldName = PRODUCT\n                     ValueType = 12\n" +
         "                  field\n                     databaseFieldName = MANAGER");
      Files.write(new File(file("two.rpt")).toPath(), desc.getBytes());
      migrator().migrate(file("two.rpt"), file("two.srt"));
      assertTrue(read(file("query.xml")).contains(
         "<expression type=\"Field\">orders.PRODUCT</expression>\n" +
         "<expression type=\"Other\">$(var1)</expression>"));
   }

   @Test
   public void mergesWithAnEqualRegisteredDataSourceAndQuery() throws Exception {
      Migrator first = migrator();
      // The nulls keep the registry files set by migrator(); only the prefixes and the suffix
      // change, to X_, Q_ and _S.
      first.setEnv(null, null, "X_", "Q_", "_S", null, false);
      first.migrate(SAMPLE, file("sales.srt"));
      // This Migrator gets no setEnv, yet the test expects the same registry files and the X_
      // prefix, so the environment is shared between instances.
      Migrator second = new Migrator();
      // With merge on, the second run finds equal data sources and queries already registered and
      // reuses them, so no name with index 1 appears.
      second.setMergeEqual(true);
      second.migrate(SAMPLE, file("sales.srt"));

      assertTrue(new File(file("sales_S0.srt")).exists());
      String ds = read(file("datasource.xml"));
      assertTrue(ds.contains("<datasource name=\"X_sales_0\""));
      assertTrue(ds.contains("<datasource name=\"X_sales_s0_0\""));
      assertFalse(ds.contains("X_sales_1"));
      // the equal queries registered first are used again, none is added
      String q = read(file("query.xml"));
      assertTrue(q.contains("<query name=\"Q_sales_0\" type=\"jdbc\" datasource=\"X_sales_"));
      assertFalse(q.contains("Q_sales_1"));
   }

   /**
    * Returns the first element of the given class that is not a section element, so a lookup by a
    * table class skips sections; returns null when none matches.
    */
   static ReportElement find(ReportSheet sheet, Class type) {
      for(Enumeration e = ElementIterator.elements(sheet); e.hasMoreElements();) {
         Object elem = e.nextElement();

         if(type.isInstance(elem) && !(elem instanceof SectionElement)) {
            return (ReportElement) elem;
         }
      }

      return null;
   }

   /**
    * Finds the position of the element in the band by identity, or returns -1.
    */
   static int indexOf(SectionBand band, ReportElement elem) {
      for(int i = 0; i < band.getElementCount(); i++) {
         if(band.getElement(i) == elem) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Searches the header and footer bands of every section element, going down while a lens's
    * content is itself a section lens; content bands are never searched. Returns null when no band
    * holds the element.
    */
   static SectionBand bandOf(StyleSheet sheet, ReportElement elem) {
      for(Enumeration e = ElementIterator.elements(sheet); e.hasMoreElements();) {
         Object obj = e.nextElement();

         if(obj instanceof SectionElement) {
            // walk the nested lenses for the band holding the element
            for(Object lens = ((SectionElement) obj).getSection(); lens != null;) {
               fendato.report.SectionLens sl = (fendato.report.SectionLens) lens;
               SectionBand[][] all = {sl.getSectionHeader(), sl.getSectionFooter()};

               for(SectionBand[] bands : all) {
                  for(int i = 0; bands != null && i < bands.length; i++) {
                     if(indexOf(bands[i], elem) >= 0) {
                        return bands[i];
                     }
                  }
               }

               Object content = sl.getSectionContent();
               // The walk ends at the innermost lens, whose content is not a lens.
               lens = content instanceof fendato.report.SectionLens ? content : null;
            }
         }
      }

      return null;
   }

   @Test
   public void runningTotalOfAPopulationDeviationLaysOut() throws Exception {
      // SummaryType 8 names the PopulationStandardDeviation formula
      String desc = read(SAMPLE).replace("SummaryType = 0\n      EvaluateCondition",
         "SummaryType = 8\n      EvaluateCondition");
      Files.write(new File(file("dev.rpt")).toPath(), desc.getBytes());
      StyleSheet sheet = migrator().migrate(file("dev.rpt"), file("dev.srt"));
      XSessionManager.getSessionManager().execute(sheet);

      // laid out through the last row: South's amounts 200, 75 deviate 62.5 from their mean
      assertFalse(fendato.report.ReportTestUtil.pages(sheet).isEmpty());
      // The running total is read after layout, so it holds the value reached at the last row.
      assertEquals(62.5, ((RunningTotal) sheet.runningTotals.elementAt(0)).getValue());
   }
}
