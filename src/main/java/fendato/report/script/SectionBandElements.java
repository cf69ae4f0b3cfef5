package fendato.report.script;

import fendato.report.ReportElement;
import fendato.report.SectionBand;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * SectionBandElements gives a script the elements of a section band, by
 * index (element[0]) or by ID (element["Text1"]). Each element is its
 * script object in the report scope.
 */
public class SectionBandElements extends ScriptableObject implements ArrayObject {
   /**
    * Create the element array of a band.
    * @param scope the report scope holding the element script objects.
    */
   public SectionBandElements(SectionBand band, Scriptable scope) {
      this.band = band;
      this.scope = scope;
   }

   public String getClassName() {
      return "SectionBandElements";
   }

   public boolean has(String name, Scriptable start) {
      // True only for elements of this band, not for other IDs in the report.
      return name.equals("length") || band.getElement(name) != null;
   }

   public boolean has(int index, Scriptable start) {
      return 0 <= index && index < band.getElementCount();
   }

   public Object get(String name, Scriptable start) {
      if(name.equals("length")) {
         return Integer.valueOf(band.getElementCount());
      }

      // An ID that is not in this band gives find(null), which is undefined.
      return find(band.getElement(name));
   }

   public Object get(int index, Scriptable start) {
      return has(index, start) ? find(band.getElement(index)) :
         Undefined.instance;
   }

   /**
    * Get the script object of an element from the report scope.
    */
   private Object find(ReportElement elem) {
      // With no scope, every element reads as undefined.
      if(elem == null || scope == null) {
         return Undefined.instance;
      }

      // Unlike ScriptEngine.getScriptable, no script object is built here, so an element missing
      // from the scope reads as undefined.
      Object obj = ScriptableObject.getProperty(scope, elem.getID());
      return (obj == NOT_FOUND) ? Undefined.instance : obj;
   }

   SectionBand band;
   Scriptable scope;
}
