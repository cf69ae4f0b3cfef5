/*
 * Converts a paginated report into an RTF document written to an output stream. The write methods
 * collect every page, then run prolog, writeHeaderFooter, writeBody and end in that fixed order:
 * prolog builds the font and color tables and the page setup, and later writers look up font and
 * color numbers in the maps it fills. writePaintable sends each page paintable to a writer that
 * emits page-positioned paragraphs, tables, drawing shapes or hex-encoded bitmaps. The fields
 * sheet, pages, pagewidth and inHeader are state shared by these writers during one write call,
 * and fontmap and colormap are never cleared.
 */
package fendato.report.io;

import fendato.report.BeanElement;
import fendato.report.Common;
import fendato.report.Margin;
import fendato.report.Paintable;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.ScaledPainter;
import fendato.report.SectionElement;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.StyleFont;
import fendato.report.StylePage;
import fendato.report.SubreportElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.GridPaintable;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.PaperSize;
import fendato.report.internal.PixelConsumer;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.ReportLog;
import fendato.report.internal.SectionPaintable;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.SeparatorPaintable;
import fendato.report.internal.TabPaintable;
import fendato.report.internal.TabSupport;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.TextPainter;
import fendato.report.internal.Util;
import fendato.report.painter.ComponentPainter;
import fendato.report.painter.ImagePainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates file in RTF format.
 */
public class RTFGenerator {
   /**
    * Constructor.
    */
   public RTFGenerator(OutputStream output) {
      // Maps lower-cased Java logical and common font names to the family names written into the
      // RTF font table. The map is static, so each construction puts the same entries into the
      // shared table again.
      fontnames.put("dialog","Helvetica");
      fontnames.put("dialoginput","Courier");
      fontnames.put("serif","Times");
      fontnames.put("sansserif","Helvetica");
      fontnames.put("monospaced","Courier");
      fontnames.put("timesroman", "Times");
      fontnames.put("courier", "Courier");
      fontnames.put("helvetica", "Helvetica");

      // pages holds the pages collected by write, and inHeader and cancelled start false. The
      // PrintWriter wraps the given stream and is only flushed, by end().
      pages = new Vector();
      inHeader = false;
      cancelled = false;
      this.output = output;
      this.writer = new PrintWriter(output);
   }

   /**
    * Set the page size in inches. By default is 8.5" x 11".
    */
   public void setPageSize(double width, double height) {
      // Converts inches to twips through the DPI: inches × resolution gives points, and × TWIP
      // gives twips. With the default 72 DPI, 8.5 × 11 inches becomes 12240 × 15840. The int casts
      // truncate fractions.
      pagesize = new Dimension((int) (width*resolution*TWIP),
                   (int) (height*resolution*TWIP));
   }

   /**
    * Set the page size.
    * @param size the specified page size in inches.
    */
   public void setPageSize(Size size) {
      // The Size is read in inches, as in the double overload.
      setPageSize(size.width, size.height);
   }

   /**
    * Get the page size.
    */
   public Dimension getPageSize() {
      // The result is in twips and is the field itself, which write later overwrites in place.
      return pagesize;
   }

   /**
    * Set resolution in DPI.
    */
   public void setResolution(int resolution) {
      // Only conversions done after this call use the new value: page size, margins, separator
      // width and ScaledPainter goal sizes all multiply inches by it. An existing pagesize is not
      // recomputed.
      this.resolution = resolution;
   }

   /**
    * Write the specified report as RTF file to the output.
    * @param sheet the report to write.
    */
   public void write(ReportSheet sheet)
      throws IOException {
      // Page size and orientation come from the sheet's string properties, and a missing or
      // unknown size falls back to Letter.
      Size size = PaperSize.getSize(sheet.getProperty("PageSize"));
      int orientation = PaperSize.getOrientation(sheet.getProperty("Orientation"));

      if(size == null) {
         size = StyleConstants.PAPER_LETTER;
      }

      // Landscape swaps width and height before the conversion to twips.
      if(orientation == PageFormat.PORTRAIT) {
         setPageSize(size.width, size.height);
      }
      else {
         setPageSize(size.height, size.width);
      }

      // Pages are laid out at the page size in points, which is pagesize divided by TWIP, so
      // Letter portrait at 72 DPI gives 612 × 792.
      write(sheet, ReportGenerator.generate(sheet, new Dimension(pagesize.width / TWIP, pagesize.height / TWIP)));
   }

   /**
    * Write the specified report as RTF file to the output.
    * @param sheet the report to write.
    * @param pgen the generated pages of the report.
    */
   public void write(ReportSheet sheet, Enumeration pgen)
      throws IOException
   {
      // Repeats the size setup of write(ReportSheet), so pagesize holds a value even when the page
      // enumeration is empty.
      Size size = PaperSize.getSize(sheet.getProperty("PageSize"));
      int orientation = PaperSize.getOrientation(
         sheet.getProperty("Orientation"));

      // Cleared here so a cancel from an earlier run does not stop this one. A cancel during the
      // loop below stops page collection, but the pages gathered so far are still written.
      cancelled = false;

      if(size == null) {
         size = StyleConstants.PAPER_LETTER;
      }

      if(orientation == PageFormat.PORTRAIT) {
         setPageSize(size.width, size.height);
      }
      else {
         setPageSize(size.height, size.width);
      }

      // This is the starting dimension in points, and it decides orientation only when no page is
      // collected.
      Dimension pdim = new Dimension(pagesize.width / TWIP,
                                     pagesize.height / TWIP);

      // Every page is held in memory before any output, because the header, footer and
      // element-header writers search all pages.
      pages.removeAllElements();

      while(pgen.hasMoreElements() && !cancelled) {
         StylePage page = (StylePage) pgen.nextElement();

         // Each page overwrites pdim, so the last page's dimension decides the orientation and the
         // final page size.
         pdim = page.getPageDimension();
         pages.addElement(page);
      }

      // Orientation is taken from the shape: a page wider than it is tall, for example 792 × 612,
      // counts as landscape.
      int orient = (pdim.width > pdim.height) ?
         PageFormat.LANDSCAPE : PageFormat.PORTRAIT;

      // The page size becomes the last page's dimension in twips, which prolog writes as \paperw
      // and \paperh.
      pagesize.width = pdim.width * TWIP;
      pagesize.height = pdim.height * TWIP;
      // The order matters here. prolog sets sheet and pagewidth and fills fontmap and colormap,
      // which the header, footer and body writers read. end closes the outer RTF group.
      prolog(sheet, orient == PageFormat.LANDSCAPE);
      writeHeaderFooter();
      writeBody(sheet);
      end();

      // reset the current header and footer
      sheet.setCurrentHeader(256);
      // writeHeaderFooter leaves whichever positions it probed last selected on the sheet, so
      // these calls select 256 and 512 again.
      sheet.setCurrentFooter(512);
   }

   public void cancel() {
      // Only the page-collection loop in write checks this flag. Once collection has ended, the
      // rest of the document is written regardless.
      cancelled = true;
   }

   /**
    * Write the document prolog.
    * @param sheet the report to write.
    * @param landscape true if the pages are in landscape orientation.
    */
   private void prolog(ReportSheet sheet, boolean landscape) {
      // Keeps the sheet for the later writers and computes pagewidth in twips as the page width
      // minus both margins. For a 12240-twip page with 1-inch margins at 72 DPI, this is 12240 -
      // 1440 - 1440 = 9360.
      this.sheet = sheet;
      pagewidth = (int) (pagesize.width -
                      sheet.getMargin().left * resolution * TWIP -
                      sheet.getMargin().right * resolution * TWIP);

      // Opens the document group that end() closes, then starts the font table.
      writer.print("{\\rtf1\\ansi\\ansicpg1252\\uc1 \\deff0");
      writer.print("\\deflang1033\\deflangfe1033{\\fonttbl");

      // Holds nine element lists, the eight header and footer positions and then the body, as the
      // comment below says. A null list is skipped in both loops.
      Vector elems[] = new Vector[9];

      // header and footer positions, then the body
      elems[0] = sheet.getElements(256);
      elems[1] = sheet.getElements(257);
      elems[2] = sheet.getElements(258);
      elems[3] = sheet.getElements(259);
      elems[4] = sheet.getElements(512);
      elems[5] = sheet.getElements(513);
      elems[6] = sheet.getElements(514);
      elems[7] = sheet.getElements(515);
      elems[8] = sheet.getElements(0);

      // Font numbers start at 1. count also advances once per top-level element at the end of the
      // loop, so every new font gets a fresh number, but the numbers may skip values.
      int count = 1;

      for(int j = 0; j < elems.length; j++) {
         if(elems[j] == null) {
            continue;
         }

         for(int i = 0; i < elems[j].size(); i++) {
            ReportElement elem = (ReportElement) elems[j].elementAt(i);

            // Sections and beans register the fonts of every nested element, other elements their
            // own font, and tables also the fonts of their cells (below).
            if(elem instanceof SectionElement || elem instanceof BeanElement) {
               Enumeration iter = ElementIterator.elements(elem);

               while(iter.hasMoreElements()) {
                  ReportElement elem2 = (ReportElement) iter.nextElement();

                  // A font already in fontmap keeps its first number, so equal fonts share one
                  // table entry.
                  if(fontmap.get(elem2.getFont()) != null) {
                     continue;
                  }

                  fontmap.put(elem2.getFont(), new Integer(count));
                  writer.print("{\\f" + count + "\\fcharset134\\fprq2 "
                               + getFontName(elem2.getFont()) + ";}");
                  count++;
               }
            }
            else if(fontmap.get(elem.getFont()) == null) {
               fontmap.put(elem.getFont(), new Integer(count));
               writer.print("{\\f" + count + "\\fcharset134\\fprq2 "
                  + getFontName(elem.getFont()) + ";}");
            }

            // table cells may use fonts of their own
            if(elem instanceof TableElement) {
               TableLens table = ((TableElement) elem).getTable();

               // Rows are read while moreRows reports another one, so no row count is needed.
               // count is advanced before it is used here, so a cell font never takes the number
               // just given to the element's font.
               for(int k = 0; table.moreRows(k); k++) {
                  for(int m = 0; m < table.getColCount(); m++) {
                     Font font = table.getFont(k, m);

                     if(font != null && fontmap.get(font) == null) {
                        count++;
                        fontmap.put(font, new Integer(count));
                        writer.print("{\\f" + count + "\\fcharset134\\fprq2 "
                           + getFontName(font) + ";}");
                     }
                  }
               }
            }

            count++;
         }
      }

      // Closes the font table and opens the color table. Its leading semicolon is the empty entry
      // 0, which is why writeColorTable numbers colors from 1.
      writer.print("}");
      writer.print("{\\colortbl;");

      // Registers colors in the same position order as the fonts. Index -1 for rows and columns
      // reaches the border above the first row and left of the first column. Cell foreground and
      // background are only read for k and m of 0 or more.
      for(int j = 0; j < elems.length; j++) {
         if(elems[j] == null) {
            continue;
         }

         for(int i = 0; i < elems[j].size(); i++) {
            ReportElement elem = (ReportElement) elems[j].elementAt(i);
            writeColorTable(elem.getForeground());
            writeColorTable(elem.getBackground());

            if(elem instanceof TableElement) {
               TableLens table = ((TableElement)elem).getTable();

               for(int k= -1 ; table.moreRows(k); k++) {
                  for(int m = -1; m < table.getColCount(); m++) {
                     writeColorTable(table.getRowBorderColor(k, m));
                     writeColorTable(table.getColBorderColor(k, m));

                     if(k >= 0 && m >= 0) {
                        writeColorTable(table.getForeground(k, m));
                        writeColorTable(table.getBackground(k, m));
                     }
                  }
               }
            }

            // Only sections are walked for nested elements here. Nested tables add their border
            // and cell colors the same way as top-level ones.
            if(elem instanceof SectionElement) {
               Enumeration iter = ElementIterator.elements(elem);

               while(iter.hasMoreElements()) {
                  ReportElement elem2 = (ReportElement) iter.nextElement();

                  writeColorTable(elem2.getForeground());
                  writeColorTable(elem2.getBackground());

                  if(elem2 instanceof TableElement) {
                     TableLens table = ((TableElement)elem2).getTable();

                     for(int k= -1 ; table.moreRows(k); k++) {
                        for(int m = -1; m < table.getColCount(); m++) {
                           writeColorTable(table.getRowBorderColor(k, m));
                           writeColorTable(table.getColBorderColor(k, m));

                           if(k >= 0 && m >= 0) {
                              writeColorTable(table.getForeground(k, m));
                              writeColorTable(table.getBackground(k, m));
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Closes the color table and writes the document settings, then starts the first section
      // with \sectd.
      writer.print("}");
      writer.print("\\widowctrl\\ftnbj\\aenddoc\\formshade"+
                   "\\viewkind1\\viewscale100\\pgbrdrhead\\pgbrdrfoot "+
                   "\\fet0\\sectd ");

      String orient = sheet.getProperty("Orientation");

      // \lndscpsxn is written when the last page was wider than tall or when the sheet property
      // says Landscape.
      if(landscape || orient != null && orient.equals("Landscape")) {
         writer.print("\\lndscpsxn");
      }

      writer.print("\\linex0\\endnhere");

      Margin margin = sheet.getMargin();

      // The paper size is already in twips. Margins, given in inches, are converted like the page
      // size, so 1 inch at 72 DPI gives 1440.
      writer.print("\\paperw" + pagesize.width + "\\paperh" + pagesize.height +
         "\\margl" + ((int) (margin.left * resolution * TWIP)) +
         "\\margr" + ((int) (margin.right * resolution * TWIP)) +
         "\\margt" + ((int) (margin.top * resolution * TWIP)) +
         "\\margb" + ((int) (margin.bottom * resolution * TWIP)));

      // Converts the header and footer distances from the page edge from inches to twips.
      writer.print("\\headery" + ((int) (sheet.getHeaderFromEdge() *
         resolution * TWIP)) + "\\footery" +
         ((int) (sheet.getFooterFromEdge() * resolution * TWIP)));

      writer.println("");
   }

   /**
    * Write the document end.
    */
   private void end() {
      // Closes the group opened by prolog and flushes the writer so the text reaches the output
      // stream.
      writer.println("}");
      writer.flush();
   }

   /**
    * Start header or footer.
    */
   private void startHeader(int pos) {
      // Each position code picks an RTF destination. 256 and 512 are the default header and
      // footer. 257 and 513 are first-page ones, preceded by \titlepg. 258/259 and 514/515 are
      // left and right ones, preceded by \facingp. Any other code opens no group.
      switch(pos) {
         case 256:
            writer.println("{\\header");
            break;
         case 257:
            writer.println("\\titlepg{\\headerf");
            break;
         case 258:
            writer.println("\\facingp{\\headerl");
            break;
         case 259:
            writer.println("\\facingp{\\headerr");
            break;
         case 512:
            writer.println("{\\footer");
            break;
         case 513:
            writer.println("\\titlepg{\\footerf");
            break;
         case 514:
            writer.println("\\facingp{\\footerl");
            break;
         case 515:
            writer.println("\\facingp{\\footerr");
            break;
         default:
            break;
      }

      // Each group starts a paragraph with a center tab at 4320 twips (3 inches) and a right tab
      // at 8640 (6 inches). inHeader makes writeText and getMetaInfo turn placeholders into RTF
      // fields until endHeader is called.
      writer.println("\\pard \\widctlpar\\tqc\\tx4320\\tqr\\tx8640");
      inHeader = true;
   }

   /**
    * End header or footer.
    */
   private void endHeader() {
      // Writes an empty paragraph, closes the group opened in startHeader and turns placeholder
      // expansion off for body text.
      writer.println("{\\par}}");
      inHeader = false;
   }

   private void writeHeaderFooter() {
      // heads[i] and foots[i] are set to 1 when position i has elements. Each header position is
      // paired with the footer position at the same index: 256 with 512, 257 with 513, and so on.
      int[] headPositions = {256, 257, 258, 259};
      int[] footPositions = {512, 513, 514, 515};

      int[] foots = {0, 0, 0, 0};
      int[] heads = {0, 0, 0, 0};

      //check if header/footers exist
      for(int i = 0; i < headPositions.length; i++) {
         // The element count is read through the sheet's current-header selection, so each probe
         // first selects its position.
         sheet.setCurrentHeader(headPositions[i]);

         if(!(sheet.getHeaderElementCount() == 0)) {
            heads[i] = 1;
         }
      }

      for(int i = 0; i < footPositions.length; i++) {
         sheet.setCurrentFooter(footPositions[i]);

         if(!(sheet.getFooterElementCount() == 0)) {
            foots[i] = 1;
         }
      }

      for(int i = 0; i < headPositions.length; i++) {
         int headPos = headPositions[i];
         sheet.setCurrentHeader(headPositions[i]);

         // startHeader writes \titlepg or \facingp before the paired footer as well, so an empty
         // header position is still written when that footer exists. The first-page slot takes its
         // content from 259 when 259 has elements, and otherwise from itself, giving an empty
         // group. Every other slot falls back to 256. When neither side exists, the position is
         // skipped.
         if(sheet.getHeaderElementCount() == 0) {
            if(foots[i] == 1)  {
               if(headPositions[i] == 257) {
                  sheet.setCurrentHeader(259);

                  if(!(sheet.getHeaderElementCount() == 0)) {
                     headPos = 259;
                  }
                  else {
                     sheet.setCurrentHeader(headPositions[i]);
                  }
               }
               else {
                  headPos = 256;
               }

               sheet.setCurrentHeader(headPos);
            }
            else {
               continue;
            }
         }

         // The group is opened for the slot itself but filled with the elements at headPos.
         writeHeaderFooter2(headPositions[i], headPos);
      }

      for(int i = 0; i < footPositions.length; i++) {
         int footPos = footPositions[i];
         sheet.setCurrentFooter(footPositions[i]);

         // Mirrors the header loop. An empty footer slot is written when its paired header exists,
         // taking 515 for the first-page slot when 515 has elements, otherwise the slot itself,
         // and 512 for the other slots.
         if(sheet.getFooterElementCount() == 0) {
            if(heads[i] == 1)  {
               if(footPositions[i] == 513) {
                  sheet.setCurrentFooter(515);

                  if(sheet.getFooterElementCount() != 0) {
                     footPos = 515;
                  }
                  else {
                     sheet.setCurrentFooter(footPositions[i]);
                  }
               }
               else {
                  footPos = 512;
               }

               sheet.setCurrentFooter(footPos);
            }
            else {
               continue;
            }
         }

         writeHeaderFooter2(footPositions[i], footPos);
      }
   }

   /**
    * Writes the paintables of one header or footer position: position picks the RTF group and pos
    * picks the element list. Only the first page with a paintable from that list is used, because
    * written ends the page loop after that page, so each group holds one page's copy.
    */
   private void writeHeaderFooter2(int position, int pos) {
      startHeader(position);
      boolean written = false;

      for(int i = 0; i < pages.size() && !written; i++) {
         StylePage page = (StylePage) pages.elementAt(i);

         for(int j = 0; j < page.getPaintableCount(); j++) {
            Paintable paint = page.getPaintable(j);
            ReportElement elem = paint.getElement();

            // An element from another report counts only when this position holds a
            // SubreportElement whose subreport equals that report. Any other foreign element is
            // skipped.
            if(sheet.getElements(pos).contains(elem) && elem != null) {
               ReportSheet sheet2 = ((BaseElement)elem).getReport();

               if(!sheet2.equals(sheet)) {
                  Vector compElems = sheet.getElements(pos);

                  boolean found = false;

                  for(int k = 0; k < compElems.size(); k++)
                     if(compElems.elementAt(k) instanceof SubreportElement) {
                        SubreportElement compSubElem =
                           (SubreportElement)compElems.elementAt(k);
                        if(compSubElem.getSubreport().equals(sheet2)) {
                           found = true;
                           break;
                        }
                     }

                  if(!found) {
                     continue;
                  }
               }

               written = true;
               writePaintable(paint);
            }
         }
      }

      endHeader();
   }

   /**
    * Writes body paintables page by page in paint order, with RTF section breaks between pages.
    * isBodyElement filters out header, footer and element-header paintables.
    */
   private void writeBody(ReportSheet sheet) {
      Vector lastPgBodyElems = new Vector();
      Vector currPgBodyElems = new Vector();

      for(int i = 0; i < pages.size(); i++) {
         StylePage pageo = (StylePage) pages.elementAt(i);

         for(int j = 0; j < pageo.getPaintableCount(); j++) {
            Paintable paint = pageo.getPaintable(j);
            ReportElement elem = paint.getElement();

            if(isBodyElement(elem)) {
               writePaintable(paint);
               currPgBodyElems.addElement(elem);

               //write element headers
               if(!(i > 0 && paint instanceof PainterPaintable && lastPgBodyElems.contains(elem))) {
                  writeElementHeader(elem);
               }
            }
         }

         // Keeps this page's body elements for the carry-over check on the next page.
         lastPgBodyElems = (Vector)currPgBodyElems.clone();
         currPgBodyElems.removeAllElements();

         // A \sect break follows every page except the last. Each new section repeats \lndscpsxn
         // only when the sheet property says Landscape, while the first section also uses the page
         // shape.
         if(i != pages.size() - 1) {
            writer.print("\\sect\\sectd");
            String orient = sheet.getProperty("Orientation");

            if(orient != null && orient.equals("Landscape")) {
               writer.print("\\lndscpsxn");
            }
         }
      }
   }

   /**
    * Writes the per-element headers and footers that the sheet registers under the element's ID.
    * The ID maps to a Vector of elements, and the first page showing any of them supplies the
    * paintables. Those paintables are copied into all four header groups 256 to 259, or footer
    * groups 512 to 515.
    */
   private void writeElementHeader(ReportElement elem) {
      // Without an element there is no ID, so nothing is written.
      if(elem == null) {
         return;
      }

      String id = elem.getID();
      Hashtable headers = sheet.getElementHeaders();
      Hashtable footers = sheet.getElementFooters();

      if(headers.containsKey(id)) {
         boolean found;
         Vector elemHeaders = (Vector)headers.get(id);
         found = false;
         StylePage pageo = null;

         // found becomes true at the first page holding one of the element's header paintables,
         // and pageo is left at that page.
         for(int i = 0; i < pages.size() && !found; i++) {
            pageo = (StylePage) pages.elementAt(i);

            for(int j = 0; j < pageo.getPaintableCount(); j++) {
               Paintable paint = pageo.getPaintable(j);
               ReportElement headerElem = paint.getElement();

               if(elemHeaders.contains(headerElem)) {
                  found = true;
                  break;
               }
            }
         }

         if(found) {
            // The same paintables go into every header kind, so the element header appears on
            // first, left, right and default pages alike.
            for(int i = 256; i < 260; i++) {
               startHeader(i);

               for(int j = 0; j < pageo.getPaintableCount(); j++) {
                  Paintable paint = pageo.getPaintable(j);
                  ReportElement headerElem = paint.getElement();

                  if(elemHeaders.contains(headerElem)) {
                     found = true;
                     writePaintable(paint);
                  }
               }

               endHeader();
            }
         }
      }

      if(footers.containsKey(id)) {
         boolean found;
         Vector elemFooters = (Vector)footers.get(id);
         found = false;
         StylePage pageo = null;

         // Uses the same search as the headers: pageo ends at the first page holding a footer
         // paintable of the element.
         for(int i = 0; i < pages.size() && !found; i++) {
            pageo = (StylePage) pages.elementAt(i);

            for(int j = 0; j < pageo.getPaintableCount(); j++) {
               Paintable paint = pageo.getPaintable(j);
               ReportElement footerElem = paint.getElement();

               if(elemFooters.contains(footerElem)) {
                  found = true;
                  break;
               }
            }
         }

         if(found) {
            for(int i = 512; i < 516; i++) {
               startHeader(i);

               for(int j = 0; j < pageo.getPaintableCount(); j++) {
                  Paintable paint = pageo.getPaintable(j);
                  ReportElement footerElem = paint.getElement();

                  if(elemFooters.contains(footerElem)) {
                     found = true;
                     writePaintable(paint);
                  }
               }

               endHeader();
            }
         }
      }
   }

   /**
    * Returns false when elem belongs to a page header or footer position, or when it is any
    * element's own header or footer. Otherwise it returns true.
    */
   private boolean isBodyElement(ReportElement elem) {
      int[] positions = { 256, 257, 258, 259, 512, 513, 514, 515 };

      for(int i = 0; i < positions.length; i++) {
         // Membership alone is not enough. The element must be a BaseElement whose report is this
         // sheet, or the report of a SubreportElement at the same position. A foreign element
         // without such a subreport moves the loop on to the next position.
         if(sheet.getElements(positions[i]).contains(elem) && elem instanceof BaseElement) {
            ReportSheet sheet2 = ((BaseElement)elem).getReport();

            if(sheet2.equals(sheet)) {
               return false;
            }

            Vector compElems = sheet.getElements(positions[i]);

            boolean found = false;

            for(int j = 0; j < compElems.size(); j++)
               if(compElems.elementAt(j) instanceof SubreportElement) {
                  SubreportElement compElem =
                     (SubreportElement) compElems.elementAt(j);

                  if(compElem.getSubreport().equals(sheet2)) {
                     found = true;
                     break;
                  }
               }

            if(!found) {
               continue;
            }

            return false;
         }
      }

      // Element headers and footers are left out of the body whatever ID they are registered
      // under.
      Hashtable headers = sheet.getElementHeaders();
      Enumeration elems = headers.keys();

      while(elems.hasMoreElements()) {
         String key = (String)elems.nextElement();
         Vector headElems = (Vector)headers.get(key);

         for(int i = 0; i < headElems.size(); i++) {
            if(headElems.contains(elem)) {
               return false;
            }
         }
      }

      Hashtable footers = sheet.getElementFooters();
      elems = footers.keys();

      while(elems.hasMoreElements()) {
         String key = (String)elems.nextElement();
         Vector footElems = (Vector)footers.get(key);

         for(int i = 0; i < footElems.size(); i++) {
            if(footElems.contains(elem)) {
               return false;
            }
         }
      }

      return true;
   }

   private void writeText(TextPaintable paint, Rectangle bounds) {
      TextElementDef textdef = (TextElementDef) paint.getElement();
      Font font = textdef.getFont();
      // str starts as the text as painted on this page.
      String str = paint.getText();

      // Inside a header or footer, if the element's own text contains {P, {N, {T or {D, that raw
      // text is written instead of the painted text, so that getMetaInfo can turn the placeholders
      // into RTF fields.
      if(inHeader && (textdef.getText().indexOf("{P") >= 0 ||
         textdef.getText().indexOf("{N") >= 0 ||
         textdef.getText().indexOf("{T") >= 0 ||
         textdef.getText().indexOf("{D") >= 0)) {
         str = textdef.getText();
      }

      Color fg = textdef.getForeground();
      Color bg = textdef.getBackground();
      String link =
         paint.getHyperlink() == null ? null : paint.getHyperlink().getLink();

      // Each text starts a new paragraph framed on the page. \phpg and \pvpg make \posx and \posy
      // page-relative, both in twips, so bounds.x of 36 gives \posx720.
      writer.print("\\par \\pard");
      writer.print(" \\phpg");
      writer.print("\\posx" + (bounds.x * TWIP));
      writer.print("\\pvpg\\posy" + (bounds.y * TWIP));
      writer.print("{");

      // background color
      if(bg != null) {
         // Character shading uses the color-table number assigned in prolog.
         writer.print("\\chcbpat" + colormap.get(bg));
      }

      writeParagraph(link, str, font, fg);
      writer.print("}");
   }

   /**
    * Write a paragraph.
    */
   private void writeParagraph(String link, Object str, Font font,
                               Color fg) {
      // A hyperlink wraps the text in a HYPERLINK field, and the two groups it opens are closed at
      // the end of the method.
      if(link != null) {
         writer.print("\\field {\\*\\fldinst {HYPERLINK " + link + "}}{\\fldrslt {");
      }

      // space stays empty when no control word is written. Otherwise a single space ends the last
      // control word, so the text that follows is not read as part of it.
      String space = "";

      if(font != null) {
         // \fs counts half-points, so a 10-point font gives \fs20. The font number comes from
         // fontmap.
         writer.print("\\f" + fontmap.get(font) + "\\fs" + font.getSize()*2);

         if((font.getStyle() & Font.BOLD) != 0) {
            writer.print("\\b");
         }

         if((font.getStyle() & Font.ITALIC) != 0) {
            writer.print("\\i");
         }

         // underline
         if((font.getStyle() & 0x10) != 0 && font instanceof StyleFont) {
            switch(((StyleFont)font).getUnderlineStyle()) {
            case 4098:
            case 4099:
               writer.print("\\ulth");
               break;
            case 4113:
               writer.print("\\uld");
               break;
            case 4145:
            case 4193:
            case 4241:
               writer.print("\\uldash");
               break;
            case 8195:
               writer.print("\\uldb");
               break;
            default:
               writer.print("\\ul");
            }
         }
         else if(link != null) {
            // Links without an explicit underline style are still underlined.
            writer.print("\\ul");
         }

         // strikeline
         if((font.getStyle() & 0x20) != 0 && font instanceof StyleFont) {
            // Only the listed strikeline code gives the double strike \striked1, and every other
            // code gives \strike.
            switch(((StyleFont)font).getStrikelineStyle()) {
            case 8195:
               writer.print("\\striked1");
               break;
            default:
               writer.print("\\strike");
            }
         }

         // superscript
         if((font.getStyle() & 0x40) != 0) {
            writer.print("\\super");
         }

         // subscript
         if((font.getStyle() & 0x80) != 0) {
            writer.print("\\sub");
         }

         // shadow
         if((font.getStyle() & 0x100) != 0) {
            writer.print("\\shad");
         }

         // small caps
         if((font.getStyle() & 0x200) != 0) {
            writer.print("\\scaps");
         }

         // all caps
         if((font.getStyle() & 0x400) != 0) {
            writer.print("\\caps");
         }

         space = " ";
      }

      // Color.black itself is left to the default color. Any other non-null foreground sets \cf to
      // its color-table number.
      if(fg != null && fg != Color.black) {
         writer.print("\\cf" + colormap.get(fg));
         space = " ";
      }

      writer.print(space);
      // Each newline becomes \par, so a multi-line string becomes one paragraph per line. Every
      // piece is escaped and expanded by getMetaInfo, then encoded by printString.
      String text = str.toString();
      int nidx;

      while((nidx = text.indexOf('\n')) >= 0) {
         String cstr = text.substring(0, nidx);

         printString(getMetaInfo(cstr));

         writer.print("\\par ");
         text = text.substring(nidx + 1);
      }

      printString(getMetaInfo(text));

      if(link != null) {
         writer.print("}}");
      }
   }

   /**
    * Get the unicode string.
    */
   private String getUnicodeString(String str, boolean cspace) {
      StringBuffer result = new StringBuffer();

      boolean ascii = true;

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         if(ch > 127) {
            if(ascii && i != 0) {
               result.append("}");
            }

            ascii = false;
            result.append("\\u" + ((int) ch) + "\\b" + (cspace ? "c" : ""));
         }
         else {
            if((!ascii || i == 0)) {
               result.append("{");
               ascii = true;
            }

            result.append(ch);

            if(i == str.length() - 1) {
               result.append("}");
            }
         }
      }

      return result.toString();
   }

   /**
    * Print the string.
    */
   private void printString(String text) {
      // All body and header text passes through here with cspace set.
      writer.print(getUnicodeString(text, true) + "\\e2");
   }

   /**
    * Escape backslashes and braces, keeping the braces of placeholders when fields is true.
    */
   private String escapeText(String str, boolean fields) {
      // Puts a backslash before each backslash and brace so it prints literally. When fields is
      // set, a brace that opens {P, {N, {D or {T with a closing brace later in the string is kept
      // raw, along with the first closing brace after it, for getMetaInfo. So "Page {P}" stays as
      // it is with fields set, and becomes "Page \{P\}" without.
      StringBuffer buf = new StringBuffer();
      boolean open = false;

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         if(fields && !open && ch == '{' && i + 1 < str.length() &&
            "PNDT".indexOf(str.charAt(i + 1)) >= 0 && str.indexOf('}', i) > i) {
            open = true;
         }
         else if(fields && open && ch == '}') {
            open = false;
         }
         else if(ch == '\\' || ch == '{' || ch == '}') {
            buf.append('\\');
         }

         buf.append(ch);
      }

      return buf.toString();
   }

   /**
    * Get page, date, time information.
    */
   private String getMetaInfo(String str) {
      // Placeholders are expanded only inside header and footer groups. Body text only has its
      // control characters escaped.
      if(!inHeader) {
         return escapeText(str, false);
      }

      // Escapes first while keeping placeholder braces. The expansions below then insert raw field
      // syntax, which must not be escaped.
      String result = escapeText(str, true);

      //page number
      int p = 0;
      // Each {P...}, up to its first closing brace, becomes a PAGE field whose stored result is 1.
      // The search resumes after the inserted field, so its own braces are not scanned again.
      String pageStr = "{\\field{\\*\\fldinst {\\cs17  PAGE }}" +
                       "{\\fldrslt {\\cs17\\lang1024 1}}}";
      int ps;
      int pe;

      while((ps = result.indexOf("{P", p)) >= 0) {
         pe = result.indexOf("}", ps);

         // An unclosed placeholder stops the expansion and is left as typed.
         if(pe < 0) {
            break;
         }

         result = result.substring(0, ps) + pageStr + result.substring(pe + 1);

         p = ps + pageStr.length();
      }

      //page count
      int n = 0;
      // {N...} becomes a NUMPAGES field in the same way.
      String numStr = "{\\field{\\*\\fldinst {\\cs17  NUMPAGES }}" +
                      "{\\fldrslt {\\cs17\\lang1024 1}}}";
      int ns;
      int ne;

      while((ns = result.indexOf("{N", n)) >= 0) {
         ne = result.indexOf("}", ns);

         if(ne < 0) {
            break;
         }

         result = result.substring(0, ns) + numStr + result.substring(ne + 1);

         n = ns + numStr.length();
      }

      //date
      int d = 0;
      String dateStart = "{\\field{\\*\\fldinst {\\cs17  DATE \\\\@ \"";
      // Without a format, the date pattern of the JVM's default locale is used, obtained by
      // casting to SimpleDateFormat.
      String defaultDate = ((SimpleDateFormat) DateFormat.getDateInstance()).toPattern();
      String dateEnd = "\" }}{\\fldrslt {\\cs17\\lang1024 04/15/99}}}";
      int ds;

      int de;

      // For {D,pattern}, the text after the comma becomes the DATE field's picture, so
      // "{D,yyyy-MM-dd}" inserts DATE \@ "yyyy-MM-dd". A plain "{D}" uses the default pattern.
      while((ds = result.indexOf("{D", d)) >= 0) {
         String dateFormat = defaultDate;
         int dfs;
         dfs = result.indexOf(",", ds);
         de = result.indexOf("}", ds);

         if(de < 0) {
            break;
         }

         // a format is only given when the comma is inside the braces
         if(dfs >= 0 && dfs < de) {
            dateFormat = result.substring(dfs + 1, de);
         }

         result = result.substring(0, ds) + dateStart + dateFormat + dateEnd +
            result.substring(de + 1);
         // d moves past the inserted field, whose length depends on the chosen pattern.
         d = ds + dateStart.length() + dateFormat.length() + dateEnd.length();
      }

      //time
      int t = 0;
      String timeStart = "{\\field{\\*\\fldinst {\\cs17  TIME \\\\@ \"";
      String defaultTime = ((SimpleDateFormat) DateFormat.getTimeInstance()).toPattern();
      String timeEnd = "\"}}{\\fldrslt {\\cs17\\lang1024 12:08 PM}}}";
      int ts;
      int te;

      // Time works the same way with TIME fields and the default time pattern, for example
      // "{T,HH:mm}".
      while((ts = result.indexOf("{T", t)) >= 0) {
         String timeFormat = defaultTime;
         te = result.indexOf(",", ts);
         int e = result.indexOf("}", ts);

         if(e < 0) {
            break;
         }

         // a format is only given when the comma is inside the braces
         if(te >= 0 && te < e) {
            timeFormat = result.substring(te + 1, e);
         }

         result = result.substring(0, ts) + timeStart + timeFormat + timeEnd +
            result.substring(e + 1);
         t = ts + timeStart.length() + timeFormat.length() + timeEnd.length();
      }

      return result;
   }

   /**
    * Draws a separator as a framed paragraph holding a line shape. The line runs from the left to
    * the right edge of bounds at its top, with zero height, and its width and dashing come from
    * the element style through getLineProperty.
    */
   private void writeSeparator(SeparatorPaintable paint, Rectangle bounds) {
      SeparatorElementDef elem = (SeparatorElementDef) paint.getElement();
      Color fg = elem.getForeground();
      writer.print("\\par \\pard");
      writer.print(" \\phpg");
      writer.print("\\posx" + (bounds.x * TWIP));
      writer.print(" \\pvpg");
      writer.print("\\posy" + (bounds.y * TWIP));
      writer.print("{");

      writer.print("{\\par}{\\shp{\\*\\shpinst" +
         "\\shpleft" + (bounds.x * TWIP) + "\\shptop" + (bounds.y * TWIP));
      writer.print("\\shpright"+ ((bounds.x + bounds.width) * TWIP) +
         "\\shpbottom" + (bounds.y * TWIP) + "\\shpwr1");
      writer.print("\\shpbxpage\\shpbypage{\\sp{\\sn shapeType}{\\sv 20}}");
      writer.print("{\\sp{\\sn shapePath}{\\sv 4}}}");
      writer.print(getLineProperty(elem.getStyle()));
      // The \shprslt group is the older drawing-object form of the same line, with pagewidth as
      // its length, for readers that ignore \shp.
      writer.print("{\\shprslt{\\*\\do\\dobxcolumn\\dobypara");
      writer.print("\\dodhgt8192\\dpline\\dpptx0\\dppty0");

      writer.print("\\dpx0\\dpy0\\dpxsize" + pagewidth + "\\dpysize30");

      writer.print("\\dplinecor0\\dplinecog0\\dplinecob0}}}");
      writer.print("}");
   }

   /**
    * Writes a text box as a page-anchored shape sized to bounds in twips and placed behind the
    * document text. Its text is written with writeParagraph inside \shptxt. The four closing
    * braces at the end close the inner group, \shptxt, \*\shpinst and \shp, in that order.
    */
   private void writeTextBox(TextBoxElementDef elem, Object text, Rectangle bounds) {
      writer.print("{\\shp{\\*\\shpinst");
      writer.print("\\shpleft" + (bounds.x * TWIP) + "\\shptop" + (bounds.y * TWIP) +
                   "\\shpright" + ((bounds.x * TWIP) + bounds.width * TWIP) +
                   "\\shpbottom" + ((bounds.y * TWIP) + bounds.height * TWIP) + "\\shpbxpage\\shpbypage");
      writer.print("{\\sp{\\sn fBehindDocument}{\\sv 1}}");

      // text wrapping
      switch(elem.getWrapping()) {
      // Maps the wrapping codes to \shpwr and \shpwrk keywords, and any other code writes no
      // wrapping keyword.
      case 0:
         writer.print("\\shpwr3");
         break;
      case 1:
         writer.print("\\shpwr2\\shpwrk1");
         break;
      case 2:
         writer.print("\\shpwr2\\shpwrk2");
         break;
      case 3:
         writer.print("\\shpwr2\\shpwrk0");
         break;
      case 256:
         writer.print("\\shpwr1");
         break;
	  default:
	    break;
      }

      writer.print("{\\sp{\\sn shapeType}{\\sv 202}}");
      writer.print("{\\sp{\\sn lineType}{\\sv 0}}");
      // Padding and margin pixels are multiplied by EMU as if each pixel were one point, so a
      // 2-pixel padding becomes 25400.
      Insets pad = elem.getPadding();

      if(pad != null) {
         writer.print("{\\sp{\\sn dyTextTop}{\\sv " + (pad.top * EMU) + "}}");
         writer.print("{\\sp{\\sn dxTextLeft}{\\sv " + (pad.left * EMU) + "}}");
         writer.print("{\\sp{\\sn dyTextBottom}{\\sv " + (pad.bottom * EMU) + "}}");
         writer.print("{\\sp{\\sn dxTextRight}{\\sv " + (pad.right * EMU) + "}}");
      }

      writeWrapSpace(elem.getMargin());

      writer.print(getLineProperty(elem.getBorder()));
      // The box text starts a new paragraph with the element's horizontal alignment.
      writer.print("{\\shptxt\\pard");
      writeAlignment(elem.getTextAlignment());

      Color fg = elem.getForeground();
      Color bg = elem.getBackground();

      // Shape colors are a single integer with red in the low byte: red + green × 256 + blue ×
      // 65536. Pure red (255,0,0) gives 255 and pure blue gives 16711680.
      if(fg != null) {
         writer.print("\\cf" + colormap.get(fg));
         writer.print("{\\sp{\\sn linecolor}{\\sv " +
			(fg.getBlue() * 256 * 256  + fg.getGreen() * 256  + fg.getRed()) + "}}");
      }

      if(bg != null) {
         writer.print("{\\sp{\\sn fillColor}{\\sv " +
			(bg.getBlue() * 256 * 256  + bg.getGreen() * 256  + bg.getRed()) + "}}");
      }

      writer.print("{");

      String link = elem.getHyperlink() == null ?
              null : elem.getHyperlink().getLink();
      // The added newline ends the text with \par.
      writeParagraph(link, text + "\n", elem.getFont(), elem.getForeground());

      writer.print("}}}}");
   }

   /**
    * Text boxes go to writeTextBox with their painter's text. Any other painter is rendered as a
    * bitmap picture at the size of bounds, inside a framed paragraph.
    */
   private void writePainter(PainterPaintable paint, Rectangle bounds) {
      ReportElement elem = paint.getElement();
      Painter painter = paint.getPainter();

      if(elem instanceof TextBoxElementDef) {
         // For a text box, the painter must be a TextPainter or the cast throws.
         writeTextBox((TextBoxElementDef) elem, ((TextPainter) painter).getText(), bounds);
      }
      else {
         writer.print("\\par \\pard");
         writer.print(" \\phpg");
         writer.print("\\posx" + (bounds.x * TWIP));
         writer.print(" \\pvpg");
         writer.print("\\posy" + (bounds.y * TWIP));
         writer.print("{");

         String link = paint.getHyperlink() == null ?
            null : paint.getHyperlink().getLink();
         // Passing bounds as the layout area lets writePainter cap sizes given as thousandths of
         // the page width.
         writePainter(link, painter, new Size(bounds.getSize()),
            elem.getForeground(), elem.getBackground(), bounds);
         writer.print("}");
      }
   }

   /**
    * Writes the visible part of a table as RTF rows positioned at bounds. Header rows and columns
    * are always written, then the region returned by getTableRegion.
    */
   private void writeTable(TablePaintable paint, Rectangle bounds) {
      Font defaultFont = paint.getElement().getFont();

      writer.print("{");

      TableLens table = paint.getTable();
      Rectangle r = paint.getTableRegion();
      // hash maps each covered cell, keyed by Point(column, row), to a Rectangle. Its x and y hold
      // the offset from the span start, 0 or negative, and its width and height hold the columns
      // and rows left from that cell.
      Hashtable hash = new Hashtable();

      for(int i = 0; i < r.y + r.height; i++) {
         // Past the header rows, the index jumps to the region's first row. With 1 header row and
         // a region at y=10 with height 5, the rows written are 0 and 10 to 14.
         if(i >= table.getHeaderRowCount() && i < r.y)  {
            i = r.y;
         }

         writer.print("\\trowd\\trgaph108");

         // The row height is the smallest height among the written cells, in twips for \trrh. The
         // first cell replaces the large start value.
         int minHeight = 10000000;

         for(int j = 0; j < r.x + r.width; j++) {
            // Columns skip from the header columns to the region in the same way.
            if(j >= table.getHeaderColCount() && j < r.x)  {
               j = r.x;
            }

            Rectangle bds = paint.getCellBounds(i, j, false).getRectangle();
            minHeight = bds.height < minHeight ? bds.height : minHeight;
         }

         writer.print("\\trrh" + minHeight * TWIP);
         // Every row is framed at the table's page position. Header rows also get \trhdr, which
         // marks them as rows that repeat.
         writer.print("\\tphpg\\tposx" + (bounds.x * TWIP) + "\\tpvpg\\tposy"
            + (bounds.y * TWIP) + "\\tdfrmtxtLeft187\\tdfrmtxtRight187");
         writer.print("\\trpaddl115\\trpaddr115\\trpaddfl3\\trpaddfr3 ");

         if(i < table.getHeaderRowCount()) {
            writer.print("\\trhdr");
         }

         int x0 = bounds.x;
         // w0 adds up each cell width plus one pixel, because \cellx takes the cumulative right
         // edge.
         int w0 = 0;

         for(int j = 0; j < r.x + r.width; j++) {
            if(j >= table.getHeaderColCount() && j < r.x) {
               j = r.x;
            }

            Dimension dim = table.getSpan(i, j);

            // A span start more than one row high gets \clvmgf. Every cell the span covers, the
            // start included, is recorded in hash.
            if(dim != null && (dim.height > 1 || dim.width > 1)) {
               if(dim.height > 1) {
                  writer.print("\\clvmgf");
               }

               // remember the cells covered by this span
               for(int k = 0; k < dim.height; k++) {
                  for(int n = 0; n < dim.width; n++) {
                     hash.put(new Point(j + n, i + k), new Rectangle(-n , -k,
                        dim.width - n, dim.height - k));
                  }
               }
            }
            else {
               // A covered cell on the span's first row, or in any column of the span but the
               // last, is not written. A covered cell on a later row is written with \clvmrg. For
               // example, a span at row 2, column 1 that is two rows high and one wide records
               // column 1, row 3 as (0, -1, 1, 1); y is -1 and width is 1, so that cell gets
               // \clvmrg.
               if(hash.get(new Point(j, i)) != null) {
                  Rectangle posi = (Rectangle)hash.get(new Point(j, i));

                  if(posi.y == 0 || posi.width > 1) {
                     continue;
                  }

                  if(posi.y < 0) {
                     writer.print("\\clvmrg");
                  }
               }
            }

            // Top borders are written only on row 0, taken from row border -1, the line above the
            // first row.
            if(i == 0) {
               int top = table.getRowBorder(i - 1, j);

               if(top != 0) {
                  Color color = table.getRowBorderColor(i - 1, j);

                  if(color != null) {
                     writer.print("\\clbrdrt" + getBorder(top) + "\\brdrcf"
                        + colormap.get(color));
                  }
               }
            }

            // The left border comes from column border -1. It is written on column 0, or on the
            // region's first column when there are no header columns.
            if(j == 0 || table.getHeaderColCount() == 0 && j == r.x) {
               int left = table.getColBorder(i, -1);

               if(left != 0) {
                  Color color = table.getColBorderColor(i, -1);

                  if(color != null) {
                     writer.print("\\clbrdrl" + getBorder(left) + "\\brdrcf"
                        + colormap.get(color));
                  }
               }
            }

            // The bottom border is read at the span's last row, or at the cell's own row when
            // there is no span. When it is 0 on the last written row, the bottom border of the
            // table's last row is used instead.
            int bottom = table.getRowBorder(i + (dim == null ? 0 : dim.height -
               1), j);

            if( bottom != 0) {
               Color color = table.getRowBorderColor(i, j);

               if(color != null) {
                  writer.print("\\clbrdrb" + getBorder(bottom) + "\\brdrcf"
                     + colormap.get(color));
               }
            }
            else if(i == r.y + r.height - 1) {
               int last = table.getRowCount() - 1;
               bottom = table.getRowBorder(last, j);

               if(bottom != 0) {
                  Color color = table.getRowBorderColor(last, j);

                  if(color != null) {
                     writer.print("\\clbrdrb" + getBorder(bottom) + "\\brdrcf"
                        + colormap.get(color));
                  }
               }
            }

            // The right border is read at the span's last column.
            int right = table.getColBorder(i, j + (dim == null ? 0 : dim.width -
               1));

            if( right != 0) {
               Color color = table.getColBorderColor(i, j);

               if(color != null) {
                  writer.print("\\clbrdrr" + getBorder(right) + "\\brdrcf"
                     + colormap.get(color));
               }
            }

            // The same alignment bits also set the paragraph alignment through writeAlignment
            // below.
            int align = table.getAlignment(i, j);

            // vertical alignment
            if((align & 8) != 0) {
               writer.print("\\clvertalt ");
            }
            else if((align & 0x10) != 0) {
               writer.print("\\clvertalc ");
            }
            else if((align & 0x20) != 0) {
               writer.print("\\clvertalb ");
            }

            Color bg = table.getBackground(i, j);

            // White backgrounds are left out, and any other color shades the cell with its
            // color-table number.
            if(bg != null && bg != Color.white) {
               writer.print("\\clcbpat" + colormap.get(bg));
            }

            writer.print("\\cltxlrtb");

            Rectangle bo = paint.getCellBounds(i, j, false).getRectangle();
            // Cells 50 and 70 pixels wide give \clwWidth1020\cellx1020 and then
            // \clwWidth1420\cellx2440.
            w0 += bo.width + 1;
            writer.print("\\clftsWidth3\\clwWidth");
            writer.print((bo.width + 1) * TWIP + "\\cellx" + (w0 * TWIP));

            // Each cell paragraph repeats the table's frame position and is marked \intbl.
            writer.print("\\phpg\\posx" + (bounds.x * TWIP));
            writer.print("\\pvpg\\posy" + (bounds.y * TWIP));
            writeAlignment(align);
            writer.print("\\li0\\ri0\\widctlpar\\intbl\\tphpg\\tposx" +
               (bounds.x * TWIP));
            writer.print("\\tpvpg\\tposy" + (bounds.y * TWIP));
            writer.print("\\dxfrtext187\\dfrmtxtx187\\dfrmtxty0\\aspalpha\\aspnum");
            writer.print("\\faauto\\adjustright\\rin0\\lin0 ");
            writer.print("{");

            Object obj = table.getObject(i, j);
            Color fg = table.getForeground(i, j);
            String link = null;

            if(obj != null) {
               table.getObject(0, j);
               // Cell hyperlinks are looked up only for non-empty cells.
               link = paint.getHyperlink(i, j) == null ?
                      null : paint.getHyperlink(i, j).getLink();
            }

            // Components, images and painters become bitmap pictures at their preferred size. Any
            // other object is written as text in the cell font, or in the element font when the
            // cell has none. An empty cell writes only \cell.
            if(obj instanceof Component) {
               ComponentPainter painter = new ComponentPainter((Component) obj);

               writePainter(link, painter, null, fg, bg, null);
            }
            else if(obj instanceof Image) {
               ImagePainter painter = new ImagePainter((Image) obj);

               writePainter(link, painter, null, fg, bg, null);
            }
            else if(obj instanceof Painter) {
               Painter painter = (Painter) obj;

               writePainter(link, painter, null, fg, bg, null);
            }
            else if(obj != null) {
               Font cellfont = table.getFont(i, j);
               writeParagraph(link, obj, cellfont == null ? defaultFont : cellfont, fg);
            }

            writer.print("\\cell}");
         }

         // \row ends the row started with \trowd.
         writer.print("\\row");
      }

      writer.print("}");
   }

   /**
    * Draws the fill line of a tab as a horizontal line shape near the bottom of the text line.
    */
   private void writeTab(TabPaintable paint, Rectangle bounds) {
      TabSupport elem = (TabSupport) paint.getElement();
      int type = elem.getFillStyle();

      // no fill line
      if(type == 0) {
         return;
      }

      FontMetrics fm = Common.getFontMetrics(elem.getFont());
      // The line's y is (bounds.y + font height - line width - 1) in twips. With y 100, a font
      // height of 12 and a line width of 1, this is (100 + 12 - 1 - 1) × 20 = 2200.
      int y = (int) (bounds.y + Common.getHeight(elem.getFont(), fm) -
         Common.getLineWidth(type) - 1) * TWIP;
      Color fg = elem.getForeground();

      writer.print("\\par \\pard");
      writer.print(" \\phpg");
      writer.print("\\posx" + (bounds.x * TWIP));
      writer.print(" \\pvpg");
      writer.print("\\posy" + (bounds.y * TWIP));
      writer.print("{");

      writer.print("{\\par}{\\shp{\\*\\shpinst" +
         "\\shpleft" + (bounds.x * TWIP) + "\\shptop" + y);
      writer.print("\\shpright"+ ((bounds.x + bounds.width) * TWIP) +
         "\\shpbottom" + y + "\\shpwr1");
      writer.print("\\shpbxpage\\shpbypage{\\sp{\\sn shapeType}{\\sv 20}}");
      writer.print("{\\sp{\\sn shapePath}{\\sv 4}}}");
      // The fill style code also serves as the line style code for getLineProperty.
      writer.print(getLineProperty(elem.getFillStyle()));
      writer.print("{\\shprslt{\\*\\do\\dobxcolumn\\dobypara");
      writer.print("\\dodhgt8192\\dpline\\dpptx0\\dppty0");

      writer.print("\\dpx0\\dpy0\\dpxsize" + pagewidth + "\\dpysize30");

      writer.print("\\dplinecor0\\dplinecog0\\dplinecob0}}}");
      writer.print("}");
   }

   /**
    * Draws each grid cell's border and background as a rectangle shape, for the rows this
    * paintable shows, starting at its top row.
    */
   private void writeGrid(GridPaintable paint, Rectangle bounds) {
      Hashtable map = new Hashtable();

      for(int r = 0; r < paint.getRowCount(); r++) {
	 int r2 = r + paint.getTopRow();

	 for(int c = 0; c < paint.getColCount(); c++) {
	    Rectangle span = paint.getCellSpan(r2, c);
	    // For a spanning cell, the key holds the row and column reached by adding the span
	    // offsets, stored in the width and height fields by the Rectangle(int, int) constructor.
	    // Cells that reach the same row and column share a key, so only the first of them is
	    // drawn.
	    span = span == null ? null : new Rectangle(r + span.y, c + span.x);
	    Rectangle key = span == null ? new Rectangle(r, c) : span;

	    if(map.get(key) != null) {
	       continue;
	    }

	    map.put(key, key);

	    Rectangle cellBds = paint.getCellBounds(r2, c);
	    Insets cellBd = paint.getCellBorder(r2, c);
	    Color borderColor = paint.getCellBorderColor(r2, c);
	    Object cellBg = paint.getCellBackground(r2, c);

	    // Only the top inset of the cell border is used, as the line style for the whole
	    // rectangle. Cells without bounds or a border are skipped.
	    if(cellBds != null && cellBd != null) {
	       writeGridCell(cellBd.top, cellBds.x, cellBds.width, cellBds.y,
		  cellBds.height, borderColor, cellBg);
	    }
	 }
      }
   }

   /**
    * Writes one rectangle shape at (x, y), size w × h converted to twips, behind the text, with
    * the line style, line color and an empty text box. Only a Color background gives a fill color,
    * and any other background object is ignored.
    */
   private void writeGridCell(int style, int x, int w, int y, int h,
			      Color fg, Object bg)
   {
      writer.print("{\\shp{\\*\\shpinst");
      writer.print("\\shpleft" + (x * TWIP) + "\\shptop" + (y * TWIP) +
		   "\\shpright" + ((x * TWIP) + w * TWIP) +
		   "\\shpbottom" + ((y * TWIP) + h * TWIP) + "\\shpbxpage\\shpbypage");
      writer.print("{\\sp{\\sn fBehindDocument}{\\sv 1}}");
      writer.print("\\shpwr2\\shpwrk0");
      writer.print("{\\sp{\\sn shapeType}{\\sv 202}}");
      writer.print("{\\sp{\\sn lineType}{\\sv 0}}");
      writer.print(getLineProperty(style));
      writer.print("{\\shptxt\\pard");

      if(fg != null) {
         writer.print("\\cf" + colormap.get(fg));
	 writer.print("{\\sp{\\sn linecolor}{\\sv " +
		      (fg.getBlue() * 256 * 256  + fg.getGreen() * 256  + fg.getRed()) + "}}");
      }

      if(bg instanceof Color) {
	 Color fillc = (Color) bg;
	 writer.print("{\\sp{\\sn fillColor}{\\sv " +
		      (fillc.getBlue() * 256 * 256  + fillc.getGreen() * 256
		       + fillc.getRed()) + "}}");
      }

      writer.print("{");
      writer.print("}}}}");
   }

   /**
    * Draws the bands of a section from top to bottom, with y advancing by each band's height. A
    * band gets a full-width rectangle when its top border is set and its color is not Color.white.
    * Each separator then gets a rectangle from the previous separator position to its own, under
    * the same rule.
    */
   private void writeSection(SectionPaintable paint, Rectangle bounds) {
      int bcount = paint.getSectionBandCount();
      int y = bounds.y;

      for(int i = 0; i < bcount; i++) {
	 int band = (int) paint.getHeight(i);

	 //top
	 if(!(paint.getTopBorderColor(i) == Color.white ||
	      paint.getTopBorder(i) == 0))
	 {
	    writeGridCell(paint.getTopBorder(i), bounds.x, bounds.width, y, band,
			  paint.getTopBorderColor(i), paint.getBackground(i));
	 }

	 int x = bounds.x;
	 int lastp = 0;

	 for(int j = 0; j < paint.getSeparatorCount(i); j++) {
	    // Separator positions are offsets from the section's left edge. Positions 100 and 250 give
	    // rectangles 100 and 150 wide, starting at bounds.x and at bounds.x + 100.
	    int w = paint.getSeparatorPosition(i, j) - lastp;

	    if(!(paint.getSeparatorColor(i, j) == Color.white ||
		 paint.getSeparatorBorder(i, j) == 0))
	    {
	       writeGridCell(paint.getSeparatorBorder(i, j), x, w, y, band,
			     paint.getSeparatorColor(i, j), paint.getBackground(i));
	    }

	    x += w;
	    lastp += w;
	 }

	 y += band;
      }
   }

   /**
    * Sends a paintable to the writer for its class, tested in this order. A paintable of any other
    * class writes only the closing paragraph.
    */
   private void writePaintable(Paintable paint) {
      Rectangle bounds = paint.getBounds();

      if(paint instanceof TextPaintable) {
         writeText((TextPaintable) paint, bounds);
      }
      else if(paint instanceof SeparatorPaintable) {
         writeSeparator((SeparatorPaintable) paint, bounds);
      }
      else if(paint instanceof PainterPaintable) {
         writePainter((PainterPaintable) paint, bounds);
      }
      else if(paint instanceof TabPaintable) {
         writeTab((TabPaintable) paint, bounds);
      }
      else if(paint instanceof TablePaintable) {
         writeTable((TablePaintable) paint, bounds);
      }
      else if(paint instanceof SectionPaintable) {
	 writeSection((SectionPaintable) paint, bounds);
      }
      else if(paint instanceof GridPaintable) {
	 writeGrid((GridPaintable) paint, bounds);
      }

      // Every paintable is followed by an empty paragraph framed at the page's top-left corner.
      writer.print("\\par \\pard \\phpg\\posx0\\pvpg\\posy0{}");
   }

   /**
    * Write an alignment paramter.
    */
   private void writeAlignment(int alignment) {
      // The first set bit wins: 1 is left, 2 is center and 4 is right. With none of these bits
      // set, nothing is written and the paragraph keeps its default.
      if((alignment & 1) != 0) {
         writer.print("\\ql ");
      }
      else if((alignment & 2) != 0) {
         writer.print("\\qc ");
      }
      else if((alignment & 4) != 0) {
         writer.print("\\qr ");
      }
   }

   /**
    * Write an wrap space distance parameters.
    */
   private void writeWrapSpace(Insets insets) {
      if(insets == null) {
         return;
      }

      // Wrap distances are converted to EMU in the same way as the text box padding.
      writer.print("{\\sp{\\sn dyWrapDistTop}{\\sv " +
                   (insets.top * EMU) + "}}");
      writer.print("{\\sp{\\sn dxWrapDistLeft}{\\sv " +
                   (insets.left * EMU) + "}}");
      writer.print("{\\sp{\\sn dyWrapDistBottom}{\\sv " +
                   (insets.bottom * EMU) + "}}");
      writer.print("{\\sp{\\sn dxWrapDistRight}{\\sv " +
                   (insets.right * EMU) + "}}");
   }

   /**
    * Write a painter as an RTF picture.
    * @param link the hyper link of the painter.
    * @param painter the painter to be printed.
    * @param size the size of the painter.
    * @param fg the foreground of the painter.
    * @param bg the background of the painter.
    * @param area the layout area.
    */
   private void writePainter(String link, Painter painter, Size size,
                             Color fg, Color bg, Rectangle area) {
      // Renders painter into a 24-bit bitmap and writes it as an RTF \pict group, inside a
      // HYPERLINK field when link is set.
      if(link != null) {
         writer.print("\\field {\\*\\fldinst {HYPERLINK " + link +
                      "}}{\\fldrslt {");
      }

      Dimension psize = painter.getPreferredSize();
      Dimension gsize = null;

      // A ScaledPainter's size in inches becomes its display goal in twips, so 2 inches at 72 DPI
      // gives 2880.
      if(painter instanceof ScaledPainter) {
         gsize = new Dimension(
            (int) (((ScaledPainter)painter).getSize().width * resolution
               * TWIP),
            (int) (((ScaledPainter)painter).getSize().height * resolution
               * TWIP));
      }

      boolean clipped = false;

      // A negative preferred width is treated as thousandths of the printable width in points. For
      // example, -500 with pagewidth 9360 gives 500 × 9360 / 20 / 1000 = 234. The result is capped
      // at a positive area width, and capping marks the picture as clipped.
      if(psize.width < 0) {
         psize.width = -psize.width * pagewidth / TWIP / 1000;

         if(area != null && psize.width > area.width && area.width > 0) {
            psize.width = area.width;
            clipped = true;
         }
      }

      if(psize.height < 0) {
         psize.height = -psize.height * pagewidth / TWIP / 1000;

         if(area != null && psize.height > area.height && area.height > 0) {
            psize.height = area.height;
            clipped = true;
         }
      }

      // An explicit size replaces the preferred size unless the picture was clipped, and fractions
      // are truncated.
      if(size != null && size.width > 0 && size.height > 0 && !clipped) {
         psize.width = (int) size.width;
         psize.height = (int) size.height;
      }

      // The image is filled with bg first, then painted with fg as the current color.
      Image image = Common.createImage(psize.width, psize.height);
      Graphics g = image.getGraphics();
      g.setColor(bg);
      g.fillRect(0, 0, psize.width, psize.height);
      g.setColor(fg);
      painter.paint(g, 0, 0, psize.width, psize.height);
      g.dispose();

      // \wbmwidthbytes is the row length rounded up to an even byte count, so a width of 5 gives
      // ceil(15 / 2) × 2 = 16.
      writer.println("{\\pict\\dibitmap0\\wbmbitspixel24\\wbmplanes1" +
                     "\\wbmwidthbytes" +
                     ((int) Math.ceil(psize.width * 3 / 2d)) * 2);
      writer.print("\\picw" + psize.width + "\\pich" + psize.height);

      // Scale is a percentage of the picture size, and clipped pictures are shown at 100%.
      if(clipped) {
         writer.print("\\picscalex100\\picscaley100");
      }
      else if(size != null && size.width > 0 && size.height > 0) {
         writer.print("\\picscalex" + ((int) (100 * size.width / psize.width))
                      + "\\picscaley" +
                      ((int) (100 * size.height / psize.height)));
      }

      if(gsize != null) {
         writer.print("\\picwgoal" + gsize.width + "\\pichgoal" + gsize.height);
      }

      // The bitmap starts with a 40-byte header of little-endian fields: width, height, one plane,
      // 24 bits per pixel and no compression.
      ByteArrayOutputStream barr = new ByteArrayOutputStream();
      // Bitmap header
      write(barr, 40, 4); // header size
      write(barr, psize.width, 4);
      write(barr, psize.height, 4);
      write(barr, 1, 2); // planes=0x1
      write(barr, 24, 2); // bitcount=0x18
      write(barr, 0, 4); // compr=0x0
      write(barr, 0, 4); // sizeimage=0x0
      write(barr, 2835, 4); // xpelspermeter=0xb13
      write(barr, 2835, 4); // ypelspermeter=0xb13
      write(barr, 0, 4); // clrused=0x0
      write(barr, 0, 4); // clrimportant=0x0

      // write bitmap
      try {
         // The pixel bytes come from Util with white as the color argument. If that fails, the
         // error is logged and only the header is written.
         barr.write(Util.getImageBytesRGB(new PixelConsumer(image), Color.white));
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }

      byte data[] = barr.toByteArray();
      StringBuffer sbuf = new StringBuffer();

      // to hex string
      for(int i = 0; i < data.length; i++) {
         // Each byte becomes two lowercase hex digits, high nibble first: 0x3c gives 3 from (0x3c
         // & 0xf0) >> 4, then c from 0x0c. The masks also drop the sign of negative bytes.
         int bit = 240; // bit mask (0~11110000);

         for(int j = 0; j < 2; j++) {
            int integ = (data[i] & bit) >> (1 - j) * 4;
            sbuf.append((integ < 10) ? (char)('0' + integ) : (char)('a' + (integ - 10)));
            bit = bit >> 4;
         }
      }

      String hex = sbuf.toString();

      // The hex text is split into lines of at most 80 characters, each written after a line
      // break, which RTF readers skip inside picture data.
      for(int pos = 0; pos < hex.length(); pos += 80) {
         try {
            String line = "";
            writer.println(line);
            line = hex.substring(pos, pos + Math.min(hex.length() - pos, 80));
            writer.print(line);
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      if(link != null) {
         writer.print("}}");
      }

      writer.println("}");
   }

   /**
    * Write an integer value.
    */
   private void write(OutputStream barr, int value, int bytes) {
      // Writes the low bytes of value, least significant first. Byte i is (value & (255 << 8i)) >>
      // 8i, so 40 in four bytes is 28 00 00 00 in hex. Only the low 8 bits of each shifted value
      // reach the stream.
      int mask = 255;

      for(int i = 0; i < bytes; i++) {
         try {
            barr.write((value & mask) >> i * 8);
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }

         mask = mask << 8;
      }
   }

   /**
    * Get the line property string.
    */
   private String getLineProperty(int style) {
      // Maps a line style code to Office shape properties: lineWidth in EMU (12700 per point),
      // lineStyle and, for dashed styles, lineDashing. A code of 0 turns the line off, and an
      // unlisted code adds no property.
      switch(style) {
      case 0:
         return "{\\sp{\\sn fLine}{\\sv 0}}";
      case 4097:
	 return "{\\sp{\\sn lineWidth}{\\sv 12700}}{\\sp{\\sn lineStyle}{\\sv 0}}";
      case 4098:
         return "{\\sp{\\sn lineWidth}{\\sv 25400}}{\\sp{\\sn lineStyle}{\\sv 0}}";
      case 4099:
         return "{\\sp{\\sn lineWidth}{\\sv 38100}}{\\sp{\\sn lineStyle}{\\sv 0}}";
      case 4113:
         return "{\\sp{\\sn lineWidth}{\\sv 12700}}{\\sp{\\sn lineStyle}{\\sv 0}}{\\sp{\\sn lineDashing}{\\sv 2}}";
      case 4145:
	 return "{\\sp{\\sn lineWidth}{\\sv 12700}}{\\sp{\\sn lineStyle}{\\sv 0}}{\\sp{\\sn lineDashing}{\\sv 1}}";
      case 4193:
         return "{\\sp{\\sn lineWidth}{\\sv 12700}}{\\sp{\\sn lineStyle}{\\sv 0}}{\\sp{\\sn lineDashing}{\\sv 10}}";
      case 4241:
        return "{\\sp{\\sn lineWidth}{\\sv 12700}}{\\sp{\\sn lineStyle}{\\sv 0}}{\\sp{\\sn lineDashing}{\\sv 8}}";
      case 8195:
         return "{\\sp{\\sn lineWidth}{\\sv 38100}}{\\sp{\\sn lineStyle}{\\sv 1}}";
      case 24578:
         return "{\\sp{\\sn lineWidth}{\\sv 25400}}{\\sp{\\sn lineStyle}{\\sv 3}}";
      case 24579:
        return "{\\sp{\\sn lineWidth}{\\sv 38100}}{\\sp{\\sn lineStyle}{\\sv 3}}";
      case 40962:
         return "{\\sp{\\sn lineWidth}{\\sv 25400}}{\\sp{\\sn lineStyle}{\\sv 2}}";
      case 40963:
         return "{\\sp{\\sn lineWidth}{\\sv 38100}}{\\sp{\\sn lineStyle}{\\sv 2}}";
      case 266240:
        return "{\\sp{\\sn lineWidth}{\\sv 3275}}{\\sp{\\sn lineStyle}{\\sv 0}}";
      case 528384:
        return "{\\sp{\\sn lineWidth}{\\sv 6350}}{\\sp{\\sn lineStyle}{\\sv 0}}";
      default:
         return "";
      }
   }

   /**
    * Get the border string representation.
    */
   private String getBorder(int style) {
      // Maps a line style code to an RTF border keyword. Unlisted codes, like the first three
      // cases, give the single line \brdrs.
      switch(style) {
      case 4097:
      case 266240:
      case 528384:
         return "\\brdrs";
      case 4098:
      case 4099:
         return "\\brdrth";
      case 4113:
         return "\\brdrdot";
      case 4145:
      case 4193:
      case 4241:
         return "\\brdrdash";
      case 8195:
         return "\\brdrdb";
      case 24578:
      case 24579:
      case 40962:
      case 40963:
        return "\\brdrsh";
      default:
         return "\\brdrs";
      }
   }

   /**
    * write color table
    */
   private void writeColorTable(Color color) {
      // Colors are numbered in first-seen order starting at 1, after the empty entry 0, so the
      // first new color gets 1 and the second gets 2. A repeated or null color adds nothing.
      if(color == null || colormap.get(color) != null) {
         return;
      }

      colormap.put(color, new Integer(colormap.size() + 1));
      writer.print("\\red" + color.getRed() + "\\green" +
              color.getGreen() + "\\blue" + color.getBlue() + ";");
   }

   /**
    * Get font name.
    */
   private String getFontName(Font font) {
      String name = font.getName();
      name = (String) fontnames.get(name.toLowerCase());
      name = (name == null) ? font.getName() : name;
      name = getUnicodeString(name, false);
      return name;
   }


   /**
    * Twips per point.
    */
   private static final int TWIP = 20;
   /**
    * Dots per inch, used to turn inch values into points. At 72, one pixel equals one point.
    */
   int resolution = 72;

   /**
    * EMU per point, used for shape distances in writeTextBox and writeWrapSpace.
    */
   private static final int EMU = 12700;
   protected PrintWriter writer;
   protected OutputStream output;
   /**
    * Maps each Font to its font-table number. prolog fills it and writeParagraph reads it.
    */
   Hashtable fontmap = new Hashtable();
   /**
    * Maps each Color to its color-table number. writeColorTable fills it during prolog.
    */
   Hashtable colormap = new Hashtable();
   /**
    * Default page size is based on Letter size paper and 72 DPI.
    */
   Dimension pagesize = new Dimension((int) (8.5 * resolution * TWIP),
                                      11 * resolution * TWIP);

   /**
    * Printable width in twips, set in prolog. It sets the length of separator and tab lines and
    * the size of painters whose size is given in thousandths of the page width.
    */
   int pagewidth;
   /**
    * Shared by all instances and filled again by every constructor.
    */
   private static Hashtable fontnames = new Hashtable();
   /**
    * The report being written, set by prolog.
    */
   protected ReportSheet sheet;
   /**
    * The pages of the current write, kept so the header, footer and element-header writers can
    * search them.
    */
   Vector pages;
   /**
    * True between startHeader and endHeader.
    */
   boolean inHeader;
   /**
    * Set by cancel and checked only while pages are being collected.
    */
   boolean cancelled;
}
