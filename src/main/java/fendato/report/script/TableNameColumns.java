/*
 * Exposes one property of a table element to scripts as an object keyed by column name. Reading
 * obj[name] calls get<property>(String), looked up on TableLens, and assigning calls
 * set<property>(String, pType) on the element after converting the value to pType. The element and
 * both reflected methods are resolved lazily on the first has, get or put through init, which
 * takes the element from the owning script object. Indexed reads yield undefined and indexed
 * writes are ignored.
 */
package fendato.report.script;

import fendato.report.TableElement;
import fendato.report.internal.ReportLog;

import java.lang.reflect.Method;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * TableNameColumns maps TableLens columns by name.
 */
public class TableNameColumns extends ScriptableObject implements ArrayObject { 
   /**
    * Only stores its arguments, so nothing is read from the script object until the first property
    * access.
    */
   public TableNameColumns(TableScriptable script, 
			   String property, Class pType) {
      this.script = script;
      this.property = property;
      this.pType = pType;
   }

   /**
    * Init the target table and attribute method.
    */
   private void init() {
      // A non-null table marks init as done, so the reflective lookups run once even if they found
      // nothing.
      if(table != null) {
         return;
      }

      // The owning script object must be an ElementScriptable that wraps a TableElement, or these
      // casts throw ClassCastException.
      table = (TableElement) ((ElementScriptable) script).getElement();
      
      try {
	 // If no such setter exists, setMethod stays null and put logs the property as read-only.
	 setMethod = 
            table.getClass().getMethod("set" + property, 
	    stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, 
				       pType);
      }
      catch(Throwable e) {
      }
      try {
	 getMethod = (tableLensClass == null ? 
	    (tableLensClass = loadClass("fendato.report.TableLens")) :
		   tableLensClass).getMethod("get" + property, 
         stringClass == null ? 
	 (stringClass = loadClass("java.lang.String")) : stringClass);
      }
      catch(Throwable e) {
      }
   }

   public String getClassName() { return "TableNameColumns"; }

   public boolean has(String name, Scriptable scope) {
      init();
      return name.equals("length") || get(name, scope) != null;
   }

   public boolean has(int index, Scriptable scope) {
      return false;
   }

   public Object get(String name, Scriptable scope) {
      init();

      if(name.equals("length")) {
         return new Integer(length);
      }

      // apply here if attribute is on table level
      if(getMethod != null) {
	 try {
            // The column name is the only argument; for example, obj.Price with property Font
            // calls getFont("Price").
            return getMethod.invoke(table, name);
	 }
	 catch (Exception e) {
	    ReportLog.print(e);
	 }
      }

      // Reached when there is no getter or the reflective call threw.
      return super.get(name, scope);
   }

   public Object get(int index, Scriptable scope) {
      return Undefined.instance;
   }

   public void put(String name, Scriptable scope, Object value) {
      init();

      if(setMethod != null) {
         try {
            // The script value is converted to pType first, so the setter receives the Java type
            // it was looked up with.
            setMethod.invoke(table, name, PropertyDescriptor.convert(value, pType));
         }
         catch(Exception e) {
            ReportLog.print(e);
         }
      }
      else {
	 ReportLog.print("Property can not be modified: " + property);
      }
   }

   public void put(int index, Scriptable scope, Object value) {
   }

   /**
    * Script tests treat the object as true, numeric use gives NaN, and every other conversion
    * returns the object itself.
    */
   public Object getDefaultValue(Class type) {
      if(type == ScriptRuntime.BooleanClass) {
	 return Boolean.TRUE;
      }
      else if(type == ScriptRuntime.NumberClass) {
	 return ScriptRuntime.NaNobj;
      }
      else {
	 return this;
      }
   }

   public Object[] getIds() {
      return new Object[] { "length" };
   }

   public boolean hasInstance(Scriptable scope) {
      return false;
   }

   public Scriptable getPrototype() {
      return prototype;
   }

   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   TableElement table;
   Scriptable prototype;
   Method setMethod = null;
   Method getMethod = null;
   String property = "Object";
   TableScriptable script;
   /**
    * The constructor overwrites this value; the initializer only fills the shared Object class
    * cache.
    */
   Class pType = objectClass == null ? 
      (objectClass = loadClass("java.lang.Object")) :
      objectClass;
   int length;

   /**
    * Turns a missing class into an Error, so callers need no checked exception handling.
    */
   static Class loadClass(String className) {
      try {
	 return Class.forName(className);
      }
      catch(ClassNotFoundException e) {
	 throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
   }

   static Class stringClass;
   static Class tableLensClass;
   static Class objectClass;
}
