/*
 * Exports one sample report to RTF layout, SVG and HTML and checks the structure and content of
 * each output. report builds a sheet with a page header, a line of text, a three-row table, a
 * two-bar chart and a blue image. The helpers count substrings, check that RTF braces balance and
 * collect image paths from HTML. Further tests cover RTF escaping, fonts and painter sizes, HTML
 * column spans, and a template file written in each Builder format.
 */
package fendato.report.io;

import static org.junit.Assert.*;

import fendato.report.ScaledPainter;
import fendato.report.Size;
import fendato.report.StyleSheet;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.painter.ImagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExportTest {
   /**
    * A report with a page header, text, a table, a chart and an image.
    */
   static StyleSheet report() {
      StyleSheet sheet = new StyleSheet();
      // The {P} in this header text comes out as a PAGE field in RTF and as "Page 1" in the SVG
      // text.
      sheet.getElements(256).addElement(new TextElementDef(sheet, "Page {P}"));
      sheet.addElement(new TextElementDef(sheet, "Sales report"));
      sheet.addElement(new TableElementDef(sheet, table("Region", "Total", "East",
         Integer.valueOf(120), "West", Integer.valueOf(80))));
      DefaultChartLens chart = new DefaultChartLens(1, 2);
      chart.setData(0, 0, 120.0);
      chart.setData(0, 1, 80.0);
      chart.setLabel(0, "East");
      chart.setLabel(1, "West");
      chart.setColor(0, Color.red);
      sheet.addElement(new ChartElementDef(sheet, chart));
      BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      g.setColor(Color.blue);
      g.fillRect(0, 0, 40, 20);
      sheet.addElement(new PainterElementDef(sheet, new ImagePainter(img)));
      return sheet;
   }

   static DefaultTableLens table(Object... cells) {
      // Cells are given row by row, two per row, so the six cells passed by report make a table of
      // three rows and two columns.
      DefaultTableLens table = new DefaultTableLens(cells.length / 2, 2);

      for(int i = 0; i < cells.length; i++) {
         table.setObject(i / 2, i % 2, cells[i]);
      }

      return table;
   }

   static String rtfLayout(StyleSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new RTFGenerator(out).write(sheet);
      return out.toString("ISO-8859-1");
   }

   static int count(String str, String part) {
      // split with limit -1 keeps trailing empty strings, so the number of pieces minus one counts
      // the occurrences. For example, "a,b," split on "," gives three pieces, so two commas.
      // Pattern.quote makes backslashes in part match literally.
      return str.split(Pattern.quote(part), -1).length - 1;
   }

   /**
    * Check the RTF groups are balanced, skipping escaped braces.
    */
   static void assertBalanced(String rtf) {
      int depth = 0;

      for(int i = 0; i < rtf.length(); i++) {
         char ch = rtf.charAt(i);

         // A backslash escapes the next character, so skipping that character keeps \{ and \} from
         // counting as groups.
         if(ch == '\\') {
            i++;
         }
         else {
            depth += ch == '{' ? 1 : ch == '}' ? -1 : 0;
            assertTrue(depth >= 0 || i == rtf.length() - 1);
         }
      }

      assertEquals(0, depth);
   }

   static Vector imageSources(String html) {
      Vector srcs = new Vector();
      Matcher m = Pattern.compile("<IMG SRC=\"([^\"]*)\"").matcher(html);

      while(m.find()) {
         srcs.addElement(m.group(1));
      }

      return srcs;
   }

   @Test
   public void rtfLayoutPlacesEveryPaintableOnItsPage() throws Exception {
      String rtf = rtfLayout(report());
      assertTrue(rtf.startsWith("{\\rtf1"));
      assertBalanced(rtf.trim());
      // 12240 by 15840 twips is 8.5 by 11 inches, at 1440 twips per inch.
      assertTrue(rtf.contains("\\paperw12240\\paperh15840"));
      // the header holds the page number as a field
      assertTrue(rtf.matches("(?s).*\\{\\\\header.*Page \\{\\\\field\\{\\\\\\*\\\\fldinst \\{\\\\cs17  PAGE }}.*"));
      // the text sits at the top left corner of the printable area (1 inch = 1440 twips)
      assertTrue(rtf.contains("\\posx1440\\pvpg\\posy1440{\\f1\\fs20 {Sales report}"));
      assertTrue(rtf.contains("{Region}\\e2\\cell"));
      // One \row for each table row: the header, East and West.
      assertEquals(3, count(rtf, "\\row"));
      // the chart and the image are pictures
      assertEquals(2, count(rtf, "{\\pict"));
   }

   @Test
   public void svgDrawsThePageTextTableChartAndImage() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new SVGGenerator(out).generate(report());
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Turns off loading of the external DTD, so parsing the SVG does not fetch the document type
      // it declares.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = factory.newDocumentBuilder().parse(
         new ByteArrayInputStream(out.toByteArray()));
      assertEquals("svg", doc.getDocumentElement().getTagName());
      NodeList texts = doc.getElementsByTagName("text");
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < texts.getLength(); i++) {
         buf.append(texts.item(i).getTextContent()).append('|');
      }

      // The text elements appear in page order: the header, the report text, then the table cells
      // row by row.
      assertTrue(buf.toString().startsWith("Page 1|Sales report|Region|Total|East|120|West|80|"));
      // the chart bars are filled red
      assertTrue(new String(out.toByteArray(), "UTF-8").contains("fill:red"));
      NodeList images = doc.getElementsByTagName("image");
      assertEquals(1, images.getLength());
      assertTrue(((org.w3c.dom.Element) images.item(0)).getAttribute("xlink:href")
                 .startsWith("data:image/png;base64,"));
   }

   @Test
   public void htmlWritesPagesWithImagesInTheDataFolder() throws Exception {
      File dir = Files.createTempDirectory("html").toFile();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      HTMLGenerator html = new HTMLGenerator(out);
      // Given a folder path, the generator writes the images as files in that folder and the page
      // refers to them by path.
      html.setDataOutput(new File(dir, "data").getPath());
      html.generate(report());
      String page = out.toString("UTF-8");
      assertTrue(page.contains(">Sales report</FONT>"));
      assertTrue(page.contains("<FONT FACE=\"Times\">Region</FONT>"));
      assertTrue(page.contains(" BGCOLOR=#ffffff>"));
      Vector srcs = imageSources(page);
      // There are two images: the rendered chart and the image painter.
      assertEquals(2, srcs.size());

      for(int i = 0; i < srcs.size(); i++) {
         File file = new File((String) srcs.elementAt(i));
         assertEquals(new File(dir, "data"), file.getParentFile());
         assertNotNull(javax.imageio.ImageIO.read(file));
      }
   }

   @Test
   public void htmlBundleWritesImagesAsZipEntries() throws Exception {
      ByteArrayOutputStream page = new ByteArrayOutputStream();
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      ZipOutputStream zipOut = new ZipOutputStream(zip);
      HTMLGenerator html = new HTMLGenerator(page);
      // Given a zip stream, the generator writes the images as entries named exactly like the
      // page's IMG sources.
      html.setDataOutput(zipOut);
      html.generate(report());
      // Closing the stream finishes the zip so its entries can be read back.
      zipOut.close();
      Vector names = new Vector();
      ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));

      for(ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
         names.addElement(e.getName());
      }

      // The entry names must match the SRC values in both content and order.
      assertEquals(imageSources(page.toString("UTF-8")), names);
   }

   @Test(timeout = 20000)
   public void rtfLayoutEscapesBackslashesAndBraces() throws Exception {
      StyleSheet sheet = new StyleSheet();
      sheet.getElements(256).addElement(new TextElementDef(sheet, "Page {P} of {N"));
      sheet.addElement(new TextElementDef(sheet, "C:\\reports\\{2024}"));
      String rtf = rtfLayout(sheet);
      assertBalanced(rtf.trim());
      // Each backslash is doubled and each brace is preceded by a backslash, which keeps the RTF
      // groups balanced.
      assertTrue(rtf.contains("{C:\\\\reports\\\\\\{2024\\}}"));
      // the page number is still a field; the unclosed placeholder stays text
      assertTrue(rtf.contains("{\\cs17  PAGE }}{\\fldrslt {\\cs17\\lang1024 1}}} of \\{N}"));
   }

   @Test
   public void htmlPlacesAPainterUnderThreePointsWideInOneColumn() throws Exception {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new PainterElementDef(sheet,
         new ImagePainter(new BufferedImage(1, 20, BufferedImage.TYPE_INT_RGB))));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      HTMLGenerator html = new HTMLGenerator(out);
      html.setDataOutput(Files.createTempDirectory("html").toString());
      html.generate(sheet);
      // An image one pixel wide takes a single grid column in the HTML layout.
      assertTrue(out.toString("UTF-8").contains(" COLSPAN=1 "));
   }

   @Test
   public void rtfLayoutDeclaresTheFontsOfTableCells() throws Exception {
      StyleSheet sheet = new StyleSheet();
      DefaultTableLens table = table("Region", "Total");
      table.setFont(0, 1, new Font("Monospaced", Font.BOLD, 12));
      sheet.addElement(new TableElementDef(sheet, table));
      String rtf = rtfLayout(sheet);
      assertFalse(rtf.contains("\\fnull"));
      // Finds the font number written before the bold Total cell; fs counts half points, so fs24
      // is 12 pt. The next line then checks that the font table declares that number.
      Matcher m = Pattern.compile("\\\\f(\\d+)\\\\fs24\\\\b \\{Total}").matcher(rtf);
      assertTrue(m.find());
      assertTrue(rtf.contains("{\\f" + m.group(1) + "\\fcharset134\\fprq2 "));
   }

   @Test
   public void rtfLayoutKeepsTheHeightOfAScaledPainter() throws Exception {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new PainterElementDef(sheet, new ScaledPainter() {
         public Size getSize() {
            return new Size(2, 1);
         }

         public Dimension getPreferredSize() {
            return new Dimension(144, 72);
         }

         public void paint(Graphics g, int x, int y, int w, int h) {
            g.fillRect(x, y, w, h);
         }

         public boolean isScalable() {
            return true;
         }
      }));
      // The picture goal is 2880 by 1440 twips, which is the painter's 2 by 1 inch size.
      assertTrue(rtfLayout(sheet).contains("\\picwgoal2880\\pichgoal1440"));
   }

   @Test
   public void sampleTemplateWithEveryElementKindWritesInEachFormat() throws Exception {
      File dir = Files.createTempDirectory("export").toFile();
      int[] formats = {Builder.CSV, Builder.RTF, Builder.HTML, Builder.RTF_LAYOUT,
                       Builder.HTML_BUNDLE, Builder.SVG};

      for(int i = 0; i < formats.length; i++) {
         // The template is read again for each format, from examples/sample.srt relative to the
         // working directory.
         fendato.report.ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
            new java.io.FileInputStream("examples/sample.srt")).read("examples");
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         Builder.getBuilder(formats[i], out, dir.getPath()).write(sheet);
         String text = out.toString("UTF-8");

         if(formats[i] == Builder.HTML_BUNDLE) {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));

            // Leaves the zip stream positioned at report.html, so readAllBytes reads only that
            // entry.
            while(!in.getNextEntry().getName().equals("report.html")) {
               // the page's images come first
            }

            text = new String(in.readAllBytes(), "UTF-8");
         }

         // the grand total of the grouped sales table
         assertTrue("format " + formats[i], text.contains("650.0"));
      }
   }
}
