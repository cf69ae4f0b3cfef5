package fendato.uql.erm;

/**
 * XAttribute is an attribute of an entity in a data model. It is mapped to
 * a column of a database table.
 * @see XEntity
 */
public class XAttribute {
   /**
    * Create an attribute mapped to a table column.
    */
   XAttribute(String name, String table, String column) {
      // Package-private, so attributes are made within the erm package, as in XEntity.parseXML.
      this.name = name;
      this.table = table;
      this.column = column;
   }

   /**
    * Get the name of the attribute.
    */
   public String getName() {
      return name;
   }

   /**
    * Get the name of the table this attribute is mapped to.
    */
   public String getMappedTable() {
      return table;
   }

   /**
    * Get the name of the column this attribute is mapped to.
    */
   public String getMappedColumn() {
      return column;
   }

   /**
    * Set only by the constructor; XEntity.clone shares attribute objects between copies on that
    * basis.
    */
   private String name;
   private String table;
   private String column;
}
