/*
 * Writes report sheets through the RTF formatter, which produces one flowing document, and through
 * the delimited formatter, which produces comma-separated rows, then checks the text. Each test
 * builds a StyleSheet, either the shared ExportTest report or a sheet holding one element, writes
 * it to an in-memory stream and compares exact fragments or the whole output.
 */
package fendato.report.io;

import static org.junit.Assert.*;

import fendato.report.ReportTestUtil;
import fendato.report.SectionBand;
import fendato.report.StyleSheet;
import fendato.report.internal.GroupAttr;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.lens.DefaultTextLens;
import fendato.report.lens.DefaultSectionLens;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The formatters' exports: flowing RTF and CSV.
 */
public class FormatterTest {
   /**
    * Writes the sheet with a DelimitedFormatter and returns the whole output as one string; each
    * record ends in CRLF, as the expected strings below show.
    */
   static String csv(StyleSheet sheet) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new DelimitedFormatter(out).write(sheet);
      return out.toString("UTF-8");
   }


   @Test
   public void rtfFlowingWritesParagraphsTablesAndPictures() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new RTFFormatter(out).write(ExportTest.report());
      String rtf = out.toString("US-ASCII");
      ExportTest.assertBalanced(rtf.trim());
      assertTrue(rtf.startsWith("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 \\froman Times New Roman;}}"));
      assertTrue(rtf.contains("{\\header \\pard\\ql {\\f0\\fs20\\cf1 Page {\\field{\\*\\fldinst PAGE}"));
      assertTrue(rtf.contains("{\\f0\\fs20\\cf1 Sales report}\\par"));
      assertTrue(rtf.contains("\\pard\\intbl\\ql{\\f0\\fs20\\cf1 120}\\cell"));
      // Three rows: the header row and the East and West rows that the CSV test expects from the
      // same report.
      assertEquals(3, ExportTest.count(rtf, "\\row"));
      assertEquals(2, ExportTest.count(rtf, "{\\pict\\pngblip"));
      // The goal sizes are twenty times the picture sizes because RTF measures them in twips: a 40
      // by 20 picture gets goals of 800 by 400, and the hex picture data starts on the next line.
      assertTrue(rtf.contains("\\picw40\\pich20\\picwgoal800\\pichgoal400\n89504e47"));
   }


   @Test
   public void rtfFlowingAlignsATextBoxByItsTextAlignment() throws Exception {
      StyleSheet sheet = new StyleSheet();
      TextBoxElementDef box = new TextBoxElementDef(sheet, new DefaultTextLens("Note"));
      // Alignment 2 must come out as the centring control \qc, written after the box border
      // controls.
      box.setTextAlignment(2);
      sheet.addElement(box);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new RTFFormatter(out).write(sheet);
      assertTrue(out.toString("US-ASCII").contains("\\box\\brdrs\\brdrw10\\qc "));
   }

   @Test
   public void csvWritesTheTableRows() throws Exception {
      assertEquals("Region,Total\r\nEast,120\r\nWest,80\r\n", csv(ExportTest.report()));
   }


   @Test
   public void csvQuotesValuesHoldingDelimitersQuotesAndLineBreaks() throws Exception {
      StyleSheet sheet = new StyleSheet();
      sheet.addElement(new TableElementDef(sheet, ExportTest.table("a,b", "say \"hi\"", "two\nlines", null)));
      // The values with a comma, a quote or a line break are wrapped in quotes and their inner
      // quotes are doubled. The embedded newline stays as it is inside the quotes, and the null
      // cell becomes an empty field after the last comma.
      assertEquals("\"a,b\",\"say \"\"hi\"\"\"\r\n\"two\nlines\",\r\n", csv(sheet));
   }

   @Test
   public void csvWritesASectionBandAsALineOfItsElementsLeftToRight() throws Exception {
      StyleSheet sheet = new StyleSheet();
      SectionBand header = new SectionBand(sheet);
      header.addText(null, "Total", new Rectangle(100, 0, 80, 14));
      // Region is added after Total but sits at x 0 against 100, so the expected line puts it
      // first: elements are ordered by position, not by insertion.
      header.addText(null, "Region", new Rectangle(0, 0, 80, 14));
      SectionBand content = new SectionBand(sheet);
      content.addText("Total", "", new Rectangle(100, 0, 80, 14));
      content.addText("Region", "", new Rectangle(0, 0, 80, 14));
      SectionXElement section = new SectionXElement(sheet, new DefaultSectionLens(header, content,
         new SectionBand(sheet)));
      section.setTable(ExportTest.table("Region", "Total", "East", Integer.valueOf(120)));
      sheet.addElement(section);
      assertEquals("Region,Total\r\nEast,120\r\n", csv(sheet));
   }

   @Test
   public void csvWritesAGroupedSectionWithAGrandTotalAndNoFooter() throws Exception {
      StyleSheet sheet = new StyleSheet();
      SectionBand content = new SectionBand(sheet);
      content.addText("Total", "", new Rectangle(0, 0, 80, 14));
      DefaultSectionLens lens = new DefaultSectionLens(new SectionBand(sheet),
         new DefaultSectionLens(new SectionBand(sheet), content, new SectionBand(sheet)),
         new SectionBand(sheet));
      // No footer bands remain, so the export must handle a null footer array while it writes the
      // two group levels and the grand total. Only 120 is checked, since East and Tea form one
      // group each.
      lens.setSectionFooter((SectionBand[]) null);
      SectionXElement section = new SectionXElement(sheet, lens);
      section.setTable(ReportTestUtil.table(new Object[][] {
         {"Region", "Product", "Total"}, {"East", "Tea", Integer.valueOf(120)}}));
      GroupAttr group = new GroupAttr();
      group.addGroupCol(new String[] {"Region"});
      group.addGroupCol(new String[] {"Product"});
      group.addSummaryCol("Total");
      group.setFormula(0, "Sum");
      group.setGrandTotal(true);
      section.setFilter(group);
      sheet.addElement(section);
      assertTrue(csv(sheet).contains("120"));
   }
}
