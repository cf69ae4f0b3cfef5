package fendato.report.internal;

import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AttributeTableLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.style.TableStyle;
import fendato.uql.XDataSelection;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table element with named row and column attributes, a style, filters
 * and a data selection. Rows and columns are named: columns by their header
 * text, rows by special names such as "__HEADER_ROW__".
 */
public class TableXElement extends TableElementDef implements TableGroupable {
   /**
    * A cell range that reacts to a click, by row name and column name.
    */
   public static class ClickRangeAttr implements java.io.Serializable {
      /**
       * Create a click range over the cells of the named row and column.
       */
      public ClickRangeAttr(String row, String col) {
         this.row = row;
         this.col = col;
      }

      /**
       * Get the name of the row.
       */
      public String getRow() {
         return row;
      }

      /**
       * Get the name of the column.
       */
      public String getCol() {
         return col;
      }

      String row, col;
   }

   /**
    * Create a table element with an empty table.
    */
   public TableXElement(StyleSheet report) {
      this(report, new DefaultTableLens());
   }

   /**
    * Create a table element over the table.
    */
   public TableXElement(ReportSheet report, DefaultTableLens table) {
      super(report, table);
   }

   /**
    * Get the table to print: the table with the formula columns, the condition
    * filter, the filter, the highlights, the column formats and attributes and
    * the style applied in turn.
    */
   public TableLens getTable() {
      TableLens lens = table;

      if(lens == null) {
         return null;
      }

      // as in SectionXElement, formula columns come before the conditions
      if(filter != null && filter.getFormulaCount() > 0) {
         // Formula columns are added only when the filter defines some.
         lens = filter.applyFormula(lens, getReport());
      }

      if(conditions != null) {
         // A condition set that makes no filter leaves the table as it was.
         TableFilter cond = conditions.createFilter(lens, getReport());
         lens = cond == null ? lens : cond;
      }

      // as in SectionXElement, a filter that fails is logged and the table
      // is shown unfiltered
      if(filter != null) {
         try {
            lens = filter.createFilter(lens, getReport());
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      // Highlights wrap the filtered table, so they act on the rows that remain.
      if(highlight != null) {
         lens = highlight.createFilter(lens, getReport());
      }

      AttributeTableLens attrs = null;

      // Column attributes are matched by name in the table as filtered so far, and names not found
      // there are skipped. The single AttributeTableLens is made only once some column matches.
      for(Enumeration e = cols.keys(); e.hasMoreElements();) {
         String name = (String) e.nextElement();
         Hashtable attr = getAttr(cols, name);
         // A format is stored as {type, pattern} and is applied only when the type is set.
         String[] fmt = (String[]) attr.get("format");
         int c = FilterAttr.findColumn(lens, name);

         if(c < 0) {
            continue;
         }

         if(attrs == null) {
            attrs = new AttributeTableLens();
            attrs.setTable(lens);
         }

         if(fmt != null && fmt[0] != null) {
            attrs.setFormat(c, Common.getFormat(fmt[0], fmt[1]));
         }

         if(attr.get("alignment") != null) {
            attrs.setColAlignment(c, ((Integer) attr.get("alignment")).intValue());
         }

         if(attr.get("linewrap") != null) {
            attrs.setColLineWrap(c, ((Boolean) attr.get("linewrap")).booleanValue());
         }

         if(attr.get("suppressIfZero") != null) {
            attrs.setColSuppressIfZero(c, ((Boolean) attr.get("suppressIfZero")).booleanValue());
         }

         if(attr.get("suppressIfDuplicate") != null) {
            attrs.setColSuppressIfDuplicate(c,
               ((Boolean) attr.get("suppressIfDuplicate")).booleanValue());
         }
      }

      lens = attrs == null ? lens : attrs;

      // The style wraps the result last and is itself returned. Every call rebinds this one style
      // object to a newly built lens.
      if(style != null) {
         style.setTable(lens);
         return style;
      }

      return lens;
   }

   /**
    * Get the top table filter.
    */
   public FilterAttr getFilter() {
      return filter;
   }

   /**
    * Get the condition filter.
    */
   public ConditionAttr getConditionFilter() {
      return conditions;
   }

   /**
    * Get the data selection.
    */
   public XDataSelection getDataSelection() {
      return selection;
   }

   /**
    * Set the top table filter.
    */
   public void setFilter(FilterAttr filter) {
      this.filter = filter;
   }

   /**
    * Set the condition filter.
    */
   public void setConditionFilter(ConditionAttr conditions) {
      this.conditions = conditions;
   }

   /**
    * Set the highlights.
    */
   public void setHighlightFilter(HighlightAttr highlight) {
      this.highlight = highlight;
   }

   /**
    * Get the highlights of the columns, null if none are set.
    */
   public HighlightAttr getHighlightFilter() {
      return highlight;
   }

   /**
    * Set the data selection; it gives the element its data when the report
    * runs.
    */
   public void setDataSelection(XDataSelection selection) {
      this.selection = selection;
   }

   /**
    * Set the table style.
    */
   public void setStyle(TableStyle style) {
      this.style = style;
   }

   /**
    * Get the table style, null if none is set.
    */
   public TableStyle getStyle() {
      return style;
   }

   /**
    * Set the span of a cell of the table.
    */
   public void setCellSpan(int row, int col, Dimension span) {
      if(table instanceof DefaultTableLens) {
         ((DefaultTableLens) table).setSpan(row, col, span);
      }
   }

   /**
    * Set the click ranges.
    */
   public void setClickRangeAttr(ClickRangeAttr[] ranges) {
      this.clickRanges = ranges;
   }

   /**
    * Get the click ranges, null if none are set.
    */
   public ClickRangeAttr[] getClickRangeAttr() {
      return clickRanges;
   }

   /**
    * Set the hyperlink of a column.
    */
   public void setHyperlink(String col, Hyperlink link) {
      links.put(col, link);
   }

   /**
    * Set the text ID of a header text.
    */
   public void setTextID(String text, String id) {
      textIDs.put(text, id);
   }

   /**
    * Set whether the table data is embedded.
    */
   public void setEmbedded(Boolean embedded) {
      // The argument is unboxed, so it must not be null.
      this.embedded = embedded.booleanValue();
   }

   /**
    * Set whether the column widths are embedded.
    */
   public void setEmbedWidth(Boolean embedWidth) {
      this.embedWidth = embedWidth.booleanValue();
   }

   /**
    * Check if the table data is embedded.
    */
   public boolean isEmbedded() {
      return embedded;
   }

   /**
    * Check if the column widths are embedded.
    */
   public boolean isEmbedWidth() {
      return embedWidth;
   }

   /**
    * Get the names of the columns that have attributes.
    */
   public Enumeration getAttributeCols() {
      return cols.keys();
   }

   /**
    * Get the names of the rows that have attributes.
    */
   public Enumeration getAttributeRows() {
      return rows.keys();
   }

   /**
    * Get the attributes of a column.
    */
   public Object getColAttribute(String name) {
      return cols.get(name);
   }

   /**
    * Set the attributes of a column.
    */
   public void setColAttribute(String name, Object attr) {
      // getAttr casts the stored value to Hashtable, so the value must be a Hashtable of the kind
      // the setters build.
      cols.put(name, attr);
   }

   /**
    * Remove the attributes of a column.
    */
   public void removeColAttribute(String name) {
      cols.remove(name);
   }

   /**
    * Get the attributes of a row.
    */
   public Object getRowAttribute(String name) {
      return rows.get(name);
   }

   /**
    * Set the attributes of a row.
    */
   public void setRowAttribute(String name, Object attr) {
      rows.put(name, attr);
   }

   /**
    * Remove the attributes of a row.
    */
   public void removeRowAttribute(String name) {
      rows.remove(name);
   }

   /**
    * Set the alignment of a column.
    */
   public void setColAlignment(String col, int align) {
      // The attribute table of the name is made on first use, and only this key is replaced.
      getAttr(cols, col).put("alignment", new Integer(align));
   }

   /**
    * Set whether the cells of a column wrap their lines.
    */
   public void setColLineWrap(String col, boolean wrap) {
      getAttr(cols, col).put("linewrap", Boolean.valueOf(wrap));
   }

   /**
    * Set whether zero values in a column are left blank.
    */
   public void setColSuppressIfZero(String col, boolean sup) {
      getAttr(cols, col).put("suppressIfZero", Boolean.valueOf(sup));
   }

   /**
    * Set whether a value in a column is left blank when it repeats the one
    * above.
    */
   public void setColSuppressIfDuplicate(String col, boolean sup) {
      getAttr(cols, col).put("suppressIfDuplicate", Boolean.valueOf(sup));
   }

   /**
    * Set the format of a column, by format type and pattern.
    */
   public void setColFormat(String col, String type, String spec) {
      getAttr(cols, col).put("format", new String[] {type, spec});
   }

   /**
    * Set the presenter of a column, null to clear it.
    */
   public void setColPresenter(String col, String presenter) {
      // A null presenter removes the key instead of storing null, which a Hashtable does not
      // accept.
      setAttr(cols, col, "presenter", presenter);
   }

   /**
    * Set the alignment of a row.
    */
   public void setRowAlignment(String row, int align) {
      getAttr(rows, row).put("alignment", new Integer(align));
   }

   /**
    * Set whether the cells of a row wrap their lines.
    */
   public void setRowLineWrap(String row, boolean wrap) {
      getAttr(rows, row).put("linewrap", Boolean.valueOf(wrap));
   }

   /**
    * Set whether zero values in a row are left blank.
    */
   public void setRowSuppressIfZero(String row, boolean sup) {
      getAttr(rows, row).put("suppressIfZero", Boolean.valueOf(sup));
   }

   /**
    * Set whether a value in a row is left blank when it repeats the one
    * before.
    */
   public void setRowSuppressIfDuplicate(String row, boolean sup) {
      getAttr(rows, row).put("suppressIfDuplicate", Boolean.valueOf(sup));
   }

   /**
    * Set the format of a row, by format type and pattern.
    */
   public void setRowFormat(String row, String type, String spec) {
      getAttr(rows, row).put("format", new String[] {type, spec});
   }

   /**
    * Set the presenter of a row, null to clear it.
    */
   public void setRowPresenter(String row, String presenter) {
      setAttr(rows, row, "presenter", presenter);
   }

   // the attributes of a row or column, made on first use
   private static Hashtable getAttr(Hashtable map, String name) {
      Hashtable attr = (Hashtable) map.get(name);

      if(attr == null) {
         map.put(name, attr = new Hashtable());
      }

      return attr;
   }

   private static void setAttr(Hashtable map, String name, String key, Object val) {
      if(val == null) {
         getAttr(map, name).remove(key);
      }
      else {
         getAttr(map, name).put(key, val);
      }
   }

   /**
    * Clone the element; the attribute tables and the style are copied.
    */
   public Object clone() {
      TableXElement elem = (TableXElement) super.clone();
      // Each attribute table is copied as well, so the clone's setters do not change this element.
      // The values inside those tables, such as the format arrays, are shared.
      elem.cols = (Hashtable) cols.clone();
      elem.rows = (Hashtable) rows.clone();
      elem.cols.replaceAll((k, v) -> ((Hashtable) v).clone());
      elem.rows.replaceAll((k, v) -> ((Hashtable) v).clone());
      // The style is cloned because getTable rebinds it to the element's table; a shared style
      // would be rebound by both elements.
      elem.style = style == null ? null : (TableStyle) style.clone();
      return elem;
   }

   /**
    * Keyed by column name (header text); each value is a Hashtable of attributes.
    */
   private Hashtable cols = new Hashtable();
   private Hashtable rows = new Hashtable();
   private FilterAttr filter;
   private ConditionAttr conditions;
   private HighlightAttr highlight;
   private XDataSelection selection;
   private TableStyle style;
   private ClickRangeAttr[] clickRanges;
   private boolean embedded = false;
   private boolean embedWidth = false;
}
