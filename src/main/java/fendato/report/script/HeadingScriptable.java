/*
 * Script delegate for heading elements that adds an int level property and a boolean showNumber
 * property to the text delegate. Both map to getter and setter names on HeadingElement, whose
 * class is loaded once and cached in a static field.
 */
package fendato.report.script;

/**
 * HeadingScriptable delegate for HeadingElement.
 */
public class HeadingScriptable extends TextScriptable {
   public HeadingScriptable() {
      super();
      addProperty("level", "getLevel", "setLevel",
		  int.class,
		  (headingElementClass == null) ?
		  (headingElementClass = loadClass("fendato.report.HeadingElement")) :
		  headingElementClass);
      addProperty("showNumber", "isShowNumber", "setShowNumber",
		  boolean.class,
		  (headingElementClass == null) ?
		  (headingElementClass = loadClass("fendato.report.HeadingElement")) :
		  headingElementClass);
   }

   /**
    * Get the ScriptEngine class name.
    */
   public String getClassName() {
      return "HeadingElement";
   }

   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static Class headingElementClass = null;
}
