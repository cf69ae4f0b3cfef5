/*
 * Exposes an indexed property of a Java object to Rhino scripts as an array of fixed length. The
 * constructor finds the indexed getter and setter by reflection. Indexed reads and writes then
 * call them, and writes first convert the value to the property type. The "length" property comes
 * from the stored count and cannot be overwritten. A failed lookup is logged and leaves that
 * accessor null, so reads give undefined and writes are dropped.
 */
package fendato.report.script;

import fendato.report.internal.ReportLog;

import java.lang.reflect.Method;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * ArrayProperty, a Javascript array fake object backed by the indexed
 * get/set methods of an object property.
 */
public class ArrayProperty extends ScriptableObject
	implements ArrayObject
{
   /**
    * Create an array based on a returned array object.
    * @param object object to create array from.
    * @param property name of the array property.
    * @param pType the property class.
    * @param length length of the array.
    */
   public ArrayProperty(Object object, String property, Class pType, int length) {
      this.object = object;
      this.property = property;
      this.pType = pType;
      this.length = length;

      try {
	 // The setter must take an int index and then the property type: property "Rows" with a String
	 // type resolves setRows(int, String). If it is missing, the error is logged and setMethod
	 // stays null.
	 setMethod = object.getClass().getMethod("set" + property,
					      new Class[]{int.class, pType});
      }
      catch(Throwable e) {
	 ReportLog.print(e);
      }

      try {
	 // The getter takes only the index, and if it cannot be found every indexed read returns
	 // undefined.
	 getMethod = object.getClass().getMethod("get" + property,
					      new Class[]{int.class});
      }
      catch(Throwable e) {
	 ReportLog.print(e);
      }
   }

   public String getClassName() {
      return property;
   }

   public boolean has(String name, Scriptable start) {
      // "length" is reported as present even though it is never stored among the ordinary slots.
      return name.equals("length") || super.has(name, start);
   }

   public boolean has(int value, Scriptable start) {
      return 0 <= value && value < length;
   }

   public Object get(String name, Scriptable start) {
      if(name.equals("length")) {
	 return new Integer(length);
      }
      else {
	 return super.get(name, start);
      }
   }

   public Object get(int value, Scriptable start) {
      // An index out of range, a missing getter or an exception thrown by the getter all fall
      // through to undefined.
      if(0 <= value && value < length && getMethod != null) {
	 try {
	    return getMethod.invoke(object, new Object[] { new Integer(value) });
	 }
	 catch(Exception e) {
	    ReportLog.print(e);
	 }
      }

      return Undefined.instance;
   }

   public void put(String name, Scriptable start, Object value) {
      // Writes to "length" are ignored, so the size fixed at construction cannot change.
      if(!name.equals("length")) {
	 super.put(name, start, value);
      }
   }

   public void put(int value, Scriptable start, Object obj) {
      // The script value is converted to pType before the call; a failed conversion or invoke is
      // logged and the write is lost.
      if(setMethod != null && value < length) {
	 try {
	    setMethod.invoke(object, new Object[] { new Integer(value),
		     PropertyDescriptor.convert(obj, pType)});
	 }
	 catch(Exception e) {
	    ReportLog.print(e);
	 }
      }
   }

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
      // Holds one slot per index plus a trailing "length" entry; for length 3 this gives 0, 1, 2,
      // "length".
      Object[] arr = new Object[length + 1];

      for(int i = 0; i < length; i++) {
	 arr[i] = new Integer(i);
      }

      arr[length] = "length";
      return arr;
   }

   public boolean hasInstance(Scriptable scriptable) {
      return false;
   }

   public Scriptable getPrototype() {
      return prototype;
   }

   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   Scriptable prototype;
   Object object;
   Method setMethod = null;
   Method getMethod = null;
   String property = "Object";
   /**
    * This initializer runs before the constructor body, which then replaces pType; it also caches
    * the Object class in the static objectClass.
    */
   Class pType = (objectClass == null) ?
      objectClass=loadClass("java.lang.Object") : objectClass;
   int length;

   static Class objectClass = null;
}
