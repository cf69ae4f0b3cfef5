package fendato.report.io.helper.element;

import fendato.report.Hyperlink;
import fendato.report.LibManager;
import fendato.report.ReportSheet;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.ConditionAttr;
import fendato.report.internal.FilterAttr;
import fendato.report.internal.HighlightAttr;
import fendato.report.internal.ReportLog;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TableXElement;
import fendato.report.io.Builder;
import fendato.report.io.helper.ConditionAttrHelper;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.FilterAttrHelper;
import fendato.report.io.helper.HighlightGroupHelper;
import fendato.report.io.helper.HyperlinkHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultTableLens;
import fendato.report.style.TableStyle;
import fendato.uql.XDataSelection;
import fendato.util.Tool;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TableElementHelper, parse the XML to TableElement for report builder.
 */
public class TableElementHelper extends ElementHelper {
   /**
    * Creates a new instance of element, used the xml data to config it.
    * @param elem the XML element specifying the table element.
    * @param obj the sheet object.
    */
   public Object read(Element elem, Object obj) throws Exception {
      // The 5x5 lens stays in use only when no Table child appears. A Table child replaces it, and
      // every later header lookup in row 0 uses whichever lens is current at that moment.
      ReportSheet sheet = (ReportSheet) obj;
      Element temp = elem;
      DefaultTableLens table = new DefaultTableLens(5, 5);
      TableXElement elem2 = new TableXElement(sheet, table);
      String str = null;

      // Parse the element properties.
      setElementAttributes(elem2, elem, sheet);
      // read common element properties
      readProperties(elem2, elem);
      // read table element properties
      readTableProperties(elem2, elem);
      // read table def properties
      readTableDefProperties(elem2, elem);

      // Table Style
      TableStyle style = null;

      if((str = Tool.getAttribute(elem, "Style")) != null) {
         if(str.indexOf("fendato.report.style") == 0)
         {
            try
            {
               style = (TableStyle) Class.forName(str).newInstance();
               elem2.setStyle(style);
            }
            catch(Throwable ex) {
               ReportLog.print(ex);
            }
         }
         else
         {
            style = getStyle(str);
            elem2.setStyle(style);
         }
      }

      // build the onclick range attr
      Vector clickrange = new Vector();
      NodeList list;
      boolean use_index = false;

      // Parse info
      list = elem.getChildNodes();

      int count = list.getLength();

      // Child order matters. Style is applied only if the Style attribute resolved to a style.
      // highlightGroups resolves column indexes against the table read so far, so a Table child
      // must come before it. Index-to-name conversion and click ranges run after the loop, against
      // the final table.
      for(int i = 0; i < count; ++i) {
         if(list.item(i) instanceof Element) {
            elem = (Element) list.item(i);

            // Table, i.e., DefaultTableLens
            if(elem.getTagName().equals("Table")) {
               table = (DefaultTableLens) readTableLens(elem);
               elem2.setTable(table);
            }
            // Style
            else if(elem.getTagName().equals("Style") && style != null) {
               readStyle(style, elem);
            }
            // Row Group
            else if(elem.getTagName().equals("RowGroup")) {
               // The RowGroup result is ORed in like the ColGroup result, so use_index reflects
               // every RowGroup and ColGroup read.
               use_index = readRowGroup(elem2, elem) || use_index;
            }
            // Col Group
            else if(elem.getTagName().equals("ColGroup")) {
               boolean flag = readColGroup(elem2, elem);
               use_index =  use_index || flag;
            }
            else if (elem.getTagName().equals("onClickRange")) {
               String col = Tool.getAttribute(elem, "Col");
               String row = Tool.getAttribute(elem, "Row");

               // Numeric Col and Row become a Point and are resolved later in setClickRanges. A
               // missing or non-numeric value makes parseInt throw, so the raw strings are kept as
               // names; note that the row goes first.
               try {
                  int i_col = Integer.parseInt(col);
                  int i_row = Integer.parseInt(row);
                  clickrange.addElement(new Point(i_col, i_row));
               }
               catch(Exception ex) {
                  clickrange.addElement(new TableXElement.ClickRangeAttr(row, col));
               }
            }
            else if(elem.getTagName().equals("Span")) {
               // Span has no catch: a missing or non-numeric col, row, width or height aborts the
               // whole read with a NumberFormatException.
               Dimension dim = new Dimension();
               int col = Integer.parseInt(Tool.getAttribute(elem,"col"));
               int row = Integer.parseInt(Tool.getAttribute(elem,"row"));

               dim.width = Integer.parseInt(Tool.getAttribute(elem, "width"));
               dim.height = Integer.parseInt(Tool.getAttribute(elem, "height"));
               elem2.setCellSpan(row, col, dim);
            }
            // Text ID
            else if(elem.getTagName().equals("TextID")) {
               String attr = Tool.getAttribute(elem, "Header");
               String id = Tool.getAttribute(elem, "ID");
               elem2.setTextID(attr, id);
            }
            // Hyperlink
            else if(elem.getTagName().equals("Hyperlink")) {
               HyperlinkHelper hlHelper = (HyperlinkHelper) ReportHelper.
                  getReportHelper(elem, reportVersion, reportType);
               Hyperlink hl = (Hyperlink)hlHelper.read(elem, null);
               String attr = Tool.getAttribute(elem, "Name");
               elem2.setHyperlink(attr, hl);
            }
            // condition filter
            else if(elem.getTagName().equals("conditionFilter")) {
               ConditionAttrHelper cdHelper =
                  (ConditionAttrHelper) ReportHelper.getReportHelper(elem, reportVersion, reportType);
               ConditionAttr attr = (ConditionAttr) cdHelper.read(elem, null);
               elem2.setConditionFilter(attr);
            }
            // data selection, only used when no query is set
            else if(elem2.getProperty("query") == null &&
               elem.getTagName().equals("dataselection"))
            {
               XDataSelection sel = new XDataSelection(true);
               sel.parseXML(elem);
               elem2.setDataSelection(sel);
            }
            // filter
            else if(elem.getTagName().equals("filter")) {
               FilterAttrHelper filterHelper =
                  (FilterAttrHelper) ReportHelper.getReportHelper(elem, reportVersion, reportType);
               FilterAttr fattr = (FilterAttr)filterHelper.read(elem, null);
               elem2.setFilter(fattr);
            }
            // highlight groups
            else if(elem.getTagName().equals("highlightGroups")) {
               setHighlight(elem2,elem, table);
            }
            else if(elem.getTagName().equals("Headers")) {
               NodeList hlist = Tool.getChildNodesByTagName(elem, "HeaderRow");
               Element velem;

               // The header row count is the number of HeaderRow children, and r is used as the
               // row index, so the headers fill rows 0 to count-1.
               elem2.setHeaderRowCount(hlist.getLength());

               for(int r=0; r<hlist.getLength(); r++) {
                  NodeList hlist2 = Tool.getChildNodesByTagName((Element) hlist.item(r),
                                                                "ColumnHeader");

                  for(int c=0; c<hlist2.getLength(); c++) {
                     velem = (Element) hlist2.item(c);
                     elem2.setHeader(Tool.getAttribute(velem,"header"), r,
                                     Tool.getValue(velem));
                  }
               }
            }
            else if(elem.getTagName().equals("Header")) {
               // The single-row Header form always targets row 0.
               elem2.setHeaderRowCount(1);
               NodeList hlist = Tool.getChildNodesByTagName(elem, "ColumnHeader");

               for(int k=0; k<hlist.getLength(); k++) {
                  Element velem = (Element) hlist.item(k);
                  elem2.setHeader(Tool.getAttribute(velem,"header"), 0,
                                  Tool.getValue(velem));
               }
            }
         }
      }

      // convert all row/col with index to name
      if(use_index) {
         // This runs after all children, so it uses the header row of the last Table read.
         changeIndexToName(elem2, table);
      }

      // set the click range based on the index to name table
      setClickRanges(elem2, clickrange, table);

      return elem2;
   }

   /**
    * Read the table properties.
    * @param element the TableXElement to set the properties to.
    * @param elem the XML element specifying the table element.
    */
   private void readTableProperties(TableXElement element, Element elem) {
      // boolean EmbedWidth
      String attr;
      if((attr = Tool.getAttribute(elem, "EmbedWidth")) != null) {
         // Boolean.valueOf treats only "true" (any case) as true; any other value gives false.
         element.setEmbedWidth(Boolean.valueOf(attr));
      }
      //boolean Embedded
      if ((attr = Tool.getAttribute(elem, "Embedded")) != null) {
         element.setEmbedded(Boolean.valueOf(attr));
      }
   }

   /**
    * Read the TableDef properties.
    * @param tdef the TableElementDef to set the properties to.
    * @param elem the XML element specifying the table element.
    */
   protected void readTableDefProperties(TableElementDef tdef, Element elem) {
      // Parse table properties
      String attr;
      // double TableWidth
      if((attr = Tool.getAttribute(elem, "TableWidth")) != null) {
         tdef.setTableWidth(Double.valueOf(attr));
      }
      // int[] FixedWidths
      if((attr = Tool.getAttribute(elem, "FixedWidths")) != null) {
         // Every comma-separated entry must be an integer, for example "100,50" gives {100, 50]. A
         // blank or non-numeric entry throws.
         String[] widths = Tool.split(attr, ',');
         int[] iwidths = new int[widths.length];

         for(int j=0; j<iwidths.length; j++) {
            iwidths[j] = Integer.parseInt(widths[j]);
         }

         tdef.setFixedWidths(iwidths);
      }
      // int Layout
      if((attr = Tool.getAttribute(elem, "Layout")) != null) {
         tdef.setLayout(Integer.parseInt(attr));
      }
      // int TableAdvance
      if((attr = Tool.getAttribute(elem, "TableAdvance")) != null) {
         tdef.setTableAdvance(Integer.parseInt(attr));
      }
      // boolean OrphanControl
      if((attr = Tool.getAttribute(elem, "OrphanControl")) != null) {
         tdef.setOrphanControl(attr.equalsIgnoreCase("true"));
      }
      // Insets Padding
      if((attr = Tool.getAttribute(elem, "Padding")) != null) {
         // Four values are required in Insets order: top, left, bottom, right. For example
         // "1,2,3,4" gives top 1, left 2, bottom 3, right 4. Fewer than four values throws an
         // index exception.
         String[] ins = Tool.split(attr, ',');
         tdef.setPadding(new Insets(Integer.parseInt(ins[0]),Integer.parseInt(ins[1]),
                 Integer.parseInt(ins[2]),Integer.parseInt(ins[3])));
      }
   }

   /**
    * Read the style properties.
    * @param style the TableStyle to set the properties to.
    * @param elem the XML element specifying the table style.
    */
   private void readStyle(TableStyle style, Element elem) {
      String str;

      // Every flag is set unconditionally. A missing attribute gives Boolean.valueOf(null), which
      // is false, so an absent flag turns that option off rather than leaving the style's own
      // setting.
      str = Tool.getAttribute(elem, "RowBorderC");
      style.setApplyRowBorderColor(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "ColBorderC");
      style.setApplyColBorderColor(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "RowBorder");
      style.setApplyRowBorder(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "ColBorder");
      style.setApplyColBorder(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "Insets");
      style.setApplyInsets(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "Alignment");
      style.setApplyAlignment(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "Font");
      style.setApplyFont(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "LineWrap");
      style.setApplyLineWrap(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "Foreground");
      style.setApplyForeground(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "Background");
      style.setApplyBackground(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "FirstRow");
      style.setFormatFirstRow(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "FirstCol");
      style.setFormatFirstCol(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "LastRow");
      style.setFormatLastRow(Boolean.valueOf(str));

      str = Tool.getAttribute(elem, "LastCol");
      style.setFormatLastCol(Boolean.valueOf(str));
   }

   /**
    * Read the row group properties.
    * @param element the TableXElement to set the properties to.
    * @param elem the XML element specifying the row group.
    * @return true if using index.
    */
   private boolean readRowGroup(TableXElement element, Element elem) {
      // Parse RowGroup
      Element velem;
      String attr;
      NodeList hlist = Tool.getChildNodesByTagName(elem, "Row");
      // A row is keyed by its name, or by its index if it has no name. If both are missing, the
      // key is null.
      String key = "";
      boolean use_index = false;

      for(int r=0; r<hlist.getLength(); r++) {
         velem = (Element) hlist.item(r);
         // use name as key
         if((key = Tool.getAttribute(velem,"name")) == null) {
            // no name, fall back to the index
            key = Tool.getAttribute(velem, "index");
            use_index = true;
         }

         // Row alignment
         if ((attr = Tool.getAttribute(velem, "alignment")) != null)
            element.setRowAlignment(key, Integer.parseInt(attr));

         // Row line wrap
         if ((attr = Tool.getAttribute(velem, "linewrap")) != null)
            element.setRowLineWrap(key, attr.equalsIgnoreCase("true"));

         // Row suppress if zero
         if ((attr = Tool.getAttribute(velem, "suppressIfZero")) != null)
            element.setRowSuppressIfZero(key, attr.equalsIgnoreCase("true"));

         // Row suppress if duplicate
         if ((attr = Tool.getAttribute(velem, "suppressIfDuplicate")) != null)
            element.setRowSuppressIfDuplicate(key, attr.equalsIgnoreCase("true"));

         // Format and presenter are set for every row, even when the attributes are absent and the
         // values are null.
         element.setRowFormat(key, Tool.getAttribute(velem, "format"),
                              Tool.getAttribute(velem, "format_spec"));

         element.setRowPresenter(key, Tool.getAttribute(velem, "presenter"));
      }

      // True if any row was keyed by index, which tells read to run changeIndexToName.
      return use_index;
   }

   /**
    * Read the col group properties.
    * @param element the TableXElement to set the properties to.
    * @param elem the XML element specifying the col group.
    * @return true if using index.
    */
   private boolean readColGroup(TableXElement element, Element elem) {
      // Parse ColGroup
      Element velem;
      String attr;
      NodeList hlist = Tool.getChildNodesByTagName(elem, "Col");
      boolean use_index = false;
      String key = "";

      for(int r=0; r<hlist.getLength(); r++) {
         velem = (Element) hlist.item(r);

         // Same name-or-index key rule as readRowGroup.
         if((key = Tool.getAttribute(velem,"name")) == null) {
            key = Tool.getAttribute(velem, "index");
            use_index = true;
         }

         // Col alignment
         if ((attr = Tool.getAttribute(velem, "alignment")) != null)
            element.setColAlignment(key, Integer.parseInt(attr));

         // Col line wrap
         if ((attr = Tool.getAttribute(velem, "linewrap")) != null)
            element.setColLineWrap(key, attr.equalsIgnoreCase("true"));

         // Col suppress if zero
         if ((attr = Tool.getAttribute(velem, "suppressIfZero")) != null)
            element.setColSuppressIfZero(key, attr.equalsIgnoreCase("true"));

         // Col suppress if duplicate
         if ((attr = Tool.getAttribute(velem, "suppressIfDuplicate")) != null)
            element.setColSuppressIfDuplicate(key, attr.equalsIgnoreCase("true"));

         // Col format
         element.setColFormat(key, Tool.getAttribute(velem, "format"),
                              Tool.getAttribute(velem, "format_spec"));

         // Col presenter
         element.setColPresenter(key, Tool.getAttribute(velem, "presenter"));
      }

      return use_index;
   }

   /**
    * Replace the index keys of the row and column attributes with names.
    * Rows map to the special row names, columns to the table header.
    */
   private void changeIndexToName(TableXElement element,
                                  DefaultTableLens table)
   {
      // change the rows with index attributes to the special row names
      Enumeration enu = element.getAttributeRows();
      // The keys are copied first because entries are removed and added while walking them, which
      // the live enumeration would not tolerate.
      Vector predroplist = new Vector();

      while(enu.hasMoreElements()) {
         predroplist.addElement(enu.nextElement());
      }

      for(int i = 0; i < predroplist.size(); i++) {
         String key = (String) predroplist.elementAt(i);

         // Index 0, 1 and 2 stand for the header row, all cells and the trailer row.
         if(key.equals("0")) {
            element.setRowAttribute("__HEADER_ROW__",
                                    element.getRowAttribute(key));
         }
         else if(key.equals("1")) {
            element.setRowAttribute("__ALL CELLS__",
                                    element.getRowAttribute(key));
         }
         else if(key.equals("2")) {
            element.setRowAttribute("__TRAILER_ROW__",
                                    element.getRowAttribute(key));
         }

         // Every numeric key in the snapshot is removed, and only 0, 1 and 2 are carried over
         // under the special names. Name keys stay.
         if(key.matches("[0-9]+")) {
            element.removeRowAttribute(key);
         }
      }

      // change the column index attributes to the header names
      enu = element.getAttributeCols();
      predroplist = new Vector();

      while(enu.hasMoreElements()) {
         predroplist.addElement(enu.nextElement());
      }

      // Only numeric keys below the column count whose row-0 header is non-null are moved. For
      // example, key "2" with header "Price" in row 0, column 2 moves to "Price". Name keys fail
      // parseInt and are left as they are.
      for(int i = 0; i < predroplist.size(); i++) {
         try {
            String key = (String) predroplist.elementAt(i);
            int ix = Integer.parseInt(key);
            Object val = null;

            if(ix < table.getColCount()) {
               val = table.getObject(0, ix);

               if(val != null) {
                  element.setColAttribute(val.toString(),
                                          element.getColAttribute(key));
                  element.removeColAttribute(key);
               }
            }
         }
         catch(Exception ex) {
         }
      }
   }

   /**
    * Set the onclick range after columns are built.
    */
   private void setClickRanges(TableXElement element,
                               Vector list,
                               DefaultTableLens table)
   {
      // build onclickrange
      if(list.size() > 0) {
         TableXElement.ClickRangeAttr[] attrs
            = new TableXElement.ClickRangeAttr[list.size()];
         // Whether Points are collected at all depends only on the first entry.
         Point[] points = list.elementAt(0) instanceof Point ? new Point[attrs.length] : null;

         for(int i = 0; i < attrs.length; i++) {
            if(list.elementAt(i) instanceof Point) {
               Point pt = (Point) list.elementAt(i);
               // The copy is taken before clamping, so setOnClickRange keeps the x as read.
               if(points != null) points[i] = new Point(pt);
               String str = null;

               // Row 0 means the header row and Integer.MAX_VALUE means the trailer. Every other
               // row maps to all cells.
               switch(pt.y) {
               case 0:
                  str = "__HEADER_ROW__";
                  break;
               case Integer.MAX_VALUE:
                  str = "__TRAILER_ROW__";
                  break;
               default:
                  str = "__ALL CELLS__";
               }

               // Clamping changes the Point held in the list. For example, x=7 with 5 columns
               // becomes 4. A negative x is not raised.
               pt.x = Math.min(pt.x, table.getColCount()-1);
               Object obj = table.getObject(0, pt.x);
               // A null header in row 0 means the range covers all columns.
               String str2 = obj == null ? "__ALL CELLS__" : obj.toString();

               attrs[i] = new TableXElement.ClickRangeAttr(str, str2);
            }
            else {
               attrs[i] = (TableXElement.ClickRangeAttr) list.elementAt(i);
            }
         }

         element.setClickRangeAttr(attrs);

         if(points != null) {
            element.setOnClickRange(points);
         }
      }
   }

   /**
    * Set the highlight filter.
    */
   private void setHighlight(TableXElement element, Element elem,
                             DefaultTableLens table)
         throws Exception
   {
      NodeList hlist = Tool.getChildNodesByTagName(elem, "highlightCol");
      HighlightAttr attr = new HighlightAttr();

      for(int r=0; r<hlist.getLength(); r++) {
         Element velem = (Element) hlist.item(r);
         NodeList glist = Tool.getChildNodesByTagName(velem, "HighlightGroup");

         // Only the first HighlightGroup inside each highlightCol is used.
         if(glist.getLength() != 0) {
            Element gelem = (Element) glist.item(0);

            HighlightGroupHelper hghelper = (HighlightGroupHelper) ReportHelper.
               getReportHelper(gelem, reportVersion, reportType);
            HighlightGroup group =
                  (HighlightGroup) hghelper.read(gelem, null);

            try {
               String col = Tool.getAttribute(velem,"name");

               if(col == null) {
                  // A missing or non-numeric col throws NumberFormatException. The catch below
                  // swallows it, so that group is dropped.
                  int i_col = Integer.parseInt(Tool.getAttribute(velem, "col"));

                  if(i_col < table.getColCount()) {
                     Object val = table.getObject(0, i_col);

                     // A column with no header text has no name to key on, so its group is
                     // skipped.
                     if(val == null) {
                        continue;
                     }

                     col = val.toString();
                  }
               }

               attr.setHighlightGroup(col, group);
            }
            catch(NumberFormatException ex) {
            }
         }
      }

      // The filter is set even when no group was read.
      element.setHighlightFilter(attr);
   }

   /**
    * Get the defined table style by name.
    * @param name style name
    * @return found table style, null if style not found
    */
   private TableStyle getStyle(String name) {
      TableStyle style = null;
      // Lookup order is embedded styles, then the library, then a class in fendato.report.style
      // with this name.
      Vector embedded = Builder.getEmbeddedStyles();

      for(int i=0; i<embedded.size(); i++) {
         TableStyle tstyle = (TableStyle) embedded.elementAt(i);

         if(tstyle.getName().equals(name)) {
            style = tstyle;
            break;
         }
      }

      if(style == null) {
         style = LibManager.getManager().getTableStyle(name);
      }

      if(style == null) {
         try {
           // maybe it's a style class?
            name = "fendato.report.style." + name;
            style = (TableStyle) Class.forName(name).newInstance();
         }
         catch(Exception ex) {
            // not a style class
            ReportLog.print("Table style not found: " + name);
         }
      }

      // The clone keeps readStyle's flag changes from altering the shared embedded or library
      // instance.
      if(style != null)
         style = (TableStyle) style.clone();

      return style;
   }
}
