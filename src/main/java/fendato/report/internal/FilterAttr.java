package fendato.report.internal;

import fendato.report.FixedContainer;
import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.filter.Formula;
import fendato.report.filter.SortOrder;
import fendato.report.lens.AttributeTableLens;
import fendato.report.script.ScriptEngine;
import fendato.report.script.TableRow;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;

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
      // fnames and formulas are parallel lists: the name and the formula of a column share an
      // index.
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
    * Add the formula columns to a table: a lens over it with one more column
    * per formula column, headed (row 0) by its name. On a data row the
    * formula runs in a scope of the report's script environment where
    * field['name'] is the row's value of a column; the value is this.text if
    * the script sets it, else the script's result. A failing script is
    * logged and gives null.
    */
   public TableLens applyFormula(final TableLens table, final ReportSheet report) {
      return new AttributeTableLens(table) {
         public int getColCount() {
            // The formula columns come after the table's own columns, in the order they were
            // added.
            return table.getColCount() + fnames.size();
         }

         public Object getObject(int row, int col) {
            // With 5 base columns, col 6 gives idx 1, the second formula column.
            int idx = col - table.getColCount();

            return idx < 0 ? super.getObject(row, col) :
               row == 0 ? fnames.elementAt(idx) : evaluate(idx, table, row, report);
         }
      };
   }

   /**
    * Run a formula on a row of a table.
    */
   private Object evaluate(int idx, TableLens table, int row, ReportSheet report) {
      try {
         JavaScriptEnv env = (JavaScriptEnv) report.getScriptEnv();
         // A new scope is made for each cell and field is bound to the current row.
         Scriptable scope = (Scriptable) env.newScope(new FixedContainer(report));
         scope.put("field", scope, new TableRow(table, row));
         // The formula is compiled again on every cell.
         Object val = env.exec(null, env.compile((String) formulas.elementAt(idx)), scope);
         Object text = scope.get("text", scope);

         // NOT_FOUND is Rhino's marker for a property that was never set, so text is used only
         // when the script assigned it.
         return text == Scriptable.NOT_FOUND ? val : ScriptEngine.unwrap(text);
      }
      catch(Exception ex) {
         // A failing formula is logged and yields null, so the rest of the table is still built.
         ReportLog.print("Script error[" + fnames.elementAt(idx) + "]: " + ex.getMessage());
         return null;
      }
   }

   /**
    * Write the formula columns as formulaColumn elements.
    */
   protected void writeFormulas(PrintWriter writer) {
      for(int i = 0; i < fnames.size(); i++) {
         // The formula text goes in CDATA as it is; only the name is escaped.
         writer.println("<formulaColumn" + attr("name", (String) fnames.elementAt(i)) +
            "><![CDATA[" + formulas.elementAt(i) + "]]></formulaColumn>");
      }
   }

   /**
    * Find a column by its header (row 0) text, ignoring case.
    * @return the column index, or -1 if no header matches.
    */
   public static int findColumn(TableLens table, String name) {
      // With no row 0 there is no header to match against.
      if(name == null || !table.moreRows(0)) {
         return -1;
      }

      for(int i = 0; i < table.getColCount(); i++) {
         Object val = table.getObject(0, i);

         // The first matching header wins when several are equal apart from case.
         if(val != null && name.equalsIgnoreCase(val.toString())) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Find a column by its header.
    * @throws IllegalArgumentException if there is no such column.
    */
   protected static int col(TableLens table, String name) {
      int col = findColumn(table, name);

      if(col < 0) {
         throw new IllegalArgumentException("Column not found: " + name);
      }

      return col;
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
         // "NthLargest(2)" loads fendato.report.filter.NthLargestFormula; the name is case
         // sensitive here, unlike column lookup.
         Class c = Class.forName("fendato.report.filter." + cls.trim() + "Formula");

         if(idx < 0) {
            return (Formula) c.getConstructor().newInstance();
         }

         int end = name.indexOf(')', idx);
         // When ')' is missing, the argument runs to the end of the name.
         String arg = name.substring(idx + 1, end < 0 ? name.length() : end).trim();
         int n;

         try {
            // A number is passed as it is; any other argument is a column header, so
            // "Covariance(Price)" passes the index of the Price column.
            n = Integer.parseInt(arg);
         }
         catch(NumberFormatException ex) {
            // col throws its own IllegalArgumentException, which the catch below does not replace.
            n = col(table, arg);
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
         // The lists are copied so that adding a formula column to one object leaves the other
         // unchanged; the strings themselves are shared.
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
      // {"Region", "City"} gives "Region,City". The key identifies a level in orders and
      // summarize, so the same columns in the same order share those settings.
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < cols.length; i++) {
         buf.append(i > 0 ? "," : "").append(cols[i]);
      }

      return buf.toString();
   }

   /**
    * Write the group levels as groupCol elements, each with its sort order,
    * if orders is not null and holds one, as a groupSort element.
    */
   protected static void writeGroups(PrintWriter writer, Vector groups, Hashtable summarize,
                                     Hashtable orders)
   {
      for(int i = 0; i < groups.size(); i++) {
         String[] cols = (String[]) groups.elementAt(i);
         SortOrder order = orders == null ? null : (SortOrder) orders.get(key(cols));
         Boolean sum = (Boolean) summarize.get(key(cols));
         // summarize is written only when it was set, so an unset level stays unset when read
         // back.
         writer.println("<groupCol" + (sum == null ? "" : " summarize=\"" + sum + "\"") + ">");
         GroupUtil.writeXML(writer, order);

         for(int j = 0; j < cols.length; j++) {
            writer.println("<column><![CDATA[" + cols[j] + "]]></column>");
         }

         writer.println("</groupCol>");
      }
   }

   private Vector fnames = new Vector();
   private Vector formulas = new Vector();
}
