/*
 * Binds a chart element to the "persons" query, either through a parsed data selection or through
 * its "query" property. The sheet then runs through the session manager, and the tests check the
 * chart data and the hyperlink areas laid out on the page.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.ChartLens;
import fendato.report.Hyperlink;
import fendato.report.ReportTestUtil;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.XSessionManager;
import fendato.uql.UqlTestEnv;
import fendato.uql.XDataSelection;

import java.awt.Shape;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class ChartQueryTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   // the "persons" query gives person and age: the labels and one dataset
   private StyleSheet run(ChartXElement chart) throws Exception {
      // Each test gets its own temporary folder from the rule, so the query environment is set up
      // afresh inside it.
      UqlTestEnv.setUp(tmp.getRoot());
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(chart);
      // Executing the sheet runs the query and fills the chart, which getChart reads afterwards.
      XSessionManager.getSessionManager().execute(sheet);
      return sheet;
   }

   @Test
   public void chartTakesItsDataFromTheBoundQuery() throws Exception {
      ChartXElement chart = new ChartXElement(new StyleSheet());
      XDataSelection sel = new XDataSelection(false);
      // The selection is read from a one-element XML string parsed into a DOM element.
      sel.parseXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
         new InputSource(new StringReader("<dataselection source=\"persons\"/>")))
         .getDocumentElement());
      chart.setDataSelection(sel);
      run(chart);
      ChartLens lens = chart.getChart();

      assertEquals(1, lens.getDatasetCount());
      assertEquals(3, lens.getDatasetSize());
      assertEquals("Bob", lens.getLabel(1));
      assertEquals(27, ((Number) lens.getData(0, 1)).intValue());
   }

   @Test
   public void queryPropertyNamesTheQueryWithoutASelection() throws Exception {
      ChartXElement chart = new ChartXElement(new StyleSheet());
      chart.setProperty("query", "persons");

      run(chart);
      assertEquals("Ann", chart.getChart().getLabel(0));
   }

   @Test
   public void eachBarOfTheLaidOutChartLinksWithItsLabel() throws Exception {
      ChartXElement chart = new ChartXElement(new StyleSheet());
      chart.setProperty("query", "persons");
      Hyperlink link = new Hyperlink("detail");
      // X_LABEL sets the link parameter who to each bar's label.
      link.setParameterField("who", "X_LABEL");
      chart.setHyperlink(link);
      StylePage page = ReportTestUtil.firstPage(run(chart));
      PainterPaintable pt = (PainterPaintable) page.getPaintable(0);
      Vector who = new Vector();

      for(Enumeration e = pt.getHyperlinkAreas(); e.hasMoreElements();) {
         Shape bar = (Shape) e.nextElement();
         // Each bar's link area must lie within the chart paintable's bounds.
         assertTrue(pt.getBounds().contains(bar.getBounds()));
         who.addElement(pt.getHyperlink(bar).getParameter("who"));
      }

      // Sorting makes the check independent of the order in which the areas are enumerated.
      Collections.sort(who);
      assertEquals("[Ann, Bob]", who.toString());
   }
}
