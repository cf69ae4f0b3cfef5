package fendato.report.script;

import fendato.report.ChartElement;
import fendato.report.ChartLens;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * ChartArray is the dataset of a chart as a script array: dataset[i] is an
 * array of the values of dataset i, and dataset.length the number of
 * datasets. It is read-only; a script replaces the data by assigning a new
 * chart lens to the property.
 */
public class ChartArray extends ScriptableObject implements ArrayObject, Wrapper {
   /**
    * Create the dataset array of the chart element of a scriptable.
    */
   public ChartArray(ChartScriptable chart) {
      this.chart = chart;
   }

   public String getClassName() {
      return "ChartArray";
   }

   public boolean has(String name, Scriptable start) {
      // length is answered here because it is not a stored property.
      return name.equals("length") || super.has(name, start);
   }

   public boolean has(int index, Scriptable start) {
      // Any index outside 0 to count - 1 is absent, negatives included.
      return 0 <= index && index < unwrap().getDatasetCount();
   }

   public Object get(String name, Scriptable start) {
      if(name.equals("length")) {
         return Integer.valueOf(unwrap().getDatasetCount());
      }

      return super.get(name, start);
   }

   public Object get(int index, Scriptable start) {
      // The lens is fetched on each read, so a newly assigned chart shows at once.
      ChartLens lens = unwrap();

      if(!has(index, start)) {
         return Undefined.instance;
      }

      // Each read builds a new array; a script changing it leaves the chart's data unchanged.
      Object[] vals = new Object[lens.getDatasetSize()];

      for(int j = 0; j < vals.length; j++) {
         vals[j] = lens.getData(index, j);
      }

      // The array is created in the top-level scope of the chart object.
      return Context.getCurrentContext().newArray(
         ScriptableObject.getTopLevelScope(chart), vals);
   }

   /**
    * Writes are ignored, the array is read-only.
    */
   public void put(int index, Scriptable start, Object value) {
   }

   /**
    * Get the chart lens.
    */
   public ChartLens unwrap() {
      return ((ChartElement) chart.getElement()).getChart();
   }

   ChartScriptable chart;
}
