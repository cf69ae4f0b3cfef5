package fendato.report.script;

import fendato.report.ChartDescriptor;
import fendato.report.ChartLens;

import java.util.Hashtable;

/**
 * PainterScriptable is the script object of a painter element, such as a
 * chart. Besides the element's own methods, its properties can be bound to
 * objects the element holds (a chart lens or chart descriptor), added when
 * the element is set.
 */
public abstract class PainterScriptable extends ElementScriptable {
   /**
    * Create the script object with the element properties.
    */
   public PainterScriptable() {
   }

   /**
    * Add a property whose value is an array object.
    */
   public void addProperty(String name, ArrayProperty value) {
      // The array object is stored as a fixed value and read as is.
      propmap.put(name, value);
   }

   /**
    * Add a property whose value is a chart array; assigning the property
    * calls the set-method of the element with the new chart.
    */
   public void addProperty(String name, String setm, Class type, Class clazz,
                           ChartArray value) {
      addArrayProperty(name, setm, type, clazz, value);
   }

   /**
    * Add a property bound to methods of the chart lens.
    */
   public void addProperty(String name, String getm, String setm, Class type,
                           Class clazz, ChartLens target) {
      // The lens's methods take no leading arguments, only the value.
      addProperty(name, getm, setm, type, clazz, new Object[0], target);
   }

   /**
    * Add a property bound to methods of the chart descriptor.
    */
   public void addProperty(String name, String getm, String setm, Class type,
                           Class clazz, ChartDescriptor target) {
      addProperty(name, getm, setm, type, clazz, new Object[0], target);
   }

   /**
    * Drop the properties bound to a previous element, keeping those added
    * by the constructor, so the properties added next bind to the new
    * element's objects only.
    */
   protected void validate() {
      // The first call saves the properties present then; each later call restores that set,
      // dropping every property added since.
      if(fixed == null) {
         // A copy is saved, so properties added to propmap later never reach the saved set.
         fixed = (Hashtable) propmap.clone();
      }
      else {
         // propmap is replaced by a copy, so the saved set stays intact for the next call.
         propmap = (Hashtable) fixed.clone();
      }
   }

   private Hashtable fixed;
}
