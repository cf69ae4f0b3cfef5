package fendato.report.script;

import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;

import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * SectionBandArray lists the bands of a section element for scripts: the
 * header bands, the content bands and the footer bands, a nested section's
 * bands within its parent's header and footer bands. Each band has its
 * properties, its elements (element) and its fields (field).
 */
public class SectionBandArray extends ScriptableObject implements ArrayObject {
   /**
    * Create the band array of the section element of a scriptable.
    */
   public SectionBandArray(SectionScriptable section) {
      this.section = section;
   }

   public String getClassName() {
      return "SectionBandArray";
   }

   public boolean has(String name, Scriptable start) {
      return name.equals("length") || super.has(name, start);
   }

   public boolean has(int index, Scriptable start) {
      return 0 <= index && index < getBands().size();
   }

   public Object get(String name, Scriptable start) {
      if(name.equals("length")) {
         // length is computed on every read, so it follows bands added to or removed from the
         // section.
         return Integer.valueOf(getBands().size());
      }

      return super.get(name, start);
   }

   public Object get(int index, Scriptable start) {
      Vector bands = getBands();

      if(index < 0 || index >= bands.size()) {
         return Undefined.instance;
      }

      SectionBand band = (SectionBand) bands.elementAt(index);
      // Each read builds a new object, so two reads of the same index give different objects.
      SectionBandScriptable sband = new SectionBandScriptable();
      // Band objects resolve names in the same scope as the section.
      sband.setParentScope(section.getParentScope());
      sband.setSectionBand(band);
      sband.addProperty("field", new SectionBandFields(band));
      return sband;
   }

   /**
    * Get the bands of the section in print order.
    */
   private Vector getBands() {
      Vector bands = new Vector();
      addBands(bands, ((SectionElement) section.getElement()).getSection());
      return bands;
   }

   /**
    * Order: header bands, then content bands, then footer bands, with a nested lens taking the
    * place of the content. For example, outer header H1, inner header H2, content C, inner footer
    * F2 and outer footer F1 give [H1, H2, C, F2, F1]. A null lens adds nothing.
    */
   private static void addBands(Vector bands, SectionLens lens) {
      if(lens == null) {
         return;
      }

      add(bands, lens.getSectionHeader());
      Object content = lens.getSectionContent();

      if(content instanceof SectionLens) {
         addBands(bands, (SectionLens) content);
      }
      else {
         // Content that is not a lens must be a band array. A null array adds nothing.
         add(bands, (SectionBand[]) content);
      }

      add(bands, lens.getSectionFooter());
   }

   private static void add(Vector bands, SectionBand[] arr) {
      for(int i = 0; arr != null && i < arr.length; i++) {
         bands.addElement(arr[i]);
      }
   }

   SectionScriptable section;
}
