package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.Formula;
import fendato.report.filter.GroupFilter;
import fendato.report.filter.SortOrder;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The grouping of an element's table: group columns (each level one or more
 * columns with its sort order), summary columns with their formulas, and
 * the options of the grouped table.
 */
public class GroupAttr extends FilterAttr {
   /**
    * Create an empty grouping.
    */
   public GroupAttr() {
   }

   /**
    * Build the grouped table. The rows are sorted by each level's order
    * (ascending if none is set) when the grouping is sorted; otherwise they
    * keep the table's order. An in-place header shows the group value on
    * the group's first row instead of a header row. Top N keeps, within
    * each group of the level above, the groups of the top N group column's
    * level (the outermost if none is set) with the largest summaries of
    * the top N summary column (the first if none is set). A page break
    * after each group that another follows is taken by the section layout;
    * the table layout has no group breaks.
    * @throws IllegalArgumentException if a column or formula named is not
    * found.
    */
   public TableFilter createFilter(TableLens table, ReportSheet report) {
      int[][] gcols = new int[groups.size()][];
      int[] dirs = new int[gcols.length];
      SortOrder[] sorts = new SortOrder[gcols.length];
      boolean[] sumLevels = new boolean[gcols.length];
      // An unset top N column leaves tcol at -1, so no level matches and tlevel stays 0, the
      // outermost level.
      int tcol = topNGroupCol == null ? -1 : col(table, topNGroupCol), tlevel = 0;

      for(int i = 0; i < gcols.length; i++) {
         String[] cols = (String[]) groups.elementAt(i);
         // Orders are looked up by key(cols), so setGroupOrder must be given the same columns in
         // the same order.
         SortOrder order = sorts[i] = (SortOrder) orders.get(key(cols));
         gcols[i] = new int[cols.length];
         // 0 keeps the table's order; an unsorted grouping ignores any orders that are set.
         dirs[i] = !sorted ? 0 : (order == null ? 1 : order.getOrder());
         // Only an explicit false turns a level's summary rows off; an unset level is summarized.
         sumLevels[i] = !Boolean.FALSE.equals(summarize.get(key(cols)));

         for(int j = 0; j < cols.length; j++) {
            gcols[i][j] = col(table, cols[j]);
            // If several levels hold tcol, the last one wins.
            tlevel = gcols[i][j] == tcol ? i : tlevel;
         }
      }

      int[] scols = new int[sums.size()];
      // There is one formula row per level plus one more. Each entry is a new instance, so no
      // level or column shares one.
      Formula[][] forms = new Formula[gcols.length + 1][scols.length];

      for(int s = 0; s < scols.length; s++) {
         scols[s] = col(table, (String) sums.elementAt(s));

         for(int l = 0; l < forms.length; l++) {
            // An empty formula, the default from addSummaryCol, means Sum.
            forms[l][s] = newFormula((String) sumFormulas.elementAt(s), table);
         }
      }

      GroupFilter filter = new GroupFilter(table, gcols, dirs, scols, forms);
      filter.setSortOrders(sorts);
      // An in-place header means no separate group header rows are added.
      filter.setAddGroupHeader(!inplace);
      filter.setShowHeader(showHeader);
      filter.setShowGroupCols(showGroupCols);
      filter.setSummarize(sumLevels);
      filter.setLabels(summaryLabel, grandLabel);
      filter.setGrandTotal(grandTotal);

      if(topN > 0) {
         // indexOf gives -1 for an unset or unlisted summary column, and Math.max turns that into
         // the first one. The match is case sensitive.
         filter.setTopN(topN, tlevel, Math.max(0, sums.indexOf(topNSummaryCol)), topNReverse);
      }

      // The grouping is built here, so a bad column or formula fails when the filter is created.
      filter.refresh();
      return filter;
   }

   /**
    * Add a group level made of the columns.
    */
   public void addGroupCol(String[] cols) {
      groups.addElement(cols);
   }

   /**
    * Get the group levels; the arrays are copies.
    */
   public String[][] getGroupCols() {
      String[][] cols = new String[groups.size()][];

      for(int i = 0; i < cols.length; i++) {
         // The arrays are copied so that callers can't change a level in place.
         cols[i] = ((String[]) groups.elementAt(i)).clone();
      }

      return cols;
   }

   /**
    * Set the sort order of a group level.
    */
   public void setGroupOrder(String[] cols, SortOrder order) {
      // Keyed by the joined column names, so the level's column order matters.
      orders.put(key(cols), order);
   }

   /**
    * Set whether a group level gets summary rows.
    */
   public void setSummarize(String[] cols, boolean sum) {
      summarize.put(key(cols), Boolean.valueOf(sum));
   }

   /**
    * Add a summary column.
    */
   public void addSummaryCol(String col) {
      sums.addElement(col);
      // sumFormulas stays parallel to sums; "" stands for Sum until setFormula is called.
      sumFormulas.addElement("");
   }

   /**
    * Set the formula of the summary column at the index.
    */
   public void setFormula(int idx, String formula) {
      // idx must be an existing summary column, or Vector throws ArrayIndexOutOfBoundsException.
      sumFormulas.setElementAt(formula == null ? "" : formula, idx);
   }

   /**
    * Get the number of summary columns.
    */
   public int getSummaryColCount() {
      return sums.size();
   }

   /**
    * Get the summary columns, as a new array.
    */
   public String[] getSummaryCols() {
      String[] arr = new String[sums.size()];
      sums.copyInto(arr);
      return arr;
   }

   /**
    * Check if both groupings have the same group levels.
    */
   public boolean equalsGroupList(GroupAttr attr) {
      if(attr.groups.size() != groups.size()) {
         return false;
      }

      for(int i = 0; i < groups.size(); i++) {
         // Levels are compared by key, so both the level order and the column order must match.
         if(!key((String[]) groups.elementAt(i)).equals(
            key((String[]) attr.groups.elementAt(i))))
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Check if both groupings have the same summary columns.
    */
   public boolean equalsSummaryList(GroupAttr attr) {
      // Vector.equals compares the column names in order; the formulas are not compared.
      return sums.equals(attr.sums);
   }

   /**
    * Check if a grand total row is added.
    */
   public boolean isGrandTotal() {
      return grandTotal;
   }

   /**
    * Set whether a grand total row is added.
    */
   public void setGrandTotal(boolean grandTotal) {
      this.grandTotal = grandTotal;
   }

   /**
    * Check if a page breaks after each group.
    */
   public boolean isBreakAfter() {
      return breakAfter;
   }

   /**
    * Set whether a page breaks after each group.
    */
   public void setBreakAfter(boolean breakAfter) {
      this.breakAfter = breakAfter;
   }

   /**
    * Set the label of the grand total row.
    */
   public void setGrandLabel(String grandLabel) {
      this.grandLabel = grandLabel;
   }

   /**
    * Set whether the group value is shown on the group's first row instead
    * of a header row.
    */
   public void setInPlaceHeader(boolean inplace) {
      this.inplace = inplace;
   }

   /**
    * Set whether the group columns are shown.
    */
   public void setShowGroupCols(boolean showGroupCols) {
      this.showGroupCols = showGroupCols;
   }

   /**
    * Set whether the table header is shown.
    */
   public void setShowHeader(boolean showHeader) {
      this.showHeader = showHeader;
   }

   /**
    * Set whether the rows are sorted by the group levels.
    */
   public void setSorted(boolean sorted) {
      this.sorted = sorted;
   }

   /**
    * Set the label of the summary rows.
    */
   public void setSummaryLabel(String summaryLabel) {
      this.summaryLabel = summaryLabel;
   }

   /**
    * Set the number of groups top N keeps, 0 to keep all.
    */
   public void setTopN(int topN) {
      this.topN = topN;
   }

   /**
    * Set the group column whose level top N ranks.
    */
   public void setTopNGroupCol(String col) {
      this.topNGroupCol = col;
   }

   /**
    * Set whether top N keeps the groups with the smallest summaries.
    */
   public void setTopNReverse(boolean reverse) {
      this.topNReverse = reverse;
   }

   /**
    * Set the summary column top N ranks the groups by.
    */
   public void setTopNSummaryCol(String col) {
      this.topNSummaryCol = col;
   }

   /**
    * Write the grouping in the form GroupAttrHelper reads.
    */
   public void writeXML(PrintWriter writer) {
      // Every flag is written, including breakAfter, which createFilter does not read.
      writer.println("<filter type=\"GroupAttr\"><GroupAttr sorted=\"" + sorted +
         "\" showHeader=\"" + showHeader + "\" showGroupCols=\"" + showGroupCols +
         "\" inplace=\"" + inplace + "\" breakAfter=\"" + breakAfter +
         "\" grandTotal=\"" + grandTotal + "\" topN=\"" + topN +
         "\" topNReverse=\"" + topNReverse + "\"" +
         attr("grandLabel", grandLabel) + attr("summaryLabel", summaryLabel) +
         attr("topNGroupCol", topNGroupCol) +
         attr("topNSummaryCol", topNSummaryCol) + ">");

      writeGroups(writer, groups, summarize, orders);

      for(int i = 0; i < sums.size(); i++) {
         writer.println("<sumCol formula=\"" + Tool.escape((String) sumFormulas.elementAt(i)) +
            "\"><![CDATA[" + sums.elementAt(i) + "]]></sumCol>");
      }

      writeFormulas(writer);
      writer.println("</GroupAttr></filter>");
   }

   /**
    * Clone the grouping; the lists are copied.
    */
   public Object clone() {
      GroupAttr attr = (GroupAttr) super.clone();
      // Copying the lists keeps added levels and summaries separate; the level arrays themselves
      // are shared.
      attr.groups = (Vector) groups.clone();
      attr.orders = (Hashtable) orders.clone();
      attr.summarize = (Hashtable) summarize.clone();
      attr.sums = (Vector) sums.clone();
      attr.sumFormulas = (Vector) sumFormulas.clone();
      return attr;
   }

   private Vector groups = new Vector();
   private Hashtable orders = new Hashtable();
   private Hashtable summarize = new Hashtable();
   private Vector sums = new Vector();
   private Vector sumFormulas = new Vector();
   private boolean sorted = true;
   private boolean showHeader = true;
   private boolean showGroupCols = true;
   private boolean inplace = false;
   private boolean breakAfter = false;
   private boolean grandTotal = false;
   private int topN = 0;
   private boolean topNReverse = false;
   private String grandLabel;
   private String summaryLabel;
   private String topNGroupCol;
   private String topNSummaryCol;
}
