/*
 * Round-trips report sheets through the template and report builders and checks that what is read
 * back lays out and writes as the original did. write and read wrap Builder for a given type over
 * in-memory streams. pages generates every page and reduces it to a string of paintable classes,
 * bounds and a pixel hash, so two sheets compare equal only if their layout and rendering match.
 * sampleSheet builds one sheet with many element kinds and non-default settings, so a single round
 * trip covers their attributes; the other tests check group sorting, a table without a lens, and
 * whether table data is saved.
 */
package fendato.report.io;

import static org.junit.Assert.*;

import fendato.report.FixedContainer;
import fendato.report.Hyperlink;
import fendato.report.PageArea;
import fendato.report.PageLayout;
import fendato.report.Paintable;
import fendato.report.ReportTestUtil;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TOC;
import fendato.report.TableLens;
import fendato.report.filter.HighlightGroup;
import fendato.report.filter.SortOrder;
import fendato.report.filter.TextHighlight;
import fendato.report.internal.ChartXElement;
import fendato.report.internal.CheckBoxElementDef;
import fendato.report.internal.ChoiceElementDef;
import fendato.report.internal.CondPageBreakElementDef;
import fendato.report.internal.DatasetAttr;
import fendato.report.internal.DefaultGroupedTable;
import fendato.report.internal.FormXElement;
import fendato.report.internal.GroupAttr;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.HighlightAttr;
import fendato.report.internal.ImageXElement;
import fendato.report.internal.NewlineElementDef;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.SpaceElementDef;
import fendato.report.internal.TOCElementDef;
import fendato.report.internal.TabElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TableXElement;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextFieldElementDef;
import fendato.report.lens.AttributeChartLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultFormLens;
import fendato.report.lens.DefaultHeadingLens;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.lens.DefaultTextLens;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.ImagePainter;
import fendato.report.style.XTableStyle;
import fendato.uql.Condition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

public class TemplateFormatterTest {
   private static byte[] write(int type, ReportSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // Builder.getBuilder picks the writer for the type; the returned bytes are the whole output.
      Builder.getBuilder(type, out).write(sheet);
      return out.toByteArray();
   }

   private static ReportSheet read(int type, byte[] data) throws Exception {
      return Builder.getBuilder(type, new ByteArrayInputStream(data)).read(".");
   }

   /**
    * The pages of a report: each paintable's class, bounds and pixels.
    */
   private static Vector pages(ReportSheet sheet) {
      Vector pages = new Vector();

      // Lays out the whole sheet. Each page's fingerprint lists its paintables in page order, then
      // appends the pixel hash.
      for(Enumeration e = ReportGenerator.generate(sheet); e.hasMoreElements();) {
         StylePage page = (StylePage) e.nextElement();
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < page.getPaintableCount(); i++) {
            Paintable pt = page.getPaintable(i);
            buf.append(pt.getClass().getSimpleName()).append(pt.getBounds()).append('\n');
         }

         BufferedImage img = ReportTestUtil.paint(page);
         // 612 by 792 is a page of 8.5 by 11 inches at 72 points per inch; the hash covers every
         // pixel, row by row with scan width 612.
         buf.append(java.util.Arrays.hashCode(img.getRGB(0, 0, 612, 792, null, 0, 612)));
         pages.addElement(buf.toString());
      }

      return pages;
   }

   /**
    * The last row holds an empty string and a null, and Count mixes an Integer with a Double, so
    * every round trip meets these cases.
    */
   private static DefaultTableLens table() {
      return ReportTestUtil.table(new Object[][] {{"Name", "Count"},
         {"apple", Integer.valueOf(3)}, {"pear", Double.valueOf(2.5)}, {"", null}});
   }

   private static StyleSheet sampleSheet() throws Exception {
      StyleSheet sheet = new StyleSheet();
      sheet.setProperty("title", "Sample");
      // Non-default settings: if the template drops them, the rewritten XML differs from the first
      // write.
      sheet.setPageNumberingStart(2);
      sheet.setHorizontalWrap(true);
      sheet.getElements(256).addElement(new TextElementDef(sheet, "Page {P}"));
      sheet.addElement(new TOCElementDef(sheet, TOC.DEFAULT));
      sheet.addElement(new HeadingElementDef(sheet, new DefaultHeadingLens("Intro", 1)));
      // The text holds &, <, > and the CDATA end marker ]]>, plus a newline, so the writer has to
      // escape them for the XML to read back unchanged.
      TextElementDef text = new TextElementDef(sheet, "Name & <value>]]>\nnext line");
      text.setFont(new Font("Serif", Font.BOLD, 14));
      text.setForeground(Color.red);
      Hyperlink link = new Hyperlink("http://host/a");
      link.setTargetFrame("_blank");
      link.setSendReportParameters(true);
      text.setHyperlink(link);
      text.setProperty("key", "value");
      HighlightGroup marks = new HighlightGroup();
      TextHighlight mark = new TextHighlight();
      mark.setName("mark");
      mark.setForeground(Color.green);
      Condition over = new Condition("integer");
      over.setOperation(Condition.LESS_THAN);
      over.addValue(Integer.valueOf(2));
      mark.addCondition(over);
      mark.addRelation(0);
      // The same highlight group is attached to this text, to the box below and to the table's
      // Count column.
      marks.addHighlight("mark", mark);
      text.setHighlightGroup(marks);
      sheet.addElement(text);
      TabElementDef tab = new TabElementDef(sheet, 4097);
      tab.setTabStops(new double[] {2.5});
      sheet.addElement(tab);
      sheet.addElement(new TextElementDef(sheet, "after tab"));
      sheet.addElement(new NewlineElementDef(sheet, 3, false));
      sheet.addElement(new SpaceElementDef(sheet, 20));
      sheet.addElement(new SeparatorElementDef(sheet, 4097));
      TextBoxElementDef box = new TextBoxElementDef(sheet, new DefaultTextLens("in a box"));
      box.setBorder(4097);
      box.setShape(1);
      box.setBorders(new Insets(4097, 0, 4098, 0));
      box.setBorderColor(Color.blue);
      box.setCornerSize(new Dimension(6, 4));
      box.setShadow(true);
      box.setHighlightGroup(marks);
      sheet.addElement(box);
      PainterElementDef bullet = new PainterElementDef(sheet, new BulletPainter());
      bullet.setRotation(90);
      sheet.addElement(bullet);
      BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
      img.setRGB(3, 3, 0xff0000);
      ImageXElement image = new ImageXElement(sheet);
      image.setImage(img);
      sheet.addElement(image);
      // The image is also saved as a temporary PNG, so one image element is stored inline and the
      // other by its path.
      File png = File.createTempFile("image", ".png");
      png.deleteOnExit();
      ImageIO.write(img, "png", png);
      ImageXElement pathed = new ImageXElement(sheet);
      pathed.setPath(png.getPath());
      sheet.addElement(pathed);
      DefaultChartLens data = new DefaultChartLens(2, 3);
      for(int i = 0; i < 6; i++) {
         // Fills the 2 by 3 chart data row by row: i / 3 picks the row and i % 3 the column, so
         // row 0 gets 1, 2, 3 and row 1 gets 4, 5, 6.
         data.setData(i / 3, i % 3, Double.valueOf(i + 1));
      }
      ChartXElement chart = new ChartXElement(sheet);
      chart.setChart(data);
      chart.setSize(new Size(3, 2));
      // The cast expects setChart to wrap the data in an AttributeChartLens, which carries the bar
      // image and black-and-white settings.
      AttributeChartLens bars = (AttributeChartLens) chart.getChart();
      bars.setBarImage(1, img);
      bars.setBlackWhite(true);
      DatasetAttr dataset = new DatasetAttr();
      dataset.addFormulaCol("twice", "this.text = field['x'] * 2");
      chart.setFilter(dataset);
      sheet.addElement(chart);
      CheckBoxElementDef check = new CheckBoxElementDef(sheet, null, "c1", "Check", true);
      sheet.addElement(check);
      sheet.addElement(new ChoiceElementDef(sheet, null, "ch", "b", new String[] {"a", "b"}));
      sheet.addElement(new TextFieldElementDef(sheet, null, "tf", "typed"));
      CondPageBreakElementDef cond = new CondPageBreakElementDef(sheet, 1);
      cond.setCondHeight(2.5);
      sheet.addElement(cond);
      FormXElement form = new FormXElement(sheet);
      DefaultFormLens fields = new DefaultFormLens();
      fields.setFieldCount(2);
      fields.setLabel(0, "Name");
      fields.setField(0, "Ann");
      fields.setLabel(1, "Age");
      fields.setField(1, "30");
      form.setEmbedded(Boolean.TRUE);
      form.setForm(fields);
      form.setEmbedWidth(Boolean.TRUE);
      form.setFixedWidths(new int[] {40, 60});
      form.setTextID("Age", "t.age");
      sheet.addElement(form);

      TableXElement table = new TableXElement(sheet, table());
      table.setColAlignment("Count", 4);
      table.setColFormat("Count", "DecimalFormat", "#,##0.00");
      table.setFixedWidths(new int[] {100, 60});
      table.setPadding(new Insets(2, 3, 2, 3));
      table.setTableAdvance(10);
      table.setEmbedWidth(Boolean.TRUE);
      table.setHyperlink("Name", new Hyperlink("fruit"));
      table.setTextID("Count", "t.count");
      table.setOnClickRange(new Point[] {new Point(1, 1)});
      // Spans the last row, the empty string and null, from column 0 across 2 columns and 1 row;
      // the writer records this as a Span entry.
      table.setCellSpan(3, 0, new Dimension(2, 1));
      XTableStyle style = new XTableStyle();
      style.setApplyFont(Boolean.TRUE);
      table.setStyle(style);
      HighlightAttr colMarks = new HighlightAttr();
      colMarks.setHighlightGroup("Count", marks);
      table.setHighlightFilter(colMarks);
      sheet.addElement(table);

      // One band with a shape, and a text with a separator, set to shrink and break; it is used
      // below as header, content and footer alike.
      SectionBand band = new SectionBand(sheet);
      band.setHeight(0.3f);
      band.setShrinkToFit(true);
      band.setBreakable(true);
      band.addShape(new PageLayout.Line(0, 0, 1, 0.2));
      band.addElement(new TextElementDef(sheet, "band text"), new Rectangle(0, 0, 100, 18),
         new SectionBand.Separator(100, 4097, Color.blue));
      SectionXElement section = new SectionXElement(sheet);
      DefaultGroupedTable groups = new DefaultGroupedTable();
      // A hand-built grouped table: row 0 holds the Fruit header, and row 1 is an apple row
      // flagged as a group header at level 0 of one group column.
      groups.setRowCount(2);
      groups.setColCount(1);
      groups.setObject(0, 0, "Fruit");
      groups.setObject(1, 0, "apple");
      groups.setGroupColCount(1);
      groups.setGroupHeaderRow(1, true);
      groups.setGroupLevel(1, 0);
      section.setTable(groups);
      section.setSection(new DefaultSectionLens(band, band, band));
      sheet.addElement(section);
      // The page break moves the last text to a later page than the elements before it, so pages()
      // compares more than one page.
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "last page"));
      FixedContainer boxes = new FixedContainer(sheet);
      boxes.addElement(new TextElementDef(sheet, "in an area"), new Rectangle(0, 0, 80, 20));
      PageArea area = new PageArea(1, 5, 3, 1);
      area.setBorder(4097);
      area.setElements(boxes);
      PageLayout layout = new PageLayout();
      layout.addArea(area);
      PageLayout.Oval oval = new PageLayout.Oval();
      oval.setWidth(1);
      oval.setHeight(0.5);
      oval.setFillColor(Color.yellow);
      layout.addShape(oval);
      sheet.addElement(new PageLayoutElementDef(sheet, layout));
      return sheet;
   }

   @Test
   public void templateReadsBackToTheSamePages() throws Exception {
      StyleSheet sheet = sampleSheet();
      byte[] xml = write(Builder.TEMPLATE, sheet);
      ReportSheet sheet2 = read(Builder.TEMPLATE, xml);

      // Element counts, page fingerprints and a second write must all match. The second write is
      // compared as exact XML text, so any attribute that the reader drops or defaults differently
      // shows up here.
      assertEquals(sheet.getAllElements().size(), sheet2.getAllElements().size());
      assertEquals(pages(sheet), pages(sheet2));
      // what is read back writes the same template, property by property
      assertEquals(new String(xml, "UTF-8"),
         new String(write(Builder.TEMPLATE, sheet2), "UTF-8"));
      // Markup that the first write must contain, each tied to a setting in sampleSheet, such as
      // the form's fixed widths, the bullet's rotation, the cell span and the grouped table.
      String[] items = {"<TextID Header", "<TextID Label", "<onClickRange", "<Span",
         "<Headers>", " VLine=", " TabStops=", " Rotation=\"90\"", " FixedWidths=\"40,60\"",
         "<GroupedTable", "<formulaColumn name=\"twice\">"};

      for(int i = 0; i < items.length; i++) {
         // The item is also the failure message, so a failure names the missing fragment.
         assertTrue(items[i], new String(xml, "UTF-8").contains(items[i]));
      }
   }

   @Test
   public void tableWithoutALensIsWritten() throws Exception {
      StyleSheet sheet = new StyleSheet();
      TableXElement table = new TableXElement(sheet);
      // With a null lens the element must still be closed, and no Table entry is written for the
      // missing data.
      table.setTable(null);
      sheet.addElement(table);
      String xml = new String(write(Builder.TEMPLATE, sheet), "UTF-8");

      assertTrue(xml, xml.contains("</TableElement>") && !xml.contains("<Table "));
   }

   @Test
   public void groupLevelKeepsItsSortOrder() throws Exception {
      StyleSheet sheet = new StyleSheet();
      TableXElement table = new TableXElement(sheet, table());
      GroupAttr group = new GroupAttr();
      group.addGroupCol(new String[] {"Name"});
      group.setGroupOrder(new String[] {"Name"}, new SortOrder(2));
      table.setFilter(group);
      sheet.addElement(table);
      ReportSheet sheet2 = read(Builder.TEMPLATE, write(Builder.TEMPLATE, sheet));
      TableXElement table2 = (TableXElement) sheet2.getAllElements().elementAt(0);
      // The lens is set after reading, so the restored group filter applies to fresh data; row 0
      // is the header and row 1 the first group header.
      table2.setTable(table());

      // descending: pear's group header comes first
      assertEquals("pear", table2.getTable().getObject(1, 0));
   }

   @Test
   public void groupLevelsGroupByTheirNamedGroupsAndIntervals() throws Exception {
      // apple and pear meet the named group fruit; Count in ranges 2 wide, largest first
      String[] sorts = {"<groupSort others=\"1\"><namedGroup><![CDATA[fruit]]><condcolumn>" +
         "<![CDATA[Name]]></condcolumn><condition type=\"string\" operation=\"2\">" +
         "<condition_data><![CDATA[apple]]></condition_data><condition_data><![CDATA[pear]]>" +
         "</condition_data></condition></namedGroup></groupSort><column>Name</column>",
         "<groupSort sort=\"2\" interval=\"2\" option=\"3\"/><column>Count</column>"};
      // Expected rows start with the header, and each group header carries only its group value.
      // With the named group, fig sorts first, then fruit with apple 3 and pear 2.5, then kiwi.
      // With interval 2, 7 falls in 6.0, 4 in 4.0, and 3 and 2.5 both fall in 2.0, largest group
      // first.
      String[] rows = {"Name,Count|fig,null|null,4|fruit,null|null,3|null,2.5|kiwi,null|null,7|",
         "Count,Name|6.0,null|null,kiwi|4.0,null|null,fig|2.0,null|null,apple|null,pear|"};
      // What the rewritten template must keep: the named group's second value, and the interval
      // written back as 2.0 with its option.
      String[] kept = {"<condition_data><![CDATA[pear]]>", "interval=\"2.0\" option=\"3\""};

      for(int i = 0; i < 2; i++) {
         // A minimal template with one table element, ID T, and a single group column whose sort
         // comes from sorts[i].
         ReportSheet sheet = read(Builder.TEMPLATE, ("<Report><TableElement ID=\"T\"><filter " +
            "type=\"GroupAttr\"><GroupAttr><groupCol>" + sorts[i] + "</groupCol></GroupAttr>" +
            "</filter></TableElement></Report>").getBytes("UTF-8"));
         TableXElement table = (TableXElement) sheet.getElement("T");
         table.setTable(ReportTestUtil.table(new Object[][] {{"Name", "Count"}, {"apple", 3},
            {"pear", 2.5}, {"kiwi", 7}, {"fig", 4}}));
         TableLens out = table.getTable();
         StringBuffer buf = new StringBuffer();

         for(int r = 0; out.moreRows(r); r++) {
            buf.append(out.getObject(r, 0)).append(',').append(out.getObject(r, 1)).append('|');
         }

         assertEquals(rows[i], buf.toString());
         String xml = new String(write(Builder.TEMPLATE, sheet), "UTF-8");
         // Only the first case may write a namedGroup element.
         assertTrue(xml, xml.contains(kept[i]) && xml.contains("<namedGroup>") == (i == 0));
      }
   }

   @Test
   public void reportHoldsItsTableDataAndFormats() throws Exception {
      StyleSheet sheet = new StyleSheet();
      DefaultTableLens data = table();
      data.setFont(0, 1, new Font("Serif", Font.BOLD, 12));
      data.setAlignment(1, 1, 4);
      data.setBackground(2, 0, Color.yellow);
      data.setRowBorder(0, 0, 4098);
      TableXElement table = new TableXElement(sheet, data);
      table.setProperty("query", "fruits");
      table.setTableAdvance(30);
      sheet.addElement(table);
      BufferedImage img = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
      img.setRGB(5, 5, 0x00ff00);
      sheet.addElement(new PainterElementDef(sheet, new ImagePainter(img)));
      // a template of a bound table keeps its data only when saved with it
      assertFalse(new String(write(Builder.TEMPLATE, sheet)).contains("<TR"));
      File file = File.createTempFile("saved", ".srt");
      file.deleteOnExit();
      Builder.saveTemplate(sheet, file);
      assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<TR"));

      // The REPORT type carries the data itself: values keep their class, so 3 is read back as an
      // Integer, and the per-cell font, alignment, background and row border are restored.
      ReportSheet sheet2 = read(Builder.REPORT, write(Builder.REPORT, sheet));
      TableLens table2 = ((TableElementDef) sheet2.getAllElements().elementAt(0)).getTable();
      TableLens lens = table.getTable();

      assertEquals(lens.getRowCount(), table2.getRowCount());
      assertEquals(Integer.valueOf(3), table2.getObject(1, 1));
      assertEquals(lens.getFont(0, 1), table2.getFont(0, 1));
      assertEquals(lens.getAlignment(1, 1), table2.getAlignment(1, 1));
      assertEquals(lens.getBackground(2, 0), table2.getBackground(2, 0));
      assertEquals(lens.getRowBorder(0, 0), table2.getRowBorder(0, 0));
      // The page comparison also covers the painter's image, because the pixel hash includes it.
      assertEquals(pages(sheet), pages(sheet2));
   }
}
