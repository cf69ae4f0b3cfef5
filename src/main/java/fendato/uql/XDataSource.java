package fendato.uql;

import fendato.uql.schema.UserVariable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * XDataSource is the definition of a data source: its name, its type, and
 * the settings that its subclass reads from and writes to the data source
 * registry (the ds_ plus type element of datasource.xml).
 */
public abstract class XDataSource implements Cloneable {
   /**
    * Text file data source type.
    */
   public static final String TEXT = "text";
   /**
    * XML data source type.
    */
   public static final String XML = "xml";

   /**
    * Create a data source of a type.
    * @param type the data source type, e.g. XML or TEXT.
    */
   protected XDataSource(String type) {
      // type must not be null, because equals and hashCode call methods on it.
      this.type = type;
   }

   /**
    * Get the data source name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the data source name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the data source type; Config maps it to the classes that serve it.
    */
   public String getType() {
      return type;
   }

   /**
    * Get the parameters that must be given to connect to this data source.
    * @return null when the data source needs none.
    */
   public UserVariable[] getParameters() {
      // Subclasses that need connection parameters override this.
      return null;
   }

   /**
    * Parse the settings from the ds_ element of the registry.
    */
   public abstract void parseXML(Element elem) throws Exception;

   /**
    * Write the settings as the ds_ element of the registry.
    */
   public abstract void writeXML(PrintWriter writer);

   /**
    * Two data source definitions are the same source when type and name
    * match, so a copy finds the handler connected for the original.
    */
   public boolean equals(Object obj) {
      // The check is instanceof, so two definitions of different subclasses are equal when their
      // type and name match.
      if(!(obj instanceof XDataSource)) {
         return false;
      }

      XDataSource ds = (XDataSource) obj;

      return type.equals(ds.type) &&
         (name == null ? ds.name == null : name.equals(ds.name));
   }

   /**
    * Hash code consistent with equals.
    */
   public int hashCode() {
      // A null name adds 0, matching equals, which treats two null names as the same.
      return type.hashCode() + (name == null ? 0 : name.hashCode());
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      try {
         // The copy is shallow, and it is equal to the original, so it finds the same entries in
         // hash-based maps.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         XLog.print(ex);
         return null;
      }
   }

   private String name;
   private String type;
}
