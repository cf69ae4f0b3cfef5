package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.Formula;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

/**
 * Base of the filter attributes of an element: each builds a table filter
 * over the element's table, and may carry formula columns.
 */
public abstract class FilterAttr implements Cloneable, Serializable {
   /**
    * Create a filter attribute.
    */
   public FilterAttr() {
   }

   /**
    * Create the filter over a table.
    * @param table base table.
    * @param report the report holding the element.
    */
   public abstract TableFilter createFilter(TableLens table, ReportSheet report);

   /**
    * Write the attribute as an XML fragment.
    */
   public abstract void writeXML(PrintWriter writer);

   /**
    * Add a formula column.
    * @param name the name of the new column.
    * @param formula the formula that computes it.
    */
   public void addFormulaCol(String name, String formula) {
      fnames.addElement(name);
      formulas.addElement(formula);
   }

   /**
    * Get the number of formula columns.
    */
   public int getFormulaCount() {
      return fnames.size();
   }

   /**
    * Add the formula columns to a table. Computing formula columns belongs to
    * the formula support of the filter package, which this build does not
    * hold yet, so the table is returned as it is.
    */
   public TableLens applyFormula(TableLens table, ReportSheet report) {
      ReportLog.print("Formula columns are not computed: " + fnames);
      return table;
   }

   /**
    * Find a column by its header (row 0) text, ignoring case.
    * @return the column index, or -1 if no header matches.
    */
   public static int findColumn(TableLens table, String name) {
      if(name == null || !table.moreRows(0)) {
         return -1;
      }

      for(int i = 0; i < table.getColCount(); i++) {
         Object val = table.getObject(0, i);

         if(val != null && name.equalsIgnoreCase(val.toString())) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Create the formula a name gives: a class of fendato.report.filter
    * without the "Formula" suffix, with an optional number or column
    * argument, such as "Sum", "NthLargest(2)" or "Covariance(Price)".
    * An empty name is Sum.
    * @throws IllegalArgumentException if the formula or column is not found.
    */
   static Formula newFormula(String name, TableLens table) {
      if(name == null || name.length() == 0) {
         name = "Sum";
      }

      int idx = name.indexOf('(');
      String cls = idx < 0 ? name : name.substring(0, idx);

      try {
         Class c = Class.forName("fendato.report.filter." + cls.trim() + "Formula");

         if(idx < 0) {
            return (Formula) c.getConstructor().newInstance();
         }

         int end = name.indexOf(')', idx);
         String arg = name.substring(idx + 1, end < 0 ? name.length() : end).trim();
         int n;

         try {
            n = Integer.parseInt(arg);
         }
         catch(NumberFormatException ex) {
            n = findColumn(table, arg);

            if(n < 0) {
               throw new IllegalArgumentException("Column not found: " + arg);
            }
         }

         return (Formula) c.getConstructor(int.class).newInstance(n);
      }
      catch(ReflectiveOperationException | ClassCastException ex) {
         throw new IllegalArgumentException("Unknown formula: " + name);
      }
   }

   /**
    * Clone the attribute; the formula lists are copied.
    */
   public Object clone() {
      try {
         FilterAttr attr = (FilterAttr) super.clone();
         attr.fnames = (Vector) fnames.clone();
         attr.formulas = (Vector) formulas.clone();
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * An XML attribute, escaped, or nothing when the value is null.
    */
   protected static String attr(String name, String val) {
      return val == null ? "" : " " + name + "=\"" + Tool.escape(val) + "\"";
   }

   /**
    * A group level's key: its columns joined by commas.
    */
   protected static String key(String[] cols) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < cols.length; i++) {
         buf.append(i > 0 ? "," : "").append(cols[i]);
      }

      return buf.toString();
   }

   private Vector fnames = new Vector();
   private Vector formulas = new Vector();
}
