/*
 * RTFFormatter writes the whole RTF body into an in-memory StringWriter while elements arrive, and
 * collects fonts and colors in two tables as text runs use them. end() then writes the document
 * header with those tables, the page setup and the buffered body to the real output. prolog must
 * be called first, then the element writes, then end. Paragraph state is shared through inPara and
 * inCell. inHeader turns {P} and {N} into page fields. Element headers are dropped by pointing the
 * writer at a discarded buffer until endHeader. Tabular grids arrive through startGrid, startRow,
 * startCell, endCell and endRow.
 */
package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.ChartElement;
import fendato.report.Common;
import fendato.report.CompositeElement;
import fendato.report.CondPageBreakElement;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.NewlineElement;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SeparatorElement;
import fendato.report.Size;
import fendato.report.SpaceElement;
import fendato.report.StyleConstants;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.PaperSize;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.style.XTableStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * RTFFormatter writes a report as flowing RTF: the elements follow each
 * other in paragraphs instead of being placed on laid out pages. Text runs
 * keep their fonts and colors, tables become RTF tables, charts and images
 * PNG pictures, and the page headers and footers RTF headers and footers
 * with page number fields.
 */
public class RTFFormatter extends BaseFormatter {
   /**
    * Create a formatter writing to the output stream.
    */
   public RTFFormatter(OutputStream output) {
      // The stream is only stored: nothing reaches it until end(), because the font and color
      // tables at the head of the RTF are complete only after the body has been written.
      this.output = output;
   }

   /**
    * Must run before any write method, since it creates the body writer they all print to and sets
    * pagewidth, which table columns and negative painter sizes depend on.
    */
   public void prolog(ReportSheet report) {
      sheet = report;
      body = new StringWriter();
      writer = new PrintWriter(body);
      Size size = PaperSize.getSize(report.getProperty("PageSize"));

      // A PageSize property that maps to no known size falls back to letter.
      if(size == null) {
         size = StyleConstants.PAPER_LETTER;
      }

      landscape = PaperSize.getOrientation(
         report.getProperty("Orientation")) == PageFormat.LANDSCAPE;
      // Sizes are in inches; landscape swaps them. For letter (8.5 inches wide) with 1 inch side
      // margins, pagewidth = (8.5 - 1 - 1) * 72 = 468 points.
      paper = landscape ? new Size(size.height, size.width) : size;
      // printable width in points
      pagewidth = (int) ((paper.width - report.getMargin().left -
                          report.getMargin().right) * 72);
   }

   /**
    * Write the font and color tables, the page setup and the body.
    */
   public void end() throws IOException {
      // Closes a paragraph left open by trailing text, so the body ends with its \par.
      endPara();
      PrintWriter out = new PrintWriter(new OutputStreamWriter(output,
                                                               "US-ASCII"));
      out.print("{\\rtf1\\ansi\\deff0{\\fonttbl");

      // Entry i here is the \f number getFont returned, since fonts only grows by appending.
      for(int i = 0; i < fonts.size(); i++) {
         out.print("{\\f" + i + " " + getFontName((Font) fonts.elementAt(i)) +
                   ";}");
      }

      // The ";" right after \colortbl is an empty first entry, the default color, which is why
      // getColor adds 1 to its index.
      out.print("}{\\colortbl;");

      for(int i = 0; i < colors.size(); i++) {
         Color c = (Color) colors.elementAt(i);
         out.print("\\red" + c.getRed() + "\\green" + c.getGreen() +
                   "\\blue" + c.getBlue() + ";");
      }

      out.println("}");
      // Inches times 72 give points, and twips multiplies by 20: 8.5 inches becomes 612 points,
      // then \paperw12240.
      out.print("\\paperw" + twips(paper.width * 72) + "\\paperh" +
                twips(paper.height * 72) + (landscape ? "\\landscape" : ""));
      out.print("\\margl" + twips(sheet.getMargin().left * 72) +
                "\\margr" + twips(sheet.getMargin().right * 72) +
                "\\margt" + twips(sheet.getMargin().top * 72) +
                "\\margb" + twips(sheet.getMargin().bottom * 72));
      out.println("\\headery" + twips(sheet.getHeaderFromEdge() * 72) +
                  "\\footery" + twips(sheet.getFooterFromEdge() * 72));
      out.print(body.toString());
      out.println("}");
      out.flush();

      if(out.checkError()) {
         throw new IOException("RTF output failed");
      }
   }

   /**
    * Start a page header (256 to 259) or footer (512 to 515).
    */
   public void startHeader(int type) {
      // type & 3 picks the group: 0 for every page, 1 for the first page (with \titlepg), 2 for
      // left pages and 3 for right pages (with \facingp). Bit 0x200 makes it a footer, so 513
      // (0x201) writes \titlepg{\footerf. endHeader closes the brace.
      endPara();
      String[] groups = {"{\\header ", "\\titlepg{\\headerf ",
                         "\\facingp{\\headerl ", "\\facingp{\\headerr "};
      String group = groups[type & 3];
      writer.print((type & 0x200) != 0 ? group.replace("header", "footer") :
                   group);
      inHeader = true;
   }

   /**
    * The headers of single elements have no place in flowing text and are
    * left out.
    */
   public void startHeader(String name, boolean header) {
      // The header is written into a buffer that is never read. The body writer is kept in
      // bodyWriter until endHeader swaps it back.
      endPara();
      bodyWriter = writer;
      writer = new PrintWriter(new StringWriter());
   }

   public void endHeader() {
      endPara();

      // bodyWriter being set is what tells an element header from a page header. A page header
      // instead needs its brace group closed.
      if(bodyWriter != null) {
         writer = bodyWriter;
         bodyWriter = null;
      }
      else {
         writer.println("}");
      }

      inHeader = false;
   }

   public void write(TextElement text) {
      // Consecutive text elements share one paragraph, so the alignment of the first one that
      // opens it applies to all of them.
      startPara(text.getAlignment());
      writeRun(text.getText(), text.getFont(), text.getForeground());
   }

   public void write(HeadingElement heading) {
      TextElement text = (TextElement) heading;
      endPara();
      // Headings always get a paragraph of their own, at outline level one below the heading
      // level: level 1 writes \outlinelevel0.
      writer.print("\\pard\\outlinelevel" + (heading.getLevel() - 1) +
                   getAlignment(text.getAlignment()) + " ");
      writeRun(text.getText(), text.getFont(), text.getForeground());
      writer.println("\\par");
   }

   public void write(TextBoxElement elem) {
      endPara();
      writer.print("\\pard\\box\\brdrs\\brdrw10" +
                   getAlignment(((TextBoxElementDef) elem).getTextAlignment()) + " ");
      writeRun(elem.getText(), elem.getFont(), elem.getForeground());
      writer.println("\\par");
   }

   public void write(TabElement element) {
      // Alignment 1 has neither the center nor the right bit, so a tab or newline opening a
      // paragraph makes it left aligned.
      startPara(1);
      writer.print("\\tab ");
   }

   public void write(NewlineElement element) {
      // Opening before closing makes a newline with no open paragraph still produce an empty
      // paragraph, which is a blank line.
      startPara(1);
      endPara();
   }

   public void write(PageBreakElement element) {
      endPara();
      writer.println("\\page");
   }

   public void write(SeparatorElement elem) {
      endPara();
      // The rule is the bottom border of an empty paragraph whose font size \fs4 (2 points) keeps
      // the line as thin as possible.
      writer.println("\\pard\\brdrb" + getBorder(elem.getStyle()) +
                     "\\fs4\\par");
   }

   public void write(SpaceElement elem) {
      endPara();
      // A negative \sl sets an exact line height, so the empty paragraph takes exactly the space,
      // converted from points to twips.
      writer.println("\\pard\\sl-" + twips(elem.getSpace()) +
                     "\\slmult0\\par");
   }

   public void write(PainterElement elem) {
      Painter painter = ((PainterElementDef) elem).getPainter();
      Size size = elem.getSize();
      Dimension psize = painter.getPreferredSize();
      // A negative preferred size is read as thousandths of the printable width: -500 with
      // pagewidth 468 gives 234 points.
      int w = psize.width < 0 ? -psize.width * pagewidth / 1000 : psize.width;
      int h = psize.height < 0 ? -psize.height * pagewidth / 1000 :
         psize.height;

      // An explicit element size, in inches, overrides the painter's preferred size.
      if(size != null && size.width > 0 && size.height > 0) {
         w = (int) (size.width * 72);
         h = (int) (size.height * 72);
      }

      // The image is at least 1 by 1, because BufferedImage rejects zero or negative sizes.
      BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1),
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      Color bg = elem.getBackground();
      g.setColor(bg == null ? Color.white : bg);
      g.fillRect(0, 0, w, h);
      g.setColor(elem.getForeground() == null ? Color.black :
                 elem.getForeground());
      painter.paint(g, 0, 0, w, h);
      g.dispose();

      endPara();
      // \picw and \pich are in pixels and the goals in twips, so each pixel is drawn as one point.
      writer.print("\\pard" + getAlignment(elem.getAlignment()) +
                   "{\\pict\\pngblip\\picw" + w + "\\pich" + h +
                   "\\picwgoal" + twips(w) + "\\pichgoal" + twips(h) + "\n");

      try {
         ByteArrayOutputStream buf = new ByteArrayOutputStream();
         ImageIO.write(img, "png", buf);
         byte[] data = buf.toByteArray();

         for(int i = 0; i < data.length; i++) {
            // OR-ing 0x100 and dropping the first digit keeps a leading zero: byte 0x0A gives
            // "10a", then "0a". A line break follows every 64 bytes.
            writer.print(Integer.toHexString((data[i] & 0xFF) | 0x100)
                         .substring(1));

            if(i % 64 == 63) {
               writer.println();
            }
         }
      }
      catch(IOException ex) {
         // Wrapped unchecked because this write method declares no checked exceptions.
         throw new RuntimeException(ex);
      }

      writer.println("}\\par");
   }

   public void write(ChartElement chart) {
      // The chart is rendered and embedded exactly like a painter element.
      write((PainterElement) chart);
   }

   /**
    * Write the table as an RTF table, with the columns sharing the printable
    * width.
    */
   public void write(TableElement elem) {
      TableLens table = elem.getTable();
      int ccount = table.getColCount();
      endPara();

      for(int r = 0; table.moreRows(r); r++) {
         writer.print("\\trowd\\trgaph72");

         for(int c = 0; c < ccount; c++) {
            // The top border of row r is the row border below row r - 1, and the left border of
            // column c is the column border after c - 1.
            writer.print(getCellBorder("t", table.getRowBorder(r - 1, c)) +
                         getCellBorder("l", table.getColBorder(r, c - 1)) +
                         getCellBorder("b", table.getRowBorder(r, c)) +
                         getCellBorder("r", table.getColBorder(r, c)));
            Color bg = table.getBackground(r, c);

            if(bg != null) {
               // The background color goes into the color table, and \clcbpat refers to it by
               // number.
               writer.print("\\clcbpat" + getColor(bg));
            }

            // Columns share the width equally, and integer division happens before the twips
            // conversion: 468 points over 3 columns puts the edges at 156, 312 and 468, written as
            // \cellx3120, \cellx6240 and \cellx9360.
            writer.print("\\cellx" + twips(pagewidth * (c + 1) / ccount));
         }

         writer.println();

         for(int c = 0; c < ccount; c++) {
            Object obj = table.getObject(r, c);
            Font font = table.getFont(r, c);
            Color fg = table.getForeground(r, c);
            writer.print("\\pard\\intbl" + getAlignment(table.getAlignment(r,
                                                                         c)));
            // A cell without its own font or color uses the element's.
            writeRun(obj == null ? "" : obj.toString(),
                     font == null ? elem.getFont() : font,
                     fg == null ? elem.getForeground() : fg);
            writer.println("\\cell");
         }

         writer.println("\\row");
      }
   }

   public void write(SectionElement elem) throws IOException {
      endPara();
      writeSection((SectionElementDef) elem);
   }

   /**
    * Write a band as a paragraph, its elements left to right at tab stops
    * set at their positions.
    */
   protected void writeSectionBand(SectionBand band) {
      int[] order = DelimitedFormatter.leftToRight(band);
      int n = order.length;

      writer.print("\\pard");

      // The first element starts at the paragraph's left edge, so tab stops are set only for the
      // others. Elements at x 0, 100 and 250 give \tx2000\tx5000.
      for(int k = 1; k < n; k++) {
         writer.print("\\tx" + twips(band.getBounds(order[k]).x));
      }

      writer.print(" ");

      for(int k = 0; k < n; k++) {
         ReportElement elem = band.getElement(order[k]);
         String text = DelimitedFormatter.getText(elem);

         // An element with no text still gets its tab, so later elements stay at their stops.
         writer.print(k > 0 ? "\\tab " : "");

         if(text != null) {
            writeRun(text, elem.getFont(), elem.getForeground());
         }
      }

      writer.println("\\par");
   }

   protected void startGrid(int rcount, int ccount) {
      endPara();
      // Kept for startRow, which divides the printable width into equal grid columns.
      gridcols = ccount;
   }

   protected void endGrid() {
   }

   protected void startRow(int minHeight, Integer align) {
      // \trrh sets the minimum row height, with minHeight in points.
      writer.print("\\trowd\\trgaph72\\trrh" + twips(minHeight));

      for(int c = 0; c < gridcols; c++) {
         writer.print("\\cellx" + twips(pagewidth * (c + 1) / gridcols));
      }

      writer.println();
   }

   protected void endRow() {
      writer.println("\\row");
   }

   protected void startCell(TabularSheet report, int row, int col,
                            Object back, Insets borders, Color borderColor,
                            Rectangle box, String width, boolean repeat) {
      writer.print("\\pard\\intbl ");
      // While inCell is set, startPara and endPara write no \pard or \par. The cell's text is
      // closed by \cell instead.
      inCell = true;
   }

   protected void endCell() {
      writer.println("\\cell");
      inCell = false;
      // Text in the cell set inPara, so it is cleared here. The next element outside the grid then
      // opens a new paragraph.
      inPara = false;
   }

   public void write(BeanElement elem) {
   }

   public void write(CompositeElement elem) {
   }

   public void write(TOCElement elem) {
   }

   public void write(CondPageBreakElement elem) {
   }

   public void write(PageLayoutElement layout) {
   }

   public void write(AreaBreakElement element) {
   }

   public void write(FormElement form) {
   }

   public void write(XTableStyle style) {
   }

   protected void writeShapes(PageLayout.Shape[] shapes) {
   }

   /**
    * Start a paragraph unless one is open.
    */
   private void startPara(int align) {
      // Only the first element of a paragraph writes \pard, and its alignment is the one used.
      if(!inPara && !inCell) {
         writer.print("\\pard" + getAlignment(align) + " ");
      }

      inPara = true;
   }

   /**
    * End the open paragraph, if any.
    */
   private void endPara() {
      if(inPara && !inCell) {
         writer.println("\\par");
      }

      inPara = false;
   }

   /**
    * Write a run of text in the font and color. In headers and footers
    * {P} becomes the page number field and {N} the page count field.
    */
   private void writeRun(String text, Font font, Color fg) {
      writer.print("{");

      if(font != null) {
         // \fs is in half points: a 10 point font writes \fs20.
         writer.print("\\f" + getFont(font) + "\\fs" + font.getSize() * 2);
         writer.print((font.getStyle() & Font.BOLD) != 0 ? "\\b" : "");
         writer.print((font.getStyle() & Font.ITALIC) != 0 ? "\\i" : "");
      }

      if(fg != null) {
         writer.print("\\cf" + getColor(fg));
      }

      writer.print(" ");
      StringBuffer buf = new StringBuffer();

      for(int i = 0; text != null && i < text.length(); i++) {
         char ch = text.charAt(i);

         // These three characters are RTF syntax and must be escaped to appear as text.
         if(ch == '\\' || ch == '{' || ch == '}') {
            buf.append('\\').append(ch);
         }
         else if(ch == '\n') {
            buf.append("\\line ");
         }
         else if(ch == '\t') {
            buf.append("\\tab ");
         }
         else if(ch > 127) {
            buf.append("\\u" + (short) ch + "?");
         }
         else {
            buf.append(ch);
         }
      }

      String str = buf.toString();

      if(inHeader) {
         // The patterns carry backslashes because the braces were already escaped above. A {P} in
         // body text is left as it is. "1" is the field result shown until the reader updates the
         // field.
         str = str.replace("\\{P\\}", "{\\field{\\*\\fldinst PAGE}" +
                           "{\\fldrslt 1}}");
         str = str.replace("\\{N\\}", "{\\field{\\*\\fldinst NUMPAGES}" +
                           "{\\fldrslt 1}}");
      }

      writer.print(str + "}");
   }

   /**
    * Get the paragraph alignment of the alignment flags.
    */
   private static String getAlignment(int align) {
      // Bit 2 means center and bit 4 means right, and center wins when both are set: 6 writes \qc.
      return (align & 2) != 0 ? "\\qc" : (align & 4) != 0 ? "\\qr" : "\\ql";
   }

   /**
    * Get the border of a table cell side, or "" for none.
    */
   private static String getCellBorder(String side, int style) {
      return style == 0 ? "" : "\\clbrdr" + side + getBorder(style);
   }

   /**
    * Get the RTF border kind and width of a line style.
    */
   private static String getBorder(int style) {
      // The double bit 0x2000 wins over the dash bits 0xF0. Any dash bits give a dotted border,
      // otherwise a single one, and the width is at least 1 twip.
      return ((style & 0x2000) != 0 ? "\\brdrdb" : (style & 0xF0) != 0 ?
              "\\brdrdot" : "\\brdrs") + "\\brdrw" +
         Math.max(1, twips(Common.getLineWidth(style)));
   }

   /**
    * Get the number of a font in the font table.
    */
   private int getFont(Font font) {
      // Vector.contains and indexOf compare with equals, so equal fonts share a single table
      // entry.
      if(!fonts.contains(font)) {
         fonts.addElement(font);
      }

      return fonts.indexOf(font);
   }

   /**
    * Get the number of a color in the color table (0 is the default).
    */
   private int getColor(Color color) {
      if(!colors.contains(color)) {
         colors.addElement(color);
      }

      // Index 0 of the RTF table is the empty default entry written in end(), hence the +1.
      return colors.indexOf(color) + 1;
   }

   /**
    * Get the RTF font name of a font.
    */
   private static String getFontName(Font font) {
      // Java's logical font names map to an RTF family and a common face. Any other name is
      // written as given with \fnil.
      String name = font.getName().toLowerCase();

      if(name.equals("serif") || name.equals("timesroman")) {
         return "\\froman Times New Roman";
      }
      else if(name.equals("monospaced") || name.equals("dialoginput") ||
              name.equals("courier"))
      {
         return "\\fmodern Courier New";
      }
      else if(name.equals("sansserif") || name.equals("dialog") ||
              name.equals("helvetica"))
      {
         return "\\fswiss Arial";
      }

      return "\\fnil " + font.getName();
   }

   /**
    * Convert points to twips.
    */
   private static int twips(double pt) {
      // One point is 20 twips, rounded: 0.5 points gives 10.
      return (int) Math.round(pt * 20);
   }

   private OutputStream output;
   private ReportSheet sheet;
   private StringWriter body;
   private PrintWriter writer;
   private PrintWriter bodyWriter; // body writer kept while an element header is skipped
   private Size paper; // page size in inches
   private boolean landscape;
   private int pagewidth; // printable width in points
   /**
    * Position in this Vector is the \f number used in the body.
    */
   private Vector fonts = new Vector();
   private Vector colors = new Vector();
   /**
    * Set only for page headers and footers, where writeRun turns {P} and {N} into fields.
    */
   private boolean inHeader = false;
   private boolean inPara = false;
   private boolean inCell = false;
   private int gridcols;
}
