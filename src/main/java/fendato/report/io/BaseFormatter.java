/*
 * Walks a report sheet and turns it into an ordered series of callbacks that a subclass renders
 * into its own output. write(ReportSheet) drives the whole pass: prolog, embedded styles, eight
 * fixed header and footer slots, named element headers and footers, then a body chosen by the
 * sheet's type, then end. write(ReportElement) sends each element to a typed abstract overload.
 * Tabular sheets become nested startGrid/startRow/startCell calls closed in reverse order, and
 * writeSection expands a section element into header, group, content and footer bands through
 * writeSectionBand.
 */
package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.report.ChartElement;
import fendato.report.CompositeElement;
import fendato.report.CompositeSheet;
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
import fendato.report.SectionLens;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.StyleSheet;
import fendato.report.SubreportElement;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.filter.GroupFilter;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.Util;
import fendato.report.style.XTableStyle;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class defines the base methods to visit various types of report
 * elements and layouts in a report sheet.
 *
 */
public abstract class BaseFormatter implements Formatter {
   /**
    * Write the style sheet specific contents.
    */
   protected void writeContents(StyleSheet report) throws IOException {
      // Elements are written in index order, so the output keeps the sheet's element order.
      for(int i = 0; i < report.getElementCount(); i++) {
         write(report.getElement(i));
      }
   }

   /**
    * Write the bean sheet specific contents.
    */
   protected void writeContents(BeanSheet report) throws IOException {
      // Property definitions are written before any body element; each key is cast to String, so a
      // non-String key throws ClassCastException.
      Enumeration defs = report.getBeanPropertyDefinitions();

      while(defs.hasMoreElements()) {
	 String name = (String) defs.nextElement();

	 writeBeanPropertyDefinition(name,
	    report.getBeanPropertyDefinition(name));
      }

      // The cast picks the StyleSheet overload at compile time; without it this call would resolve
      // to this same method and recurse without end.
      writeContents((StyleSheet) report);
   }

   /**
    * Write the tabular sheet specific contents.
    */
   protected void writeContents(TabularSheet report) throws IOException {
      // All shapes are collected first so writeShapes gets them in one call, before startGrid
      // opens the grid.
      PageLayout.Shape[] shapes = new PageLayout.Shape[report.getShapeCount()];

      for(int i = 0; i < shapes.length; i++) {
	 shapes[i] = report.getShape(i);
      }

      writeShapes(shapes);
      // Every row gets exactly getColCount cells, including cells covered by another cell's span;
      // the span goes to startCell as a Rectangle for the subclass to handle.
      startGrid(report.getRowCount(), report.getColCount());

      for(int row = 0; row < report.getRowCount(); row++) {
         startRow(report.getMinRowHeight(row), report.getRowOrientation(row));

         for(int col = 0; col < report.getColCount(); col++) {
	    // The width comes from the column alone, so every cell in a column gets the same width
	    // string.
	    startCell(report, row, col,
                              report.getCellBackground(row, col),
                              report.getCellBorders(row, col), 
	                      report.getCellBorderColor(row, col), 
                              report.getCellSpan(row, col),
		              report.getColWidth(col),
                              report.isCellRepeat(row, col));

            for(int i = 0; i < report.getElementCount(row, col); i++) {
	       write(report.getElement(row, col, i));
            }

            endCell();
         }

	 endRow();
      }

      endGrid();
   }

   /**
    * Called once, with the full row and column counts, before the first startRow.
    */
   protected abstract void startGrid(int rcount, int ccount);

   protected abstract void endGrid();

   /**
    * @param minHeight the minimum height of the specified row.
    * @param align row align constant in PageLayout: HALIGN_LEFT,
    * HALIGN_CENTER, HALIGN_RIGHT. Or null if not set. 
    */
   protected abstract void startRow(int minHeight, Integer align);

   /**
    * Called after the last endCell of the row, closing the matching startRow.
    */
   protected abstract void endRow();

   /**
    * Receives the sheet plus row and column so the subclass can query more cell data; the per-cell
    * values are read from the sheet just before this call.
    */
   protected abstract void startCell(TabularSheet report, int row, int col,
                                     Object back, Insets borders,
				     Color borderColor,
                                     Rectangle box, String width,
                                     boolean repeat);

   /**
    * Called after the cell's elements are written, closing the matching startCell.
    */
   protected abstract void endCell();

   /**
    * Runs one full pass; the matching end() is called before this method returns, so a formatter
    * instance is used for one report per call.
    */
   public void write(ReportSheet report) throws IOException {
      // initialize the formatter
      prolog(report);

      // embed styles
      Vector styles = Builder.getEmbeddedStyles();

      // Styles from Builder are written right after prolog, ahead of any header or body content.
      for(int i = 0; i < styles.size(); i++) {
	 write((XTableStyle) styles.elementAt(i));
      }

      // header types have bit 0x100 set, footer types have bit 0x200 set
      int[] hds = new int[] {
	 256, 257, 258, 259,
	 512, 513, 514, 515
      };

      // Each slot is selected on the report before its count is read, because the count and
      // element getters answer for the selected slot. Slots with no elements are skipped with no
      // startHeader/endHeader pair. For example 257 & 0x100 is nonzero, so it is a header; 513 &
      // 0x100 is zero, so it is a footer.
      for(int i = 0; i < hds.length; i++) {
	 boolean header = (hds[i] & 0x100) != 0;

	 if(header) {
	    report.setCurrentHeader(hds[i]);
	 }
	 else {
	    report.setCurrentFooter(hds[i]);
	 }

	 int cnt = header ? report.getHeaderElementCount() :
	    report.getFooterElementCount();

	 if(cnt == 0) {
	    continue;
	 }

	 startHeader(hds[i]);

	 for(int j = 0; j < cnt; j++) {
	    if(header) {
	       write(report.getHeaderElement(j));
	    }
	    else {
	       write(report.getFooterElement(j));
	    }
	 }

	 endHeader();
      }

      // Named element headers are each wrapped in startHeader(name, true) and endHeader; Hashtable
      // key order is unspecified, so their output order is not fixed.
      Hashtable theaders = report.getElementHeaders();

      for(Enumeration en = theaders.keys(); en.hasMoreElements();) {
	 String name = (String) en.nextElement();

	 startHeader(name, true);

	 Vector eles = (Vector) theaders.get(name);

	 for(int i = 0; i < eles.size(); i++) {
	    write((ReportElement) eles.elementAt(i));
	 }

	 endHeader();
      }

      // The same variable is reused for the footers; they open with startHeader(name, false) but
      // close with the same endHeader.
      theaders = report.getElementFooters();

      for(Enumeration en = theaders.keys(); en.hasMoreElements();) {
	 String name = (String) en.nextElement();

	 startHeader(name, false);

	 Vector eles = (Vector) theaders.get(name);

	 for(int i = 0; i < eles.size(); i++) {
	    write((ReportElement) eles.elementAt(i));
	 }

	 endHeader();
      }

      // BeanSheet is tested first so a bean sheet goes through the overload that writes property
      // definitions before its elements. A sheet matching no listed type falls back to writing all
      // its elements flat.
      if(report instanceof BeanSheet)
	 writeContents((BeanSheet) report);
      else if(report instanceof StyleSheet)
         writeContents((StyleSheet) report);
      else if(report instanceof TabularSheet)
         writeContents((TabularSheet) report);
      else if(report instanceof CompositeSheet) {
	 // Only the body of each contained report is written; their headers and footers are not, and a
	 // contained report that is neither StyleSheet nor TabularSheet adds nothing but its preceding
	 // page break.
	 CompositeSheet area = (CompositeSheet) report;

	 for(int i = 0; i < area.getReportCount(); i++) {
	    ReportSheet report2 = area.getReport(i);

	    // separate the reports with a page break
	    if(i > 0) {
	       // A synthesized break precedes every report but the first, so three reports give two
	       // breaks.
	       write(new PageBreakElementDef(report2));
	    }

	    if(report2 instanceof StyleSheet) {
	       writeContents((StyleSheet) report2);
	    }
	    else if(report2 instanceof TabularSheet) {
	       writeContents((TabularSheet) report2);
	    }
	 }
      }
      else {
	 Vector elems = report.getAllElements();

         for(int i = 0; i < elems.size(); i++) {
            write((ReportElement) elems.elementAt(i));
         }
      }

      // end is called before the selectors are reset, so the subclass finishes while the last
      // footer slot is still selected.
      end();

      // The header loop left the selectors at 259 and 515; these calls put them back on the first
      // header and footer slots.
      report.setCurrentHeader(256);
      report.setCurrentFooter(512);
   }

   /**
    * Output a generic element.
    */
   public void write(ReportElement elem) throws IOException {
      // Order matters where types can overlap: HeadingElement is checked ahead of TextElement, and
      // SectionElement (a table element too) ahead of TableElement.
      // Elements matching no branch are silently dropped.
      if(elem instanceof HeadingElement) {
	 write((HeadingElement) elem);
      }
      else if(elem instanceof TextElement) {
	 write((TextElement) elem);
      }
      else if(elem instanceof FormElement) {
         write((FormElement) elem);
      }
      else if(elem instanceof SectionElement) {
	 write((SectionElement) elem);
      }
      else if(elem instanceof TableElement) {
	 TableElement table = (TableElement) elem;
	 TableLens table2 = table.getTable();

	 // A filtered table is refreshed just before its write call, so the write reads rows from the
	 // refreshed filter.
	 if(table2 instanceof TableFilter) {
	    ((TableFilter) table2).refresh();
	 }

         write(table);
      }
      else if(elem instanceof TextBoxElement) {
	 write((TextBoxElement) elem);
      }
      else if(elem instanceof ChartElement) {
	 write((ChartElement) elem);
      }
      else if(elem instanceof PainterElement) {
         write((PainterElement) elem);
      }
      else if(elem instanceof NewlineElement) {
	 write((NewlineElement) elem);
      }
      else if(elem instanceof PageBreakElement) {
	 write((PageBreakElement) elem);
      }
      else if(elem instanceof AreaBreakElement) {
         write((AreaBreakElement) elem);
      }
      else if(elem instanceof PageLayoutElement) {
	 write((PageLayoutElement) elem);
      }
      else if(elem instanceof CondPageBreakElement) {
	 write((CondPageBreakElement) elem);
      }
      else if(elem instanceof SpaceElement) {
         write((SpaceElement) elem);
      }
      else if(elem instanceof TabElement) {
         write((TabElement) elem);
      }
      else if(elem instanceof SeparatorElement) {
	 write((SeparatorElement) elem);
      }
      else if(elem instanceof TOCElement) {
         write((TOCElement) elem);
      }
      else if(elem instanceof BeanElement) {
	 write((BeanElement) elem);
      }
      else if(elem instanceof CompositeElement) {
	 write((CompositeElement) elem);
      }
      else if(elem instanceof SubreportElement) {
	 write((SubreportElement) elem);
      }
   }

   /**
    * Write a section element.
    */
   protected void writeSection(SectionElementDef elem) throws IOException {
      TableLens table = elem.getTable();
      // Maps each column's name from row 0, uppercased, to its index; a null name uses the index
      // itself, so column 2 with no name gets key "2". With duplicate names the later column wins.
      Hashtable binding = new Hashtable();
      SectionLens section = elem.getSection();

      if(section == null) {
	 return;
      }

      // Group expansion runs only when the section nests another SectionLens and the table is a
      // GroupFilter; otherwise flat content bands are used if present.
      boolean hasGroup = section.getSectionContent() instanceof SectionLens &&
	 table instanceof GroupFilter;
      SectionBand[] footers = section.getSectionFooter();
      // r starts at 1 because row 0 holds the column names. nlevel is the current group depth,
      // mlevel the deepest level whose footer is still pending, and olevel the row of the last
      // group header written.
      int r = 1, nlevel = 0;
      int mlevel = 0, olevel = -1;

      if(table != null) {
	 for(int c = 0; c < table.getColCount(); c++) {
	    Object cname = table.getObject(0, c);
	    String key = cname == null ? Integer.toString(c) :
               cname.toString().toUpperCase();
	    binding.put(key, new Integer(c));
	 }
      }

      SectionBand[] headers = section.getSectionHeader();

      for(int i = 0; i < headers.length; i++) {
	 SectionBand h = headers[i];

	 if(h == null || !h.isVisible()) {
	    continue;
	 }

	 if(table != null) {
	    // bind header using the first section if table is empty
	    elem.bind(h, table, table.moreRows(r) ? r : r - 1,
                      "Header", binding);
         }

         // Header bands are written even without a table; they are just left unbound.
         writeSectionBand(h);
      }

      if(hasGroup) {
	 GroupFilter filter = (GroupFilter) table;
	 // The filter is set to produce group header rows with the given style before any row is read.
	 filter.setAddGroupHeader(true);
	 filter.setGroupHeaderStyle(4097);
	 boolean printSummary = filter.hasGrandSummary();
         int ccount = filter.getGroupColCount();

	 // With a grand summary the loop stops one row early, leaving the last row for the summary
	 // binding below.
	 while(filter.moreRows(r + (printSummary ? 1 : 0))) {
	    boolean groupHeader = false;
	    boolean bandEnd = false;

	    // A row starts a group only where the last group column holds a group header cell.
	    if(filter.isGroupHeaderCell(r, filter.getGroupColCount() - 1)) {
	       int clevel = filter.getGroupLevel(r) + 1;

               // new group header at the same level
	       if(olevel != r) {
		  // The first visit to a row resets nlevel from the row's level. If the header is not its
		  // own row, r is not advanced and the row is seen again with olevel == r, so nesting
		  // deepens one level per pass. With ccount 2, a level-0 header opens level 1, then level
		  // 2, and on the third pass nlevel reaches 2 and the row falls through to content.
		  nlevel = clevel - 1;
	       }

	       if(nlevel < ccount) {
                  if(clevel < mlevel) {
		     // A header shallower than the deepest open level closes that level first; r stays, so
		     // the same row is tested again on the next pass.
		     bandEnd = true;
	          }
                  else {
		     groupHeader = true;
		  }
	       }
	       else {
		  nlevel = clevel;
	       }
	    }

	    if(groupHeader) {
	       SectionBand[] ghs = Util.getSection(section, nlevel + 1)
                                  .getSectionHeader();
	       olevel = r;

	       if(ghs != null) {
		  for(int i = 0; i < ghs.length; i++) {
		     if(ghs[i].isVisible()) {
			elem.bind(ghs[i], filter, r, "Header", binding);
			writeSectionBand(ghs[i]);
		     }
		  }
	       }

               // group header level increases
	       nlevel++;
	       mlevel = Math.max(nlevel, mlevel);

	       // skip the group header row since it is not a table row
	       if(filter.isGroupHeaderRow(r)) {
		  r++;
	       }
	    }
            else if(bandEnd || filter.isSummaryRow(r)){
	       // Footers of the deepest open level are written and that level is popped; a summary row
	       // is consumed, while a band end keeps r for the retry.
	       SectionBand[] gfs = Util.getSection(section, mlevel)
                                  .getSectionFooter();

	       if(gfs != null) {
		  for(int i = 0; i < gfs.length; i++) {
		     if(gfs[i].isVisible()) {
			elem.bind(gfs[i], filter, r, "Footer", binding);
			writeSectionBand(gfs[i]);
		     }
		  }
	       }

	       mlevel--;

	       if(!bandEnd) {
		  r++;
	       }
	    }
	    else {
	       // Data rows use the content bands of the deepest subsection, and mlevel is set to
	       // ccount so every level stays pending until closed.
	       SectionLens subsection = Util.getSection(section, ccount);
	       SectionBand[] content = (SectionBand[])
                  subsection.getSectionContent();

	       // at the deepest level
	       mlevel = ccount;

               if(content != null) {
		  for(int i = 0; i < content.length; i++) {
		     if(content[i].isVisible()) {
			elem.bind(content[i], filter, r, "Content", binding);
			writeSectionBand(content[i]);
		     }
		  }
	       }

	       r++;
	    }
	 }

	 // print out the summary row of the group filter
	 if(printSummary && footers != null && r == filter.getRowCount() - 1) {
            for(int i = 0; i < footers.length; i++) {
	       elem.bind(footers[i], filter, r, "Footer", binding);
	    }
	 }
      }
      else if(section.getSectionContent() instanceof SectionBand[]) {
	 SectionBand[] content = (SectionBand[]) section.getSectionContent();

         // Without a table the content bands are written once, unbound, with r = 1; with a table
         // they are written once per data row, so a name row plus three data rows gives r = 1, 2,
         // 3.
         for(; (table == null && r <= 1) ||
	     (table != null && table.moreRows(r)); r++)
         {
	     for(int i = 0; i < content.length; i++) {
	        if(content[i].isVisible()) {
		   if(table != null) {
		      elem.bind(content[i], table, r, "Content", binding);
		   }

		   writeSectionBand(content[i]);
	        }
	     }
         }
      }

      // close the group footers that are still open
      for(; mlevel > 0; mlevel--) {
	 // Group footers still open are closed from the deepest level up to level 1, without binding.
	 SectionBand[] gfs = Util.getSection(section, mlevel).getSectionFooter();

	 if(gfs != null) {
	    for(int i = 0; i < gfs.length; i++) {
	       if(gfs[i].isVisible()) {
		  writeSectionBand(gfs[i]);
	       }
	    }
	 }
      }

      // Section footers are written last, after all group footers.
      if(footers != null) {
	 for(int i = 0; i < footers.length; i++) {
	    if(footers[i].isVisible()) {
	       writeSectionBand(footers[i]);
	    }
	 }
      }
   }

   /**
    * Write a subreport element.
    */
   protected void write(SubreportElement elem) throws IOException {
      // Only the subreport's body is written; its prolog, styles and headers are not, and other
      // sheet types produce nothing.
      ReportSheet report = elem.getSubreport();

      if(report instanceof StyleSheet) {
         writeContents((StyleSheet) report);
      }
      else if(report instanceof TabularSheet) {
         writeContents((TabularSheet) report);
      }
   }

   protected abstract void writeSectionBand(SectionBand band) throws IOException;

   /**
    * This method is called when shapes are encountered.
    */
   protected abstract void writeShapes(PageLayout.Shape[] shapes);

   /**
    * This method is called at the end of writing.
    */
   public abstract void end() throws IOException;

   /**
    * Write a bean property definition.
    */
   protected void writeBeanPropertyDefinition(String name,
					      BeanPropertyDefinition def) {
   }

   /**
    * Escape the special xml characters in a string.
    */
   public static String escape(String val) {
      // Delegates entirely to Tool.escape.
      return Tool.escape(val);
   }

   /**
    * Write a bean element.
    */
   public abstract void write(BeanElement elem) throws IOException;

   /**
    * Write a composite element.
    */
   public abstract void write(CompositeElement elem) throws IOException;

   /**
    * Write a toc element.
    */
   public abstract void write(TOCElement elem) throws IOException;

   /**
    * Write a separator element.
    */
   public abstract void write(SeparatorElement elem);

   /**
    * Write a space element.
    */
   public abstract void write(SpaceElement elem);

   /**
    * Write a conditional page break element.
    */
   public abstract void write(CondPageBreakElement elem);

   /**
    * Write a PageLayoutElement.
    */
   public abstract void write(PageLayoutElement layout) throws IOException;

   /**
    * Output a PageBreak element.
    */
   public abstract void write(PageBreakElement element);

   /**
    * Output an AreaBreak element.
    */
   public abstract void write(AreaBreakElement element);

   /**
    * Output a Newline element. A newline element starts next element on
    * the next line.
    */
   public abstract void write(NewlineElement element);

   /**
    * Output a Tab element.
    */
   public abstract void write(TabElement element);

   /**
    * Write a text box element.
    */
   public abstract void write(TextBoxElement elem);

   /**
    * Write a ChartElement.
    */
   public abstract void write(ChartElement chart);

   /**
    * Write a PainterElement.
    */
   public abstract void write(PainterElement painter);

   /**
    * Write a FormElement.
    */
   public abstract void write(FormElement form);

   /**
    * Write a section element.
    */
   public abstract void write(SectionElement elem) throws IOException;

   /**
    * Write a simple table element.
    */
   public abstract void write(TableElement table);

   /**
    * Write a HeadingElement.
    */
   public abstract void write(HeadingElement heading);

   /**
    * Write a text (paragraph).
    */
   public abstract void write(TextElement text);

   /**
    * Write a style to the output.
    */
   public abstract void write(XTableStyle style);

   /**
    * Closes both forms of startHeader; each non-empty block gets exactly one call.
    */
   public abstract void endHeader();

   public abstract void startHeader(String name, boolean header);

   /**
    * Receives the slot value itself, such as 256 or 513; empty slots never get this call.
    */
   public abstract void startHeader(int type);

   /**
    * Called first in write(ReportSheet), before styles and headers.
    */
   public abstract void prolog(ReportSheet report);
}
