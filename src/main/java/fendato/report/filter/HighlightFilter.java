package fendato.report.filter;

import fendato.report.TableLens;
import fendato.report.lens.AttributeTableLens;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

/**
 * A table filter that gives the data cells (below the header rows) the
 * font and colors of the highlight their value meets. A column's own
 * highlight group is tried first, then the group set for all columns
 * (column -1).
 */
public class HighlightFilter extends AttributeTableLens {
   /**
    * Create a filter.
    * @param table the base table.
    */
   public HighlightFilter(TableLens table) {
      super(table);
   }

   /**
    * Set the highlight group of a column, -1 for all columns.
    */
   public void setHighlightGroup(int col, HighlightGroup group) {
      groups.put(Integer.valueOf(col), group);
   }

   // the highlight of a cell, null if none
   private Highlight getHighlight(int row, int col) {
      // Header rows are never highlighted, so they always keep the base table's attributes.
      if(row < getHeaderRowCount()) {
         return null;
      }

      // The value comes from the base table, not from any other filter stacked on this one.
      Object val = getTable().getObject(row, col);
      Highlight hl = findGroup(col, val);
      // A column's own group wins. The all-columns group is tried only when the column has no
      // group or its group matches nothing.
      return hl != null ? hl : findGroup(-1, val);
   }

   private Highlight findGroup(int col, Object val) {
      HighlightGroup group = (HighlightGroup) groups.get(Integer.valueOf(col));
      return group == null ? null : group.findGroup(val);
   }

   public Font getFont(int row, int col) {
      Highlight hl = getHighlight(row, col);
      // Each attribute falls back on its own: a highlight that sets only a background leaves the
      // base font and text color.
      return hl != null && hl.getFont() != null ? hl.getFont() : super.getFont(row, col);
   }

   public Color getForeground(int row, int col) {
      Highlight hl = getHighlight(row, col);
      return hl != null && hl.getForeground() != null ? hl.getForeground() :
         super.getForeground(row, col);
   }

   public Color getBackground(int row, int col) {
      Highlight hl = getHighlight(row, col);
      return hl != null && hl.getBackground() != null ? hl.getBackground() :
         super.getBackground(row, col);
   }

   /**
    * Hashtable rejects null values, so setting a null group throws NullPointerException. Setting a
    * column again replaces its group.
    */
   private Hashtable groups = new Hashtable(); // Integer column -> HighlightGroup
}
