package fendato.report.script;

import fendato.report.StyleFont;

import java.awt.Color;
import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;

/**
 * PropertyDescriptor binds a script property to a get-method and a
 * set-method of a Java object.
 */
public class PropertyDescriptor {
   /**
    * Create a descriptor.
    * @param getm the get-method, or null if the property can not be read.
    * @param setm the set-method, or null if the property can not be set.
    * @param type the property type, the last parameter of the set-method.
    */
   public PropertyDescriptor(Method getm, Method setm, Class type) {
      this.getm = getm;
      this.setm = setm;
      this.type = type;
   }

   /**
    * Get the property value of an object. The object is ignored if the
    * descriptor has a target of its own.
    */
   public Object get(Object obj) throws Exception {
      // Without a get-method the stored value is returned, as for array properties.
      return (getm == null) ? value : getm.invoke(target(obj), args);
   }

   /**
    * Set the property value of an object, converting the script value to
    * the property type first.
    */
   public void set(Object obj, Object val) throws Exception {
      if(setm == null) {
         // The exception reaches the caller, which for a script property logs it.
         throw new IllegalAccessException("Property is read-only");
      }

      Object[] params = new Object[args.length + 1];
      System.arraycopy(args, 0, params, 0, args.length);
      // The value goes last, after the leading arguments.
      params[args.length] = convert(val, type);
      setm.invoke(target(obj), params);
   }

   private Object target(Object obj) {
      // A bound target, such as a chart lens, takes the call in place of the element.
      return (target == null) ? obj : target;
   }

   /**
    * Convert a script value to a Java type: numbers to the primitive types,
    * any value to boolean or String, a number (RGB) to a Color and a
    * font string (name-STYLE-size) to a Font.
    */
   public static Object convert(Object val, Class type) {
      val = ScriptEngine.unwrap(val);

      // null passes unconverted even for a primitive type, where invoking the set-method then
      // fails.
      if(val == null || type.isInstance(val)) {
         return val;
      }

      if(type == int.class || type == Integer.class) {
         // The cast drops the fraction: 2.9 gives 2, and NaN gives 0.
         return Integer.valueOf((int) Context.toNumber(val));
      }
      else if(type == float.class || type == Float.class) {
         return Float.valueOf((float) Context.toNumber(val));
      }
      else if(type == double.class || type == Double.class ||
              type == Number.class)
      {
         return Double.valueOf(Context.toNumber(val));
      }
      else if(type == boolean.class || type == Boolean.class) {
         return Boolean.valueOf(Context.toBoolean(val));
      }
      else if(type == String.class) {
         return Context.toString(val);
      }
      else if(type == Color.class && val instanceof Number) {
         // The number is read as 0xRRGGBB and the color is opaque; e.g. 16711680 gives red.
         return new Color(((Number) val).intValue());
      }
      else if(type == java.awt.Font.class && val instanceof String) {
         return StyleFont.decode((String) val);
      }

      // Other values pass unconverted; invoking the set-method fails if the type does not match.
      return val;
   }

   Method getm, setm;
   Class type;
   /**
    * Leading arguments of both methods, such as the name passed to
    * getProperty(name) and setProperty(name, value).
    */
   Object[] args = {};
   /**
    * The object the methods are called on, if not the object passed in.
    */
   Object target;
   /**
    * The value returned when there is no get-method.
    */
   Object value;
}
