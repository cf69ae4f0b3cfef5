/*
 * Reads XML DOM elements into report objects: the attributes shared by all report elements, tab
 * stops, script, onClick and property children, painter layout and hyperlinks (including shaped
 * hyperlink areas), and whole tables with their rows and cells. Subclasses call these protected
 * methods while reading their own element types, and each method writes its results straight into
 * the object passed in. Nested Hyperlink and Image elements go to helpers looked up through
 * getReportHelper, using the reportVersion and reportType fields inherited from ReportHelper. A
 * section given to setCurrentSection is kept in curSection.
 */
package fendato.report.io.helper;

import fendato.report.Hyperlink;
import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.DefaultGroupedTable;
import fendato.report.internal.ReportLog;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.TabSupport;
import fendato.report.internal.XMLException;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class of for reading report/table elements.
 *
 */

public class ElementHelper extends ReportHelper {
   public ElementHelper() {
   }

   /**
    * Used by Table reader and Report reader to set up the section
    * before calling reader methods on ReportElement.
    */
   public void setCurrentSection(SectionXElement section) {
      // There is no null check; each call replaces the previously stored section.
      this.curSection = section;
   }

   /**
    * Set attribute that are used for ReportElement.
    * @param element the ReportElement object.
    * @param obj the XML document element associated with.
    */
   protected void setElementAttributes(ReportElement element, Element obj, ReportSheet sheet) {
      // The element must be a BaseElement, or this cast throws ClassCastException.
      BaseElement base = (BaseElement) element;
      String str;

      if ((str = Tool.getAttribute(obj, "ID")) != null) {
         // The old ID is read before it is overwritten because the renumbering below needs both
         // values.
         String oldID = base.getID();
         base.setID(str);

         // When both IDs are the type name followed by a number, getNextID is called once for each
         // step of the difference. For example, type "Text" with old ID "Text3" and new ID "Text7"
         // gives diff 4, so there are four calls. A lower new ID gives a negative diff, so the
         // loop does not run. A non-numeric suffix throws inside the try, and the catch ignores
         // it.
         if (str.startsWith(base.getType()) && oldID.startsWith(base.getType())) {
            try {
               int idx = base.getType().length();
               int id1 = Integer.parseInt(str.substring(idx));
               int id2 = Integer.parseInt(oldID.substring(idx));
               int diff = id1 - id2;

               for (int i = 0; i < diff; i++) {
                  sheet.getNextID(base.getType());
               }
            }
            catch(Throwable ex) {
            }
         }
      }

      // Numeric attributes are parsed without a catch, so a malformed value throws
      // NumberFormatException out of this method, and attributes after it are not applied.
      if ((str = Tool.getAttribute(obj, "Alignment")) != null)
         base.setAlignment(Integer.parseInt(str));

      if ((str = Tool.getAttribute(obj, "Indent")) != null)
         base.setIndent(Double.valueOf(str).doubleValue());

      if ((str = Tool.getAttribute(obj, "Hindent")) != null)
         base.setHindent(Integer.parseInt(str));

      if ((str = Tool.getAttribute(obj, "Font")) != null)
         base.setFont(StyleFont.decode(str));

      // Color(int) takes the low 24 bits as RGB and is fully opaque. For example, "16711680" gives
      // pure red.
      if ((str = Tool.getAttribute(obj, "Foreground")) != null)
         base.setForeground(new Color(Integer.parseInt(str)));

      // Background is the one attribute here that is reset when it is absent: a missing value
      // clears it to null. Every other missing attribute leaves the element's current value
      // unchanged.
      if ((str = Tool.getAttribute(obj, "Background")) != null) {
         base.setBackground(new Color(Integer.parseInt(str)));
      }
      else {
         base.setBackground(null);
      }

      if ((str = Tool.getAttribute(obj, "Spacing")) != null)
         base.setSpacing(Integer.parseInt(str));

      // Boolean.valueOf(String) is true only for "true", in any letter case; every other text
      // gives false.
      if ((str = Tool.getAttribute(obj, "Block")) != null)
         base.setBlock(Boolean.valueOf(str));

      if ((str = Tool.getAttribute(obj, "Continuation")) != null)
         base.setContinuation(Boolean.valueOf(str));

      if ((str = Tool.getAttribute(obj, "Visible")) != null)
         base.setVisible(Boolean.valueOf(str));

      if ((str = Tool.getAttribute(obj, "KeepWithNext")) != null)
         base.setKeepWithNext(Boolean.valueOf(str));

      if ((str = Tool.getAttribute(obj, "Target")) != null)
         base.setTarget(str);
   }

   /**
    * Set tab attributes. These are attributes used for TabSupport
    * implementations. Read attributes that define the tabbing style of the
    * object, such as its tab stops.
    * @param obj the object containing the tab support data in this prototype.
    * @param el the XML element associated with.
    */
   protected void setTabAttributes(TabSupport obj, Element el) {
      String val;

      if ((val = Tool.getAttribute(el, "FillStyle")) != null)
         obj.setFillStyle(Integer.parseInt(val));

      if ((val = Tool.getAttribute(el, "TabStops")) != null) {
         // TabStops is a comma-separated list of numbers in the order they are given.
         String[] rec = Tool.split(val, ',');
         double[] da = new double[rec.length];

         for (int i = 0; i < da.length; i++) {
            try {
               da[i] = Double.valueOf(rec[i]).doubleValue();
            }
            catch(Exception ex) {
               ReportLog.print(ex);
               // A bad entry is logged and replaced by the previous stop, or by 0 for the first
               // entry. For example, "36,abc,72" gives {36, 36, 72}.
               da[i] = (i > 0) ? da[i - 1] : 0;
            }
         }

         obj.setTabStops(da);
      }
   }

   /**
    * Read properties from a section.
    * @param element the ReportElement object.
    * @param obj the XML document element associated with.
    */
   protected void readProperties(ReportElement element, Element obj)
      throws XMLException, IOException
   {
      // Only direct children are examined. Text and comment nodes are skipped, and tags other than
      // script, onClick and property are ignored.
      NodeList nl = obj.getChildNodes();

      for (int i = 0; i < nl.getLength(); i++) {
         if (!(nl.item(i) instanceof Element)) {
            continue;
         }

         Element elem = (Element) nl.item(i);

         if (elem.getTagName().equals("script")) {
            element.setScript(Tool.getValue(elem));
         }
         else if (elem.getTagName().equals("onClick")) {
            element.setOnClick(Tool.getValue(elem));
         }
         else if (elem.getTagName().equals("property")) {
            // A property needs both a name child and a value child, or it is dropped. If either
            // child appears more than once, the last one read is used.
            String name = null;
            String value = null;
            NodeList nl1 = elem.getChildNodes();

            for (int i1 = 0; i1 < nl1.getLength(); i1++) {
               if (!(nl1.item(i1) instanceof Element)) {
                  continue;
               }

               Element elem1 = (Element) nl1.item(i1);

               if (elem1.getTagName().equals("name")) {
                  name = Tool.getValue(elem1);
               }
               else if (elem1.getTagName().equals("value")) {
                  value = Tool.getValue(elem1);
               }
            }

            if (name != null && value != null) {
               element.setProperty(name, value);
            }
         }
      }
   }

   /**
    * Set attribute that used by painter element.
    * @param element the painter element.
    * @param root the XML document element.
    */
   protected void setPainterAttributes(PainterElement element, Element root)
      throws Exception
   {
      String val;

      // Layout, Wrapping and Rotation are plain integers, applied only when present.
      if ((val = Tool.getAttribute(root, "Layout")) != null)
         element.setLayout(Integer.parseInt(val));

      if ((val = Tool.getAttribute(root, "Wrapping")) != null)
         element.setWrapping(Integer.parseInt(val));

      if ((val = Tool.getAttribute(root, "Rotation")) != null)
         element.setRotation(Integer.parseInt(val));

      if ((val = Tool.getAttribute(root, "Anchor")) != null) {
         // Anchor is "x,y" as floats; for example, "1.5,2" gives Position(1.5, 2.0). With fewer
         // than two parts, indexing datas[1] throws.
         String[] datas = Tool.split(val, ',');
         element.setAnchor(new Position(Float.valueOf(datas[0]).floatValue(),
            Float.valueOf(datas[1]).floatValue()));
      }

      if ((val = Tool.getAttribute(root, "Size")) != null) {
         // Size is split on the letter x, as in "3x2.5", so a comma cannot be used here.
         String[] datas = Tool.split(val, 'x');
         element.setSize(new Size(Float.valueOf(datas[0]).floatValue(),
            Float.valueOf(datas[1]).floatValue()));
      }

      if ((val = Tool.getAttribute(root, "Margin")) != null) {
         // Margin needs four comma-separated integers in Insets constructor order: top, left,
         // bottom, right.
         String[] datas = Tool.split(val, ',');
         element.setMargin(new Insets(Integer.parseInt(datas[0]),
            Integer.parseInt(datas[1]), Integer.parseInt(datas[2]),
            Integer.parseInt(datas[3])));
      }

      // Only the first Hyperlink child is read; any further ones are ignored.
      NodeList nl = Tool.getChildNodesByTagName(root, "Hyperlink");

      if (nl != null && nl.getLength() > 0) {
         Element elem = (Element) nl.item(0);
         HyperlinkHelper helper = (HyperlinkHelper) getReportHelper(elem,
            reportVersion, reportType);
         Hyperlink hlink = (Hyperlink) helper.read(elem, null);
         element.setHyperlink(hlink);
      }

      nl = Tool.getChildNodesByTagName(root, "HyperlinkArea");

      // Each HyperlinkArea produces at most one shape. Polygon is checked first, then Rectangle,
      // then Ellipse, so when an area has several shape children only the first in that order is
      // used.
      for (int i = 0; nl != null && i < nl.getLength(); i++) {
         Element area = (Element) nl.item(i);
         Element elem;
         Shape shape = null;
         NodeList nl1 = null;

         if ((nl1 = Tool.getChildNodesByTagName(area, "Polygon")) != null &&
            nl1.getLength() > 0)
         {
            // Only the first Polygon is used. Its vertices come from the x and y attributes of
            // each Point child, in document order.
            nl1 = Tool.getChildNodesByTagName((Element) nl1.item(0), "Point");
            Polygon polygon = new Polygon();

            for (int i1 = 0; i1 < nl1.getLength(); i1++) {
               elem = (Element) nl1.item(i1);
               polygon.addPoint(Integer.parseInt(Tool.getAttribute(elem, "x")),
                  Integer.parseInt(Tool.getAttribute(elem, "y")));
            }

            shape = polygon;
         }
         else if ((nl1 = Tool.getChildNodesByTagName(area, "Rectangle")) != null
            && nl1.getLength() > 0)
         {
            elem = (Element) nl1.item(0);
            shape = new Rectangle(Integer.parseInt(Tool.getAttribute(elem, "x")),
               Integer.parseInt(Tool.getAttribute(elem, "y")),
               Integer.parseInt(Tool.getAttribute(elem, "width")),
               Integer.parseInt(Tool.getAttribute(elem, "height")));
         }
         else if ((nl1 = Tool.getChildNodesByTagName(area, "Ellipse")) != null
            && nl1.getLength() > 0)
         {
            elem = (Element) nl1.item(0);
            // The ellipse's bounds are parsed as integers and then widened into the float ellipse.
            shape = new Ellipse2D.Float(Integer.parseInt(Tool.getAttribute(elem, "x")),
               Integer.parseInt(Tool.getAttribute(elem, "y")),
               Integer.parseInt(Tool.getAttribute(elem, "width")),
               Integer.parseInt(Tool.getAttribute(elem, "height")));
         }

         nl1 = Tool.getChildNodesByTagName(area, "Hyperlink");

         // An area is dropped when it has no recognized shape or no Hyperlink child.
         if (nl1 != null && nl1.getLength() > 0 && shape != null) {
            elem = (Element) nl1.item(0);
            HyperlinkHelper helper = (HyperlinkHelper) getReportHelper(elem,
               reportVersion, reportType);
            Hyperlink hlink = (Hyperlink) helper.read(elem, null);
            element.setHyperlink(shape, hlink);
         }
      }
   }

   /**
    * Read a table lens from an XML document element.
    * @param obj the XML document element associated with.
    */
   protected TableLens readTableLens(Element obj)
      throws Exception
   {
      DefaultTableLens table = null;
      DefaultGroupedTable gt = null;

      // A GroupedTable tag yields a DefaultGroupedTable, held in both variables. gt stays non-null
      // only in this case and enables the group-specific row and cell attributes below. Any other
      // tag gives a plain 2x2 table, which is resized next.
      if (obj.getTagName().equals("GroupedTable")) {
         gt = new DefaultGroupedTable();
         table = gt;

         String val = Tool.getAttribute(obj, "GroupColCount");

         if (val != null) {
            gt.setGroupColCount(Integer.parseInt(val));
         }

         val = Tool.getAttribute(obj, "GrandSummary");

         if (val != null) {
            gt.setGrandSummary(val.equalsIgnoreCase("true"));
         }
      }
      else {
         table = new DefaultTableLens(2, 2);
      }

      // Rows, Cols, HeaderRow and HeaderCol are required; a missing one reaches Integer.parseInt
      // as null and throws NumberFormatException. The trailer counts are optional.
      table.setRowCount(Integer.parseInt(Tool.getAttribute(obj, "Rows")));
      table.setColCount(Integer.parseInt(Tool.getAttribute(obj, "Cols")));
      table.setHeaderRowCount(Integer.parseInt(Tool.getAttribute(obj, "HeaderRow")));
      table.setHeaderColCount(Integer.parseInt(Tool.getAttribute(obj, "HeaderCol")));

      String val = Tool.getAttribute(obj, "TrailerRow");

      if (val != null) {
         table.setTrailerRowCount(Integer.parseInt(val));
      }

      val = Tool.getAttribute(obj, "TrailerCol");

      if (val != null) {
         table.setTrailerColCount(Integer.parseInt(val));
      }

      // Row and column indexes come from each TR's and TD's position among its siblings, not from
      // any attribute. The loops do not check these positions against the Rows and Cols values set
      // above.
      NodeList nl = Tool.getChildNodesByTagName(obj, "TR");

      for (int i = 0; i < nl.getLength(); i++) {
         Element el = (Element) nl.item(i);

         if ((val = Tool.getAttribute(el, "Height")) != null)
            table.setRowHeight(i, Integer.parseInt(val));

         if (gt != null) {
            if ((val = Tool.getAttribute(el, "GroupHeaderRow")) != null)
               gt.setGroupHeaderRow(i, val.equalsIgnoreCase("true"));

            if ((val = Tool.getAttribute(el, "SummaryRow")) != null)
               gt.setSummaryRow(i, val.equalsIgnoreCase("true"));

            if ((val = Tool.getAttribute(el, "GroupLevel")) != null)
               gt.setGroupLevel(i, Integer.parseInt(val));

            if ((val = Tool.getAttribute(el, "SummaryLevel")) != null)
               gt.setSummaryLevel(i, Integer.parseInt(val));

            if ((val = Tool.getAttribute(el, "BaseRow")) != null)
               gt.setBaseRowIndex(i, Integer.parseInt(val));
         }

         NodeList nl1 = Tool.getChildNodesByTagName(el, "TD");

         for (int j = 0; j < nl1.getLength(); j++) {
            // The row element variable is reused for each cell, which works because all row
            // attributes have already been read.
            el = (Element) nl1.item(j);

            if (gt != null) {
               if ((val = Tool.getAttribute(el, "GroupHeaderCell")) != null)
                  gt.setGroupHeaderCell(i, j, val.equalsIgnoreCase("true"));

               // SummaryCol is keyed by column only, so a TD in a later row overwrites the value
               // set for the same column by an earlier row.
               if ((val = Tool.getAttribute(el, "SummaryCol")) != null)
                  gt.setSummaryCol(j, val.equalsIgnoreCase("true"));
            }

            readTableCell(table, i, j, el);
         }
      }

      return table;
   }

   /**
    * Read a table cell from an XML document element.
    * @param table the table lens that contains the cell.
    * @param row the row index of the cell.
    * @param col the column index of the cell.
    * @param obj the XML document element associated with.
    */
   protected void readTableCell(DefaultTableLens table, int row, int col,
                                Element obj)
      throws Exception
   {
      // The Type attribute decides how the cell text is converted. A null Type is still passed on
      // to Tool.getData.
      String type = Tool.getAttribute(obj, "Type");

      // if type is image, create an image element
      if (type != null && type.equals("Image")) {
         // An Image cell is read from its first Image child through the image helper. With no such
         // child the cell is left unset, and the return skips text handling in either case.
         NodeList nl = Tool.getChildNodesByTagName(obj, "Image");

         if (nl.getLength() > 0) {
            Element el = (Element) nl.item(0);
            Image img = (Image) ((ImageHelper) getReportHelper(el, reportVersion, reportType)).read(el, null);
            table.setObject(row, col, img);
         }

         return;
      }

      String data = Tool.getValue(obj);

      // One pair of surrounding double quotes is removed; for example, "\"abc\"" becomes abc.
      if (data != null && data.startsWith("\"") && data.endsWith("\"")) {
         data = data.substring(1, data.length() - 1);
      }

      Object val = Tool.getData(type, data);
      table.setObject(row, col, val);
   }

   /**
    * Holds the section passed to setCurrentSection; it starts as null until that method is called.
    */
   protected SectionXElement curSection;
}
