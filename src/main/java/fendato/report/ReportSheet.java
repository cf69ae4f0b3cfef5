package fendato.report;

import fendato.report.internal.BaseElement;
import fendato.report.internal.JavaScriptEnv;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.PaperSize;
import fendato.report.internal.ReportLog;
import fendato.report.internal.ScriptEnv;
import fendato.report.internal.TextPainter;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.Util;
import fendato.uql.VariableTable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A ReportSheet holds the elements of a report and lays them out page by
 * page. Header and footer elements sit in slots: 256 is the default header,
 * 257 the first page header, 258 the even page header and 259 the odd page
 * header; 512 to 515 are the footers in the same order. Slot 0 is the body.
 * Margins and the header/footer distances from the page edge are in inches.
 */
public abstract class ReportSheet {
   /**
    * The header and footer slots: the headers, then the footers.
    */
   public static final int[] SLOTS = {256, 257, 258, 259, 512, 513, 514, 515};

   /**
    * Create an empty report.
    */
   protected ReportSheet() {
      for(int i = 0; i < SLOTS.length; i++) {
         slotmap.put(new Integer(SLOTS[i]), new Vector());
      }
   }

   /**
    * Get the version of the report engine.
    */
   public static String getVersion() {
      return "4.4";
   }

   /**
    * Get all body elements of the report.
    */
   public abstract Vector getAllElements();

   /**
    * Get the elements of a slot: 0 (or -1) is the body, 256-259 the headers
    * and 512-515 the footers.
    */
   public Vector getElements(int slot) {
      return (slot <= 0) ? getAllElements() :
         (Vector) slotmap.get(new Integer(slot));
   }

   /**
    * Find an element by ID in the body, the headers and the footers.
    * @return the element, or null if no element has the ID.
    */
   public ReportElement getElement(String id) {
      for(Enumeration e = slotmap.elements(); e.hasMoreElements();) {
         ReportElement elem = find((Vector) e.nextElement(), id);

         if(elem != null) {
            return elem;
         }
      }

      return find(getAllElements(), id);
   }

   private static ReportElement find(Vector elems, String id) {
      for(int i = 0; i < elems.size(); i++) {
         ReportElement elem = (ReportElement) elems.elementAt(i);

         if(id.equals(elem.getID())) {
            return elem;
         }
      }

      return null;
   }

   /**
    * Get the element headers: element ID to a Vector of the elements printed
    * above that element on each page it continues on.
    */
   public Hashtable getElementHeaders() {
      return elemHeaders;
   }

   /**
    * Get the element footers: element ID to a Vector of elements.
    */
   public Hashtable getElementFooters() {
      return elemFooters;
   }

   /**
    * Select the header slot that the header element methods work on.
    */
   public void setCurrentHeader(int slot) {
      header = slot;
   }

   /**
    * Select the footer slot that the footer element methods work on.
    */
   public void setCurrentFooter(int slot) {
      footer = slot;
   }

   /**
    * Get the number of elements in the current header.
    */
   public int getHeaderElementCount() {
      return getElements(header).size();
   }

   /**
    * Get an element of the current header.
    */
   public ReportElement getHeaderElement(int idx) {
      return (ReportElement) getElements(header).elementAt(idx);
   }

   /**
    * Get the number of elements in the current footer.
    */
   public int getFooterElementCount() {
      return getElements(footer).size();
   }

   /**
    * Get an element of the current footer.
    */
   public ReportElement getFooterElement(int idx) {
      return (ReportElement) getElements(footer).elementAt(idx);
   }

   /**
    * Get the page margin, in inches.
    */
   public Margin getMargin() {
      return margin;
   }

   /**
    * Set the page margin, in inches.
    */
   public void setMargin(Margin margin) {
      this.margin = margin;
   }

   /**
    * Get the distance of the header from the top edge, in inches.
    */
   public double getHeaderFromEdge() {
      return headerEdge;
   }

   /**
    * Set the distance of the header from the top edge, in inches.
    */
   public void setHeaderFromEdge(double inch) {
      headerEdge = inch;
   }

   /**
    * Get the distance of the footer from the bottom edge, in inches.
    */
   public double getFooterFromEdge() {
      return footerEdge;
   }

   /**
    * Set the distance of the footer from the bottom edge, in inches.
    */
   public void setFooterFromEdge(double inch) {
      footerEdge = inch;
   }

   /**
    * Set the number the first page counts from, less one.
    */
   public void setPageNumberingStart(int start) {
      pgstart = start;
   }

   /**
    * Get the number the first page counts from, less one.
    */
   public int getPageNumberingStart() {
      return pgstart;
   }

   /**
    * Set the tab stops, in inches, used by tabs with no stops of their own.
    */
   public void setCurrentTabStops(double[] stops) {
      tabStops = stops;
   }

   /**
    * Get the tab stops set by setCurrentTabStops, or null if none are set.
    */
   public double[] getCurrentTabStops() {
      return tabStops;
   }

   /**
    * Set whether content wider than a page wraps onto further pages.
    */
   public void setHorizontalWrap(boolean wrap) {
      hwrap = wrap;
   }

   /**
    * Check whether content wider than a page wraps onto further pages.
    */
   public boolean isHorizontalWrap() {
      return hwrap;
   }

   /**
    * Get a report property.
    */
   public String getProperty(String name) {
      return (String) props.get(name);
   }

   /**
    * Get the names of the report properties.
    */
   public Enumeration getPropertyNames() {
      return props.keys();
   }

   /**
    * Set a report property; a null value removes it. PageSize ("8.5x11",
    * "A4"...) and Orientation ("Portrait", "Landscape") set the page.
    */
   public void setProperty(String name, String value) {
      if(value == null) {
         props.remove(name);
      }
      else {
         props.put(name, value);
      }
   }

   /**
    * Get the directory the report was loaded from, for relative resources.
    */
   public String getDirectory() {
      return getProperty("directory");
   }

   /**
    * Get the script environment that runs the report's scripts, created on
    * first use.
    */
   public ScriptEnv getScriptEnv() {
      if(scriptenv == null) {
         scriptenv = new JavaScriptEnv();
         scriptenv.setReport(this);
      }

      return scriptenv;
   }

   /**
    * Drop the script environment so that a copy builds its own.
    */
   public void deleteScriptEnv() {
      scriptenv = null;
   }

   /**
    * Set the onInit script, run when the report starts, before onLoad.
    */
   public void setOnInit(String script) {
      onInit = script;
   }

   /**
    * Set the onLoad script, run once before the report is laid out.
    */
   public void setOnLoad(String script) {
      onLoad = script;
   }

   /**
    * Run the onInit script in the report scope.
    */
   public void runOnInit() {
      runScript(null, onInit);
   }

   /**
    * Run the onLoad script in the report scope, where every element is
    * reached by its ID.
    */
   public void runOnLoad() {
      runScript(null, onLoad);
   }

   /**
    * Run a report script, or the script of an element (through its
    * evaluate). A script that fails to compile or throws is logged.
    */
   private void runScript(BaseElement elem, String script) {
      try {
         if(elem != null) {
            elem.evaluate();
         }
         else if(script != null) {
            getScriptEnv().exec(null, getScriptEnv().compile(script), null);
         }
      }
      catch(Exception ex) {
         script = (elem == null) ? script : elem.getScript();
         ReportLog.print("Script error[" + (elem == null ? "report" :
            elem.getID()) + "]: " + ex.getMessage());
         ReportLog.print("Script failed:\n" + Util.numbering(script));
      }
   }

   /**
    * Check if the report is being edited rather than run.
    */
   public boolean isDesignTime() {
      return designtime;
   }

   /**
    * Get the run status of the report.
    */
   public int getStatus() {
      return status;
   }

   /**
    * Get the variables the report's queries last ran with.
    */
   public VariableTable getVariableTable() {
      return vars;
   }

   /**
    * Set the element (subreport or bean) this report is printed in.
    */
   public void setParentScope(BaseElement scope) {
      parent = scope;
   }

   /**
    * Mark this report as printed inside another report.
    */
   public void setSubreport(boolean sub) {
      subreport = sub;
   }

   /**
    * Make the next ID for an element of the type, such as "Text1".
    */
   public String getNextID(String type) {
      Integer n = (Integer) idmap.get(type);
      n = new Integer(n == null ? 1 : n.intValue() + 1);
      idmap.put(type, n);
      return type + n;
   }

   /**
    * Get the number of the next heading of a level, such as "2.1" for the
    * first level 2 heading after the second level 1 heading.
    */
   public String getNextHeadingNumber(int level) {
      headnums[level]++;

      for(int i = level + 1; i < headnums.length; i++) {
         headnums[i] = 0;
      }

      StringBuffer buf = new StringBuffer();

      // levels count from 1, a level 0 heading is numbered on its own
      for(int i = Math.min(1, level); i <= level; i++) {
         buf.append(i > 1 ? "." : "").append(headnums[i]);
      }

      return buf.toString();
   }

   /**
    * Get the orientation the next page asks for, or null to keep the
    * current one. Only the first page takes it from the Orientation
    * property.
    */
   public Integer getNextOrientation() {
      String orient = getProperty("Orientation");

      if(pgnum > 0 || orient == null) {
         return null;
      }

      return new Integer(PaperSize.getOrientation(orient));
   }

   /**
    * Move the print head right by dx; the current line is at least dy high.
    */
   public void advance(int dx, int dy) {
      printHead.x += dx;
      lineH = Math.max(lineH, dy);
   }

   /**
    * End the current line, moving the print head to the start of the next
    * line.
    */
   public void newline() {
      if(printHead.x > 0 || lineH > 0) {
         printHead.y += lineH;
         printHead.x = 0;
         lineH = 0;
      }
   }

   /**
    * Reset the report so that printing starts again from the first page.
    */
   public void reset() {
      pgnum = 0;
      current = 0;
      evaluated = -1;
      headingMap.clear();
      counted.removeAllElements();
      headnums = new int[10];
      resetPrint(getAllElements());
   }

   private static void resetPrint(Vector elems) {
      for(int i = 0; i < elems.size(); i++) {
         ((BaseElement) elems.elementAt(i)).resetPrint();
      }
   }

   /**
    * Print the next page: the header, the footer and then the body from
    * where the last page stopped.
    * @return true if more pages remain.
    */
   public boolean printNext(StylePage page) {
      Dimension pg = page.getPageDimension();
      int top = (int) (margin.top * 72);
      int left = (int) (margin.left * 72);
      int width = pg.width - left - (int) (margin.right * 72);
      int bottom = pg.height - (int) (margin.bottom * 72);
      int hy = (int) (headerEdge * 72);
      int fy = pg.height - (int) (footerEdge * 72);

      if(pgnum == 0) {
         runOnInit();
         runOnLoad();
      }

      String bg = getProperty("Background");
      page.bg = (bg == null) ? null : new Color(Integer.parseInt(bg));
      pgnum++;
      pageBox = new Rectangle(0, 0, pg.width, pg.height);

      int odd = (pgnum % 2 == 0) ? 258 : 259;
      int first = pgnum == 1 ? 257 : odd;
      printBand(page, pick(first, odd, 256),
                new Rectangle(left, hy, width, top - hy));
      printBand(page, pick(first + 256, odd + 256, 512),
                new Rectangle(left, bottom, width, fy - bottom));

      printBox = new Rectangle(left, top, width, bottom - top);
      frames = npframes = new Rectangle[] {printBox};
      boolean more = printNextPage(page);

      for(int i = 0; !more && i < counted.size(); i++) {
         fill((Paintable) counted.elementAt(i), true);
      }

      for(int i = 0; i < page.getPaintableCount(); i++) {
         ReportElement elem = page.getPaintable(i).getElement();

         if(elem instanceof HeadingElement && !headingMap.containsKey(elem)) {
            headingMap.put(elem, new Integer(pgnum + pgstart));
         }
      }

      return more;
   }

   /**
    * Get the elements of the first non-empty slot.
    */
   private Vector pick(int slot1, int slot2, int slot3) {
      Vector elems = getElements(slot1);
      elems = elems.isEmpty() ? getElements(slot2) : elems;
      return elems.isEmpty() ? getElements(slot3) : elems;
   }

   /**
    * Print header or footer elements from their start into the box, with
    * the page number, date and time in the place of their placeholders.
    */
   private void printBand(StylePage page, Vector elems, Rectangle box) {
      int start = page.getPaintableCount();

      printBox = box;
      printHead = new Position(0, 0);
      lineH = 0;
      resetPrint(elems);

      for(int i = 0; i < elems.size(); i++) {
         runScript((BaseElement) elems.elementAt(i), null);
         printElement(page, (BaseElement) elems.elementAt(i));
      }

      for(int i = start; i < page.getPaintableCount(); i++) {
         fill(page.getPaintable(i), false);
      }
   }

   /**
    * Replace "{P}", "{D}" or "{D,format}" and "{T}" or "{T,format}" in the
    * text of a band's paintable by the page number, date and time, keeping
    * the paintable for its "{N}"; or, once the last page is printed, replace
    * "{N}" by the number of pages.
    */
   private void fill(Paintable pt, boolean last) {
      // text boxes, such as those in the bands of a section, have a painter
      TextPainter tp = (pt instanceof PainterPaintable &&
         ((PainterPaintable) pt).getPainter() instanceof TextPainter) ?
         (TextPainter) ((PainterPaintable) pt).getPainter() : null;
      Object text = (pt instanceof TextPaintable) ?
         ((TextPaintable) pt).getText() : (tp == null) ? null : tp.getText();

      if(text == null) {
         return;
      }

      Matcher m = DATE_TIME.matcher(last ?
         text.toString().replace("{N}", "" + pgnum) :
         text.toString().replace("{P}", "" + (pgnum + pgstart)));
      StringBuffer buf = new StringBuffer();

      while(m.find()) {
         DateFormat fmt = (m.group(3) != null) ? new SimpleDateFormat(m.group(3)) :
            m.group(1).equals("D") ? DateFormat.getDateInstance() : DateFormat.getTimeInstance();
         m.appendReplacement(buf, Matcher.quoteReplacement(fmt.format(new Date())));
      }

      String str = m.appendTail(buf).toString();

      if(!last && str.indexOf("{N}") >= 0) {
         counted.addElement(pt);
      }

      if(tp != null) {
         tp.setText(str);
      }
      else {
         ((TextPaintable) pt).setText(str);
      }
   }

   /**
    * Print one element, ending the line before and after a block element.
    * @return true if the element continues on the next page.
    */
   private boolean printElement(StylePage page, BaseElement elem) {
      if(elem.isBlock()) {
         newline();
      }

      boolean more = elem.print(page, this);

      if(elem.isBlock()) {
         newline();
      }

      return more;
   }

   /**
    * Print the body into the print box from where the last page stopped.
    * @return true if more pages remain.
    */
   public boolean printNextPage(StylePage page) {
      Vector elems = getAllElements();

      if(!subreport) {
         printHead = new Position(0, 0);
         lineH = 0;
      }

      for(; current < elems.size(); current++) {
         // the script runs when the element starts, not when it continues
         if(current > evaluated && printHead.y < printBox.height) {
            evaluated = current;
            runScript((BaseElement) elems.elementAt(current), null);
         }

         if(printHead.y >= printBox.height ||
            printElement(page, (BaseElement) elems.elementAt(current)))
         {
            return true;
         }
      }

      newline();
      return false;
   }

   /**
    * The chart descriptor each chart element of the sheet starts from a copy of.
    */
   public ChartDescriptor chartinfo;
   /**
    * The sheet is being edited rather than run.
    */
   public boolean designtime = false;
   /**
    * Heading element to the number of the page it was printed on.
    */
   public Hashtable headingMap = new Hashtable();
   /**
    * The whole page, in points.
    */
   public Rectangle pageBox;
   /**
    * The area being printed into, in points.
    */
   public Rectangle printBox;
   /**
    * The print position relative to the print box.
    */
   public Position printHead = new Position(0, 0);
   /**
    * The body frames of this page and of the next page.
    */
   public Rectangle[] frames, npframes;
   /**
    * The advance below a separator line, in points.
    */
   public int sepadv = 4;

   VariableTable vars;
   private Margin margin = new Margin(1, 1, 1, 1);
   private double headerEdge = 0.5;
   private double footerEdge = 0.75;
   private Hashtable props = new Hashtable();
   private Hashtable slotmap = new Hashtable();
   private Hashtable elemHeaders = new Hashtable();
   private Hashtable elemFooters = new Hashtable();
   private Vector counted = new Vector(); // band paintables showing "{N}"
   // "{D}", "{T}", "{D,format}" or "{T,format}" in a band text
   private static final Pattern DATE_TIME = Pattern.compile("\\{([DT])(,([^}]*))?\\}");
   private Hashtable idmap = new Hashtable();
   int[] headnums = new int[10];
   private double[] tabStops;
   private BaseElement parent;
   private boolean subreport = false;
   private boolean hwrap = false;
   private int header = 256;
   int footer = 512;
   private int status = 0;
   private int pgnum = 0;
   private int pgstart = 0;
   private int current = 0;
   private int evaluated = -1;
   private ScriptEnv scriptenv;
   private String onInit;
   private String onLoad;
   private int lineH = 0;
}
