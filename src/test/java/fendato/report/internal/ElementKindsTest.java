/*
 * Tests single element kinds: form fields, images, text boxes, text, beans, forms and charts. Most
 * tests add elements to a StyleSheet, lay out the first page with firstPage and paint it. They
 * then check paintable bounds, pixels read through ink or getRGB, or the colors and texts on the
 * printed paintables. Other tests check that a clone or copy keeps its settings apart from the
 * element it came from. redNote supplies the highlight group used by both highlight tests.
 */
package fendato.report.internal;

import static fendato.report.ReportTestUtil.firstPage;
import static fendato.report.ReportTestUtil.ink;
import static fendato.report.ReportTestUtil.paint;
import static org.junit.Assert.*;

import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.report.ChartDescriptor;
import fendato.report.ChartPainter;
import fendato.report.LibManager;
import fendato.report.Position;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.filter.HighlightGroup;
import fendato.report.filter.TextHighlight;
import fendato.report.lens.AttributeFormLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultFormLens;
import fendato.report.lens.DefaultTextLens;
import fendato.uql.Condition;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ElementKindsTest {
   // a group of one highlight, by the name: red text where the text holds "Note"
   private static HighlightGroup redNote(String name) {
      // Builds one TextHighlight whose condition tests that the "string" value contains "Note",
      // with a red foreground, and files it in a new group under the given name.
      TextHighlight hl = new TextHighlight();
      Condition cond = new Condition("string");
      cond.setOperation(Condition.CONTAINS);
      cond.addValue("Note");
      hl.addCondition(cond);
      hl.addRelation(1);
      hl.setForeground(Color.red);
      HighlightGroup group = new HighlightGroup();
      group.addHighlight(name, hl);
      return group;
   }

   @Test
   public void formFieldsLayOutPaintAndKeepTheirValues() {
      StyleSheet sheet = new StyleSheet();
      CheckBoxElementDef box = new CheckBoxElementDef(sheet, "agree", "agree", "Agree", false);
      RadioButtonElementDef small =
         new RadioButtonElementDef(sheet, "small", "size", "Small", true, "size");
      FieldElementDef[] fields = {box, small,
         new ChoiceElementDef(sheet, "c", "c", "two", new Object[] {"one", "two"}),
         new TextFieldElementDef(sheet, "t", "t", "hello"),
         new TextAreaElementDef(sheet, "a", "a", "some text"),
         new ButtonElementDef(sheet, "b", "b", "Go")};

      for(int i = 0; i < fields.length; i++) {
         // Field i is anchored at x 0 and y i * 0.5, so the button, index 5, sits at 2.5.
         fields[i].setAnchor(new Position(0, i * 0.5));
         sheet.addElement(fields[i]);
      }

      StylePage page = firstPage(sheet);
      BufferedImage img = paint(page);
      // The page has one paintable for each of the six fields, and each field's bounds must hold
      // painted pixels.
      assertEquals(fields.length, page.getPaintableCount());

      for(int i = 0; i < fields.length; i++) {
         assertTrue(ink(img, page.getPaintable(i).getBounds()));
      }

      box.setSelected(true);
      assertTrue(box.isSelected());
      assertEquals("Agree", box.getText());

      // a copy's group is its own
      RadioButtonElementDef large = (RadioButtonElementDef) small.clone();
      // The clone starts selected and in group "size", and changing its group leaves the
      // original's group unchanged.
      large.setGroup("other");
      assertEquals("size", small.getGroup());
      assertEquals("other", large.getGroup());
      assertTrue(large.isSelected());
   }

   @Test
   public void fieldsWithoutAPositionFlowOneAfterAnother() {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TextFieldElementDef(sheet, null, "t", "hello"));
      sheet.addElement(new CheckBoxElementDef(sheet, "c", "c", "Rush", true));
      StylePage page = firstPage(sheet);
      Rectangle a = page.getPaintable(0).getBounds();
      // Neither field is anchored: the first starts at the body's corner, and the second follows
      // on the same line, just past the first one's width.
      assertEquals(new Point(72, 72), a.getLocation());
      assertEquals(new Point(72 + a.width, 72), page.getPaintable(1).getBounds().getLocation());
   }

   @Test
   public void imageElementReadsAFileOrURLAndPaintsIt() throws Exception {
      // Both elements read this solid red 30 by 20 PNG from a temp file that is deleted when the
      // JVM exits.
      BufferedImage red = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics g = red.getGraphics();
      g.setColor(Color.red);
      g.fillRect(0, 0, 30, 20);
      File file = File.createTempFile("h7img", ".png");
      file.deleteOnExit();
      ImageIO.write(red, "png", file);

      StyleSheet sheet = new StyleSheet();
      ImageXElement byFile = new ImageXElement(sheet);
      byFile.setPath(file.getPath());
      ImageXElement byURL = new ImageXElement(sheet);
      // With path type 1 the path is the file's URI string, while the other element uses the plain
      // file path.
      byURL.setPathType(1);
      byURL.setPath(file.toURI().toString());
      sheet.addElement(byFile);
      sheet.addElement(byURL);

      StylePage page = firstPage(sheet);
      BufferedImage img = paint(page);

      for(int i = 0; i < 2; i++) {
         Rectangle box = page.getPaintable(i).getBounds();
         assertEquals(30, box.width);
         // The pixel at the image's centre, 15, 10 into the box, must be pure red once the alpha
         // byte is masked off.
         assertEquals(0xff0000, img.getRGB(box.x + 15, box.y + 10) & 0xffffff);
      }
   }

   @Test
   public void textBoxPrintsInsideItsBorderAndPadding() throws Exception {
      StyleSheet sheet = new StyleSheet();
      TextBoxElementDef box = new TextBoxElementDef(sheet, new DefaultTextLens("Boxed"));
      box.setBorder(4097);
      box.setPadding(new Insets(10, 10, 10, 10));
      box.setTextAlignment(2);
      // The box is two wide by one high, and the 144 width below is 2 times 72.
      box.setSize(new fendato.report.Size(2, 1));
      sheet.addElement(box);

      StylePage page = firstPage(sheet);
      BufferedImage img = paint(page);
      Rectangle b = page.getPaintable(0).getBounds();
      assertEquals(144, b.width);
      assertTrue(ink(img, new Rectangle(b.x, b.y, b.width, 1)));
      // nothing in the padding left of the text, some text in the middle

      assertFalse(ink(img, new Rectangle(b.x + 2, b.y + 2, 8, b.height - 4)));
      // The empty strip checked above runs from b.x + 2 to b.x + 10, inside the 10-point left
      // padding, while this box from b.x + 40 covers where the text prints.
      assertTrue(ink(img, new Rectangle(b.x + 40, b.y + 10, 64, 20)));
   }

   @Test
   public void textBoxTakesTheColorOfTheHighlightItsTextMeets() {
      StyleSheet sheet = new StyleSheet();
      TextBoxElementDef box = new TextBoxElementDef(sheet, new DefaultTextLens("Note: east"));
      box.setHighlightGroup(redNote("big"));
      sheet.addElement(box);

      // The paintable and its TextPainter both turn red because the text contains "Note". The
      // element's own foreground, checked last, keeps its color, so the highlight changes only the
      // printed output.
      PainterPaintable pt = (PainterPaintable) firstPage(sheet).getPaintable(0);
      assertEquals(Color.red, ((TextPainter) pt.getPainter()).getForeground());
      assertEquals(Color.red, pt.getForeground());
      assertNotEquals(Color.red, box.getForeground());
   }

   @Test
   public void textTakesTheColorsOfTheHighlightItsTextMeetsForThatPrintOnly() {
      StyleSheet sheet = new StyleSheet();
      TextElementDef text = new TextElementDef(sheet, "Note: east");
      HighlightGroup group = redNote("warn");
      // A yellow background is added to the same highlight, so one match sets both colors.
      group.getHighlight("warn").setBackground(Color.yellow);
      text.setHighlightGroup(group);
      sheet.addElement(text);

      TextPaintable pt = (TextPaintable) firstPage(sheet).getPaintable(0);
      assertEquals(Color.red, pt.getForeground());
      assertEquals(Color.yellow, pt.getBackground());
      assertNotEquals(Color.red, text.getForeground());
   }

   @Test
   public void beanFromTheLibraryPrintsInPlaceWithItsProperties() {
      // The library bean is a BeanSheet with one text element; its "Title" property maps to that
      // element's Text through the element's ID, and the bean is registered as "h7.TitleBean".
      BeanSheet bean = new BeanSheet();
      TextElementDef title = new TextElementDef(bean, "untitled");
      bean.addElement(title);
      bean.setBeanPropertyDefinition("Title",
         new BeanPropertyDefinition(title.getID(), "Text", String.class));
      LibManager.getManager().setBean("h7.TitleBean", bean);

      StyleSheet sheet = new StyleSheet();
      // A text printed before the bean shows that the bean's content prints in place, as the
      // second paintable.
      sheet.addElement(new TextElementDef(sheet, "before"));
      BeanElementDef elem = new BeanElementDef(sheet, "h7.TitleBean");
      elem.setBeanProperty("Title", "Sales");
      sheet.addElement(elem);

      StylePage page = firstPage(sheet);
      assertEquals("before", ((TextPaintable) page.getPaintable(0)).getText());
      assertEquals("Sales", ((TextPaintable) page.getPaintable(1)).getText());
      // the library's bean is not changed
      assertEquals("untitled", bean.getBeanProperty("Title"));
   }

   @Test
   public void formPrintsItsLabelsAndFieldsInRows() {
      StyleSheet sheet = new StyleSheet();
      FormXElement elem = new FormXElement(sheet);
      DefaultFormLens form = new DefaultFormLens();
      // attrs is taken before setForm, yet the getField check below reads the new form's value
      // through it.
      AttributeFormLens attrs = (AttributeFormLens) elem.getForm();
      form.setFieldCount(3);

      for(int i = 0; i < 3; i++) {
         form.setLabel(i, "Label" + i);
         form.setField(i, "Value" + i);
      }

      // Three fields at two per row make two rows, the second holding a single label and field.
      attrs.setFieldPerRow(2);
      attrs.setLabelBackground(Color.blue);
      elem.setForm(form);
      elem.setTextID("Label0", "label.zero");
      sheet.addElement(elem);

      StylePage page = firstPage(sheet);
      BufferedImage img = paint(page);
      Rectangle b = page.getPaintable(0).getBounds();
      // The rows are assumed to be of equal height, so half the height marks where the second row
      // starts.
      int rowH = b.height / 2;
      assertEquals("Value2", attrs.getField(2));
      assertEquals("label.zero", elem.getTextID("Label0"));
      // two rows: the second has one pair, the label on blue at the left
      assertEquals(0x0000ff, img.getRGB(b.x + 1, b.y + rowH + 1) & 0xffffff);
      // The far right of the second row is white, because its only pair sits at the left.
      assertEquals(0xffffff, img.getRGB(b.x + b.width - 2, b.y + rowH + 2) & 0xffffff);
   }

   @Test
   public void clonedFormPrintsItsOwnForm() {
      FormXElement elem = new FormXElement(new StyleSheet());
      // The clone is made before any form is set, and setting a form on the copy leaves the
      // original with no fields.
      FormXElement copy = (FormXElement) elem.clone();
      DefaultFormLens form = new DefaultFormLens();
      form.setFieldCount(2);
      copy.setForm(form);

      assertEquals(0, ((AttributeFormLens) elem.getForm()).getFieldCount());
      assertEquals(2, ((AttributeFormLens) copy.getForm()).getFieldCount());
   }

   @Test
   public void chartsOfASheetStartFromCopiesOfItsDescriptor() {
      StyleSheet sheet = new StyleSheet();
      sheet.chartinfo = new ChartDescriptor();
      ChartElementDef one = new ChartElementDef(sheet, new DefaultChartLens());
      ChartElementDef two = new ChartElementDef(sheet, new DefaultChartLens());
      // Setting a format on one chart leaves the other chart and the sheet's descriptor without
      // one, so each chart has its own copy of the descriptor.
      one.setValueFormat(new DecimalFormat("0.0"));

      assertNull(two.getValueFormat());
      assertNull(sheet.chartinfo.getValueFormat());
   }

   @Test
   public void chartWithoutADescriptorWritesItsDataToXMLAndReadsItBack() throws Exception {
      // The chart lens holds 7.0 at 0, 1, and that value is checked after the XML round trip.
      DefaultChartLens chart = new DefaultChartLens(1, 2);
      chart.setData(0, 1, 7.0);
      ChartElementDef elem = new ChartElementDef(new StyleSheet(), chart);
      PainterPaintable pt = new PainterPaintable(0, 0, 100, 80, new Dimension(100, 80), 100, 80,
         elem, new ChartPainter(chart, elem, null), 0, 0, 0);
      StringWriter buf = new StringWriter();
      // The paintable is written with autoflush and parsed into an empty paintable, whose painter
      // must then carry the chart data.
      pt.writeXML(new PrintWriter(buf, true));
      PainterPaintable copy = new PainterPaintable();
      copy.parseXML(Tool.parseXML(new ByteArrayInputStream(buf.toString().getBytes()))
         .getDocumentElement());

      assertEquals(7.0, ((ChartPainter) copy.getPainter()).getChart().getData(0, 1));
   }
}
