package fendato.uql.path;

import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.util.Tool;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XSelection is a list of selected columns, each with an optional alias and
 * an optional type. It turns a table or a tree into a table of the selected
 * columns, named by their aliases and converted to their types. Its text
 * form, read by parse and written by toString, is a comma separated list of
 * "column[ as alias][:type]", for example "id:integer, name as Name".
 */
public abstract class XSelection {
   /**
    * Parse a selection from its text form.
    */
   public static XSelection parse(String spec) {
      // The class is abstract, so an empty anonymous subclass is created.
      XSelection sel = new XSelection() {};
      String[] items = Tool.split(spec.trim(), ',');

      for(int i = 0; i < items.length; i++) {
         String item = items[i].trim();
         // The type follows the last colon and is cut off before the alias, so "name as
         // Name:string" gives column name, alias Name and type string.
         int idx = item.lastIndexOf(':');
         String type = null;
         String alias = null;

         // Empty items, as in "a,,b" or a trailing comma, are skipped.
         if(item.length() == 0) {
            continue;
         }

         if(idx >= 0) {
            type = item.substring(idx + 1).trim();
            item = item.substring(0, idx).trim();
         }

         // The spaces around "as" keep a column whose name merely contains "as" from being split.
         idx = item.indexOf(" as ");

         if(idx >= 0) {
            alias = item.substring(idx + 4).trim();
            item = item.substring(0, idx).trim();
         }

         sel.columns.addElement(item);

         if(alias != null) {
            // Aliases and types are keyed by column name, so a column listed twice shares one
            // alias and type, and the last one wins.
            sel.aliases.put(item, alias);
         }

         if(type != null) {
            sel.types.put(item, type);
         }
      }

      return sel;
   }

   /**
    * Get the number of selected columns.
    */
   public int getColumnCount() {
      return columns.size();
   }

   /**
    * Get a selected column.
    */
   public String getColumn(int idx) {
      return (String) columns.elementAt(idx);
   }

   /**
    * Get the alias of a column, null if it has none.
    */
   public String getAlias(String column) {
      return (String) aliases.get(column);
   }

   /**
    * Get the column that has an alias, null if no column has it.
    */
   public String getAliasColumn(String alias) {
      // This is a linear search; if two columns share an alias, the first column listed is
      // returned.
      for(int i = 0; i < columns.size(); i++) {
         if(alias.equals(aliases.get(columns.elementAt(i)))) {
            return (String) columns.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Get the type of a column, null if it has none.
    */
   public String getType(String column) {
      return (String) types.get(column);
   }

   /**
    * Select the columns from a table, or from a tree whose children are the
    * rows and whose columns are paths (names separated by dots) under each
    * row. A column missing from the input gives null values.
    */
   public XTableNode select(XNode node) {
      int ncol = columns.size();
      Vector rows = new Vector();
      Class[] classes = new Class[ncol];

      if(node instanceof XTableNode) {
         XTableNode table = (XTableNode) node;
         int[] idx = new int[ncol];

         for(int i = 0; i < ncol; i++) {
            // -1 marks a column the table lacks. The loop does not stop at a match, so with
            // duplicate table names the last one wins.
            idx[i] = -1;

            for(int j = 0; j < table.getColCount(); j++) {
               if(getColumn(i).equals(table.getName(j))) {
                  idx[i] = j;
                  classes[i] = table.getType(j);
               }
            }
         }

         // Reads from the table's current position to its end. The table is not rewound first and
         // is left exhausted.
         while(table.next()) {
            Object[] row = new Object[ncol];

            for(int i = 0; i < ncol; i++) {
               row[i] = idx[i] < 0 ? null : table.getObject(idx[i]);
            }

            rows.addElement(row);
         }
      }
      else {
         for(int r = 0; r < node.getChildCount(); r++) {
            Object[] row = new Object[ncol];

            for(int i = 0; i < ncol; i++) {
               // Each child of the node is one row, and each column is a path under that child.
               row[i] = node.getChild(r).getValue("this." + getColumn(i));
            }

            rows.addElement(row);
         }
      }

      String[] names = new String[ncol];

      for(int i = 0; i < ncol; i++) {
         String type = getType(getColumn(i));
         names[i] = getAlias(getColumn(i)) == null ?
            getColumn(i) : getAlias(getColumn(i));

         if(type != null) {
            // A type name not in typeClasses gets String.class, and convert leaves its values
            // unchanged.
            classes[i] = typeClasses.get(type) == null ?
               String.class : (Class) typeClasses.get(type);

            for(int r = 0; r < rows.size(); r++) {
               Object[] row = (Object[]) rows.elementAt(r);
               row[i] = convert(row[i], type);
            }
         }
         else if(classes[i] == null) {
            // The class is still null when the column is missing from the table or the input is a
            // tree.
            classes[i] = String.class;
         }
      }

      return new Table(names, classes, rows);
   }

   /**
    * Convert a text value to a type; a value that does not parse gives
    * null.
    */
   static Object convert(Object val, String type) {
      // Values that are not strings, and types that are not known, pass through unchanged.
      if(!(val instanceof String) || typeClasses.get(type) == null) {
         return val;
      }

      String str = ((String) val).trim();

      try {
         if(type.equals("integer")) {
            return Integer.valueOf(str);
         }
         else if(type.equals("long")) {
            return Long.valueOf(str);
         }
         else if(type.equals("double")) {
            return Double.valueOf(str);
         }
         else if(type.equals("boolean")) {
            return Boolean.valueOf(str);
         }
         else if(type.equals("date")) {
            return java.sql.Date.valueOf(str);
         }

         // The only known type left here is timeInstant, parsed in the JDBC escape form
         // "yyyy-mm-dd hh:mm:ss".
         return Timestamp.valueOf(str);
      }
      catch(IllegalArgumentException ex) {
         return null;
      }
   }

   /**
    * Write the selection in the text form that parse reads.
    */
   public String toString() {
      // Writes the form that parse reads back to the same columns, aliases and types.
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < columns.size(); i++) {
         String col = getColumn(i);

         buf.append(i > 0 ? ", " : "").append(col);

         if(getAlias(col) != null) {
            buf.append(" as ").append(getAlias(col));
         }

         if(getType(col) != null) {
            buf.append(":").append(getType(col));
         }
      }

      return buf.toString();
   }

   /**
    * A table held in memory, rows as object arrays.
    */
   public static class Table extends XTableNode {
      /**
       * Create a table of the named, typed columns over the rows.
       */
      public Table(String[] names, Class[] classes, Vector rows) {
         this.names = names;
         this.classes = classes;
         this.rows = rows;
      }

      public boolean next() {
         // idx starts at -1, so the first call to next moves to row 0, and getObject before next
         // fails.
         idx++;
         return idx < rows.size();
      }

      public int getColCount() {
         return names.length;
      }

      public String getName(int col) {
         return names[col];
      }

      public Class getType(int col) {
         return classes[col];
      }

      public Object getObject(int col) {
         return ((Object[]) rows.elementAt(idx))[col];
      }

      public boolean rewind() {
         idx = -1;
         return true;
      }

      public boolean isRewindable() {
         return true;
      }

      String[] names;
      Class[] classes;
      Vector rows;
      int idx = -1;
   }

   /**
    * Selected column names in order.
    */
   protected Vector columns = new Vector();
   /**
    * Column name to alias.
    */
   protected Hashtable aliases = new Hashtable();
   /**
    * Column name to type name.
    */
   protected Hashtable types = new Hashtable();
   // type name to the class of its values
   static Hashtable typeClasses = new Hashtable();

   static {
      typeClasses.put("integer", Integer.class);
      typeClasses.put("long", Long.class);
      typeClasses.put("double", Double.class);
      typeClasses.put("boolean", Boolean.class);
      typeClasses.put("date", java.sql.Date.class);
      typeClasses.put("timeInstant", Timestamp.class);
   }
}
