/*
 * Tests subreports laid out by ReportGenerator against an in-memory H2 table of four employees in
 * departments 10 and 20. The database is created once for the class, while each test writes fresh
 * datasource and query registries into its own temporary folder. The helpers build a section whose
 * content band holds an "emps" subreport linked to a department column. tables then generates the
 * pages and lists each table's rows, so a whole layout can be compared as one string.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.SectionBand;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.UqlTestEnv;
import fendato.uql.VariableTable;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubreportTest {
   /**
    * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after createTable closes its
    * connection. Without it, the EMP table would be gone before any test ran.
    */
   static final String URL = "jdbc:h2:mem:subreport;DB_CLOSE_DELAY=-1";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @BeforeClass
   public static void createTable() throws Exception {
      Connection con = DriverManager.getConnection(URL, "sa", "");
      con.createStatement().execute("create table EMP(ENAME varchar(20), DEPTNO int); " +
         "insert into EMP values ('Ann', 10), ('Bob', 10), ('Cid', 10), ('Dan', 20)");
      con.close();
   }

   // the registries hold the query "emps", the names of the employees of department $(dept)
   @Before
   public void registerQuery() throws Exception {
      UqlTestEnv.setUp(tmp.getRoot());
      Files.write(new File(tmp.getRoot(), "datasource.xml").toPath(), ("<registry>" +
         "<datasource name=\"h2\" type=\"jdbc\"><ds_jdbc driver=\"org.h2.Driver\" url=\"" +
         URL + "\" user=\"sa\" password=\"\" requireLogin=\"false\"/></datasource></registry>")
         .getBytes());
      // The query takes its $(dept) parameter from the subreport's variables or parameter link. It
      // sorts by name, which fixes the order of names in the expected strings.
      Files.write(new File(tmp.getRoot(), "query.xml").toPath(), ("<registry>" +
         "<query name=\"emps\" type=\"jdbc\" datasource=\"h2\"><query_jdbc><uniformsql>" +
         "<sqlstring>select ENAME from EMP where DEPTNO = $(dept) order by ENAME</sqlstring>" +
         "</uniformsql></query_jdbc></query></registry>").getBytes());
   }

   // a subreport holding a table of the "emps" query
   private static SubreportElementDef employees(StyleSheet parent) {
      StyleSheet sub = new StyleSheet();
      TableXElement table = new TableXElement(sub);
      table.setProperty("query", "emps");
      sub.addElement(table);
      SubreportElementDef elem = new SubreportElementDef(parent);
      elem.setSubreport(sub);
      return elem;
   }

   // a section over the departments added to the sheet, its content band
   // holding the "emps" subreport of the row's department in the box
   private static void addDepartments(StyleSheet sheet, SectionBand content, Rectangle box,
                                      int... depts) {
      SubreportElementDef sub = employees(sheet);
      // Links the subreport's dept parameter to the DEPTNO column of each section row, so each
      // row's subreport queries its own department.
      sub.setParameterLink("dept", "DEPTNO");
      content.addElement(sub, box);
      SectionXElement section = new SectionXElement(sheet,
         new DefaultSectionLens(new SectionBand(sheet), content, new SectionBand(sheet)));
      // The table has one header row named DEPTNO, which the parameter link refers to, and one
      // data row for each department given.
      DefaultTableLens table = new DefaultTableLens(depts.length + 1, 1);
      table.setHeaderRowCount(1);
      table.setObject(0, 0, "DEPTNO");

      for(int i = 0; i < depts.length; i++) {
         table.setObject(i + 1, 0, new Integer(depts[i]));
      }

      section.setTable(table);
      sheet.addElement(section);
   }

   // the data rows of the tables on the pages, "|" after a table, "/" after a page
   private static String tables(StyleSheet sheet) {
      StringBuffer buf = new StringBuffer();

      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements();) {
         StylePage page = (StylePage) e.nextElement();

         for(int i = 0; i < page.getPaintableCount(); i++) {
            if(page.getPaintable(i) instanceof TablePaintable) {
               TablePaintable pt = (TablePaintable) page.getPaintable(i);
               // Only the rows in this page's table region are listed. A table continued over
               // several pages therefore contributes its rows once for each page, followed by a
               // "|".
               Rectangle rows = pt.getTableRegion();

               for(int r = rows.y; r < rows.y + rows.height; r++) {
                  buf.append(pt.getTable().getObject(r, 0)).append(',');
               }

               buf.append('|');
            }
         }

         buf.append("/");
      }

      return buf.toString();
   }

   @Test
   public void subreportShowsTheRowsOfTheParentRowsDepartment() {
      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      content.setHeight(1.5f);
      content.addText("DEPTNO", "", new Rectangle(0, 0, 100, 18));
      addDepartments(sheet, content, new Rectangle(0, 20, 400, 80), 10, 20);

      // Department 10 yields three names and department 20 yields one, each in its own subreport
      // table, all on a single page.
      assertEquals("Ann,Bob,Cid,|Dan,|/", tables(sheet));
   }

   @Test
   public void subreportTakesAColumnOfTheRowThatNoFieldShows() {
      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      content.setHeight(1.5f);
      // No text field shows DEPTNO, yet the link still takes the column's value from the section
      // row.
      addDepartments(sheet, content, new Rectangle(0, 0, 400, 80), 20);

      assertEquals("Dan,|/", tables(sheet));
   }

   @Test
   public void subreportInABandGrowsAndGoesOnOnTheNextPage() {
      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      content.setHeight(0.2f);
      addDepartments(sheet, content, new Rectangle(0, 0, 400, 10), 10, 20);
      // The page is set to 8.5 by 2.6 so it is too short to hold the whole layout, which forces
      // page breaks.
      sheet.setProperty("PageSize", "8.5x2.6");

      // the box holds no row: the band grows to the page bottom, and the
      // rest of department 10 goes on at the top of the next page
      assertEquals("Ann,|/Bob,Cid,|/Dan,|/", tables(sheet));
   }

   @Test
   public void subreportContinuesOnTheParentsNextPage() {
      StyleSheet sheet = new StyleSheet();
      SubreportElementDef sub = employees(sheet);
      VariableTable vars = new VariableTable();
      // Here the parameter comes directly from a variable table instead of being linked to a
      // parent row.
      vars.put("dept", new Integer(10));
      sub.setVariable(vars);
      sheet.addElement(sub);
      sheet.setProperty("PageSize", "8.5x2.3");

      // one row fits under the header on each page
      assertEquals("Ann,|/Bob,|/Cid,|/", tables(sheet));
   }
}
