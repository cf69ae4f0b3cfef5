/*
 * Reads a table element's XML into a TableElementDef, reusing the inherited readers for element
 * attributes, common properties and table-def properties before walking the child elements. Only a
 * Table child, which replaces the lens, and onClickRange children, which become numeric Points,
 * are acted on. readTableCell overrides the parent's per-cell parsing to apply width, border,
 * inset, span, alignment, font, wrap and colour attributes to the lens cell, then stores either an
 * embedded image or whatever super.readTableCell reads.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.internal.ReportLog;
import fendato.report.internal.TableElementDef;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TableElementReportHelper, parse the XML to TableElementDef.
 */
public class TableElementReportHelper extends TableElementHelper {
   /**
    * Creates a new instance of element, used the xml data to config it.
    */
   public Object read(Element elem, Object obj) throws Exception {
      ReportSheet sheet = (ReportSheet) obj;
      Element temp = elem;
      // A 5x5 placeholder lens that a later Table child replaces, both locally and on elem2.
      DefaultTableLens table = new DefaultTableLens(5, 5);
      TableElementDef elem2 = new TableElementDef(sheet, table);

      // Parse the element properties.
      setElementAttributes(elem2, elem, sheet);
      // read common element properties
      readProperties(elem2, elem);
      // read table def properties
      readTableDefProperties(elem2, elem);

      // build the onclick range attr
      Vector clickrange = new Vector();
      NodeList list;

      // Parse info
      list = elem.getChildNodes();

      int count = list.getLength();

      // Unlike the parent read, no style, group, header, filter or highlight children are handled
      // here, so they are silently skipped.
      for(int i = 0; i < count; ++i) {
         if(list.item(i) instanceof Element) {
            elem = (Element) list.item(i);

            // Table, i.e., DefaultTableLens
            if(elem.getTagName().equals("Table")) {
               table = (DefaultTableLens) readTableLens(elem);
               elem2.setTable(table);
            }
            else if (elem.getTagName().equals("onClickRange")) {
               // A missing or non-numeric Col or Row makes parseInt throw, and that range is
               // logged and dropped, with no name-based fallback as in the parent.
               try {
                  int col = Integer.parseInt(Tool.getAttribute(elem, "Col"));
                  int row = Integer.parseInt(Tool.getAttribute(elem, "Row"));
                  clickrange.addElement(new Point(col, row));
               }
               catch(Exception ex) {
                  ReportLog.print(ex);
               }
            }
         }
      }

      // set applicable click range
      if(clickrange.size() > 0) {
         // Points keep document order and stay as raw column and row indexes (x is Col, y is Row),
         // with no mapping to header names; nothing is set when no range parsed.
         Point [] ranges = new Point[clickrange.size()];
         clickrange.copyInto(ranges);
         elem2.setOnClickRange(ranges);
      }

      return elem2;
   }

   /**
    * Read the table cell properties.
    * @param t the DefaultTableLens to set the properties to.
    * @param r the row number.
    * @param c the col number.
    * @param elem the XML element specifying the table cell.
    */
   protected void readTableCell(DefaultTableLens t, int r, int c,
                                Element elem) throws Exception
   {
      String str;

      if((str = Tool.getAttribute(elem, "Width")) != null) {
         int width = Integer.parseInt(str);
         // "-0" means a real zero width, a plain 0 means the maximum width
         if(width == 0 && !str.equals("-0")) {
            t.setColWidth(c, Integer.MAX_VALUE);
         }
         else {
            t.setColWidth(c, width);
         }
      }

      // The Row0 and Col0 variants pass -1 as the row or column index, separately from the cell's
      // own r and c borders set further down.
      if ((str = Tool.getAttribute(elem, "Row0BorderColor")) != null)
         t.setRowBorderColor(-1, c, new Color(Integer.parseInt(str)));

      if ((str = Tool.getAttribute(elem, "Row0Border")) != null)
         t.setRowBorder(-1, c, Integer.parseInt(str));

      if ((str = Tool.getAttribute(elem, "Col0BorderColor")) != null)
         t.setColBorderColor(r, -1, new Color(Integer.parseInt(str)));

      if ((str = Tool.getAttribute(elem, "Col0Border")) != null)
         t.setColBorder(r, -1, Integer.parseInt(str));

      // Colours are decimal packed RGB ints read by new Color(int), which ignores alpha; for
      // example "16711680" is 0xFF0000, pure red.
      if ((str = Tool.getAttribute(elem, "RowBorderColor")) != null)
         t.setRowBorderColor(r, c, new Color(Integer.parseInt(str)));

      if ((str = Tool.getAttribute(elem, "RowBorder")) != null)
         t.setRowBorder(r, c, Integer.parseInt(str));

      if ((str = Tool.getAttribute(elem, "ColBorderColor")) != null)
         t.setColBorderColor(r, c, new Color(Integer.parseInt(str)));

      if ((str = Tool.getAttribute(elem, "ColBorder")) != null)
         t.setColBorder(r, c, Integer.parseInt(str));

      if((str = Tool.getAttribute(elem, "Insets")) != null) {
         // Four comma-separated ints in Insets constructor order, top, left, bottom, right; fewer
         // than four throws ArrayIndexOutOfBoundsException out of this method.
         String[] ins = Tool.split(str, ',');
         t.setInsets(r, c, new Insets(Integer.parseInt(ins[0]), Integer.parseInt(ins[1]),
            Integer.parseInt(ins[2]),Integer.parseInt(ins[3])));
      }

      if((str = Tool.getAttribute(elem, "Span")) != null) {
         // Span is written as "widthxheight", so "3x2" gives Dimension(3, 2).
         String[] ins = Tool.split(str, 'x');
         t.setSpan(r, c, new Dimension(Integer.parseInt(ins[0]), Integer.parseInt(ins[1])));
      }


      if((str = Tool.getAttribute(elem, "Alignment")) != null) {
         t.setAlignment(r, c, Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "Font")) != null) {
         t.setFont(r, c, StyleFont.decode(str));
      }

      if((str = Tool.getAttribute(elem, "LineWrap")) != null) {
         t.setLineWrap(r, c, Boolean.valueOf(str).booleanValue());
      }

      if((str = Tool.getAttribute(elem, "Foreground")) != null) {
         t.setForeground(r, c, new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(elem, "Background")) != null) {
         t.setBackground(r, c, new Color(Integer.parseInt(str)));
      }

      // getElementsByTagName searches all descendants, not just direct children; only the first
      // Image is used, and when one exists super.readTableCell is not called for this cell.
      NodeList list = elem.getElementsByTagName("Image");
      if(list.getLength() > 0) {
         Element velem = (Element) list.item(0);
         ImageHelper ihelper = (ImageHelper) ReportHelper.getReportHelper(velem,
            reportVersion, reportType);
         t.setObject(r, c, (Image)ihelper.read(velem, null));
      }
      else {
         super.readTableCell(t, r, c, elem);
      }
   }
}
