package fendato.report.script;

import fendato.report.ReportElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.ReportLog;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * ElementScriptable is the script object of a report element. Its
 * properties are bound to get/set methods of the element (or of an object
 * the element holds), so a script reads and changes the element itself.
 * Every element has the properties id, visible, alignment, font,
 * foreground, background, spacing and keepWithNext.
 */
public class ElementScriptable extends ScriptableObject {
   /**
    * Create the script object with the properties of every element.
    */
   public ElementScriptable() {
      // id binds to ReportElement, the rest to BaseElement; on an element that is not a
      // BaseElement, reading or setting those fails and is logged.
      addProperty("id", "getID", "setID", String.class, ReportElement.class);
      addProperty("visible", "isVisible", "setVisible", boolean.class,
                  BaseElement.class);
      addProperty("alignment", "getAlignment", "setAlignment", int.class,
                  BaseElement.class);
      addProperty("font", "getFont", "setFont", Font.class, BaseElement.class);
      addProperty("foreground", "getForeground", "setForeground", Color.class,
                  BaseElement.class);
      addProperty("background", "getBackground", "setBackground", Color.class,
                  BaseElement.class);
      addProperty("spacing", "getSpacing", "setSpacing", int.class,
                  BaseElement.class);
      addProperty("keepWithNext", "isKeepWithNext", "setKeepWithNext",
                  boolean.class, BaseElement.class);
   }

   /**
    * Get the ScriptEngine class name.
    */
   public String getClassName() {
      return "Element";
   }

   /**
    * Set the element this object stands for.
    */
   public void setElement(ReportElement elem) {
      this.elem = elem;
   }

   /**
    * Get the element this object stands for.
    */
   public Object getElement() {
      return elem;
   }

   /**
    * Add a property for a get-method/set-method pair of the element.
    * @param name property name.
    * @param getm the method name to get the property value.
    * @param setm the method name to set the property value.
    * @param type the property type.
    * @param clazz the class declaring the methods.
    */
   public void addProperty(String name, String getm, String setm, Class type,
                           Class clazz) {
      addProperty(name, getm, setm, type, clazz, new Object[0]);
   }

   /**
    * Add a property whose methods take leading arguments, such as
    * getProperty("query") and setProperty("query", value).
    * @param args the leading arguments (strings).
    */
   public void addProperty(String name, String getm, String setm, Class type,
                           Class clazz, Object[] args) {
      addProperty(name, getm, setm, type, clazz, args, null);
   }

   /**
    * Add a property whose value is a table array; assigning the property
    * calls the set-method of the element with the new table.
    */
   public void addProperty(String name, String setm, Class type, Class clazz,
                           SectionTableArray value) {
      addArrayProperty(name, setm, type, clazz, value);
   }

   /**
    * Add a property with a fixed value, such as an array object.
    */
   public void addProperty(String name, SectionBandArray value) {
      // The value is read as is, and assigning the name replaces the stored value.
      propmap.put(name, value);
   }

   /**
    * Add a property bound to methods called on the target object, or on
    * the element if the target is null. A method that is not found is
    * logged and the property is left out.
    */
   void addProperty(String name, String getm, String setm, Class type,
                    Class clazz, Object[] args, Object target) {
      // The set-method takes the leading arguments then the value, the get-method only the leading
      // arguments; e.g. one String argument and type Object give getProperty(String) and
      // setProperty(String, Object).
      Class[] params = new Class[args.length + 1];

      for(int i = 0; i < args.length; i++) {
         // The exact class of each argument is used, and getMethod matches exactly, so a method
         // declared with a supertype is not found.
         params[i] = args[i].getClass();
      }

      params[args.length] = type;

      try {
         Class[] gparams = new Class[args.length];
         System.arraycopy(params, 0, gparams, 0, args.length);
         PropertyDescriptor desc = new PropertyDescriptor(
            clazz.getMethod(getm, gparams), clazz.getMethod(setm, params), type);
         desc.args = args;
         desc.target = target;
         propmap.put(name, desc);
      }
      catch(Throwable ex) {
         // The property is left out; the element still gets its other properties.
         ReportLog.print(ex);
      }
   }

   /**
    * Add a property read as the value and set through a method.
    */
   void addArrayProperty(String name, String setm, Class type, Class clazz,
                         Object value) {
      try {
         // With no get-method, reads return the stored value and writes call the one-parameter
         // set-method.
         PropertyDescriptor desc = new PropertyDescriptor(
            null, clazz.getMethod(setm, new Class[] {type}), type);
         desc.value = value;
         propmap.put(name, desc);
      }
      catch(Throwable ex) {
         ReportLog.print(ex);
      }
   }

   public boolean has(String name, Scriptable start) {
      // Bound names are checked before the object's own properties.
      return propmap.get(name) != null || super.has(name, start);
   }

   public Object get(String name, Scriptable start) {
      Object attr = propmap.get(name);

      try {
         if(attr instanceof PropertyDescriptor) {
            // The value is read from the element on each access, so it reflects changes made in
            // Java.
            attr = ((PropertyDescriptor) attr).get(elem);
         }
         else if(attr == null) {
            return super.get(name, start);
         }

         // Java values are wrapped for the script in the top-level scope.
         return Context.javaToJS(attr, ScriptableObject.getTopLevelScope(this));
      }
      catch(Exception ex) {
         ReportLog.print("Get property failed: " + name);
         ReportLog.print(ex);
      }

      // A failed read is logged and then shows to the script as no such property.
      return NOT_FOUND;
   }

   public void put(String name, Scriptable start, Object value) {
      Object attr = propmap.get(name);

      if(attr instanceof PropertyDescriptor) {
         // The descriptor converts the value to the property type; a failure is logged, not thrown
         // to the script.
         try {
            ((PropertyDescriptor) attr).set(elem, value);
         }
         catch(Exception ex) {
            ReportLog.print("Set property failed: " + name);
            ReportLog.print(ex);
         }
      }
      else if(attr != null) {
         // A fixed value, such as an array object, is replaced by whatever the script assigns.
         propmap.put(name, value);
      }
      else {
         super.put(name, start, value);
      }
   }

   public Object[] getIds() {
      Vector ids = new Vector();

      for(Enumeration e = propmap.keys(); e.hasMoreElements();) {
         ids.addElement(e.nextElement());
      }

      // Bound names come first, then the object's own ids.
      Object[] own = super.getIds();

      for(int i = 0; i < own.length; i++) {
         ids.addElement(own[i]);
      }

      Object[] arr = new Object[ids.size()];
      ids.copyInto(arr);
      return arr;
   }

   ReportElement elem;
   /**
    * Property name to PropertyDescriptor or fixed value.
    */
   Hashtable propmap = new Hashtable();
}
