package fendato.report;

import fendato.report.internal.BaseElement;
import fendato.report.internal.ReportLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * BeanSheet is helper class for ReportBean.
 *
 * @see fendato.report.ReportBean
 */
public class BeanSheet extends StyleSheet implements Cloneable {
   /**
    * Enumerate the bean property definitions.
    */
   public Enumeration getBeanPropertyDefinitions() {
      // Keys are the bean property names, not element IDs.
      return properties.keys();
   }

   /**
    * Gets a bean property definition.
    * @param name the specified property name.
    */
   public BeanPropertyDefinition getBeanPropertyDefinition(String name) {
      return (BeanPropertyDefinition) properties.get(name);
   }

   /**
    * Defines a bean property definition.
    * @param name the specified property name.
    * @param desc the specified property definition.
    */
   public void setBeanPropertyDefinition(String name,
      BeanPropertyDefinition desc)
   {
      // Replaces any definition already held under the same name. Hashtable rejects a null name or
      // definition with NullPointerException.
      properties.put(name, desc);
   }

   /**
    * Deletes a bean property definition.
    * @param name the specified property name.
    */
   public void removeBeanPropertyDefinition(String name) {
      properties.remove(name);
   }

   /**
    * Deletes all bean properties.
    */
   public void removeAllBeanPropertyDefinitions() {
      properties.clear();
   }

   /**
    * Updates the bean properties.
    */
   public void syncBeanPropertyDefinitions() {
      Enumeration keys = properties.keys();

      while(keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         BeanPropertyDefinition propdef =
            getBeanPropertyDefinition(key);

         // drop definitions whose element no longer exists
         if(getElement(propdef.getElementID()) == null) {
            properties.remove(key);
         }
      }
   }

   /**
    * Gets the named bean property's value.
    * @param name the name of the specified bean property.
    * @return the bean property value.
    */
   public Object getBeanProperty(String name) {
      BeanPropertyDefinition def = getBeanPropertyDefinition(name);

      if(def == null) {
        // An undefined name yields null here, while setBeanProperty throws for the same case.
        return null;
      }

      return def.getProperty(this);
   }

   /**
    * Sets a bean property's value.
    * @param name the name of the specified bean property.
    * @param value the specified bean property value.
    */
   public void setBeanProperty(String name, Object value) {
      BeanPropertyDefinition def = getBeanPropertyDefinition(name);

      if(def != null) {
        def.setProperty(this, value);
      }
      else {
        // Unlike reads, a write to an undefined property fails loudly.
        throw new NoSuchElementException("Property not defined: " + name);
      }
   }

   /**
    * Create a copy of this object.
    */
   public Object clone() {
      try {
         BeanSheet sobj = (BeanSheet) super.clone();

         // A fresh vector with cloned elements, each pointed back at the clone, so editing the
         // copy leaves this sheet's elements untouched.
         sobj.elements = new Vector();

         for(int i = 0; i < elements.size(); i++) {
            ReportElement elem = (ReportElement)
               ((ReportElement) elements.elementAt(i)).clone();
            sobj.elements.addElement(elem);
            ((BaseElement) elem).setReport(sobj);
         }

         // Hashtable.clone is shallow: the clone gets its own table, but both sheets share the
         // same definition objects.
         sobj.properties = (Hashtable) properties.clone();
         sobj.parameters = (Vector) parameters.clone();
         sobj.deleteScriptEnv();
         sobj.reset(); // invalidate results

         return sobj;
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }

      // On failure this sheet itself is returned, not a copy.
      return this;
   }

   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Report Bean [").append(getElementCount()).append("]");
      return buf.toString();
   }

   Hashtable properties = new Hashtable();
}
