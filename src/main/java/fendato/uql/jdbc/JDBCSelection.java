package fendato.uql.jdbc;

import fendato.uql.path.XSelection;

import java.util.Hashtable;

/**
 * The selected columns of a UniformSQL. Besides the alias and type that
 * XSelection keeps, each column may name the table it belongs to.
 */
public class JDBCSelection extends XSelection {
   /**
    * Create an empty selection.
    */
   public JDBCSelection() {
   }

   /**
    * Add a column: a column path such as "emp.ename" or an expression.
    */
   public void addColumn(String column) {
      // A column added twice is listed twice. Alias, table and type are keyed by the column text,
      // so both entries share them.
      columns.addElement(column);
   }

   /**
    * Set the output alias of a column; null removes it.
    */
   public void setAlias(String column, String alias) {
      put(aliases, column, alias);
   }

   /**
    * Set the table of a column; null removes it.
    */
   public void setTable(String column, String table) {
      put(tables, column, table);
   }

   /**
    * Get the table of a column, or null for an expression.
    */
   public String getTable(String column) {
      return (String) tables.get(column);
   }

   /**
    * Set the type name of a column; null removes it.
    */
   public void setType(String column, String type) {
      put(types, column, type);
   }

   /**
    * Hashtable takes no null values, so null removes the key instead of being stored.
    */
   private static void put(Hashtable map, String key, String val) {
      if(val == null) {
         map.remove(key);
      }
      else {
         map.put(key, val);
      }
   }

   /**
    * Column text to table name; expressions have no entry.
    */
   private Hashtable tables = new Hashtable();
}
