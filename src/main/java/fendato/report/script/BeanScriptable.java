/*
 * Script delegate for bean elements that adds a beanName property and exposes the bean's own
 * dynamic properties by name. Reads, writes and has-checks first look in a lazily built set of
 * names taken from the bean's property definitions. A listed name goes to the element's bean
 * properties, and any other name goes to the inherited element handling. The listed ids join the
 * element's current bean property names with the inherited ids.
 */
package fendato.report.script;

import fendato.report.BeanElement;
import fendato.report.internal.ReportLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * BeanScriptable delegate for BeanElement.
 */
public class BeanScriptable extends ElementScriptable {
   public BeanScriptable() {
      super();
      // Registers beanName with getter and setter names on BeanElement; both class objects are
      // loaded once and cached in the static fields.
      addProperty("beanName", "getBeanName", "setBeanName",
		  (stringClass==null) ? stringClass=loadClass("java.lang.String") : stringClass,
		  (beanElementClass==null) ? beanElementClass=loadClass("fendato.report.BeanElement") : beanElementClass);
   }

   /**
    * Get the ScriptEngine class name.
    */
   public String getClassName() {
      return "BeanElement";
   }

   public Object get(String name, Scriptable start) {
      // if in bean property hash, get it right away
      if(hasBeanProperty(name)) {
	 Object val = getBeanElement().getBeanProperty(name);
	 // A null bean property value reaches scripts as undefined, not null.
	 return(val == null ? Undefined.instance : val);
      }

      return super.get(name, start);
   }

   public boolean has(String name, Scriptable start) {
      return super.has(name, start) || hasBeanProperty(name);
   }

   public void put(String name, Scriptable start, Object val) {
      if(hasBeanProperty(name)) {
	 // The script value is unwrapped to a plain Java object before it is stored.
	 getBeanElement().setBeanProperty(name, ScriptEngine.unwrap(val));
      }
      else {
	 super.put(name, start, val);
      }
   }

   public Object[] getIds() {
      Vector bfields = new Vector();
      Enumeration props = getBeanElement().getBeanProperties();
      int count = 0;

      while(props.hasMoreElements()) {
	 bfields.addElement(props.nextElement());
	 count++;
      }

      Object[] superprops = super.getIds();
      // Bean property names come first and the inherited ids follow; 2 bean properties and 5
      // inherited ids give 7 entries.
      Object[] ids = new Object[bfields.size() + superprops.length];
      bfields.copyInto(ids);
      System.arraycopy(superprops, 0, ids, bfields.size(), superprops.length);

      return ids;
   }

   /**
    * Get the bean element in this scriptable delegate.
    */
   protected BeanElement getBeanElement() {
      return (BeanElement) ((ElementScriptable) this).getElement();
   }

   private boolean hasBeanProperty(String name) {
      // no bean element set?
      if(getBeanElement() == null) {
	 // With no element set, no bean names are known, so every lookup goes to the inherited
	 // handling.
	 return false;
      }

      // The names are read from the definitions once and cached, so later calls reuse this table.
      // If reading fails, the error is logged and the table keeps whatever names were added before
      // the failure.
      if(beanprops == null) {
	 beanprops = new Hashtable();

	 try {
	    Enumeration defs = getBeanElement().getBean().getBeanPropertyDefinitions();

	    while(defs.hasMoreElements()) {
	       String pname = (String) defs.nextElement();
	       beanprops.put(pname, pname);
	    }
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex);
	 }
      }

      return beanprops.get(name) != null;
   }

   Hashtable beanprops = null;

   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static Class stringClass = null;
   static Class beanElementClass = null;
}
