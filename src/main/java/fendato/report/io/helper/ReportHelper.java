package fendato.report.io.helper;

import fendato.report.Margin;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.internal.ReportLog;
import fendato.util.Tool;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ReportHelper reads the root of a template or report file into a report
 * sheet, and maps each tag of the format to the helper that reads it.
 * <p>
 * The root is a <code>Report</code> tag with a <code>Version</code> child.
 * Its other children are read in order: <code>property</code> (a sheet
 * property with <code>name</code> and <code>value</code> children),
 * <code>Header Type="slot"</code> and <code>Footer Type="slot"</code> (the
 * elements of a page header slot, 256-259, or footer slot, 512-515), <code>ElementHeader ID="id"</code> and
 * <code>ElementFooter ID="id"</code> (the elements printed above or below an
 * element on each page it continues on), and element tags, which are added
 * to the body.
 */
public class ReportHelper {
   /**
    * Create a helper. A helper is normally got from getReportHelper, which
    * sets the version and type of the file it reads.
    */
   public ReportHelper() {
   }

   /**
    * Get the helper that reads an XML element.
    * @param elem the element to read. A missing (null) element gives the
    * helper the calling helper reads such an element with.
    * @param version the version of the file, from its Version tag.
    * @param type 1 for a template, 2 for a report holding its data.
    * @return the helper, or null if the tag is unknown.
    */
   public static ReportHelper getReportHelper(Element elem, String version,
                                              int type)
   {
      String name;

      if(elem == null) {
         // The caller is the class that declares the calling method, not the runtime class, so the
         // nullHelpers key is that declaring class's name.
         Class caller = StackWalker.getInstance(
            StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
         // A caller with no nullHelpers entry gets null.
         name = (String) nullHelpers.get(caller.getName());
      }
      else if(elem.getTagName().equals("Report")) {
         // Only the exact version "4.4" picks the 4.4 root helper; any other version, or null,
         // gets this class.
         name = "4.4".equals(version) ? PKG + "ReportHelper4_4" :
            PKG + "ReportHelper";
      }
      else {
         // A report file first tries its own helper for the tag: TableElement gives
         // TableElementReportHelper there, TableElementHelper in a template.
         name = (type == REPORT) ?
            (String) reportHelpers.get(elem.getTagName()) : null;
         name = (name == null) ? (String) helpers.get(elem.getTagName()) : name;
      }

      if(name == null) {
         return null;
      }

      ReportHelper helper;

      try {
         // Every call makes a new helper through its public no-argument constructor; a failing
         // constructor also ends in the null return.
         helper = (ReportHelper) Class.forName(name).getConstructor().
            newInstance();
      }
      catch(Throwable ex) {
         // the helper or its element classes are not in the build
         ReportLog.print("Helper not available: " + name + " (" + ex + ")");
         return null;
      }

      // Version and type are set only after construction, so a helper's constructor cannot use
      // them.
      helper.reportVersion = version;
      helper.reportType = type;
      return helper;
   }

   /**
    * Read an object from an XML element. This reads a Report root into a
    * report sheet; the helpers of the other tags override it.
    * @param root the Report element.
    * @param dir the directory the file was read from (a String), or null.
    * @return the report sheet.
    */
   public Object read(Element root, Object dir) throws Exception {
      StyleSheet report = new StyleSheet();

      if(dir != null) {
         // The directory is set before the file's own property tags are read.
         report.setProperty("directory", (String) dir);
      }

      // Margins are read from the root before any child.
      readReportAttributes(report, root);

      NodeList nodes = root.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element elem = (Element) nodes.item(i);
         String tag = elem.getTagName();

         if(tag.equals("property")) {
            String name = getChildValue(elem, "name");
            String value = getChildValue(elem, "value");

            // A property without a name child is ignored; one without a value child is set to
            // null.
            if(name != null) {
               report.setProperty(name, value);
            }
         }
         else if(tag.equals("Header") || tag.equals("Footer")) {
            // The slot number, not the tag name, picks the list, so a Footer tag with a header
            // slot fills the header. A non-numeric Type fails the whole read.
            int slot = Integer.parseInt(Tool.getAttribute(elem, "Type"));
            readElements(elem, report, report.getElements(slot));
         }
         else if(tag.equals("ElementHeader") || tag.equals("ElementFooter")) {
            Hashtable map = tag.equals("ElementHeader") ?
               report.getElementHeaders() : report.getElementFooters();
            Vector elems = new Vector();

            readElements(elem, report, elems);
            // A second tag with the same ID replaces the first one's list; the ID must be present,
            // as Hashtable takes no null key.
            map.put(Tool.getAttribute(elem, "ID"), elems);
         }
         else if(!tag.equals("Version")) {
            // Every tag not handled above is treated as an element of the body.
            readElement(elem, report, report.elements);
         }
      }

      return report;
   }

   /**
    * Read the attributes of the Report root: its margins.
    */
   protected void readReportAttributes(ReportSheet report, Element root) {
      setMargin(report, root);
   }

   /**
    * Set the margins of a report from the Top, Left, Bottom and Right
    * attributes of the root, in inches. A missing one keeps its margin.
    */
   protected void setMargin(ReportSheet report, Element root) {
      Margin m = report.getMargin();
      String[] names = {"Top", "Left", "Bottom", "Right"};
      // Starting from the current margins lets a missing attribute keep its value; a non-numeric
      // one throws.
      double[] vals = {m.top, m.left, m.bottom, m.right};

      for(int i = 0; i < names.length; i++) {
         String val = Tool.getAttribute(root, names[i]);

         if(val != null) {
            vals[i] = Double.parseDouble(val);
         }
      }

      report.setMargin(new Margin(vals[0], vals[1], vals[2], vals[3]));
   }

   /**
    * Read the element tags under a node into a list.
    */
   private void readElements(Element node, ReportSheet report, Vector elems)
      throws Exception
   {
      NodeList nodes = node.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            readElement((Element) nodes.item(i), report, elems);
         }
      }
   }

   /**
    * Read an element tag and add the element to a list. Tags that no
    * element helper reads are logged and skipped.
    */
   private void readElement(Element elem, ReportSheet report, Vector elems)
      throws Exception
   {
      ReportHelper helper = getReportHelper(elem, reportVersion, reportType);

      // A null helper (unknown or unavailable tag) and a helper that is not an ElementHelper both
      // fall to the log.
      if(helper instanceof ElementHelper) {
         elems.addElement((ReportElement) helper.read(elem, report));
      }
      else {
         ReportLog.print("Unknown tag in report: " + elem.getTagName());
      }
   }

   /**
    * Get the text of the first child with a tag name.
    */
   private static String getChildValue(Element elem, String tag) {
      NodeList nodes = Tool.getChildNodesByTagName(elem, tag);

      // Only the first child with the tag counts; none gives null.
      return nodes.getLength() > 0 ? Tool.getValue(nodes.item(0)) : null;
   }

   private static final String PKG = "fendato.report.io.helper.";
   /**
    * The type value of a report file holding its data; any other value is read as a template.
    */
   private static final int REPORT = 2;
   // tag -> helper class
   private static Hashtable helpers = new Hashtable();
   // tag -> helper class of a report file, where it differs
   private static Hashtable reportHelpers = new Hashtable();
   // calling helper -> helper of the element it passes when it is missing
   private static Hashtable nullHelpers = new Hashtable();

   static {
      String[] elems = {"Text", "Heading", "TextBox", "Table", "Section",
         "Chart", "Painter", "Image", "Form", "Newline", "PageBreak",
         "CondPageBreak", "AreaBreak", "Space", "Tab", "Separator",
         "PageLayout", "TOC", "Bean", "Composite", "Subreport", "Button",
         "CheckBox", "Choice", "ImageButton", "RadioButton", "TextArea",
         "TextField"};

      // element tags are the element type followed by Element
      for(int i = 0; i < elems.length; i++) {
         // For example, Table gives the tag TableElement and the helper
         // fendato.report.io.helper.element.TableElementHelper.
         helpers.put(elems[i] + "Element",
            PKG + "element." + elems[i] + "ElementHelper");
      }

      reportHelpers.put("TableElement", PKG + "element.TableElementReportHelper");
      reportHelpers.put("PainterElement",
         PKG + "element.PainterElementReportHelper");

      // These helpers sit in the helper package itself, not in element. Image and PageLayout here
      // are separate tags from ImageElement and PageLayoutElement.
      String[][] others = {{"Hyperlink", "HyperlinkHelper"},
         {"Image", "ImageHelper"}, {"HighlightGroup", "HighlightGroupHelper"},
         {"HighlightAttr", "HighlightHelper"}, {"condition", "ConditionHelper"},
         {"groupSort", "SortOrderHelper"}, {"Shape", "ShapeHelper"},
         {"PageArea", "PageAreaHelper"}, {"PageLayout", "PageLayoutHelper"},
         {"filter", "FilterAttrHelper"}, {"conditionFilter", "ConditionAttrHelper"},
         {"GroupAttr", "GroupAttrHelper"}, {"DatasetAttr", "DatasetAttrHelper"},
         {"CrosstabAttr", "CrosstabAttrHelper"}};

      for(int i = 0; i < others.length; i++) {
         helpers.put(others[i][0], PKG + others[i][1]);
      }

      // Key is the calling helper's class, value is the helper it gets when it passes a null
      // element.
      nullHelpers.put(PKG + "ConditionAttrHelper", PKG + "ConditionHelper");
      nullHelpers.put(PKG + "SortOrderHelper", PKG + "ConditionHelper");
      nullHelpers.put(PKG + "GroupAttrHelper", PKG + "SortOrderHelper");
      nullHelpers.put(PKG + "DatasetAttrHelper", PKG + "SortOrderHelper");
   }

   /**
    * The version of the file read, from its Version tag.
    */
   protected String reportVersion;
   /**
    * The type of the file read: 1 for a template, 2 for a report.
    */
   protected int reportType;
}
