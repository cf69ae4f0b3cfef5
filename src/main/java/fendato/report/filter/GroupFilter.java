package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.internal.FilterAttr;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.Condition;
import fendato.util.Tool;

import java.util.Vector;

/**
 * GroupFilter groups the rows of a table. The group columns are moved to
 * the front, the rows are sorted by them in each level's order, and each
 * group gets a header, either a row of its own before the group or, in
 * place, the group value on the group's first row only. When there are
 * summary columns, a summary row follows each group with the group's
 * formula results, and a grand total row may end the table. A level's
 * sort order may put rows into named groups or numbers into intervals.
 */
public class GroupFilter extends DefaultTableLens implements TableFilter, GroupedTable {
   /**
    * Create a grouped table.
    * @param table the base table; its header rows stay on top.
    * @param groups the columns of each group level, outermost first.
    * @param orders the order of each level: 0 none, 1 ascending, 2
    * descending. When no level is ordered the rows keep the table's order.
    * @param sumCols the summary columns.
    * @param formulas the formulas of the summary columns, one row per
    * group level and a last row for the grand total.
    * The rows are built by refresh(), after the settings.
    */
   public GroupFilter(TableLens table, int[][] groups, int[] orders, int[] sumCols,
                      Formula[][] formulas) {
      // The arrays are held, not copied. formulas needs groups.length + 1 rows of sumCols.length
      // formulas each, and a column may appear only once across all the levels.
      this.table = table;
      this.groups = groups;
      this.orders = orders;
      this.sumCols = sumCols;
      this.formulas = formulas;
   }

   /**
    * Set whether each group gets a header row of its own before its rows.
    * If not, the group value shows on the group's first row. A table already
    * built is built again.
    */
   public void setAddGroupHeader(boolean add) {
      addHeader = add;

      if(out != null) {
         refresh();
      }
   }

   /**
    * Set the line style of the border below the group header rows.
    */
   public void setGroupHeaderStyle(int style) {
      hstyle = style;
   }

   /**
    * Set whether a grand total row ends the table.
    */
   public void setGrandTotal(boolean grand) {
      // This setter and the ones below do not rebuild the table; they take effect at the next
      // refresh().
      this.grand = grand;
   }

   /**
    * Set whether the groups get headers, in rows of their own or in place.
    * Without headers the data rows keep their group values.
    */
   public void setShowHeader(boolean show) {
      showHeader = show;
   }

   /**
    * Set whether the data and summary rows show the group values. If not,
    * the group values show in the group headers only.
    */
   public void setShowGroupCols(boolean show) {
      showGroupCols = show;
   }

   /**
    * Set which group levels get summary rows, one flag per level; null for
    * all.
    */
   public void setSummarize(boolean[] levels) {
      // The array needs a flag for every level, or building the summaries goes past its end.
      sumLevels = levels;
   }

   /**
    * Set the labels shown in the first free cell of the summary rows and of
    * the grand total row; null for none.
    */
   public void setLabels(String summary, String grand) {
      sumLabel = summary;
      grandLabel = grand;
   }

   /**
    * Keep only the n groups of a level whose summary of a summary column is
    * the largest (the smallest if reversed) within each group of the level
    * above; 0 keeps all.
    * @param level the group level ranked, 0 for the outermost.
    * @param sumIdx the index of the summary column in the summary columns.
    */
   public void setTopN(int n, int level, int sumIdx, boolean reverse) {
      // This is applied only when there are group levels and summary columns.
      topN = n;
      topNLevel = level;
      topNSum = sumIdx;
      topNReverse = reverse;
   }

   /**
    * Set the sort order of each group level, null for none. A row whose
    * values meet the conditions of one of a level's named groups (each on
    * the value of its column) belongs to the first such group, whose name
    * is the level's value; else, where the level has an interval, a number
    * belongs to the range of that width it falls in, whose first number is
    * the value. The unit option and the others setting are not applied.
    */
   public void setSortOrders(SortOrder[] sorts) {
      this.sorts = sorts;
   }

   /**
    * Get the base table.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Build the grouped rows again from the base table.
    */
   public void refresh() {
      int ncol = table.getColCount();
      // A table that has any rows always keeps at least its first row as a header, even when its
      // header row count is 0. An empty table has no header rows.
      int hrows = table.moreRows(0) ? Math.max(1, table.getHeaderRowCount()) : 0;
      Vector gcols = new Vector();

      for(int i = 0; i < groups.length; i++) {
         for(int j = 0; j < groups[i].length; j++) {
            gcols.addElement(Integer.valueOf(groups[i][j]));
         }
      }

      // group columns first, then the others in their order
      cmap = new int[ncol];
      // cmap[k] is the base column shown in output column k. A column listed twice in groups would
      // overrun cmap.
      int k = 0;

      for(int i = 0; i < gcols.size(); i++) {
         cmap[k++] = ((Integer) gcols.elementAt(i)).intValue();
      }

      for(int c = 0; c < ncol; c++) {
         if(!gcols.contains(Integer.valueOf(c))) {
            cmap[k++] = c;
         }
      }

      Vector rows = new Vector();

      for(int r = hrows; table.moreRows(r); r++) {
         rows.addElement(Integer.valueOf(r));
      }

      Object[] arr = new Object[rows.size()];
      rows.copyInto(arr);
      // keys is indexed by base row, and header rows stay null. Its columns line up with the first
      // output columns, so keys[r][c] belongs in output column c.
      keys = new Object[hrows + arr.length][];

      for(int r = hrows; r < keys.length; r++) {
         keys[r] = new Object[gcols.size()];

         for(int l = 0, c = 0; l < groups.length; l++) {
            for(int j = 0; j < groups[l].length; j++) {
               keys[r][c++] = value(r, l, j);
            }
         }
      }

      // Without any ordered level, the rows keep their order, and equal values that are not next
      // to each other form separate groups.
      boolean sort = false;

      for(int l = 0; l < orders.length; l++) {
         sort = sort || orders[l] != 0;
      }

      if(sort && arr.length > 1) {
         Tool.qsort(arr, 0, arr.length - 1, true, new RowComparer());
      }

      // Rows are trimmed before the output is built, so the summaries only count the rows that are
      // kept.
      if(topN > 0 && groups.length > 0 && sumCols.length > 0) {
         arr = top(arr);
      }

      out = new Vector();
      info = new Vector();

      for(int r = 0; r < hrows; r++) {
         add(baseRow(r), HEADER, -1, r);
      }

      // The grand total is reset once per build. Each level's formulas are reset as its groups
      // start.
      for(int s = 0; s < sumCols.length; s++) {
         formulas[groups.length][s].reset();
      }

      // the outermost level that changes from the row before, 0 for the first
      int start = 0;

      for(int i = 0; i < arr.length; i++) {
         int r = ((Integer) arr[i]).intValue();

         // Every level from the outermost changed level inward starts a group here. The first row
         // starts all of them.
         for(int l = start; l < groups.length; l++) {
            if(addHeader && showHeader) {
               Object[] row = new Object[ncol];
               copyGroup(row, r, l, l);
               add(row, GROUP_HEADER, l, -1);
            }

            for(int s = 0; s < sumCols.length; s++) {
               formulas[l][s].reset();
            }
         }

         Object[] row = baseRow(r);
         System.arraycopy(keys[r], 0, row, 0, keys[r].length);
         // first is the outermost level whose values stay on the data row; the columns of the
         // levels before it are blanked. With header rows, all group values are blanked. In place,
         // with start 1, only level 0's columns are blanked.
         int first = !showHeader ? (showGroupCols ? 0 : groups.length) :
            addHeader ? groups.length : start;

         // the group values show only in the header, or on the first row
         for(int c = 0; c < groupColumns(first - 1); c++) {
            row[c] = null;
         }

         // A level is recorded only for an in-place row that starts a group. start equals
         // groups.length when no group value changed from the row before.
         add(row, DATA, addHeader || !showHeader || start >= groups.length ? -1 : start, r);

         for(int s = 0; s < sumCols.length; s++) {
            Object val = table.getObject(r, sumCols[s]);

            // Every level and the grand total (l == groups.length) see each value.
            for(int l = 0; l <= groups.length; l++) {
               Formula.addValue(formulas[l][s], val, table, r);
            }
         }

         // The last row closes every level. Otherwise the levels from the outermost changed one
         // inward are closed.
         int end = i == arr.length - 1 ? 0 :
            changedLevel(r, ((Integer) arr[i + 1]).intValue());

         // Summaries go from the innermost level outward, so a group's summary comes before its
         // parent's.
         for(int l = groups.length - 1; l >= end && sumCols.length > 0; l--) {
            if(sumLevels == null || sumLevels[l]) {
               Object[] sum = new Object[ncol];
               // Without showGroupCols the range is empty, so no group values are copied.
               copyGroup(sum, r, showGroupCols ? 0 : groups.length, l);
               sumValues(sum, l);
               // The label goes in after the values, into the first empty cell that is not a
               // summary column.
               label(sum, sumLabel);
               add(sum, SUMMARY, l, -1);
            }
         }

         start = end;
      }

      if(grand && sumCols.length > 0) {
         Object[] sum = new Object[ncol];
         sumValues(sum, groups.length);
         label(sum, grandLabel);
         add(sum, GRAND, -1, -1);
      }

      setColCount(0);
      setRowCount(out.size());
      setColCount(ncol);
      // The base table's header rows stay header rows here.
      setHeaderRowCount(hrows);

      for(int r = 0; r < out.size(); r++) {
         Object[] row = (Object[]) out.elementAt(r);

         for(int c = 0; c < ncol; c++) {
            setObject(r, c, row[c]);
         }
      }
   }

   /**
    * Get the number of group levels.
    */
   public int getGroupColCount() {
      return groups.length;
   }

   /**
    * Check if a row is a group header row of its own.
    */
   public boolean isGroupHeaderRow(int row) {
      return type(row) == GROUP_HEADER;
   }

   /**
    * Check if a cell shows the value of the group its row heads: a cell of
    * the level's columns, in a header row or on the group's first row.
    */
   public boolean isGroupHeaderCell(int row, int col) {
      int level = getGroupLevel(row);
      // Header and grand rows have level -1. A header row covers only its own level's columns,
      // while an in-place data row covers every level from its own inward.
      return level >= 0 && type(row) != SUMMARY && col >= groupColumns(level - 1) &&
         col < (type(row) == DATA ? groupColumns(groups.length - 1) : groupColumns(level));
   }

   /**
    * Get the number of columns of the group levels up to the index.
    */
   public int getGroupColumns(int index) {
      return groupColumns(index);
   }

   /**
    * Get the group level a header or summary row belongs to, or the
    * outermost level that starts on a data row in place; -1 for other rows.
    */
   public int getGroupLevel(int row) {
      return ((int[]) info.elementAt(row))[1];
   }

   /**
    * Check if a row is a group summary or the grand total.
    */
   public boolean isSummaryRow(int row) {
      return type(row) == SUMMARY || type(row) == GRAND;
   }

   /**
    * Check if a column is a summary column.
    */
   public boolean isSummaryCol(int col) {
      for(int s = 0; s < sumCols.length; s++) {
         // col is an output column, so it is mapped to its base column through cmap. This needs
         // refresh() to have run first.
         if(cmap[col] == sumCols[s]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Get the group level of a summary row, -1 for the grand total.
    */
   public int getSummaryLevel(int row) {
      return type(row) == SUMMARY ? getGroupLevel(row) : -1;
   }

   /**
    * Check if the table ends with a grand total row.
    */
   public boolean hasGrandSummary() {
      return grand && sumCols.length > 0;
   }

   /**
    * Get the base table row shown by a row, -1 for group headers and
    * summaries.
    */
   public int getBaseRowIndex(int row) {
      return ((int[]) info.elementAt(row))[2];
   }

   /**
    * Group header rows take the group header line style below them.
    */
   public int getRowBorder(int row, int col) {
      // Negative rows have no info entry, so they are checked first.
      return hstyle != 0 && row >= 0 && isGroupHeaderRow(row) ? hstyle :
         super.getRowBorder(row, col);
   }

   private int type(int row) {
      return ((int[]) info.elementAt(row))[0];
   }

   private void add(Object[] row, int type, int level, int base) {
      // info runs parallel to out, and each entry is {type, level, base row}.
      out.addElement(row);
      info.addElement(new int[] {type, level, base});
   }

   /**
    * A base row with its columns in the output order.
    */
   private Object[] baseRow(int r) {
      Object[] row = new Object[cmap.length];

      for(int c = 0; c < cmap.length; c++) {
         row[c] = table.getObject(r, cmap[c]);
      }

      return row;
   }

   /**
    * Copy the group values of the levels from..to of a base row.
    */
   private void copyGroup(Object[] row, int r, int from, int to) {
      // groupColumns(-1) is 0, so from 0 starts at the first column.
      for(int c = groupColumns(from - 1); c < groupColumns(to); c++) {
         row[c] = keys[r][c];
      }
   }

   private void sumValues(Object[] row, int level) {
      for(int s = 0; s < sumCols.length; s++) {
         for(int c = 0; c < cmap.length; c++) {
            if(cmap[c] == sumCols[s]) {
               row[c] = formulas[level][s].getResult();
            }
         }
      }
   }

   /**
    * Put a label in the first cell that is empty and not a summary column.
    */
   private void label(Object[] row, String label) {
      for(int c = 0; label != null && c < row.length; c++) {
         if(row[c] == null && !isSummaryCol(c)) {
            row[c] = label;
            return;
         }
      }
   }

   /**
    * The number of columns of the levels 0..index.
    */
   private int groupColumns(int index) {
      int n = 0;

      // Indexes below 0 give 0, and indexes past the last level count every level.
      for(int i = 0; i <= index && i < groups.length; i++) {
         n += groups[i].length;
      }

      return n;
   }

   /**
    * The outermost level whose value differs between two base rows, or the
    * number of levels if none does.
    */
   private int changedLevel(int r1, int r2) {
      for(int l = 0, c = 0; l < groups.length; l++) {
         for(int j = 0; j < groups[l].length; j++, c++) {
            // The comparison goes through DefaultComparer, so 2 and 2.0 fall in the same group.
            if(comp.compare(keys[r1][c], keys[r2][c]) != 0) {
               return l;
            }
         }
      }

      return groups.length;
   }

   /**
    * The value of a base row in the column j of a level: the name of the
    * first named group the row meets (in the level's first column, null in
    * the others), the first number of its interval, or the row's value.
    */
   private Object value(int r, int l, int j) {
      Object val = table.getObject(r, groups[l][j]);
      SortOrder sort = sorts == null ? null : sorts[l];

      if(sort == null) {
         return val;
      }

      // The named groups are tried in order, and the first one the row meets wins over the
      // interval.
      Vector names = sort.getGroupNames();

      for(int i = 0; i < names.size(); i++) {
         String name = (String) names.elementAt(i);
         Vector cols = sort.getGroupColumns(name);
         boolean met = true;

         for(int k = 0; met && k < cols.size(); k++) {
            // A column that cannot be found fails the condition. A named group with no columns
            // meets every row.
            int col = FilterAttr.findColumn(table, (String) cols.elementAt(k));
            Condition cond = (Condition) sort.getGroupConditions(name).elementAt(k);
            met = col >= 0 && cond.evaluate(table.getObject(r, col));
         }

         if(met) {
            // Only the first column carries the name, so all the columns of a level collapse into
            // one key.
            return j == 0 ? name : null;
         }
      }

      // The value is floored to its interval. With width 10, 27 gives 20.0 and -3 gives -10.0,
      // always as a Double.
      double w = sort.getInterval();
      return w > 0 && val instanceof Number ?
         Double.valueOf(Math.floor(((Number) val).doubleValue() / w) * w) : val;
   }

   /**
    * Keep the rows of the topN groups of the top N level within each group
    * of the level above, in their order.
    */
   private Object[] top(Object[] arr) {
      // This is the ranked level's formula, used here as scratch space; refresh() resets it before
      // the summaries are built.
      Formula f = formulas[topNLevel][topNSum];
      Vector ranks = new Vector(); // {summary, first, end} of a parent's groups
      boolean[] keep = new boolean[arr.length];
      int start = 0;

      // The extra pass at i == arr.length closes the last group. lvl is -1 at both ends, so it
      // counts as a change of every level.
      for(int i = 0; i <= arr.length; i++) {
         int lvl = i == 0 || i == arr.length ? -1 : changedLevel(
            ((Integer) arr[i - 1]).intValue(), ((Integer) arr[i]).intValue());

         // A group of the ranked level ends at i, so the rows start..i-1 are recorded with their
         // summary.
         if(i > 0 && lvl <= topNLevel) {
            ranks.addElement(new Object[] {f.getResult(), Integer.valueOf(start),
                                           Integer.valueOf(i)});
            start = i;
         }

         // the parent group ends: keep its top groups
         if(lvl < topNLevel && ranks.size() > 0) {
            // The parent changed or the rows ran out, so the recorded groups are ranked by summary
            // and the first topN are kept.
            Object[] rs = new Object[ranks.size()];
            ranks.copyInto(rs);
            ranks.removeAllElements();
            Tool.qsort(rs, 0, rs.length - 1, topNReverse, new Comparer() {
               public int compare(Object v1, Object v2) {
                  return comp.compare(((Object[]) v1)[0], ((Object[]) v2)[0]);
               }
            });

            for(int k = 0; k < topN && k < rs.length; k++) {
               Object[] g = (Object[]) rs[k];

               for(int j = ((Integer) g[1]).intValue(); j < ((Integer) g[2]).intValue(); j++) {
                  keep[j] = true;
               }
            }
         }

         if(i < arr.length) {
            // A new ranked group starts here, including at i == 0.
            if(lvl <= topNLevel) {
               f.reset();
            }

            f.addValue(table.getObject(((Integer) arr[i]).intValue(), sumCols[topNSum]));
         }
      }

      Vector rows = new Vector();

      for(int i = 0; i < arr.length; i++) {
         if(keep[i]) {
            rows.addElement(arr[i]);
         }
      }

      Object[] res = new Object[rows.size()];
      rows.copyInto(res);
      return res;
   }

   /**
    * Orders base rows by the group levels, each in its own order.
    */
   private class RowComparer implements Comparer {
      public int compare(Object v1, Object v2) {
         int r1 = ((Integer) v1).intValue(), r2 = ((Integer) v2).intValue();

         for(int l = 0, k = 0; l < groups.length; l++) {
            for(int j = 0; j < groups[l].length; j++, k++) {
               int c = comp.compare(keys[r1][k], keys[r2][k]);

               // A level with order 0 takes no part. Its equal values end up adjacent only as far
               // as the ordered levels place them.
               if(c != 0 && orders[l] != 0) {
                  return orders[l] == 2 ? -c : c;
               }
            }
         }

         return 0;
      }
   }

   /**
    * These are the row kinds kept in info[0].
    */
   private static final int HEADER = 0, DATA = 1, GROUP_HEADER = 2, SUMMARY = 3, GRAND = 4;
   private TableLens table;
   private int[][] groups;
   private int[] orders;
   private int[] sumCols;
   private Formula[][] formulas;
   private int[] cmap;
   private SortOrder[] sorts;
   private Object[][] keys; // the group values of each base row
   private Vector out, info;
   private boolean addHeader = true, grand = false;
   private int hstyle = 0, topN = 0, topNLevel = 0, topNSum = 0;
   private boolean topNReverse = false, showHeader = true, showGroupCols = true;
   private boolean[] sumLevels;
   private String sumLabel, grandLabel;
   /**
    * Numbers compare by value and nulls sort first.
    */
   private Comparer comp = new DefaultComparer();
}
