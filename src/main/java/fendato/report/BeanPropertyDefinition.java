package fendato.report;

import fendato.report.internal.ReportLog;

import java.lang.reflect.Method;

/**
 * Defines a property of a ReportBean, and how to map the property
 * to a named ReportElement's getter/setter method.  Instances of
 * this class are used by the BeanSheet class.
 *
 * @see fendato.report.ReportBean
 * @see fendato.report.BeanSheet
 * @see fendato.report.StyleSheet
 *
 * <pre>
 * ReportBean bean = new ReportBean();
 * ReportElement text = bean.addText("TextBox", 72, 72, 5, 1);
 * BeanPropertyDefinition def = new BeanPropertyDefinition("TextBox",
 *                                                         "Text",
 *                                                         String.class);
 * bean.setBeanPropertyDefinition("BoxText", def);
 * bean.setBeanProperty("BoxText", "Hello");
 * Object bold = bean.getBeanProperty("BoxBold");
 * </pre>
 */
public class BeanPropertyDefinition {
   /**
    * Getter and setter are not looked up here but on first use, so the element need not exist in
    * the sheet yet.
    */
   public 
   BeanPropertyDefinition(String elemID, String elemProperty, Class t) {
      this.elemID = elemID;
      this.elemProperty = elemProperty;
      this.type = t;
   }

   /**
    * Returns the name of the ReportElement for which the Bean
    * property is associated with.
    */
   public String getElementID() {
      return elemID;
   }
   
   /**
    * Specifies the name of the ReportElement for which the Bean
    * property is associated with.
    */
   public void setElementID(String name) {
      this.elemID = name;
   }

   /**
    * Returns the name of the ReportElement's Bean property
    * for which access is defined.
    */
   public String getElementProperty() {
      return elemProperty;
   }

   /**
    * Specifies the name of the ReportElement's Bean property
    * for which access is defined.  Note this name should not
    * include the get/is or set method name, just the property
    * name. For example, for <tt>getBold(), isBold(), setBold()</tt>,
    * the <tt>name</tt> should be <tt>Bold</tt>.
    */
   public void setElementProperty(String name) {
      // Clears the cached methods so the next access looks them up under the new property name.
      this.elemProperty = name;
      this.setter = null;
      this.getter = null;
   }

   /**
    * Returns the Bean property type supported and used by the
    * ReportElement's setter/getter methods.
    *
    * @return a setter method can be defined for this type, and
    * a getter method can be defined which returns this type.
    */
   public Class getType() {
      return type;
   }

   /**
    * Specifies the Bean property type supported and used by the
    * ReportElement's setter/getter methods.
    *
    * @param t a setter method can be defined for this type, and
    * a getter method can be defined which returns this type.
    */
   public void setType(Class t) {
      this.type = t;
      // The type decides both the setter's parameter type and the getter's is/get prefix, so both
      // cached methods must be looked up again.
      this.setter = null;
      this.getter = null;
   }

   /**
    * Gets the ReportBean's Bean property value using the
    * Bean's property definition.
    *
    * For example, if this property definition's ReportElement
    * property name is "BoxText", and BoxText is a Bean property
    * of an element in sheet, the BoxText's getter method will
    * be called and its return value returned.
    *
    * @param sheet the ReportBean to get the property for.
    *
    * @return the result from invoking the ReportElement's getter
    * method defined by this Bean property definition.
    */
   public Object getProperty(BeanSheet sheet) {
      ReportElement el = sheet.getElement(getElementID());

      try {
         Method m = getGetter(sheet);

         // Null means no element with this ID is in the sheet.
         if(m == null) {
            return null;
         }

         return m.invoke(el);
      }
      catch(Exception e) {
         // Reached on any failure, such as no matching public getter or an exception thrown by the
         // getter itself.
         if(el instanceof BeanElement) {
            // no getter method, fall back to the element's own bean property
            return ((BeanElement) el).getBeanProperty(elemProperty);
         }
         else {
            ReportLog.print(e);
         }
      }

      return null;
   }

   /**
    * Sets the Bean property value in the ReportBean using this
    * Bean property definition.
    *
    * For example, if this property definition's ReportElement
    * property name is "BoxBold", and BoxBold is a Bean property
    * of an element in sheet, the BoxBold's setter method will
    * be called with the <tt>value</tt> param.
    *
    * @param sheet the ReportBean to set the property for.
    *
    * @param value the value for the property.
    */
   public void setProperty(BeanSheet sheet, Object value) {
      ReportElement elem = sheet.getElement(getElementID());

      try {
         Method m = getSetter(sheet);

         // A null setter means no element with this ID was found, since a missing method throws
         // instead.
         if(m != null) {
            if(elem != null) {
               m.invoke(elem, value);
            }
            else {
               ReportLog.print("Element with Bean property " +
                  "missing: " + getElementID());
            }
         }
         else {
            ReportLog.print("Property ignored, not setter " +
               "method: " + elemProperty);
         }
      }
      catch(Exception e) {
         // A BeanElement without a matching setter keeps the value as its own bean property.
         if(elem instanceof BeanElement) {
            ((BeanElement) elem).setBeanProperty(elemProperty, value);
         }
         else {
            ReportLog.print("Failed to set element property: "+
               elemID + "." + elemProperty + " to " + value);
            ReportLog.print(e);
         }
      }
   }

   /**
    * Locates the getter method of an element defined by
    * this property.
    */
   protected Method getGetter(ReportSheet sheet) throws Exception {
      // Resolved once against the runtime class of the element found at that time. Later calls
      // return the cached method without consulting the sheet.
      if(getter == null) {
         ReportElement elem = sheet.getElement(elemID);

         if(elem == null) {
            return null;
         }

         // Only the primitive type picks "is". Boolean.TYPE with property "Bold" looks up
         // isBold(), while Boolean.class looks up getBold().
         String method = (type == Boolean.TYPE ? "is" : "get") +
               elemProperty;
         Class[] types = new Class[0];

         // Finds public methods only, inherited ones included, and throws NoSuchMethodException if
         // there is none.
         getter = elem.getClass().getMethod(method, types);
      }

      return getter;
   }

   /**
    * Locates the setter method of an element defined by
    * this property.
    */
   protected Method getSetter(ReportSheet sheet) throws Exception {
      if(setter == null) {
         ReportElement elem = sheet.getElement(elemID);

         if(elem == null) {
            return null;
         }

         String method = "set" + elemProperty;
         // The parameter type must match exactly. Boolean.TYPE finds setBold(boolean) but not
         // setBold(Boolean); invoke then unwraps a Boolean value.
         Class[] types = { type };

         setter = elem.getClass().getMethod(method, types);
      }

      return setter;
   }

   public boolean equals(Object obj) {
      if(obj instanceof BeanPropertyDefinition) {
         BeanPropertyDefinition def = (BeanPropertyDefinition) obj;
         // Compares ID, property and type, treating two nulls as equal. The cached methods are not
         // part of equality.
         return (elemID == def.elemID || elemID != null &&
            def.elemID != null && elemID.equals(def.elemID)) &&
            (elemProperty == def.elemProperty || elemProperty != null &&
            def.elemProperty != null &&
            elemProperty.equals(def.elemProperty)) && (type == def.type ||
            type != null && def.type != null && type.equals(def.type));
      }

      return false;
   }

   String elemID;
   String elemProperty;
   Class type;
   Method getter;
   Method setter;
}
