package fendato.uql.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Config names the classes that serve each data source type: the data
 * source, query, handler and data model handler classes. The "derived"
 * type has a query class only, since a derived query runs on the data
 * source of its base query.
 */
public class Config {
   /**
    * Get the data source types.
    */
   public static Enumeration getDataSourceTypes() {
      // Lists data source types only. "derived" has a query class but no data source, so it is not
      // among them.
      return dsclasses.keys();
   }

   /**
    * Get the data source class of a type, null for an unknown type.
    */
   public static String getDataSourceClass(String type) {
      // Keys are exact, case-sensitive strings such as "jdbc". A null type throws
      // NullPointerException, since Hashtable takes no null keys.
      return (String) dsclasses.get(type);
   }

   /**
    * Get the query class of a type, null for an unknown type.
    */
   public static String getQueryClass(String type) {
      return (String) qclasses.get(type);
   }

   /**
    * Get the handler class of a type, null for an unknown type.
    */
   public static String getHandlerClass(String type) {
      return (String) hclasses.get(type);
   }

   /**
    * Get the data model handler class of a type, null if the type has no
    * data models.
    */
   public static String getModelHandlerClass(String type) {
      return (String) mclasses.get(type);
   }

   private static Hashtable dsclasses = new Hashtable();
   private static Hashtable qclasses = new Hashtable();
   private static Hashtable hclasses = new Hashtable();
   private static Hashtable mclasses = new Hashtable();

   static {
      // Class names are plain strings that nothing checks at compile time, so a renamed or moved
      // class must be renamed here too.
      dsclasses.put("jdbc", "fendato.uql.jdbc.JDBCDataSource");
      dsclasses.put("xml", "fendato.uql.xml.XMLDataSource");
      dsclasses.put("text", "fendato.uql.text.TextDataSource");
      qclasses.put("jdbc", "fendato.uql.jdbc.JDBCQuery");
      qclasses.put("xml", "fendato.uql.xml.XMLQuery");
      qclasses.put("text", "fendato.uql.text.TextQuery");
      qclasses.put("derived", "fendato.uql.util.DerivedQuery");
      hclasses.put("jdbc", "fendato.uql.jdbc.JDBCHandler");
      hclasses.put("xml", "fendato.uql.xml.XMLHandler");
      hclasses.put("text", "fendato.uql.text.TextHandler");
      // Only jdbc has a data model handler, so the other types get null from getModelHandlerClass.
      mclasses.put("jdbc", "fendato.uql.jdbc.JDBCModelHandler");
   }
}
