package fendato.report;

import fendato.report.internal.ChartXElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Groupable;
import fendato.report.internal.TableGroupable;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.VariableTable;
import fendato.uql.XDataSelection;
import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.uql.service.XEngine;

import java.util.Enumeration;
import java.util.Vector;

/**
 * XSessionManager runs the queries of a report through the query engine
 * and gives each element its data.
 */
public class XSessionManager {
   /**
    * Get the shared session manager.
    */
   public static synchronized XSessionManager getSessionManager() {
      // The class lock makes sure only one manager is ever created, even when the first calls come
      // from several threads at once.
      if(manager == null) {
         manager = new XSessionManager();
      }

      return manager;
   }

   /**
    * Run the queries of a report with no variables.
    */
   public void execute(StyleSheet report) throws Exception {
      execute(report, new VariableTable());
   }

   /**
    * Run the queries of a report: each table or chart element with a data selection
    * (of a data model or of a query), or else a "query" property naming a
    * query, gets the rows of its query
    * as its table, with a header row of column names.
    */
   public void execute(ReportSheet report, VariableTable vars)
      throws Exception
   {
      Enumeration elems = ElementIterator.elements(report);
      // an engine per run sees the registries as they are now, as after a clear
      XEngine engine = new XEngine();
      // The variables are kept on the report as well as being passed to each query run below.
      report.vars = vars;

      // elements in section bands and headers/footers too
      while(elems.hasMoreElements()) {
         Object elem = elems.nextElement();

         // Only tables that can be grouped and charts take query data; every other element is
         // skipped and keeps what it has.
         if(!(elem instanceof TableGroupable || elem instanceof ChartXElement)) {
            continue;
         }

         XDataSelection sel = ((Groupable) elem).getDataSelection();
         String qname = ((ReportElement) elem).getProperty("query");
         XNode node = null;

         // A data selection wins over the "query" property. A selection from a model is run as a
         // whole, while any other selection runs only its source.
         if(sel != null && sel.isFromModel()) {
            node = engine.execute(this, sel, vars);
         }
         else if(sel != null) {
            node = engine.execute(this, sel.getSource(), vars);
         }
         else if(qname != null) {
            node = engine.execute(this, qname, vars);
         }

         // The chart test comes first, so an element that is a chart gets the chart's setTable. A
         // result that is null or not a table leaves the element's table unchanged.
         if(node instanceof XTableNode && elem instanceof ChartXElement) {
            ((ChartXElement) elem).setTable(toTable((XTableNode) node));
         }
         else if(node instanceof XTableNode) {
            ((TableGroupable) elem).setTable(toTable((XTableNode) node));
         }
      }
   }

   /**
    * Copy the rows of a query result into a table with a header row.
    */
   private static TableLens toTable(XTableNode node) {
      Vector rows = new Vector();
      int ncol = node.getColCount();

      // All rows are read before the table is made, because the row count is only known once the
      // result is used up.
      while(node.next()) {
         Object[] row = new Object[ncol];

         for(int c = 0; c < ncol; c++) {
            row[c] = node.getObject(c);
         }

         rows.addElement(row);
      }

      // One extra row holds the column names, so 3 result rows make a 4-row table.
      DefaultTableLens table = new DefaultTableLens(rows.size() + 1, ncol);
      table.setHeaderRowCount(1);

      for(int c = 0; c < ncol; c++) {
         table.setObject(0, c, node.getName(c));

         for(int r = 0; r < rows.size(); r++) {
            table.setObject(r + 1, c, ((Object[]) rows.elementAt(r))[c]);
         }
      }

      node.close();
      return table;
   }

   private static XSessionManager manager;
}
