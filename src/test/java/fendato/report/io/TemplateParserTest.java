/*
 * Feeds report templates to Builder and checks the ReportSheet it reads. The input is either the
 * sample file or XML strings built in each test. The checks cover element classes and IDs, sheet
 * properties, page attributes, table groups, filters and conditions, and chart data summed from
 * grouped section data. The helper read turns a string into UTF-8 bytes and reads it with "." as
 * the directory, and types reduces a sheet to its element types for compact comparisons. Text that
 * is not well-formed XML goes to TemplateParser2, while a bad number inside well-formed XML makes
 * the read throw IOException.
 */
package fendato.report.io;

import static org.junit.Assert.*;

import fendato.report.ChartLens;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.ChartDescriptor;
import fendato.report.ChartPainter;
import fendato.report.internal.ChartXElement;
import fendato.report.internal.GroupAttr;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TableXElement;
import fendato.report.internal.TemplateParser2;
import fendato.report.internal.TextElementDef;
import fendato.report.painter.BulletPainter;
import fendato.uql.Condition;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

public class TemplateParserTest {
   /**
    * Builds a Builder of the given format over the UTF-8 bytes of the string and reads it with "."
    * as the report directory; a failed parse reaches the caller as the IOException of read.
    */
   private static ReportSheet read(int type, String xml) throws IOException {
      return Builder.getBuilder(type, new ByteArrayInputStream(
         xml.getBytes("UTF-8"))).read(".");
   }

   /**
    * Joins the type names of all elements, in sheet order, with single spaces and trims the
    * trailing one, so a sheet holding a text and a newline element gives "Text Newline".
    */
   private static String types(ReportSheet sheet) {
      StringBuffer buf = new StringBuffer();
      Vector elems = sheet.getAllElements();

      for(int i = 0; i < elems.size(); i++) {
         buf.append(((ReportElement) elems.elementAt(i)).getType()).append(' ');
      }

      return buf.toString().trim();
   }

   @Test
   public void readsSampleTemplateIntoPages() throws Exception {
      // The directory passed to read is what getDirectory reports afterwards, as asserted below.
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
         new FileInputStream("examples/sample.srt")).read("examples");

      assertEquals(30, sheet.getAllElements().size());
      assertTrue(sheet.getElement("Chart1") instanceof ChartXElement);
      assertTrue(sheet.getElement("Section1") instanceof SectionXElement);
      assertTrue(sheet.getElement("PageLayout1") instanceof PageLayoutElementDef);
      assertEquals("Sample", sheet.getProperty("author"));
      assertEquals("examples", sheet.getDirectory());
      assertEquals(0.75, sheet.getMargin().left, 0);
      assertEquals(1, sheet.getElements(256).size());
      assertEquals(2, sheet.getElements(512).size());
      assertEquals(1, ((Vector) sheet.getElementHeaders().get("Sales")).size());

      TableXElement table = (TableXElement) sheet.getElement("Sales");
      assertEquals(5, table.getRootTable().getRowCount());
      assertTrue(table.getFilter() instanceof GroupAttr);
      assertEquals("http://example.com/sales",
         ((TextElementDef) sheet.getElement("Text1")).getHyperlink().getLink());
      // the line ends between the child tags are not part of the text
      assertTrue(((TextElementDef) sheet.getElement("Text1")).getText()
         .startsWith("This report"));

      // Generating runs the layout over the parsed sheet; counting the enumerated pages shows that
      // the sample fills at least two pages.
      Enumeration pages = ReportGenerator.generate(sheet);
      int n = 0;

      for(; pages.hasMoreElements(); n++) {
         pages.nextElement();
      }

      assertTrue(n >= 2);
   }

   @Test
   public void chartInSectionBandChartsGroupSummariesWithBarImage() throws Exception {
      // Four table rows: a header, then East twice (120 and 150) and West once (200). The section
      // groups by Region and sums Sales, and the chart in its header band at bandlevel 0 draws
      // from those group summaries.
      String xml = "<Report><SectionElement ID=\"S\"><filter type=\"GroupAttr\">" +
         "<GroupAttr><groupCol><column><![CDATA[Region]]></column></groupCol>" +
         "<sumCol formula=\"Sum\"><![CDATA[Sales]]></sumCol></GroupAttr></filter>" +
         "<Section><SectionHeader><SectionBand Height=\"2\" Elements=\"1\">" +
         "<ChartElement ID=\"C\"><property><name>bandlevel</name><value>0</value>" +
         "</property><Chart Datasets=\"1\" Size=\"1\"><BarImage Index=\"0\">" +
         "<Image Width=\"8\" Height=\"8\"><![CDATA[Gar8Ops22dqZ!/g);uB%'-sLtO#SHf!," +
         "WHRVZ~>]]></Image></BarImage></Chart></ChartElement>" +
         "<FieldProperty X=\"0\" Y=\"0\" Width=\"300\" Height=\"140\"/>" +
         "</SectionBand></SectionHeader></Section>" +
         "<Table Rows=\"4\" Cols=\"2\" HeaderRow=\"1\" HeaderCol=\"0\">" +
         "<TR><TD>Region</TD><TD>Sales</TD></TR><TR><TD>East</TD><TD Type=\"integer\">" +
         "120</TD></TR><TR><TD>West</TD><TD Type=\"integer\">200</TD></TR><TR><TD>East" +
         "</TD><TD Type=\"integer\">150</TD></TR></Table></SectionElement></Report>";
      SectionXElement section = (SectionXElement) read(Builder.TEMPLATE, xml).getElement("S");
      ChartXElement chart = (ChartXElement) section.getElement("C");
      ChartLens lens = chart.getChart();

      // one point per region, the sum of its sales, labelled by the region
      assertEquals(1, lens.getDatasetCount());
      // One point per distinct region: East, seen first, is point 0 with 120 + 150 = 270, and West
      // is point 1 with 200.
      assertEquals(2, lens.getDatasetSize());
      assertEquals("Sales", lens.getDatasetLabel(0));
      assertEquals("West", lens.getLabel(1));
      assertEquals(270, ((Number) lens.getData(0, 0)).doubleValue(), 0);

      // the bar is filled with the image: yellow inside a blue frame
      BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
      // Painting into a 300 by 200 image lets the test read pixel colours back; getShapes(0, 1)
      // gives the shapes of dataset 0 at point 1, the West bar, whose first shape is a Rectangle.
      ChartPainter painter = new ChartPainter(lens, chart, new ChartDescriptor());
      Graphics g = img.getGraphics();
      painter.paint(g, 0, 0, 300, 200);
      Rectangle bar = (Rectangle) painter.getShapes(0, 1)[0];
      // The centre pixel and the pixel just inside the top left corner are both sampled, so a
      // single plain fill colour cannot pass both checks.
      assertEquals(0xffffff00, img.getRGB((int) bar.getCenterX(), (int) bar.getCenterY()));
      assertEquals(0xff0000ff, img.getRGB(bar.x + 1, bar.y + 1));
   }

   @Test
   public void reportFormatReadsDataElements() throws Exception {
      // Builder.REPORT reads the same element tags but, as asserted below, builds a plain
      // TableElementDef rather than the TableXElement that the TEMPLATE format gives.
      String xml = "<Report><Version>4.4</Version><TableElement ID=\"T\">" +
         "<Table Rows=\"2\" Cols=\"1\" HeaderRow=\"1\" HeaderCol=\"0\">" +
         "<TR><TD Width=\"-0\">A</TD></TR><TR><TD Type=\"integer\">7</TD></TR>" +
         "</Table></TableElement><PainterElement Painter=\"bullet\"/></Report>";
      ReportSheet sheet = read(Builder.REPORT, xml);
      TableElementDef table = (TableElementDef) sheet.getElement("T");

      assertFalse(table instanceof TableXElement);
      assertEquals(Integer.valueOf(7), table.getTable().getObject(1, 0));
      // The width written as "-0" parses to a column width of 0.
      assertEquals(0, table.getTable().getColWidth(0));
      // The painter element has no ID, so it is reached by its position, index 1, after the table.
      assertTrue(((PainterElementDef) sheet.getAllElements().elementAt(1)).
         getPainter() instanceof BulletPainter);
   }

   @Test
   public void oldFormatIsReadByTheFallback() throws Exception {
      // Unquoted and bare attributes, a raw ampersand and an unclosed tag keep this from being
      // well-formed XML, and the builder picks TemplateParser2 for it, as asserted below.
      String old = "<TextElement Alignment=2 Visible>Tom & Jerry &lt;3</TextElement>" +
         "<NewlineElement Count='2'><TextElement>unclosed";
      Builder builder = Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(old.getBytes("UTF-8")));

      assertTrue(builder.getParser() instanceof TemplateParser2);

      ReportSheet sheet = builder.read(".");
      TextElementDef text = (TextElementDef) sheet.getAllElements().elementAt(0);

      // The unclosed trailing TextElement yields no element, so only the first text and the
      // newline are read; &lt; is decoded while the bare & is kept as it is.
      assertEquals("Text Newline", types(sheet));
      assertEquals("Tom & Jerry <3", text.getText());
      assertEquals(2, text.getAlignment());
   }

   @Test
   public void version44ReadsPageAttributes() throws Exception {
      // The same root attributes are read with and without a Version 4.4 child; only the 4.4 sheet
      // gets tab stops, and the unparsable x in "1,x,2" comes out as 1.
      String attrs = " Top=\"0.5\" HeaderFromEdge=\"0.3\" PageNumbering=\"3\"" +
         " HorizontalWrap=\"true\" TabStops=\"1,x,2\">";
      ReportSheet v44 = read(Builder.TEMPLATE, "<Report" + attrs +
         "<Version>4.4</Version></Report>");
      ReportSheet old = read(Builder.TEMPLATE, "<Report" + attrs + "</Report>");

      assertEquals(0.3, v44.getHeaderFromEdge(), 0);
      assertArrayEquals(new double[] {1, 1, 2}, v44.getCurrentTabStops(), 0);
      // Without a version the top margin is still taken from Top, while the tab stops stay unset.
      assertEquals(0.5, old.getMargin().top, 0);
      assertNull(old.getCurrentTabStops());

      // a report root without PageNumbering is still read
      ReportSheet unnumbered = read(Builder.TEMPLATE, "<Report HeaderFromEdge=\"0.3\"" +
         " FooterFromEdge=\"0.4\" HorizontalWrap=\"true\"><Version>4.4</Version></Report>");
      assertEquals(0.4, unnumbered.getFooterFromEdge(), 0);
      assertTrue(unnumbered.isHorizontalWrap());
   }

   @Test(expected = IOException.class)
   public void malformedValueFailsTheRead() throws Exception {
      // Rows="two" is not a number; the failure propagates out of read as IOException instead of a
      // sheet being returned.
      read(Builder.TEMPLATE, "<Report><Version>4.4</Version><TableElement>" +
         "<Table Rows=\"two\" Cols=\"1\" HeaderRow=\"0\" HeaderCol=\"0\"/>" +
         "</TableElement></Report>");
   }

   @Test
   public void unknownTagIsSkipped() throws Exception {
      // The unknown FancyElement adds nothing, and reading carries on to the TextElement after it.
      ReportSheet sheet = read(Builder.TEMPLATE, "<Report><Version>4.4</Version>" +
         "<FancyElement/><TextElement>x</TextElement></Report>");

      assertEquals("Text", types(sheet));
   }

   @Test
   public void tableGroupsAndClickRangesByIndexAndByNameAreRead() throws Exception {
      // The single table row is the header row, so column A is index 0 and B is index 1. The first
      // click range names its column and row, while the second gives the indexes 1 and 0.
      ReportSheet sheet = read(Builder.TEMPLATE, "<Report><Version>4.4</Version>" +
         "<TableElement ID=\"T\"><Table Rows=\"1\" Cols=\"2\" HeaderRow=\"1\"" +
         " HeaderCol=\"0\"><TR><TD>A</TD><TD>B</TD></TR></Table>" +
         "<ColGroup><Col index=\"1\" alignment=\"2\"/></ColGroup>" +
         "<RowGroup><Row name=\"__HEADER_ROW__\" linewrap=\"true\"/></RowGroup>" +
         "<onClickRange Col=\"A\" Row=\"__HEADER_ROW__\"/><onClickRange Col=\"1\" Row=\"0\"/>" +
         "</TableElement></Report>");
      TableXElement table = (TableXElement) sheet.getElement("T");

      // the column by index takes its header's name; the row by name keeps its own
      assertNotNull(table.getColAttribute("B"));
      assertNull(table.getColAttribute("1"));
      assertNotNull(table.getRowAttribute("__HEADER_ROW__"));
      // Click ranges keep their document order, and the one given by column index 1 is turned into
      // the header name B.
      assertEquals("A", table.getClickRangeAttr()[0].getCol());
      assertEquals("B", table.getClickRangeAttr()[1].getCol());
   }

   @Test
   public void groupWithoutSortIsRead() throws Exception {
      // The GroupAttr carries only a groupCol and a sorted flag, with no sort-order children.
      ReportSheet sheet = read(Builder.TEMPLATE, "<Report><Version>4.4</Version>" +
         "<TableElement ID=\"T\"><filter type=\"GroupAttr\"><GroupAttr sorted=\"true\">" +
         "<groupCol><column>A</column></groupCol></GroupAttr></filter>" +
         "</TableElement></Report>");
      GroupAttr group = (GroupAttr) ((TableXElement) sheet.getElement("T")).getFilter();

      // The first entry of the first group column list holds the column name A.
      assertEquals("A", group.getGroupCols()[0][0]);
   }

   @Test
   public void conditionWithAnEmptyValueIsRead() throws Exception {
      // The condition_data element on the integer column qty is present but empty.
      ReportSheet sheet = read(Builder.TEMPLATE, "<Report><Version>4.4</Version>" +
         "<TableElement ID=\"T\"><conditionFilter><conditions><column name=\"qty\">" +
         "<condition type=\"integer\" operation=\"3\"><condition_data></condition_data>" +
         "</condition></column></conditions></conditionFilter></TableElement></Report>");
      Condition cond = ((TableXElement) sheet.getElement("T")).getConditionFilter().
         getSelection().getCondition(0);

      // an empty integer value stands for the default value of the type
      assertEquals(1, cond.getValueCount());
      assertEquals(0, ((Number) cond.getValue(0)).intValue());
   }
}
