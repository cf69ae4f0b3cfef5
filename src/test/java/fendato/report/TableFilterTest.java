/*
 * Builds report filters from attributes over a small sales table and reads the result back through
 * the returned lens. A condition attribute wraps an XDataSelection and drops rows whose cells fail
 * its conditions, taking report variables from the sheet. A highlight attribute maps a group of
 * highlights to cell fonts and backgrounds. The helpers make an integer condition with one value
 * and a column highlight that carries one such condition.
 */
package fendato.report;

import static org.junit.Assert.*;

import fendato.report.filter.ColumnHighlight;
import fendato.report.filter.Highlight;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.ConditionAttr;
import fendato.report.internal.HighlightAttr;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.Condition;
import fendato.uql.VariableTable;
import fendato.uql.XDataSelection;
import fendato.uql.erm.AttributeRef;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

public class TableFilterTest {
   // product, sales; the last sales cell is null
   private static DefaultTableLens sales() {
      // Row 0 is the header, so the data rows run 1 to 4 with sales 5, 1, 4 and null.
      return ReportTestUtil.table(new Object[][] {{"product", "sales"}, {"A", 5}, {"B", 1},
         {"C", 4}, {"D", null}});
   }

   private static Condition cond(int op, Object val) {
      Condition cond = new Condition("integer");
      cond.setOperation(op);
      cond.addValue(val);
      return cond;
   }

   private static Highlight highlight(String name, Condition cond) {
      Highlight hl = new ColumnHighlight();
      hl.setName(name);
      hl.addRelation(1);
      hl.addCondition(cond);
      return hl;
   }

   @Test
   public void conditionFilterKeepsRowsMeetingConditionsWithReportVariables() throws Exception {
      StyleSheet sheet = new StyleSheet();
      sheet.vars = new VariableTable();
      // With min at 3 the condition reads sales greater than 3: A's 5 and C's 4 pass, and B's 1
      // fails.
      sheet.vars.put("min", Integer.valueOf(3));
      XDataSelection sel = new XDataSelection(false);
      sel.addCondition(new AttributeRef("sale", "sales"), cond(Condition.GREATER_THAN, "$(min)"), 0);
      TableLens out = new ConditionAttr(sel).createFilter(sales(), sheet);
      StringBuffer buf = new StringBuffer();

      // the null cell meets no condition
      for(int r = 0; out.moreRows(r); r++) {
         // Starting at row 0 takes the header row into the output, and moreRows ends the loop
         // after the last kept row.
         buf.append(out.getObject(r, 0)).append(out.getObject(r, 1)).append('|');
      }

      assertEquals("productsales|A5|C4|", buf.toString());
      // the stored condition keeps its variable for the next run
      assertEquals("$(min)", sel.getCondition(0).getValue(0));
   }

   @Test
   public void conditionFilterSkipsAnAndedConditionOnAMissingColumn() {
      XDataSelection sel = new XDataSelection(false);
      sel.addCondition(new AttributeRef("sale", "sales"), cond(Condition.GREATER_THAN, "3"), 0);
      // The table has no region column, and the expected output equals sales greater than 3 alone,
      // so this anded condition is left out.
      sel.addCondition(new AttributeRef("sale", "region"), cond(Condition.EQUAL_TO, "1"), 0);
      TableLens out = new ConditionAttr(sel).createFilter(sales(), new StyleSheet());
      StringBuffer buf = new StringBuffer();

      for(int r = 1; out.moreRows(r); r++) {
         buf.append(out.getObject(r, 0)).append('|');
      }

      assertEquals("A|C|", buf.toString());
   }

   @Test
   public void firstHighlightWhoseConditionHoldsAppliesItsFontAndColors() {
      HighlightGroup group = new HighlightGroup();
      Highlight big = highlight("big", cond(Condition.GREATER_THAN, Integer.valueOf(3)));
      big.setFont(new Font("Serif", Font.BOLD, 12));
      big.setBackground(Color.yellow);
      // The order of adding counts: 5 meets both highlights, yet findGroup returns big, the one
      // added first.
      group.addHighlight("big", big);
      group.addHighlight("bigger", highlight("bigger", cond(Condition.GREATER_THAN, 4)));
      assertSame(big, group.findGroup(Integer.valueOf(5)));
      assertNull(group.findGroup(Integer.valueOf(1)));
      assertNull(group.findGroup(null));

      HighlightAttr attr = new HighlightAttr();
      attr.setHighlightGroup("Sales", group);
      TableLens out = attr.createFilter(sales(), new StyleSheet());
      // Rows 1 and 3 hold 5 and 4, both above 3, so they take big's background and bold font; row
      // 2's 1 and row 4's null match nothing.
      assertEquals(Color.yellow, out.getBackground(1, 1));
      assertEquals(Font.BOLD, out.getFont(3, 1).getStyle());
      assertNull(out.getBackground(2, 1));
      assertNull(out.getBackground(4, 1));
   }
}
