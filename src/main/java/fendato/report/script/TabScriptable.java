package fendato.report.script;

import fendato.report.internal.TabSupport;

/**
 * TabScriptable is the script object of elements that start with a tab,
 * such as text elements: it adds the tab's fill style.
 */
public abstract class TabScriptable extends ElementScriptable {
   /**
    * Create the script object with the fill style property.
    */
   public TabScriptable() {
      // fillStyle is an int, read and written through getFillStyle and setFillStyle of TabSupport.
      addProperty("fillStyle", "getFillStyle", "setFillStyle", int.class,
                  TabSupport.class);
   }
}
