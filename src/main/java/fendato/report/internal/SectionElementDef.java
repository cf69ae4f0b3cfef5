package fendato.report.internal;

import fendato.report.Position;
import fendato.report.Presenter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.RunningTotal;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.GroupedTable;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.script.SectionBandFields;

import java.awt.Rectangle;
import java.text.Format;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A section element prints its section band by band over the rows of its
 * table: the header bands, the content bands once for each data row, then
 * the footer bands. Over a grouped table, each nested level's header bands
 * print before each of its groups and its footer bands after it. Fields
 * bound to columns show the row's values.
 */
public abstract class SectionElementDef extends TableXElement implements SectionElement {
   /**
    * Create a section element.
    */
   public SectionElementDef(ReportSheet report, DefaultSectionLens section,
                            DefaultTableLens table)
   {
      super(report, table);
      this.section = section;
   }

   public SectionLens getSection() {
      return section;
   }

   public void setSection(SectionLens section) {
      this.section = section;
   }

   /**
    * Set the table the bands are printed from, as is, without the filters.
    */
   public abstract void setTopTable(TableLens table);

   /**
    * Get an element of the section's bands by ID.
    */
   public ReportElement getElement(String id) {
      // Outer levels are searched first: each level's header, footer and content bands, then the
      // nested lens if the content is one. The first match wins.
      SectionLens lens = section;

      while(lens != null) {
         Object content = lens.getSectionContent();
         // A level's content is either its bands or a nested lens; the null slot is skipped below.
         SectionBand[][] groups = {lens.getSectionHeader(), lens.getSectionFooter(),
            content instanceof SectionBand[] ? (SectionBand[]) content : null};

         for(int i = 0; i < groups.length; i++) {
            for(int j = 0; groups[i] != null && j < groups[i].length; j++) {
               ReportElement elem = groups[i][j].getElement(id);

               if(elem != null) {
                  return elem;
               }
            }
         }

         lens = content instanceof SectionLens ? (SectionLens) content : null;
      }

      return null;
   }

   public Presenter getPresenter(Class cls) {
      return StyleCore.getPresenter(presenters, cls);
   }

   public void addPresenter(Class cls, Presenter p) {
      presenters.put(cls, p);
   }

   public Format getFormat(Class cls) {
      return StyleCore.getFormat(formats, cls);
   }

   public void addFormat(Class cls, Format fmt) {
      formats.put(cls, fmt);
   }

   /**
    * Fill a band with a row of the table: the band's fields take the row's
    * values, and each element bound to a column shows its value as its text.
    * @param table the table lens.
    * @param row the row.
    * @param type "Header", "Content" or "Footer".
    * @param binding the column index of each upper-case header text.
    */
   public void bind(SectionBand band, Object table, int row, String type,
                    Hashtable binding)
   {
      TableLens lens = (TableLens) table;

      // the band's fields are all the row's columns; linked subreports and
      // scripts read them
      for(int c = 0; lens.moreRows(0) && c < lens.getColCount(); c++) {
         Object name = lens.getObject(0, c);
         band.setValue(name == null ? "" + c : name.toString(), lens.getObject(row, c));
      }

      for(int i = 0; i < band.getElementCount(); i++) {
         ReportElement elem = band.getElement(i);
         String col = band.getBinding(elem.getID());
         // The keys in binding are upper-case, so a binding matches a header text in any case.
         Integer c = col == null ? null : (Integer) binding.get(col.toUpperCase());

         if(c == null) {
            continue;
         }

         Object val = lens.getObject(row, c.intValue());
         // The format is chosen by the value's class; a null value shows as empty text.
         Format fmt = val == null ? null : getFormat(val.getClass());
         band.setValue(col, val);

         if(elem instanceof TextBased) {
            ((TextBased) elem).setText(val == null ? "" :
               fmt != null ? fmt.format(val) : val.toString());
         }
      }
   }

   /**
    * Start printing again from the header.
    */
   public void resetPrint() {
      super.resetPrint();
      // Row -1 makes the next print start with the header and reset every running total.
      row = -1;
      open = 0;
      contBand = null;
      ended = false;
   }

   /**
    * Print the bands that fit from the print head. A page that continues
    * the section starts with the header bands that repeat.
    * @return true if bands remain for the next page.
    */
   public boolean print(StylePage page, ReportSheet report) {
      if(!checkVisible() || section == null) {
         return false;
      }

      TableLens table = getTable();
      Hashtable binding = new Hashtable();

      // Built again on each call, from row 0 of the current table.
      for(int c = 0; table != null && table.moreRows(0) && c < table.getColCount(); c++) {
         Object name = table.getObject(0, c);
         binding.put(name == null ? "" + c : name.toString().toUpperCase(), new Integer(c));
      }

      // Data rows start after the header rows; with no table first is 0 and the content bands
      // print once.
      int first = table == null ? 0 : table.getHeaderRowCount();
      Vector all = report instanceof StyleSheet ? ((StyleSheet) report).runningTotals : null;
      totals = new Vector();

      // the running totals of this element start again with the section,
      // and on each page if so set
      for(int i = 0; all != null && i < all.size(); i++) {
         RunningTotal total = (RunningTotal) all.elementAt(i);

         if(getID().equals(total.getDataElement())) {
            totals.addElement(total);

            // Row < 0 means the section starts; totals set to reset on a page break also reset on
            // each continued page.
            if(row < 0 || RunningTotal.ON_PAGEBREAK.equals(total.getResetOnChange())) {
               total.reset();
            }
         }
      }

      SectionPaintable pt = new SectionPaintable(this);
      page.addPaintable(pt);

      if(row < 0 || row >= first) {
         // With no data rows the header binds to the last header row, first - 1; that is -1 with
         // no header rows, and then nothing is bound.
         int hrow = table != null && table.moreRows(first) ? first : first - 1;

         if(!printBands(page, report, pt, section.getSectionHeader(), table,
                        hrow, "Header", binding, row >= 0))
         {
            return true;
         }

         // A header that did not fit returned above with row still -1, so the next page starts the
         // section again.
         row = Math.max(row, first);
      }

      // levels[l] is the lens of group level l - 1 (levels[0] the section);
      // the group levels print only from a grouped table, whose group header
      // rows (or first rows, in place) open groups and summary rows close them
      Vector levels = new Vector();
      Object content = section;

      while(content instanceof SectionLens) {
         levels.addElement(content);
         content = ((SectionLens) content).getSectionContent();
      }

      GroupedTable grouped = table instanceof GroupedTable ? (GroupedTable) table : null;

      // With no table the loop runs once, for row == first.
      for(; table == null ? row == first : table.moreRows(row); row++) {
         boolean sum = grouped != null && grouped.isSummaryRow(row);
         int level = grouped == null ? -1 :
            sum ? grouped.getSummaryLevel(row) : grouped.getGroupLevel(row);

         // the footers of the groups that end; a summary row fills its own
         while(level >= 0 && open > level) {
            int r = sum && open == level + 1 ? row : row - 1;

            if(!printBands(page, report, pt, bands(levels, open, false), table, r,
                           "Footer", binding, false))
            {
               return true;
            }

            open--;
            ended = true;
         }

         // the headers of the groups that start
         int to = sum || level < 0 ? open : grouped.isGroupHeaderRow(row) ?
            level + 1 : grouped.getGroupColCount();

         // a page break after each group that another follows, if so set
         if(ended && open < to && getFilter() instanceof GroupAttr &&
            ((GroupAttr) getFilter()).isBreakAfter())
         {
            ended = false;
            return true;
         }

         // Open grows only after a header prints, so a header that does not fit prints again on
         // the next page.
         for(; open < to; open++) {
            if(!printBands(page, report, pt, bands(levels, open + 1, true), table,
                           row, "Header", binding, false))
            {
               return true;
            }
         }

         // Summary and group header rows fill only group bands; content bands print for the other
         // rows.
         if(!sum && (grouped == null || !grouped.isGroupHeaderRow(row)) &&
            !printBands(page, report, pt, (SectionBand[]) content, table, row,
                        "Content", binding, false))
         {
            return true;
         }
      }

      // Groups still open after the last row close with footers bound to that row, row - 1.
      for(; open > 0; open--) {
         if(!printBands(page, report, pt, bands(levels, open, false), table,
                        row - 1, "Footer", binding, false))
         {
            return true;
         }
      }

      // True means the section footer did not fit and the next page prints it.
      return !printBands(page, report, pt, section.getSectionFooter(), table,
                         row - 1, "Footer", binding, false);
   }

   /**
    * Get the header or footer bands of a level, null past the innermost.
    */
   private static SectionBand[] bands(Vector levels, int level, boolean header) {
      // Levels holds the section at 0, so level l reads the lens at l; past the last nested lens
      // there are no bands.
      SectionLens lens = level < levels.size() ? (SectionLens) levels.elementAt(level) : null;
      return lens == null ? null : header ? lens.getSectionHeader() : lens.getSectionFooter();
   }

   /**
    * Print the visible bands, bound to the row, if they fit on the page
    * together, or if the page is empty.
    * @param repeatOnly true to print only the bands that repeat.
    * @return false if the bands must go to the next page.
    */
   private boolean printBands(StylePage page, ReportSheet report,
                              SectionPaintable pt, SectionBand[] bands,
                              TableLens table, int r, String type,
                              Hashtable binding, boolean repeatOnly)
   {
      float total = 0;
      // a band whose elements continue from the last page prints only them,
      // after the bands before it that printed there
      int from = contBand == null || bands == null ? 0 :
         Math.max(0, Arrays.asList(bands).indexOf(contBand));

      for(int i = from; bands != null && i < bands.length; i++) {
         if(bands[i].isVisible() && (!repeatOnly || bands[i].isRepeatHeader())) {
            // Band heights are scaled by 72 to points: a height of 0.25 takes 18 points.
            total += bands[i].getHeight() * 72;
         }
      }

      // A page with its head at 0 always takes the bands, so bands taller than the page still
      // print and the section cannot stall.
      if(report.printHead.y > 0 &&
         report.printHead.y + total > report.printBox.height)
      {
         return false;
      }

      // printIn replaces printBox and printHead for each element; these are restored after each
      // band.
      Rectangle obox = report.printBox;
      Position ohead = report.printHead;

      // a grouped table shows the group values only in the group headers,
      // so the totals read the rows of the table it groups
      int base = table instanceof GroupedTable && table instanceof TableFilter ?
         ((GroupedTable) table).getBaseRowIndex(r) : -1;

      // Each content row is counted once: a band continued from the last page does not evaluate
      // the totals again.
      for(int i = 0; contBand == null && type.equals("Content") && table != null &&
         i < totals.size(); i++)
      {
         ((RunningTotal) totals.elementAt(i)).evaluate(
            base < 0 ? table : ((TableFilter) table).getTable(), base < 0 ? r : base);
      }

      for(int i = from; bands != null && i < bands.length; i++) {
         SectionBand band = bands[i];

         if(!band.isVisible() || repeatOnly && !band.isRepeatHeader()) {
            continue;
         }

         Rectangle box = new Rectangle(obox.x, obox.y + (int) ohead.y, obox.width,
                                       (int) (band.getHeight() * 72));
         Vector next = new Vector(); // the elements that continue on the next page

         // R is -1 for a header with no rows, so nothing is bound.
         if(table != null && r >= 0) {
            bind(band, table, r, type, binding);
         }

         // the band's scripts read the row's fields as field['name']
         report.getScriptEnv().put("field", new SectionBandFields(band));

         for(int k = 0; k < band.getElementCount(); k++) {
            Rectangle b = band.getBounds(k);
            BaseElement elem = (BaseElement) band.getElement(k);
            // On the continued band only the elements that did not finish print; the others
            // printed on the last page.
            boolean cont = band == contBand && conts.contains(elem);

            if(band == contBand && !cont) {
               continue;
            }

            String tname = elem.getProperty("runningTotal");

            // An element naming a running total shows the total's value after this row.
            for(int j = 0; tname != null && j < totals.size(); j++) {
               RunningTotal rt = (RunningTotal) totals.elementAt(j);

               if(tname.equals(rt.getName()) && elem instanceof TextBased) {
                  Object val = rt.getValue();
                  ((TextBased) elem).setText(val == null ? "" : val.toString());
               }
            }

            // A script error is logged and the element still prints, so one failing script does
            // not stop the report.
            try {
               if(!cont) {
                  elem.evaluate();
               }
            }
            catch(Exception ex) {
               ReportLog.print("Script error[" + elem.getID() + "]: " + ex.getMessage());
            }

            // an element with more to print than its box holds prints again
            // from its start down to the page bottom, the band growing with it,
            // and goes on at the band's top on the next page
            int y = cont ? box.y : box.y + b.y;
            // The element prints first on a throwaway page into its own box; its paintables are
            // kept only if it fits there.
            StylePage probe = new StylePage(page.getPageDimension());
            boolean more = cont ||
               printIn(elem, probe, report, new Rectangle(box.x + b.x, y, b.width, b.height), true);

            for(int j = 0; !more && j < probe.getPaintableCount(); j++) {
               page.addPaintable((BasePaintable) probe.getPaintable(j));
            }

            // An element that overflows prints again on this page down to the page bottom, from
            // its start unless it continues; if still more remains it goes on the next page.
            if(more && printIn(elem, page, report, new Rectangle(box.x + b.x, y, b.width,
                                                             obox.y + obox.height - y), !cont))
            {
               next.addElement(elem);
            }

            // The band grows to where the element stopped: an element at b.y 10 that printed 200
            // points makes the band 210 high.
            box.height = more ? Math.max(box.height, y - box.y + (int) report.printHead.y) :
               box.height;
         }

         report.printBox = obox;
         report.printHead = ohead;
         // The next band starts at the left, below this one's height, grown if an element
         // overflowed.
         ohead.x = 0;
         ohead.y += box.height;
         pt.addBand(band, box);

         // Stop after this band; the next call resumes at it with only the elements in conts.
         if(!next.isEmpty()) {
            contBand = band;
            conts = next;
            return false;
         }

         // A continued band that finished clears contBand, so later bands print whole.
         contBand = band == contBand ? null : contBand;
      }

      return true;
   }

   /**
    * Print an element into the box from the box's top.
    * @param reset true to print the element from its start.
    * @return true if the element has more to print.
    */
   private static boolean printIn(BaseElement elem, StylePage page, ReportSheet report,
                                  Rectangle box, boolean reset)
   {
      report.printBox = box;
      report.printHead = new Position(0, 0);

      // False when an element continues, so it resumes where it stopped.
      if(reset) {
         elem.resetPrint();
      }

      boolean more = elem.print(page, report);
      report.newline(); // the element's line ends in its box
      return more;
   }

   /**
    * Clone the element with a copy of its section.
    */
   public Object clone() {
      SectionElementDef elem = (SectionElementDef) super.clone();

      try {
         // The copy gets its own section lens, not the original's.
         elem.section = section == null ? null : (SectionLens) section.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }

      return elem;
   }

   private SectionLens section;
   private transient int row = -1; // the next table row, -1 before the header
   private transient int open = 0; // the group levels whose header printed
   private transient boolean ended; // a group ended since the last group began
   private transient Vector totals = new Vector(); // running totals on the rows
   private transient SectionBand contBand; // the band that goes on to the next page
   private transient Vector conts; // the elements of contBand that go on
}
