package fendato.report.internal;

import fendato.report.Comparer;
import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.CrosstabGrid;
import fendato.report.filter.DefaultComparer;
import fendato.report.filter.Formula;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A crosstab of a table: the distinct values of the row header columns
 * make the rows, those of the column header columns make the columns, and
 * each cell holds the formula (see FilterAttr; Sum if none) over the
 * summary column of the rows that have both. A total column and a total
 * row, labelled "Total", summarise each row and each column, unless
 * suppressed. The table has a header row for each column header (one if
 * there is none) and a header column for each row header. Row and column
 * orders are 0 as the values appear, 1 ascending, 2 descending. The colors
 * and font of a header apply to its cells; the empty name stands for the
 * totals.
 */
public class CrosstabAttr extends FilterAttr {
   /**
    * Create an empty crosstab.
    */
   public CrosstabAttr() {
   }

   /**
    * Build the crosstab of a table.
    * @throws IllegalArgumentException if a column or formula named is not
    * found.
    */
   public TableFilter createFilter(TableLens table, ReportSheet report) {
      // The constructor builds the table at once, so a missing column or formula fails here rather
      // than when the table is read.
      return new CrosstabFilter(table);
   }

   /**
    * Add a row header column.
    */
   public void addRowHeader(String col) {
      rheaders.addElement(col);
   }

   /**
    * Add a column header column.
    */
   public void addColHeader(String col) {
      cheaders.addElement(col);
   }

   /**
    * Set the summary column.
    */
   public void setSummaryCol(String col) {
      sumCol = col;
   }

   /**
    * Set the formula of the cells and totals.
    */
   public void setFormula(String formula) {
      this.formula = formula;
   }

   /**
    * Set the order of the rows: 0 as the values appear, 1 ascending, 2
    * descending.
    */
   public void setRowOrder(int order) {
      rorder = order;
   }

   /**
    * Set the order of the columns: 0 as the values appear, 1 ascending, 2
    * descending.
    */
   public void setColOrder(int order) {
      corder = order;
   }

   /**
    * Set whether the column headers are kept; kept in the template only.
    */
   public void setKeepColHeader(boolean keep) {
      keepHeader = keep;
   }

   /**
    * Set whether cells with no rows show 0 instead of nothing.
    */
   public void setFillBlankWithZero(boolean fill) {
      fillZero = fill;
   }

   /**
    * Set whether a row label is shown again when it is the same as the
    * label above it.
    */
   public void setRepeatRowLabels(boolean repeat) {
      repeatLabels = repeat;
   }

   /**
    * Set whether the total row comes first, under the header rows.
    */
   public void setRowTotalOnTop(boolean top) {
      totalOnTop = top;
   }

   /**
    * Set whether the total column comes first, after the row headers.
    */
   public void setColumnTotalOnFirst(boolean first) {
      totalOnFirst = first;
   }

   /**
    * Set the direction of percentages; kept in the template only.
    */
   public void setPercentageDirection(int dir) {
      pdir = dir;
   }

   /**
    * Set whether the total row is left out.
    */
   public void setSuppressRowGrandTotal(boolean sup) {
      supRowTotal = sup;
   }

   /**
    * Set whether the total column is left out.
    */
   public void setSuppressColumnGrandTotal(boolean sup) {
      supColTotal = sup;
   }

   /**
    * Set whether the group totals of a row header are left out; kept in the
    * template only.
    */
   public void setSuppressRowGroupTotal(String col, boolean sup) {
      // Slot 3 of the style array, which style() creates on first use.
      style(rstyles, col)[3] = Boolean.valueOf(sup);
   }

   /**
    * Set whether the group totals of a column header are left out; kept in
    * the template only.
    */
   public void setSuppressColumnGroupTotal(String col, boolean sup) {
      style(cstyles, col)[3] = Boolean.valueOf(sup);
   }

   /**
    * Set the background of a row header's cells, "" for the total row.
    */
   public void setRowBackground(String col, Color color) {
      style(rstyles, col)[0] = color;
   }

   /**
    * Set the foreground of a row header's cells, "" for the total row.
    */
   public void setRowForeground(String col, Color color) {
      style(rstyles, col)[1] = color;
   }

   /**
    * Set the font of a row header's cells, "" for the total row.
    */
   public void setRowFont(String col, Font font) {
      style(rstyles, col)[2] = font;
   }

   /**
    * Set the background of a column header's cells, "" for the total
    * column.
    */
   public void setColBackground(String col, Color color) {
      style(cstyles, col)[0] = color;
   }

   /**
    * Set the foreground of a column header's cells, "" for the total
    * column.
    */
   public void setColForeground(String col, Color color) {
      style(cstyles, col)[1] = color;
   }

   /**
    * Set the font of a column header's cells, "" for the total column.
    */
   public void setColFont(String col, Font font) {
      style(cstyles, col)[2] = font;
   }

   /**
    * Set the border lines of the crosstab; kept in the template only.
    */
   public void setGrid(CrosstabGrid grid) {
      this.grid = grid;
   }

   /**
    * Write the crosstab in the form CrosstabAttrHelper reads.
    */
   public void writeXML(PrintWriter writer) {
      // Only the "" entries, the total styles, go here as RowGrand and ColGrand attributes. The
      // styles of named headers are written with their header elements.
      writer.print("<filter type=\"CrosstabAttr\"><CrosstabAttr orderR=\"" + rorder +
         "\" orderC=\"" + corder + "\" keepHeader=\"" + keepHeader +
         "\" fillBlankWith0=\"" + fillZero + "\" repeatRowLabels=\"" + repeatLabels +
         "\" rowTotalOnTop=\"" + totalOnTop + "\" columnTotalOnFirst=\"" + totalOnFirst +
         "\" percentageDirection=\"" + pdir + "\" supRowGrandTotal=\"" + supRowTotal +
         "\" supColGrandTotal=\"" + supColTotal + "\"" + attr("formula", formula) +
         styleXML((Object[]) rstyles.get(""), "RowGrand", "") +
         styleXML((Object[]) cstyles.get(""), "ColGrand", ""));
      writer.println(">");
      writeHeaders(writer, "rowHeader", rheaders, rstyles, "supRowGroupTotal");
      writeHeaders(writer, "colHeader", cheaders, cstyles, "supColGroupTotal");

      if(sumCol != null) {
         writer.println("<sumCol><![CDATA[" + sumCol + "]]></sumCol>");
      }

      if(grid != null) {
         writer.println("<CrosstabGrid>");

         for(Enumeration e = grid.getBorderTypes(); e.hasMoreElements();) {
            int type = ((Integer) e.nextElement()).intValue();
            Color color = grid.getBorderColor(type);
            // A color is written as its getRGB int, alpha included, so it may be negative.
            writer.println("<Border type=\"" + type + "\" style=\"" + grid.getBorder(type) +
               "\"" + (color == null ? "" : " color=\"" + color.getRGB() + "\"") + "/>");
         }

         writer.println("</CrosstabGrid>");
      }

      writeFormulas(writer);
      writer.println("</CrosstabAttr></filter>");
   }

   /**
    * Clone the crosstab; the lists and the header styles are copied.
    */
   public Object clone() {
      CrosstabAttr attr = (CrosstabAttr) super.clone();
      // The vectors are shallow copies, so the copy shares the immutable name strings but adds
      // headers only to itself.
      attr.rheaders = (Vector) rheaders.clone();
      attr.cheaders = (Vector) cheaders.clone();
      attr.rstyles = (Hashtable) rstyles.clone();
      attr.cstyles = (Hashtable) cstyles.clone();
      // Hashtable.clone is shallow, so each style array is cloned as well. Otherwise setting a
      // style on the copy would change the original.
      attr.rstyles.replaceAll((k, v) -> ((Object[]) v).clone());
      attr.cstyles.replaceAll((k, v) -> ((Object[]) v).clone());
      return attr;
   }

   private void writeHeaders(PrintWriter writer, String tag, Vector names, Hashtable styles,
                             String sup) {
      for(int i = 0; i < names.size(); i++) {
         String name = (String) names.elementAt(i);
         // st is null for a header with no style set; styleXML then adds nothing.
         Object[] st = (Object[]) styles.get(name);
         writer.println("<" + tag + styleXML(st, "", sup) + "><![CDATA[" + name + "]]></" +
            tag + ">");
      }
   }

   /**
    * The style of a header as XML attributes with a prefix.
    */
   private static String styleXML(Object[] st, String prefix, String sup) {
      if(st == null) {
         return "";
      }

      // An empty sup, as used for the totals, leaves out slot 3. Each slot is written only if it
      // is set.
      return (st[0] == null ? "" : " " + prefix + "Background=\"" +
              ((Color) st[0]).getRGB() + "\"") +
         (st[1] == null ? "" : " " + prefix + "Foreground=\"" + ((Color) st[1]).getRGB() + "\"") +
         attr(prefix + "Font", st[2] == null ? null : StyleFont.toString((Font) st[2])) +
         (st[3] == null || sup.length() == 0 ? "" : " " + sup + "=\"" + st[3] + "\"");
   }

   /**
    * The style of a header: background, foreground, font, suppressed group
    * total.
    */
   private static Object[] style(Hashtable styles, String col) {
      // All four slots stay null until set.
      Object[] st = (Object[]) styles.get(col);

      if(st == null) {
         st = new Object[4];
         styles.put(col, st);
      }

      return st;
   }

   /**
    * The distinct keys of the header columns, in the order; the key of each
    * row is added to rowKeys and the index of each key put in idx.
    */
   private static Vector keys(TableLens table, int[] cols, int order, Hashtable idx,
                              Vector rowKeys)
   {
      Vector keys = new Vector();

      // Row 0 is the header row. Each data row gets a Vector key, and Vector equality is by
      // element, so rows with equal values share one key. With no columns the key is empty, so
      // every row shares one key.
      for(int r = 1; table.moreRows(r); r++) {
         Vector key = new Vector();

         for(int i = 0; i < cols.length; i++) {
            key.addElement(table.getObject(r, cols[i]));
         }

         rowKeys.addElement(key);

         // Keys are kept in order of first appearance, which is order 0.
         if(!idx.containsKey(key)) {
            idx.put(key, Integer.valueOf(keys.size()));
            keys.addElement(key);
         }
      }

      Object[] arr = new Object[keys.size()];
      keys.copyInto(arr);

      // Order 1 sorts ascending; any other nonzero order sorts descending.
      if(order != 0 && arr.length > 1) {
         Tool.qsort(arr, 0, arr.length - 1, order == 1, new KeyComparer());
      }

      keys.removeAllElements();

      for(int i = 0; i < arr.length; i++) {
         keys.addElement(arr[i]);
         // The indexes are rewritten so idx gives each key's place after sorting.
         idx.put(arr[i], Integer.valueOf(i));
      }

      return keys;
   }

   private static int[] cols(TableLens table, Vector names) {
      int[] cols = new int[names.size()];

      for(int i = 0; i < cols.length; i++) {
         cols[i] = col(table, (String) names.elementAt(i));
      }

      return cols;
   }

   /**
    * Orders keys by their values in turn.
    */
   private static class KeyComparer implements Comparer {
      public int compare(Object v1, Object v2) {
         Vector k1 = (Vector) v1, k2 = (Vector) v2;

         // Keys of one crosstab have the same length, so k2 has as many values as k1.
         for(int i = 0; i < k1.size(); i++) {
            int c = comp.compare(k1.elementAt(i), k2.elementAt(i));

            if(c != 0) {
               return c;
            }
         }

         return 0;
      }

      private Comparer comp = new DefaultComparer();
   }

   /**
    * The crosstab table, built again from the base table on refresh.
    */
   private class CrosstabFilter extends DefaultTableLens implements TableFilter {
      CrosstabFilter(TableLens table) {
         this.table = table;
         refresh();
      }

      public TableLens getTable() {
         return table;
      }

      /**
       * A cell summarises rows, so it shows no single base row.
       */
      public int getBaseRowIndex(int row) {
         // -1 means a cell maps to no single base row.
         return -1;
      }

      public void refresh() {
         // as in a group filter, a table without rows (data not yet loaded)
         // has no columns to look up and makes an empty crosstab
         if(!table.moreRows(0)) {
            setRowCount(0);
            return;
         }

         // The base table is scanned again on each refresh.
         int[] rcols = cols(table, rheaders), ccols = cols(table, cheaders);
         int vcol = col(table, sumCol);
         Hashtable ridx = new Hashtable(), cidx = new Hashtable();
         Vector rkeysOfRows = new Vector(), ckeysOfRows = new Vector();
         Vector rkeys = keys(table, rcols, rorder, ridx, rkeysOfRows);
         Vector ckeys = keys(table, ccols, corder, cidx, ckeysOfRows);
         // Without row headers there is one data row, so no total row is added; the same holds for
         // columns.
         boolean rtotal = rcols.length > 0 && !supRowTotal;
         boolean ctotal = ccols.length > 0 && !supColTotal;
         // There is always at least one header row; with no column headers it holds the summary
         // column's name. There may be no header columns.
         int hrows = Math.max(1, ccols.length), hcols = rcols.length;
         // the formulas of the cells, the last row and column being the totals
         Formula[][] cells = new Formula[rkeys.size() + 1][ckeys.size() + 1];

         for(int r = 0; r < rkeysOfRows.size(); r++) {
            int i = ((Integer) ridx.get(rkeysOfRows.elementAt(r))).intValue();
            int j = ((Integer) cidx.get(ckeysOfRows.elementAt(r))).intValue();
            Object val = table.getObject(r + 1, vcol);
            // Each value feeds four formulas: its cell, its row's total, its column's total and
            // the grand total. With 2 row keys and 3 column keys, a value at row key 1 and column
            // key 2 goes to [1][2], [1][3], [2][2] and [2][3].
            int[][] at = {{i, j}, {i, ckeys.size()}, {rkeys.size(), j},
               {rkeys.size(), ckeys.size()}};

            for(int k = 0; k < at.length; k++) {
               Formula f = cells[at[k][0]][at[k][1]];

               if(f == null) {
                  // Formulas are made only when a row reaches the cell, so a cell with no rows
                  // stays null and shows blank or 0.
                  f = cells[at[k][0]][at[k][1]] = newFormula(formula, table);
               }

               Formula.addValue(f, val, table, r + 1);
            }
         }

         // the table row and column of each key, the totals last
         int[] rowAt = new int[rkeys.size() + 1], colAt = new int[ckeys.size() + 1];
         // top skips the header rows and the total row when it comes first. With 2 header rows and
         // the total on top, the total is row 2 and the data start at row 3.
         int top = hrows + (rtotal && totalOnTop ? 1 : 0);
         int left = hcols + (ctotal && totalOnFirst ? 1 : 0);

         for(int i = 0; i < rkeys.size(); i++) {
            rowAt[i] = top + i;
         }

         for(int j = 0; j < ckeys.size(); j++) {
            colAt[j] = left + j;
         }

         // -1 marks a total that is not shown; the fill loop below skips it.
         rowAt[rkeys.size()] = !rtotal ? -1 : totalOnTop ? hrows : top + rkeys.size();
         colAt[ckeys.size()] = !ctotal ? -1 : totalOnFirst ? hcols : left + ckeys.size();
         setColCount(0);
         setRowCount(top + rkeys.size() + (rtotal && !totalOnTop ? 1 : 0));
         setColCount(left + ckeys.size() + (ctotal && !totalOnFirst ? 1 : 0));
         setHeaderRowCount(hrows);
         setHeaderColCount(hcols);

         for(int i = 0; i < rcols.length; i++) {
            // The row header names sit on the last header row, above their columns.
            setObject(hrows - 1, i, table.getObject(0, rcols[i]));
         }

         for(int j = 0; j < ckeys.size(); j++) {
            Vector key = (Vector) ckeys.elementAt(j);
            int c = colAt[j];

            for(int h = 0; h < hrows; h++) {
               setObject(h, c, ccols.length == 0 ? table.getObject(0, vcol) : key.elementAt(h));
               // h indexes cheaders, so each header row takes the style of its column header.
               style(h, c, ccols.length == 0 ? null : (Object[]) cstyles.get(cheaders.elementAt(h)));
            }
         }

         Vector last = null;

         for(int i = 0; i < rkeys.size(); i++) {
            Vector key = (Vector) rkeys.elementAt(i);
            int r = rowAt[i];
            // A label is blanked only if every label to its left also matches the row above. Rows
            // (A,x), (A,y), (B,y) show A x, blank y, then B y.
            boolean same = !repeatLabels && last != null;

            for(int h = 0; h < hcols; h++) {
               Object v = key.elementAt(h);
               same = same && (v == null ? last.elementAt(h) == null : v.equals(last.elementAt(h)));
               setObject(r, h, same ? null : key.elementAt(h));
               style(r, h, (Object[]) rstyles.get(rheaders.elementAt(h)));
            }

            last = key;
         }

         if(rtotal) {
            // rtotal needs a row header, so column 0 is a header column.
            setObject(rowAt[rkeys.size()], 0, "Total");
         }

         if(ctotal) {
            // ctotal needs a column header, so the label goes on the last header row.
            setObject(hrows - 1, colAt[ckeys.size()], "Total");
         }

         for(int i = 0; i < rowAt.length; i++) {
            for(int j = 0; j < colAt.length; j++) {
               if(rowAt[i] >= 0 && colAt[j] >= 0) {
                  Formula f = cells[i][j];
                  setObject(rowAt[i], colAt[j], f != null ? f.getResult() :
                            fillZero ? Integer.valueOf(0) : null);
               }
            }
         }

         // The total row's style covers every column, header columns included. The total column is
         // styled next, so it wins where the two cross.
         for(int c = 0; rtotal && c < getColCount(); c++) {
            style(rowAt[rkeys.size()], c, (Object[]) rstyles.get(""));
         }

         for(int r = 0; ctotal && r < getRowCount(); r++) {
            style(r, colAt[ckeys.size()], (Object[]) cstyles.get(""));
         }
      }

      private void style(int r, int c, Object[] st) {
         if(st != null) {
            setBackground(r, c, (Color) st[0]);
            setForeground(r, c, (Color) st[1]);
            setFont(r, c, (Font) st[2]);
         }
      }

      private TableLens table;
   }

   private Vector rheaders = new Vector();
   private Vector cheaders = new Vector();
   private Hashtable rstyles = new Hashtable();
   private Hashtable cstyles = new Hashtable();
   private String sumCol;
   private String formula;
   /**
    * Rows and columns are sorted ascending unless set otherwise.
    */
   private int rorder = 1, corder = 1, pdir = 0;
   private boolean keepHeader = false, fillZero = false, repeatLabels = false;
   private boolean totalOnTop = false, totalOnFirst = false;
   private boolean supRowTotal = false, supColTotal = false;
   private CrosstabGrid grid;
}
