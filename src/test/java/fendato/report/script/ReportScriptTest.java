/*
 * Checks that scripts attached to report elements, bands and the sheet's onLoad change what gets
 * laid out and printed. Each test builds a StyleSheet and attaches script text to it. It then
 * either lays the sheet out with layout, which runs the scripts during generation, or runs one
 * script at once with run through the element's ScriptEnv. A static log captures everything
 * ReportLog prints so tests can look for script errors, and it is emptied after each test so
 * messages don't carry over.
 */
package fendato.report.script;

import static fendato.report.ReportTestUtil.texts;
import static org.junit.Assert.*;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.internal.BeanElementDef;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ChartXElement;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.ReportLog;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.ScriptEnv;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.TableXElement;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.AttributeChartLens;
import fendato.report.lens.AttributeTableLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class ReportScriptTest {
   /**
    * Static because the ReportLog delegate that fills it is installed once, when the class loads,
    * and serves every test.
    */
   private static StringBuffer log = new StringBuffer();

   static {
      // Routes each ReportLog message and exception into the log buffer, one per line, so
      // assertions can search it with indexOf.
      ReportLog.setDelegate(new ReportLog.Delegate() {
         public void print(String msg) {
            log.append(msg).append('\n');
         }

         public void print(Throwable ex) {
            log.append(ex).append('\n');
         }
      });
   }

   @After
   public void clearLog() {
      // Without this reset, an error logged by one test could satisfy or break a later test's log
      // check.
      log.setLength(0);
   }

   /**
    * Lay the sheet out and return the texts printed on its pages.
    */
   private static String layout(StyleSheet sheet) {
      StringBuffer buf = new StringBuffer();

      // Each generated page adds its texts, each followed by '|', so two visible one-line texts
      // give "A|B|" and hidden elements add nothing.
      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements();) {
         buf.append(texts((StylePage) e.nextElement(), '|'));
      }

      return buf.toString();
   }

   private static Object run(ReportElement elem, String script) throws Exception {
      // Compiles the script with the ScriptEnv of the report that owns the element and runs it
      // against that element; the result is the value of the script's last expression, as
      // table.length shows below.
      ScriptEnv env = ((fendato.report.internal.BaseElement) elem).getReport().getScriptEnv();
      return env.exec(elem, env.compile(script), null);
   }

   @Test
   public void elementScriptChangesElementWhenLaidOut() {
      StyleSheet sheet = new StyleSheet();
      TextElementDef text = new TextElementDef(sheet, "Before");
      TextElementDef hidden = new TextElementDef(sheet, "Hidden");
      // The script's id is the element's ID, Text1 for the first text element added, so the
      // printed text becomes "After Text1"; the color, alignment and font assignments are read
      // back by the assertions below.
      text.setScript("text = 'After ' + id; foreground = 0xFF0000; alignment = 4; " +
                     "font = 'Serif-BOLD-14'");
      // Hiding this element from its own script is why only one text appears in the layout.
      hidden.setScript("visible = false");
      sheet.addElement(text);
      sheet.addElement(hidden);

      assertEquals("After Text1|", layout(sheet));
      assertEquals(Color.red, text.getForeground());
      assertEquals(4, text.getAlignment());
      assertEquals(14, text.getFont().getSize());
   }

   @Test
   public void onLoadRunsOnceBeforeLayoutAndReachesElementsByID() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TextElementDef(sheet, "One"));
      sheet.addElement(new TextElementDef(sheet, "Two"));
      // The typeof check makes count 1 on a first run and larger on any rerun, so "Loaded 1" shows
      // onLoad ran once; elements are reached as globals by ID, Text1 and Text2 in the order they
      // were added.
      sheet.setOnLoad("count = (typeof count == 'undefined') ? 1 : count + 1; " +
                      "Text2.text = 'Loaded ' + count; Text1.visible = false");

      assertEquals("Loaded 1|", layout(sheet));
   }

   @Test
   public void scriptsReadAndWriteTableCellsAttributesAndColumns() throws Exception {
      StyleSheet sheet = new StyleSheet();
      DefaultTableLens lens = new DefaultTableLens(3, 2);
      // Row 0 holds the column names, which lets scripts index columns by name, as in
      // table[1]['Qty'] and colAlignment['Qty'].
      lens.setObject(0, 0, "Name");
      lens.setObject(0, 1, "Qty");
      lens.setObject(1, 0, "Ann");
      lens.setObject(1, 1, Integer.valueOf(5));
      TableXElement table = new TableXElement(sheet, lens);
      sheet.addElement(table);

      // Row 1 holds Ann and 5, so data[2] gets "Ann!" and 5 * 2 = 10, and table.length is the row
      // count 3; column attributes are stored on the element under the column name.
      Object res = run(table, "data[2]['Name'] = table[1][0] + '!'; " +
         "data[2][1] = table[1]['Qty'] * 2; cellForeground[1][1] = 0xFF0000; " +
         "colAlignment['Qty'] = 4; colSuppressIfZero['Qty'] = true; table.length");
      assertEquals(3, ((Number) res).intValue());
      assertEquals("Ann!", lens.getObject(2, 0));
      assertEquals(10, ((Number) lens.getObject(2, 1)).intValue());
      assertEquals(Color.red, lens.getForeground(1, 1));
      assertEquals(Integer.valueOf(4),
                   ((Hashtable) table.getColAttribute("Qty")).get("alignment"));
      // the printed table applies the column attributes
      assertEquals(4, table.getTable().getAlignment(1, 1));
      // 'Qty' is column index 1, so the suppress flag set by name is found on the printed table at
      // index 1.
      assertTrue(((AttributeTableLens) table.getTable()).isColSuppressIfZero(1));
   }

   @Test
   public void scriptsReachSectionBandFieldsAndElements() throws Exception {
      StyleSheet sheet = new StyleSheet();
      SectionXElement section = new SectionXElement(sheet);
      // The first header band of the section, which scripts reach as band[0].
      SectionBand header = section.getSection().getSectionHeader()[0];
      TextElementDef title = new TextElementDef(sheet, "Title");
      header.addElement(title, new java.awt.Rectangle(0, 0, 100, 20));
      header.setValue("Qty", Integer.valueOf(3));
      sheet.addElement(section);

      // b.field gives per-field access, so Qty becomes 3 + 1 = 4, and b.element is indexed by
      // element ID; assigning a string to b.field and reading it back yields 'plain', while the
      // header's Qty value stays 4.
      Object res = run(section, "var b = band[0]; b.height = 1.5; " +
         "b.field.Qty = b.field.Qty + 1; b.element['" + title.getID() +
         "'].text = 'New'; b.field = 'plain'; b.field");
      assertEquals("plain", res);
      assertEquals(1.5f, header.getHeight(), 0);
      assertEquals(4, ((Number) header.getValue("Qty")).intValue());
      assertEquals("New", title.getText());
   }

   @Test
   public void bandScriptsRunForEachRowWithItsFieldsAndRunningTotals() {
      StyleSheet sheet = new StyleSheet();
      DefaultTableLens lens = new DefaultTableLens(3, 1);
      // With one header row, "qty" names the column, and the data rows 2 and 5 are what the band
      // sees as field['qty'].
      lens.setHeaderRowCount(1);
      lens.setObject(0, 0, "qty");
      lens.setObject(1, 0, Integer.valueOf(2));
      lens.setObject(2, 0, Integer.valueOf(5));
      SectionBand content = new SectionBand(sheet);
      content.setHeight(0.25f);
      // This text is bound to the qty field and prints the row's value; the next one is scripted
      // to print the value and the running sum.
      content.addText("qty", "", new java.awt.Rectangle(0, 0, 100, 18));
      ((TextElementDef) content.getElement(content.addText(null, "",
         new java.awt.Rectangle(100, 0, 100, 18))))
         .setScript("text = field['qty'] + '/' + runningTotal['sum']");
      // The section uses content as its content band, so the band and its scripted text repeat for
      // each data row of the lens set below.
      SectionXElement section = new SectionXElement(sheet,
         new DefaultSectionLens(new SectionBand(sheet), content, new SectionBand(sheet)));
      section.setTable(lens);
      sheet.addElement(section);
      // The running total "sum" adds up the qty column of this section; scripts read its current
      // value as runningTotal['sum'].
      RunningTotalAttr total = new RunningTotalAttr();
      total.setName("sum");
      total.setDataElement(section.getID());
      total.setSummaryColumn("qty");
      total.setSummaryCommand("Sum");
      sheet.addRunningTotal(total);

      // Row 1 prints 2 and "2/2"; row 2 prints 5 and "5/7", since the sum has grown to 2 + 5 = 7
      // when its band script runs.
      assertEquals("2|2/2|5|5/7|", layout(sheet));
   }

   @Test
   public void chartScriptSetsAxisFormatsAndTitles() throws Exception {
      StyleSheet sheet = new StyleSheet();
      DefaultChartLens lens = new DefaultChartLens(2, 3);
      // The script reads this single set cell back as dataset[1][2], and run returns 7.
      lens.setData(1, 2, Double.valueOf(7));
      ChartElementDef chart = new ChartElementDef(sheet, lens);
      sheet.addElement(chart);

      // Only the x axis format is assigned, so the y axis format must stay null.
      Object res = run(chart, "xAxisFormat = new java.text.DecimalFormat('0.0'); " +
                       "yTitle = 'Sales'; dataset[1][2]");
      assertEquals(7, ((Number) res).intValue());
      assertNotNull(chart.getChartDescriptor().getXAxisFormat());
      assertNull(chart.getChartDescriptor().getYAxisFormat());
   }

   @Test
   public void headingBeanAndChartPropertiesReadAndWriteThroughScripts() {
      StyleSheet sheet = new StyleSheet();
      HeadingElementDef heading = new HeadingElementDef(sheet, new DefaultHeadingLens("Intro", 0));
      // The heading starts at level 0, so the level after layout is 1.
      heading.setScript("level = level + 1; showNumber = !showNumber");
      BeanSheet bean = new BeanSheet();
      bean.addElement(new TextElementDef(bean, "From bean"));
      // Registered under the name the bean element's script builds, "ScriptBean" + "2", so its
      // "From bean" text shows up in the layout.
      LibManager.getManager().setBean("ScriptBean2", bean);
      BeanElementDef beanElem = new BeanElementDef(sheet, "ScriptBean");
      beanElem.setScript("beanName = beanName + '2'");
      ChartXElement chart = new ChartXElement(sheet);
      // The expected style at index 1 is the style at index 0 plus 0x10, and label 0 becomes "Q1".
      chart.setScript("blackWhite = true; barAsOneDataset = true; color[0] = 0x00FF00; " +
                      "lineStyle[1] = lineStyle[0] + 0x10; label[0] = 'Q1'");
      sheet.addElement(heading);
      sheet.addElement(beanElem);
      sheet.addElement(chart);

      assertEquals("Intro|From bean|", layout(sheet));
      assertEquals(1, heading.getLevel());
      assertEquals("ScriptBean2", beanElem.getBeanName());
      AttributeChartLens lens = (AttributeChartLens) chart.getChart();
      assertTrue(lens.isBlackWhite() && lens.isBarAsOneDataset());
      assertEquals(Color.green, lens.getColor(0));
      assertEquals(0x1011, chart.getChartDescriptor().getLineStyle(1));
      assertEquals("Q1", lens.getLabel(0));
      // Fails with the whole log as its message if setting any of these chart properties logged a
      // NoSuchMethod error.
      assertTrue(log.toString(), log.indexOf("NoSuchMethod") < 0);
   }

   @Test
   public void docInfoPropertiesAreReportProperties() {
      StyleSheet sheet = new StyleSheet();
      sheet.setProperty("report.title", "Sales");
      // The value is stored as a string, yet the script calls getMonth on it through docInfo;
      // getMonth counts from zero, so + 1 gives the 5 printed after the title.
      sheet.setProperty("report.created", "2001-05-03 14:30:00");
      TextElementDef text = new TextElementDef(sheet, "");
      // Writing through docInfo sets the sheet property of that name, read back after layout.
      text.setScript("docInfo['report.author'] = 'Ann'; text = docInfo['report.title'] + " +
                     "' ' + (docInfo['report.created'].getMonth() + 1)");
      sheet.addElement(text);

      assertEquals("Sales 5|", layout(sheet));
      assertEquals("Ann", sheet.getProperty("report.author"));
   }

   @Test
   public void failingScriptsAreLoggedAndLayoutGoesOn() {
      StyleSheet sheet = new StyleSheet();
      TextElementDef bad = new TextElementDef(sheet, "Bad");
      TextElementDef thrower = new TextElementDef(sheet, "Throws");
      // One script has a syntax error and the other throws a string; the onLoad script refers to
      // an undefined object.
      bad.setScript("text = ");
      thrower.setScript("throw 'boom'");
      sheet.addElement(bad);
      sheet.addElement(thrower);
      sheet.setOnLoad("noSuchObject.x = 1");

      // Both elements still print their original text, so a failing script leaves its element
      // unchanged and layout goes on.
      assertEquals("Bad|Throws|", layout(sheet));
      // Errors are tagged with "report" for onLoad and with the element ID otherwise, and a thrown
      // string follows the colon.
      assertTrue(log.toString(), log.indexOf("Script error[report]") >= 0);
      assertTrue(log.toString(), log.indexOf("Script error[Text1]") >= 0);
      assertTrue(log.toString(), log.indexOf("Script error[Text2]: boom") >= 0);
   }
}
