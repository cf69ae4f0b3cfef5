package fendato.report;

import java.util.Enumeration;

/**
 * Interface for report elements that show a report bean from the library.
 */
public interface BeanElement extends ReportElement {
   /**
    * Get the library name of the bean.
    */
   public String getBeanName();

   /**
    * Set the library name of the bean.
    */
   public void setBeanName(String name);

   /**
    * Get the report sheet of the bean.
    */
   public BeanSheet getBean();

   /**
    * Get the names of the bean properties set on this element.
    */
   public Enumeration getBeanProperties();

   /**
    * Get the value of a bean property.
    */
   public Object getBeanProperty(String name);

   /**
    * Set the value of a bean property, null to remove it.
    */
   public void setBeanProperty(String name, Object val);
}
