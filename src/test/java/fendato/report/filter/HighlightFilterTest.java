/*
 * Checks the foreground a highlight filter gives each cell, from a group set for its column or the
 * group set under -1, and otherwise the cell's own color. The helper makes a column highlight with
 * one integer condition and a foreground only.
 */
package fendato.report.filter;

import static org.junit.Assert.*;

import fendato.report.lens.DefaultTableLens;
import fendato.uql.Condition;

import java.awt.Color;

import org.junit.Test;

public class HighlightFilterTest {
   private static Highlight highlight(String name, int op, Object val, Color fg) {
      Condition cond = new Condition("integer");
      cond.setOperation(op);
      cond.addValue(val);
      Highlight hl = new ColumnHighlight();
      hl.setName(name);
      hl.addRelation(1);
      hl.addCondition(cond);
      hl.setForeground(fg);
      return hl;
   }

   @Test
   public void matchingDataCellsTakeTheColumnHighlightThenTheAllCellsOne() {
      DefaultTableLens table = new DefaultTableLens(4, 2);
      // With one header row, row 0 is never highlighted even though its 50 would meet the
      // condition.
      table.setHeaderRowCount(1);
      table.setObject(0, 1, Integer.valueOf(50)); // header cell, never highlighted
      table.setObject(1, 1, Integer.valueOf(50));
      table.setObject(2, 1, Integer.valueOf(5));
      table.setObject(3, 1, Integer.valueOf(-1));
      table.setForeground(2, 1, Color.blue);

      HighlightGroup col = new HighlightGroup();
      col.addHighlight("big", highlight("big", Condition.GREATER_THAN, Integer.valueOf(10), Color.red));
      HighlightGroup all = new HighlightGroup();
      all.addHighlight("neg", highlight("neg", Condition.LESS_THAN, Integer.valueOf(0), Color.green));

      HighlightFilter filter = new HighlightFilter(table);
      filter.setHighlightGroup(1, col);
      filter.setHighlightGroup(-1, all);

      assertNull(filter.getForeground(0, 1));
      // 50 is above 10 and meets only the column group, so the cell is red.
      assertEquals(Color.red, filter.getForeground(1, 1));
      // no highlight: the cell keeps its own color
      assertEquals(Color.blue, filter.getForeground(2, 1));
      // -1 meets only the group set under -1, so the cell takes green.
      assertEquals(Color.green, filter.getForeground(3, 1));
      // a highlight without a background keeps the cell's
      assertNull(filter.getBackground(1, 1));
   }
}
