/*
 * Exposes a text element to element scripts by registering named properties, each paired with a
 * getter and setter name, a value type and the class that declares them. All registration happens
 * in the constructor, after the parent's own setup.
 */
package fendato.report.script;

import fendato.report.Hyperlink;
import fendato.report.ReportElement;
import fendato.report.TextElement;

/**
 * The TextScriptable is an object wrapper of a TextElement
 * in element scripting.
 */
public class TextScriptable extends TabScriptable {
   public TextScriptable() {
      super();

      addProperty("text", "getText", "setText", String.class,
                  TextElement.class);
      addProperty("justify", "isJustify", "setJustify", Boolean.TYPE,
                  TextElement.class);
      addProperty("orphanControl", "isOrphanControl", "setOrphanControl",
                  Boolean.TYPE, TextElement.class);
      addProperty("textAdvance", "getTextAdvance", "setTextAdvance",
                  Integer.TYPE, TextElement.class);
      addProperty("hyperlink", "getHyperlink", "setHyperlink",
                  Hyperlink.class, TextElement.class);
      // "grow" has no dedicated accessor, so it is routed through the generic
      // getProperty/setProperty of ReportElement, with "grow" passed as the extra argument.
      addProperty("grow", "getProperty", "setProperty",
                  String.class, ReportElement.class,
                  new Object[] { "grow" });
   }

   /**
    * Scripts see this wrapper under the element's type name rather than the wrapper's.
    */
   public String getClassName() {
      return "TextElement";
   }
}
