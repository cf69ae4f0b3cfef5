package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.ChartElement;
import fendato.report.CompositeElement;
import fendato.report.CondPageBreakElement;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.SectionElementDef;
import fendato.report.style.XTableStyle;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * DelimitedFormatter writes the data of a report as comma separated values:
 * a line for each row of its tables, each band of its sections and each
 * row of a tabular grid. Headers, footers and the other elements are
 * left out. A value holding a comma, a quote or a line break is quoted.
 */
public class DelimitedFormatter extends BaseFormatter {
   /**
    * Create a formatter writing to the output stream.
    */
   public DelimitedFormatter(OutputStream output) {
      try {
         // UTF-8 is always supported by Java, so the fallback with the platform encoding is not
         // expected to run.
         writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
      }
      catch(UnsupportedEncodingException ex) {
         writer = new PrintWriter(output);
      }
   }

   public void prolog(ReportSheet report) {
   }

   public void end() throws IOException {
      // PrintWriter swallows write errors, so checkError after the flush is where a failure shows.
      writer.flush();

      if(writer.checkError()) {
         throw new IOException("CSV output failed");
      }
   }

   public void startHeader(int type) {
      inHeader = true;
   }

   public void startHeader(String name, boolean header) {
      inHeader = true;
   }

   public void endHeader() {
      inHeader = false;
   }

   public void write(TableElement elem) {
      if(inHeader) {
         return;
      }

      TableLens table = elem.getTable();

      // Rows are read until moreRows is false. Each row ends with CRLF.
      for(int r = 0; table.moreRows(r); r++) {
         for(int c = 0; c < table.getColCount(); c++) {
            // The column index is passed so that the first value gets no leading comma.
            writeCell(c, table.getObject(r, c));
         }

         writer.print("\r\n");
      }
   }

   public void write(SectionElement elem) throws IOException {
      if(!inHeader) {
         writeSection((SectionElementDef) elem);
      }
   }

   /**
    * Write the band's text elements, left to right, as one line.
    */
   protected void writeSectionBand(SectionBand band) {
      int[] order = leftToRight(band);

      for(int c = 0; c < order.length; c++) {
         // c is the position in left-to-right order, not the element index. An element without
         // text is written as an empty field.
         writeCell(c, getText(band.getElement(order[c])));
      }

      // A band with no elements writes no empty line.
      if(order.length > 0) {
         writer.print("\r\n");
      }
   }

   /**
    * Get the indexes of a band's elements, left to right.
    */
   static int[] leftToRight(SectionBand band) {
      // This is a selection by smallest x. Because the comparison is strict, elements at the same
      // x keep their band order.
      int n = band.getElementCount();
      int[] order = new int[n];
      boolean[] done = new boolean[n];

      for(int k = 0; k < n; k++) {
         int next = -1;

         for(int i = 0; i < n; i++) {
            if(!done[i] && (next < 0 ||
               band.getBounds(i).x < band.getBounds(next).x))
            {
               next = i;
            }
         }

         // next is never -1 here, since one element is still undone on each pass.
         done[next] = true;
         order[k] = next;
      }

      return order;
   }

   protected void startGrid(int rcount, int ccount) {
   }

   protected void endGrid() {
   }

   protected void startRow(int minHeight, Integer align) {
   }

   protected void endRow() {
      // A row ends its line even if it had no cells.
      writer.print("\r\n");
   }

   protected void startCell(TabularSheet report, int row, int col,
                            Object back, Insets borders, Color borderColor,
                            Rectangle box, String width, boolean repeat) {
      // A non-null cell buffer marks being inside a grid cell; addText only writes then.
      cell = new StringBuffer();
      gridcol = col;
   }

   protected void endCell() {
      writeCell(gridcol, cell.toString());
      // Clearing the buffer drops text that comes after the cell.
      cell = null;
   }

   public void write(TextElement text) {
      addText(text.getText());
   }

   public void write(HeadingElement heading) {
      addText(((TextElement) heading).getText());
   }

   public void write(TextBoxElement elem) {
      addText(elem.getText());
   }

   /**
    * Add the text to the grid cell being written. Text outside a grid is
    * not data and is left out.
    */
   private void addText(String text) {
      if(cell != null && text != null) {
         // Several texts in one cell are joined with a space.
         cell.append(cell.length() > 0 ? " " : "").append(text);
      }
   }

   /**
    * Get the text of a band element, null if it has none.
    */
   static String getText(ReportElement elem) {
      if(elem instanceof TextElement) {
         return ((TextElement) elem).getText();
      }
      else if(elem instanceof TextBoxElement) {
         return ((TextBoxElement) elem).getText();
      }

      return null;
   }

   /**
    * Write a value, preceded by the delimiter unless it is the first of
    * its line.
    */
   private void writeCell(int col, Object val) {
      String str = (val == null) ? "" : val.toString();

      if(col > 0) {
         writer.print(',');
      }

      // A value with a comma, quote or line break is quoted, with its quotes doubled: a,"b becomes
      // "a,""b".
      if(str.indexOf(',') >= 0 || str.indexOf('"') >= 0 ||
         str.indexOf('\n') >= 0 || str.indexOf('\r') >= 0)
      {
         str = "\"" + str.replace("\"", "\"\"") + "\"";
      }

      writer.print(str);
   }

   public void write(BeanElement elem) {
   }

   public void write(CompositeElement elem) {
   }

   public void write(TOCElement elem) {
   }

   public void write(SeparatorElement elem) {
   }

   public void write(SpaceElement elem) {
   }

   public void write(CondPageBreakElement elem) {
   }

   public void write(PageLayoutElement layout) {
   }

   public void write(PageBreakElement element) {
   }

   public void write(AreaBreakElement element) {
   }

   public void write(NewlineElement element) {
   }

   public void write(TabElement element) {
   }

   public void write(ChartElement chart) {
   }

   public void write(PainterElement painter) {
   }

   public void write(FormElement form) {
   }

   public void write(XTableStyle style) {
   }

   protected void writeShapes(PageLayout.Shape[] shapes) {
   }

   private PrintWriter writer;
   private boolean inHeader = false;
   private StringBuffer cell = null; // text of the grid cell being written
   private int gridcol;
}
