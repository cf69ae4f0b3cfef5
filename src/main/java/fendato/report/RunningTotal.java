package fendato.report;

import fendato.report.filter.Formula;
import fendato.report.filter.Formula2;
import fendato.report.internal.FilterAttr;
import fendato.report.lens.AttributeTableLens;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * RunningTotal represents a running total that is evaluated row by row
 * over a table.
 */
public class RunningTotal implements Serializable {
   /**
    * A running total constant indicating that the running total must
    * be reset on pagebreaks. This value is used to evaluate against
    * the <tt>resetOnChange</tt> property.
    */
   public static final String ON_PAGEBREAK = "__Reset_On_Pagebreak__";

   /**
    * Set the running total name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the running total name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the data element that the running total applies to.
    */
   public void setDataElement(String elem) {
      this.elementId = elem;
   }

   /**
    * Get the data element that the running total applies to.
    */
   public String getDataElement() {
      return elementId;
   }

   /**
    * Set the column name that provides the values to evaluate for the
    * running total.
    * @param col column to provide the data values to evaluate.
    */
   public void setSummaryColumn(String col) {
      this.sumCol = col;
   }

   /**
    * Get the column to find the data values to evaluate.
    * @return the column name containing the value(s) that the running total
    * is evaluated on.
    */
   public String getSummaryColumn() {
      return sumCol;
   }

   /**
    * Set the formula for the running total. A <tt>Formula2</tt> also
    * receives the value of its second column.
    * @param formula summary formula used to calculate the running total.
    */
   public void setSummaryFormula(Formula formula) {
      this.formula = formula;
   }

   /**
    * Get the summary formula (average, sum, etc.) applied to the summary
    * values.
    * @return the formula to apply to the values.
    */
   public Formula getSummaryFormula() {
      return formula;
   }

   /**
    * Get formula object for running total evaluation.
    */
   public Formula getFormula(TableLens table) {
      // Ignores the table. reset() passes null, so an override must accept null.
      return getSummaryFormula();
   }

   /**
    * Set the column name that indicates when the values should be evaluated.
    * If present, the current value is only updated when the value in this
    * column changes.
    * @param col the column name.
    */
   public void setEvaluateOnChange(String col) {
      this.evalCol = col;
   }

   /**
    * Get the column name that indicates when the values should be evaluated.
    * @return the column name, or null if not set.
    */
   public String getEvaluateOnChange() {
      return evalCol;
   }

   /**
    * Set the column name that indicates when the running total should be
    * reset when the value changes. The special <tt>ON_PAGEBREAK</tt>
    * value indicates a reset on every new page.
    */
   public void setResetOnChange(String col) {
      this.resetCol = col;
   }

   /**
    * Get the column name that indicates when the running total should
    * be reset.
    */
   public String getResetOnChange() {
      return resetCol;
   }

   /**
    * Get the current value.
    */
   public Object getValue() {
      return currentValue;
   }

   /**
    * Reset the running total.
    */
   public void reset() {
      // Setting first to true makes the next evaluation look up the column indices again.
      Formula form = getFormula(null);

      if(form != null) {
         form.reset();
      }

      currentValue = null;
      lastEval = null;
      lastReset = null;
      first = true;
      evalIdx = -1;
      resetIdx = -1;
      sumIdx = -1;
   }

   /**
    * Evaluate the reset value of this running total.
    * @param row table row index.
    */
   public void evaluateReset(TableLens table, int row) {
      Formula form = getFormula(table);

      if(form == null) {
         throw new RuntimeException("Formula not set in running total");
      }

      init(table);

      if(resetIdx >= 0) {
         Object obj = table.getObject(row, resetIdx);

         // A reset happens on the first row, on every row whose reset value is null, and whenever
         // the value differs from the previous row's.
         if(lastReset == null || obj == null || !obj.equals(lastReset)) {
            form.reset();
            currentValue = form.getResult();
         }

         lastReset = obj;
      }
   }

   /**
    * Evaluate the running total at the specified row.
    * @param row table row index.
    */
   public void evaluate(TableLens table, int row) {
      Formula form = getFormula(table);

      if(form == null) {
         throw new RuntimeException("Formula not set in running total");
      }

      // The reset check runs before the value is added, so the row that starts a new group is
      // counted in the new total. It also resolves sumIdx, which is checked next.
      evaluateReset(table, row);

      if(sumIdx < 0) {
         throw new RuntimeException("Summary column not found: " + sumCol);
      }

      Object val = getObject(table, row, sumIdx);

      if(form instanceof Formula2) {
         int idx = ((Formula2) form).getSecondCol();
         // The formula gets both values as one array; getSecondCol() is used directly as a column
         // index of this table.
         val = new Object[] { val, getObject(table, row, idx) };
         ((Formula2) form).addValue((Object[]) val);
      }
      else {
         form.addValue(val);
      }

      // The value is always added to the formula. Only the visible currentValue waits for the
      // evaluate-on-change column to change.
      if(evalIdx >= 0) {
         val = table.getObject(row, evalIdx);

         if(lastEval == null || val == null || !val.equals(lastEval)) {
            lastEval = val;
         }
         else {
            return;
         }
      }

      currentValue = (form != null) ? form.getResult() : null;
   }

   /**
    * Initialize the column indices.
    */
   private void init(TableLens table) {
      // Indices are resolved against the first table seen and reused until reset().
      if(first) {
         if(evalCol != null) {
            evalIdx = FilterAttr.findColumn(table, evalCol);
         }

         if(resetCol != null) {
            resetIdx = FilterAttr.findColumn(table, resetCol);
         }

         this.sumIdx = FilterAttr.findColumn(table, sumCol);
         first = false;
      }
   }

   /**
    * Get the value, preferring a numeric value from the base table.
    */
   private Object getObject(TableLens table, int r, int c) {
      Object val = table.getObject(r, c);

      // For an AttributeTableLens showing a non-numeric value, the base table's number is
      // preferred, so the formula gets the number rather than, for example, a formatted string.
      if(val == null || val instanceof Number ||
         !(table instanceof AttributeTableLens)) {
         return val;
      }

      AttributeTableLens attr = (AttributeTableLens) table;
      int bi = attr.getBaseRowIndex(r);

      // A negative index means no base row maps to r.
      if(bi < 0) {
         return val;
      }

      Object base = attr.getTable().getObject(bi, c);
      return (base instanceof Number) ? base : val;
   }

   /**
    * Restore the cached state so column indices are looked up again.
    */
   private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
      first = true;
      evalIdx = -1;
      resetIdx = -1;
      sumIdx = -1;
   }

   private String name; // data running total name
   private String elementId; // element that running total applies to
   private String sumCol; // column
   private Formula formula; // summary formula
   private String evalCol; // eval on change
   private String resetCol; // reset on change

   // cached values
   transient Object currentValue;
   transient boolean first = true;
   transient int evalIdx = -1;
   transient int resetIdx = -1;
   transient int sumIdx = -1;
   transient Object lastEval = null;
   transient Object lastReset = null;
}
