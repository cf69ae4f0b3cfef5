/*
 * Builds a chart element whose data either comes from a chart lens or is derived from a table
 * through a chain of filters. Chart settings live in an attribute lens (attr) that wraps the data
 * lens. setChart puts a new data lens into a fresh copy of attr and rebuilds the painter. After a
 * table is set, the next getChart call runs it through the formula, condition and dataset stages,
 * wraps the result in a TableChartLens and hands it to setChart, which clears the table so later
 * calls reuse that lens. The setters for the table, filters and selection reset the cached stage
 * tables that depend on them.
 */
package fendato.report.internal;

import fendato.report.ChartDescriptor;
import fendato.report.ChartLens;
import fendato.report.ReportSheet;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AttributeChartLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.TableChartLens;
import fendato.uql.XDataSelection;

/**
 * Chart element whose data may come from a table.
 */
public class ChartXElement extends ChartElementDef
   implements Tabular, Groupable
{
   public ChartXElement(ReportSheet page) {
      this(page, ChartLens.CHART_BAR3D);
   }

   /**
    * Create a chart with the specified style.
    */
   public ChartXElement(ReportSheet page, int style) {
      // The default data is a 1 by 6 DefaultChartLens wrapped in an attribute lens. Since table is
      // still null, getChart returns that same attribute lens, which becomes attr.
      super(page, new AttributeChartLens(new DefaultChartLens(1, 6)));
      attr = (AttributeChartLens) getChart();
      attr.setStyle(style);
   }

   /**
    * Set data of chart.
    */
   public void setTable(TableLens tbl) {
      // Clearing the caches first makes the getChart call below derive every stage from this
      // table. That call installs the new lens itself.
      this.table = tbl;
      datasetTbl = null;
      conditionTbl = null;
      formulaTbl = null;
      super.setChart(getChart());
   }

   /**
    * Set data of chart.
    */
   public void setData(TableLens tbl) {
      datasetTbl = null;
      conditionTbl = null;
      formulaTbl = null;
      // The table is wrapped as-is, without the filter chain.
      setChart(new TableChartLens(tbl));
   }

   /**
    * Check if the chart data is embedded.
    */
   public boolean isEmbedded() {
      return embed;
   }

   /**
    * Set whether the chart data is embedded.
    */
   public void setEmbedded(boolean b) {
      embed = b;
   }

   /**
    * Set the chart information.
    */
   @Override
   public void setChart(ChartLens info) {
      // Passing attr itself does nothing. Otherwise attr is cloned before the new lens goes into
      // it, so the lens the current painter holds is not changed. Clearing table stops getChart
      // from rebuilding from it.
      if(info != attr) {
         try {
            table = null;
            attr = (AttributeChartLens) attr.clone();
            attr.setChart(info);
            super.setChart(attr);
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }
   }

   /**
    * Get the chart information.
    */
   @Override
   public ChartLens getChart() {
      // Once the pending table has become a lens, later calls return the installed lens without
      // rerunning the filters.
      if(table == null) {
         return super.getChart();
      }

      TableLens table = this.table;

      // The stages run in the order formula, condition, dataset. Each cached stage is built from
      // the output of the stages before it.
      if(dataset != null && dataset.getFormulaCount() > 0) {
         if(formulaTbl == null) {
            formulaTbl = dataset.applyFormula(table, getReport());
         }

         table = formulaTbl;
      }

      if(conditions != null) {
         if(conditionTbl == null) {
            conditionTbl = conditions.createFilter(table, getReport());
         }

         if(conditionTbl != null) {
            table = conditionTbl;
         }
      }
      else if(conditions == null && selection != null &&
              selection.getSource() != null && !selection.isFromModel())
      {
         // This applies only when no condition filter is set and the selection has a source not
         // taken from the model. Unlike the other stages, it is rebuilt on every call.
         ConditionAttr condition = new ConditionAttr(selection);
         TableFilter filter = condition.createFilter(table, getReport());

         if(filter != null) {
            table = filter;
         }
      }

      if(dataset != null) {
         if(datasetTbl == null) {
            datasetTbl = dataset.createFilter(table, getReport());
         }

         table = datasetTbl;
      }

      TableChartLens chart = new TableChartLens(table);

      if(dataset instanceof DatasetAttr) {
         chart.setLabelFormat(((DatasetAttr) dataset).getLabelFormat());
         chart.setDatasetLabelFormat(
            ((DatasetAttr) dataset).getDatasetLabelFormat());
      }

      // This clears table and installs a copy of attr that wraps chart, so the lens returned next
      // is that attr copy.
      setChart(chart);

      return super.getChart();
   }

   /**
    * Set the dataset filter.
    */
   public void setFilter(FilterAttr fa) {
      this.dataset = fa;
      datasetTbl = null;
      formulaTbl = null;
   }

   /**
    * Get the dataset filter.
    */
   public FilterAttr getFilter() {
      return dataset;
   }

   /**
    * Get the condition filter.
    */
   public ConditionAttr getConditionFilter() {
      return conditions;
   }

   /**
    * Set the condition filter.
    */
   public void setConditionFilter(ConditionAttr conditions) {
      this.conditions = conditions;
      conditionTbl = null;
      datasetTbl = null;
      formulaTbl = null;
   }

   /**
    * Get the data selection.
    */
   public XDataSelection getDataSelection() {
      return selection;
   }

   /**
    * Set the data selection.
    */
   public void setDataSelection(XDataSelection selection) {
      this.selection = selection;
      datasetTbl = null;
      formulaTbl = null;

      // A non-null selection replaces the condition filter and the query property, so getChart
      // uses the selection-derived condition instead.
      if(selection != null) {
         conditions = null;
         setProperty("query", null);
      }
   }

   /**
    * Set the background image location.
    */
   public void setBackgroundImageLocation(ImageLocation bgImage) {
      this.bgImage = bgImage;

      ChartDescriptor info = getChartDescriptor();

      if(this.bgImage == null) {
         if(info != null) {
            info.setBackgroundImage(null);
         }
      }
      else {
         if(info == null) {
            info = new ChartDescriptor();
            setChartDescriptor(info);
         }

         // A failed image load is only logged, and the location stays stored.
         try {
            info.setBackgroundImage(bgImage.getImage());
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }
   }

   /**
    * Get the background image location.
    */
   public ImageLocation getBackgroundImageLocation() {
      return bgImage;
   }

   /**
    * Make a copy of this element.
    */
   @Override
   public Object clone() {
      try {
         ChartXElement elem = (ChartXElement) super.clone();

         // The copy gets its own attr, descriptor and painter, so changing its chart settings
         // leaves this element unchanged.
         elem.attr = (AttributeChartLens) attr.clone();
         elem.chart = elem.attr;
         elem.chartinfo = (ChartDescriptor) chartinfo.clone();
         elem.setPainter(
            createPainter(elem.chart, elem, elem.chartinfo));

         return elem;
      }
      catch(CloneNotSupportedException ex) {
         ReportLog.print(ex);
         return null;
      }
   }

   boolean embed = true;
   ImageLocation bgImage = null;
   ConditionAttr conditions;
   transient TableLens conditionTbl, formulaTbl;
   XDataSelection selection;
   transient TableLens table;
   FilterAttr dataset;
   transient TableFilter datasetTbl;
   transient AttributeChartLens attr;
}
