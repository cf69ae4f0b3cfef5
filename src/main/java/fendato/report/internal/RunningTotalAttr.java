package fendato.report.internal;

import fendato.report.RunningTotal;
import fendato.report.TableLens;
import fendato.report.filter.Formula;

/**
 * A running total whose formula is given by its summary command, a formula
 * name such as "Sum", "NthLargest(2)" or "Covariance(Price)" (see
 * FilterAttr). The formula is made when the running total first sees its
 * table, as a column argument is looked up in that table.
 */
public class RunningTotalAttr extends RunningTotal {
   /**
    * Create a running total that sums its summary column.
    */
   public RunningTotalAttr() {
   }

   /**
    * Set the summary command, the name of the formula.
    */
   public void setSummaryCommand(String cmd) {
      this.cmd = cmd;
      // Clearing the formula makes getFormula build it again from the new command on the next
      // table.
      setSummaryFormula(null);
   }

   /**
    * Get the formula, made from the summary command on the first table.
    * @param table the table evaluated, or null to get the formula made
    * already.
    */
   public Formula getFormula(TableLens table) {
      // The formula is built once, on the first non-null table; later tables reuse it, so a column
      // argument stays looked up in that first table.
      if(getSummaryFormula() == null && table != null) {
         setSummaryFormula(FilterAttr.newFormula(cmd, table));
      }

      return getSummaryFormula();
   }

   private String cmd;
}
