package fendato.report.internal;

import fendato.report.Comparer;
import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.DefaultComparer;
import fendato.report.filter.Formula;
import fendato.report.filter.SortOrder;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of a chart taken from a table. The rows are put into groups by
 * the group columns, or by the label column when no group column is set;
 * each group is a point, labelled by its group values. In column major
 * (the default) each summary column is a dataset, summarised by its own
 * formula. In row major the rows are split into datasets by the values of
 * the dataset label column, each summarising the summary column with the
 * dataset formula. A formula is named by its class in fendato.report.filter
 * without the "Formula" suffix, with an optional number or column argument:
 * "Sum", "Count", "NthLargest(2)", "Covariance(Price)". No formula is Sum.
 * The filter is a table with the label column first and a column per
 * dataset, under one header row of the dataset labels.
 */
public class DatasetAttr extends FilterAttr {
   /**
    * Create an empty dataset.
    */
   public DatasetAttr() {
   }

   /**
    * Build the chart data from a table.
    * @throws IllegalArgumentException if a column or formula named is not
    * found.
    */
   public TableFilter createFilter(TableLens table, ReportSheet report) {
      // The filter fills itself on creation, and each refresh rebuilds it from this dataset's
      // fields as they stand then, so later setter calls show on the next refresh.
      return new DatasetFilter(table);
   }

   /**
    * Add a group level made of the columns.
    */
   public void addGroupCol(String[] cols) {
      groups.addElement(cols);
   }

   /**
    * Set the sort order of a group level. The order of the first level
    * sorts the points, ascending if none is set.
    */
   public void setGroupOrder(String[] cols, SortOrder order) {
      orders.put(key(cols), order);
   }

   /**
    * Set whether the rows of a group level are summarised; if not, each
    * row is a point of its own.
    */
   public void setSummarize(String[] cols, boolean sum) {
      summarize.put(key(cols), Boolean.valueOf(sum));
   }

   /**
    * Set whether the table is sorted already: if so the points keep the
    * order the groups first appear in.
    */
   public void setSorted(boolean sorted) {
      this.sorted = sorted;
   }

   /**
    * Add a summary column, a dataset in column major.
    */
   public void addSummaryCol(String col) {
      sums.addElement(col);
      // The formulas stay parallel to the summary columns, and null means the dataset formula.
      // setFormula(int, String) needs an index below getSummaryColCount, or Vector throws.
      sumFormulas.addElement(null);
   }

   /**
    * Get the number of summary columns.
    */
   public int getSummaryColCount() {
      return sums.size();
   }

   /**
    * Set the formula of the summary column at the index; null uses the
    * dataset formula.
    */
   public void setFormula(int idx, String formula) {
      sumFormulas.setElementAt(formula, idx);
   }

   /**
    * Set the dataset formula.
    */
   public void setFormula(String formula) {
      this.formula = formula;
   }

   /**
    * Get the dataset formula.
    */
   public String getFormula() {
      return formula;
   }

   /**
    * Set whether the datasets come from the dataset label column (row
    * major) rather than from the summary columns.
    */
   public void setRowMajor(boolean rowMajor) {
      this.rowMajor = rowMajor;
   }

   /**
    * Set the column of the point labels, used when no group column is set.
    */
   public void setLabelColumn(String col) {
      labelCol = col;
   }

   /**
    * Set the column whose values are the datasets in row major.
    */
   public void setDatasetLabelColumn(String col) {
      dlabelCol = col;
   }

   /**
    * Set the column summarised in row major.
    */
   public void setSummaryColumn(String col) {
      sumCol = col;
   }

   /**
    * Set the date pattern of the point labels.
    */
   public void setLabelDateFormat(String fmt) {
      labelFmt = fmt;
   }

   /**
    * Get the format of the point labels, a SimpleDateFormat or null.
    */
   public Object getLabelFormat() {
      // A new format is made on each call, so a caller may change it without affecting other
      // callers. An invalid pattern throws IllegalArgumentException here.
      return labelFmt == null ? null : new SimpleDateFormat(labelFmt);
   }

   /**
    * Set the date pattern of the dataset labels.
    */
   public void setDatasetLabelDateFormat(String fmt) {
      dlabelFmt = fmt;
   }

   /**
    * Get the format of the dataset labels, a SimpleDateFormat or null.
    */
   public Object getDatasetLabelFormat() {
      return dlabelFmt == null ? null : new SimpleDateFormat(dlabelFmt);
   }

   /**
    * Keep only the n points with the largest values, 0 for all.
    */
   public void setTopN(int n) {
      topN = n;
   }

   /**
    * Set the dataset whose values rank the points for top N, the first if
    * none is set.
    */
   public void setTopNSummaryCol(String col) {
      topNSumCol = col;
   }

   /**
    * Set whether top N keeps the smallest values instead.
    */
   public void setTopNReverse(boolean reverse) {
      topNReverse = reverse;
   }

   /**
    * Set the group column top N applies to; it is kept for the XML, as the
    * points are the only groups.
    */
   public void setTopNGroupCol(String col) {
      topNGroupCol = col;
   }

   /**
    * Write the dataset in the form DatasetAttrHelper reads.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<filter type=\"DatasetAttr\"><DatasetAttr sorted=\"" + sorted +
         "\" rowMajor=\"" + rowMajor + "\" topN=\"" + topN + "\" topNReverse=\"" +
         topNReverse + "\"" + attr("labelCol", labelCol) + attr("labelFormat", labelFmt) +
         attr("datasetLabelCol", dlabelCol) + attr("datasetLabelFormat", dlabelFmt) +
         attr("formula", formula) + attr("summaryCol", sumCol) +
         attr("topNGroupCol", topNGroupCol) + attr("topNSummaryCol", topNSumCol) + ">");

      writeGroups(writer, groups, summarize, orders);

      for(int i = 0; i < sums.size(); i++) {
         // The name goes in CDATA so characters such as < and & need no escaping.
         writer.println("<sumCol" + attr("formula", (String) sumFormulas.elementAt(i)) +
            "><![CDATA[" + sums.elementAt(i) + "]]></sumCol>");
      }

      writeFormulas(writer);
      writer.println("</DatasetAttr></filter>");
   }

   /**
    * Clone the dataset; the lists are copied.
    */
   public Object clone() {
      DatasetAttr attr = (DatasetAttr) super.clone();
      // The copies are shallow: the clone can add levels and columns on its own, but the String[]
      // arrays and SortOrder values are shared.
      attr.groups = (Vector) groups.clone();
      attr.orders = (Hashtable) orders.clone();
      attr.summarize = (Hashtable) summarize.clone();
      attr.sums = (Vector) sums.clone();
      attr.sumFormulas = (Vector) sumFormulas.clone();
      return attr;
   }

   /**
    * Fill the chart data table from the base table.
    */
   private void build(DefaultTableLens out, TableLens table) {
      Vector gnames = new Vector();
      boolean each = false;

      for(int i = 0; i < groups.size(); i++) {
         String[] cols = (String[]) groups.elementAt(i);
         // Only an explicit false turns summarising off; a level with no setting is summarised.
         each = each || Boolean.FALSE.equals(summarize.get(key(cols)));

         for(int j = 0; j < cols.length; j++) {
            gnames.addElement(cols[j]);
         }
      }

      // The label column counts only when no group column is set.
      if(gnames.size() == 0 && labelCol != null) {
         gnames.addElement(labelCol);
      }

      int[] gcols = new int[gnames.size()];

      for(int i = 0; i < gcols.length; i++) {
         gcols[i] = col(table, (String) gnames.elementAt(i));
      }

      // the datasets: fixed by the summary columns, or found in the rows
      Vector dnames = new Vector();
      int[] vcols = new int[sums.size()];
      int vcol = -1, dcol = -1;

      if(rowMajor) {
         vcol = col(table, sumCol);
         dcol = dlabelCol == null ? -1 : col(table, dlabelCol);

         // Without a dataset label column, row major has one dataset, named after the summary
         // column, and every row goes to index 0.
         if(dcol < 0) {
            dnames.addElement(sumCol);
         }
      }
      else {
         for(int i = 0; i < vcols.length; i++) {
            vcols[i] = col(table, (String) sums.elementAt(i));
            dnames.addElement(sums.elementAt(i));
         }
      }

      // points in the order they appear, each a Vector of the dataset formulas
      Vector keys = new Vector();
      Hashtable pidx = new Hashtable();
      Vector cells = new Vector();

      // Row 0 is always skipped as a header, even when the table reports no header rows. Rows are
      // read until moreRows is false.
      for(int r = Math.max(1, table.getHeaderRowCount()); table.moreRows(r); r++) {
         Vector key = new Vector();

         for(int i = 0; i < gcols.length; i++) {
            key.addElement(table.getObject(r, gcols[i]));
         }

         if(each) {
            // Adding the row number makes every key unique, so each row becomes its own point once
            // any level has summarising turned off.
            key.addElement(Integer.valueOf(r));
         }

         // Keys are Vectors, which compare by their elements, so rows whose group values are all
         // equal land on the same point. For example, ("East", 7) in rows 3 and 9 gives one point
         // with both rows summarised.
         Integer p = (Integer) pidx.get(key);

         if(p == null) {
            p = Integer.valueOf(keys.size());
            pidx.put(key, p);
            keys.addElement(key);
            cells.addElement(new Vector());
         }

         Vector fs = (Vector) cells.elementAt(p.intValue());

         if(rowMajor) {
            int d = 0;

            if(dcol >= 0) {
               Object dlabel = table.getObject(r, dcol);
               // Dataset labels are matched with equals and appended in the order they first
               // appear. A point that never had a row for a later dataset keeps a shorter list,
               // and its missing cells stay null.
               d = dnames.indexOf(dlabel);

               if(d < 0) {
                  d = dnames.size();
                  dnames.addElement(dlabel);
               }
            }

            add(fs, d, formula, table, r, vcol);
         }
         else {
            for(int i = 0; i < vcols.length; i++) {
               String name = (String) sumFormulas.elementAt(i);
               add(fs, i, name == null ? formula : name, table, r, vcols[i]);
            }
         }
      }

      Object[][] rows = new Object[keys.size()][dnames.size() + 1];

      for(int i = 0; i < rows.length; i++) {
         Vector key = (Vector) keys.elementAt(i);
         Vector fs = (Vector) cells.elementAt(i);
         String label = "";

         for(int j = 0; j < gcols.length; j++) {
            // Several group values are joined, so "East" and 7 give "East, 7".
            label += (j > 0 ? ", " : "") + key.elementAt(j);
         }

         // A single group column keeps the raw value, so it sorts by its own type. With no group
         // column every key is empty, and all rows fold into one point labelled "".
         rows[i][0] = gcols.length == 1 ? key.elementAt(0) : label;

         for(int j = 0; j < fs.size(); j++) {
            Formula f = (Formula) fs.elementAt(j);
            rows[i][j + 1] = f == null ? null : f.getResult();
         }
      }

      if(!sorted && rows.length > 1) {
         SortOrder order = groups.size() == 0 ? null :
            (SortOrder) orders.get(key((String[]) groups.elementAt(0)));
         int dir = order == null ? 1 : order.getOrder();

         // A direction of 0 keeps the order in which the points first appear.
         if(dir != 0) {
            Tool.qsort(rows, 0, rows.length - 1, dir == 1, new RowComparer(0));
         }
      }

      // Top N re-sorts by the ranking dataset, replacing the label order. It applies only when it
      // removes points: with 10 points and topN 3, the rows are sorted by value and the first 3
      // kept. An unknown ranking name falls back to the first dataset.
      if(topN > 0 && topN < rows.length && dnames.size() > 0) {
         int t = topNSumCol == null ? 0 : Math.max(0, dnames.indexOf(topNSumCol));
         // The flag is true for ascending, as in the label sort above, so false keeps the largest
         // values.
         Tool.qsort(rows, 0, rows.length - 1, topNReverse, new RowComparer(t + 1));
         Object[][] top = new Object[topN][];
         System.arraycopy(rows, 0, top, 0, topN);
         rows = top;
      }

      out.setColCount(0);
      out.setRowCount(rows.length + 1);
      out.setColCount(dnames.size() + 1);
      out.setHeaderRowCount(1);
      // The label column's header is the first group column name, or null when there is none.
      out.setObject(0, 0, gnames.size() > 0 ? gnames.elementAt(0) : null);

      for(int j = 0; j < dnames.size(); j++) {
         out.setObject(0, j + 1, dnames.elementAt(j));
      }

      for(int i = 0; i < rows.length; i++) {
         for(int j = 0; j < rows[i].length; j++) {
            out.setObject(i + 1, j, rows[i][j]);
         }
      }
   }

   /**
    * Add a row's value to the formula of dataset d of a point.
    */
   private static void add(Vector fs, int d, String name, TableLens table, int r, int vcol) {
      // Grow the list with null slots so that dataset d can be filled before the lower datasets
      // have any value.
      if(fs.size() <= d) {
         fs.setSize(d + 1);
      }

      Formula f = (Formula) fs.elementAt(d);

      if(f == null) {
         f = newFormula(name, table);
         fs.setElementAt(f, d);
      }

      Formula.addValue(f, table.getObject(r, vcol), table, r);
   }

   /**
    * Orders rows of values by one column.
    */
   private static class RowComparer implements Comparer {
      RowComparer(int col) {
         this.col = col;
      }

      public int compare(Object v1, Object v2) {
         return comp.compare(((Object[]) v1)[col], ((Object[]) v2)[col]);
      }

      private int col;
      private DefaultComparer comp = new DefaultComparer();
   }

   /**
    * The chart data table, built again from the base table on refresh.
    */
   private class DatasetFilter extends DefaultTableLens implements TableFilter {
      DatasetFilter(TableLens table) {
         this.table = table;
         refresh();
      }

      public TableLens getTable() {
         return table;
      }

      /**
       * A point summarises rows, so it shows no single base row.
       */
      public int getBaseRowIndex(int row) {
         // A point summarises many rows, so no single base row can be named.
         return -1;
      }

      public void refresh() {
         build(this, table);
      }

      private TableLens table;
   }

   private Vector groups = new Vector();
   private Hashtable orders = new Hashtable();
   private Hashtable summarize = new Hashtable();
   private Vector sums = new Vector();
   private Vector sumFormulas = new Vector();
   private boolean sorted = false;
   private boolean rowMajor = false;
   private boolean topNReverse = false;
   private int topN = 0;
   private String formula;
   private String labelCol, dlabelCol, sumCol;
   private String labelFmt, dlabelFmt;
   private String topNGroupCol, topNSumCol;
}
