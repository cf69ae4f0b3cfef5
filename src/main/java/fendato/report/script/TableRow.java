/*
 * Presents one row of a table lens to scripts as an array-like object for a single cell property,
 * such as Object. row[i] and row[header] read or write that property for the cell at this row and
 * column, through get<property>(int, int) and set<property>(int, int, type) found by reflection.
 * Header text from row 0 maps names to column indexes. Names missing from this table are searched
 * in the tables beneath TableFilter wrappers, and the handles found are cached in the same map.
 * Reflection failures are logged, and reads then fall back to undefined or to ordinary script
 * properties.
 */
package fendato.report.script;

import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.internal.ReportLog;
import fendato.report.lens.AttributeTableLens;
import fendato.report.style.TableStyle;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Row scriptable for TableScriptable.
 */
public class TableRow extends ScriptableObject implements ArrayObject { 
   /**
    * A column found in a table beneath a filter, together with that table's own accessors and the
    * row index translated into it.
    */
   static class TableCol {
      TableLens table;
      Method setMethod = null;
      Method getMethod = null;
	 int column = 0;
      int row = 0;
   }

   public TableRow(TableLens lens, int row) {
      // Exposes the cell values themselves, through getObject and setObject with Object-typed
      // values.
      this(lens, row, "Object", objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass);
   }

   public TableRow(TableLens table, int row, 
		   String property, Class pType) {
      this.table = table;
      this.row = row;
      this.property = property;
      this.pType = pType;
      // Border properties also accept index -1, so has and get treat -1 as in range for them.
      this.min = property.indexOf("Border") >= 0 ? -1 : 0;
      this.length = table.getColCount();

      // unwrap style/attribute lenses until the setter is found
      while(setMethod == null) {
      try {
	 // Each pass looks for set<property>(int, int, pType) on the current table. On failure, a
	 // style or plain AttributeTableLens is replaced by its inner table and the search repeats;
	 // any other table ends the search with setMethod left null.
	 setMethod = table.getClass().getMethod("set" + property, 
						new Class[] { int.class, 
							       int.class,
							       pType });
	 break;
      }
      catch(Throwable e) {
	 if(table instanceof TableStyle || 
            table.getClass().equals(
            attributeTableLensClass == null ? 
	    (attributeTableLensClass = loadClass(
	    "fendato.report.lens.AttributeTableLens")) : attributeTableLensClass)) {
            // Both the local and the field move to the inner table, so the getter and the header
            // map below use the unwrapped table. length keeps the column count of the lens that
            // was passed in.
            this.table = table = ((AttributeTableLens) table).getTable();
	 }
	 else {
	    break;
	 }
      }
      }

      try {
	 // The getter is looked up on the TableLens type with row and column arguments, so it applies
	 // to any lens that the setter search settled on.
	 getMethod = (tableLensClass == null ? 
		      (tableLensClass = loadClass(
	   	      "fendato.report.TableLens")) : tableLensClass).getMethod("get" + property, 
	       new Class[] { int.class, int.class });
      }
      catch(Throwable e) {
      }

      // Row 0 is read as the header row. For example, headers Name and Qty give {Name: 0, Qty: 1};
      // null headers are skipped and a repeated header keeps the later column.
      for(int i = 0; i < table.getColCount(); i++) {
         Object object = table.getObject(0, i);

	 if(object != null) {
	    colmap.put(object.toString(), new Integer(i));
	 }
      }
   }

   public void setRow(int row) {
      this.row = row;
   }
   
   public String getClassName() { return "TableRow"; }

   public boolean has(String name, Scriptable scope) {
      return name.equals("length") || colmap.get(name) != null || super.has(
         name, scope);
   }

   public boolean has(int index, Scriptable scope) {
      // With length 3, indexes 0 to 2 are present, and for border properties also -1.
      return min <= index && index < length;
   }

   public Object get(String name, Scriptable scope) {
      if(name.equals("length")) {
         return Integer.valueOf(length);
      }

      Object object = colmap.get(name);

      if(object instanceof Integer) {
         // apply here if attribute is on table level
         if(getMethod != null) {
            try {
               // A header of this table maps to its Integer column, so row.Qty reads the same cell
               // as row[1].
               return getMethod.invoke(table, new Integer(row),
            		  object);
            }
            catch(Exception e) {
               ReportLog.print(e);
            }
         }
      }
      else {
      	TableCol col = findColumn(name);

      	// apply here if attribute is on column level
      	if(col != null && col.getMethod != null && col.row >= 0) {
            try {
               return col.getMethod.invoke(col.table, Integer.valueOf(col.row), 
				       Integer.valueOf(col.column));
            }
            catch(Exception e) {
               ReportLog.print(e);
            }
         }
	 else {
            ReportLog.print("Column not found: " + name);
         }
      }

      // Reached for unknown names and failed calls, so plain script properties set through put are
      // still readable.
      return super.get(name, scope);
   }

   public Object get(int index, Scriptable scope) {
      if(min <= index && index < length && getMethod != null) {
         try {
            return getMethod.invoke(table, Integer.valueOf(row), Integer.valueOf(index));
         }
         catch(Exception e) {
            ReportLog.print(e);
         }
      }

      return Undefined.instance;
   }

   public void put(String name, Scriptable scope, Object value) {
      Object object = colmap.get(name);

      if(object instanceof Integer) {
	 // Header names of this table reuse the indexed path, including its conversion to pType.
	 put(((Integer) object).intValue(), scope, value);

	 return;
      }

      // column property put
      TableCol col = findColumn(name);

      if(col != null && col.setMethod != null) {
         try {
            // The value is passed as given, with no conversion to pType.
            col.setMethod.invoke(col.table, Integer.valueOf(col.row), 
				 Integer.valueOf(col.column), value);

	    return;
         }
         catch(Exception e) {
            ReportLog.print(e);
         }
      }

      // length is computed, so a write to it is dropped instead of being stored as a plain
      // property.
      if(!name.equals("length")) {
	 super.put(name, scope, value);
      }
   }

   public void put(int index, Scriptable scope, Object value) {
      // Negative indexes are not rejected here; the setter decides what to do with them.
      if(setMethod != null && index < length) {
         try {
            setMethod.invoke(table, Integer.valueOf(row), Integer.valueOf(index),
            PropertyDescriptor.convert(value, pType));
         }
         catch(Exception e) {
            ReportLog.print(e);
         }
      }
      else {
	      ReportLog.print("Property can not be modified: " + property);
      }
   }

   public Object getDefaultValue(Class type) {
      if(type == ScriptRuntime.BooleanClass) {
	      return Boolean.TRUE;
      }
      else if(type == ScriptRuntime.NumberClass) {
	      return ScriptRuntime.NaNobj;
      }
      else {
	      return this;
      }
   }

   public Object[] getIds() {
      // colmap also holds TableCol entries cached by findColumn, so names found earlier in
      // underlying tables are listed too. length is always placed last.
      Object[] ids = new Object[colmap.size() + 1];
      Enumeration keys = colmap.keys();

      for(int i = 0; keys.hasMoreElements(); i++) {
	      ids[i] = keys.nextElement();
      }

      ids[ids.length - 1] = "length";
      return ids;
   }

   public boolean hasInstance(Scriptable scope) {
      return false;
   }

   public Scriptable getPrototype() {
      return prototype;
   }

   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   /**
    * Return the specified column.
    * @param key column name.
    */
   private TableCol findColumn(String key) {
      Object object = colmap.get(key);

      if(object != null) {
	 // An Integer entry means the name is a column of this table, not of an underlying one, so no
	 // TableCol is returned.
	 return (object instanceof TableCol) ? (TableCol) object : null;
      }

      TableLens table = this.table;

      // Walks down the filter chain, checking the row-0 headers of each wrapped table in turn. The
      // first match is cached, so later lookups skip the walk; names not found are not cached and
      // are searched again on every lookup.
      while(table instanceof TableFilter) {
	 TableFilter filter = (TableFilter) table;

	 table = filter.getTable();

	 for(int i = 0; i < table.getColCount(); i++) {
            Object columnKey = table.getObject(0, i);

	    if(columnKey != null && columnKey.toString().equals(key)) {
	       TableCol col = new TableCol();
	       col.table = table;
	       col.column = i;
	       // The base row is computed from the row that is current now and is stored in the cached
	       // entry.
	       col.row = filter.getBaseRowIndex(row);

	       try {
		  col.getMethod = table.getClass().getMethod("get" + property, 
						 new Class[] { int.class, 
							       int.class });
               }
               catch(Throwable e) {
               }

               try {
                  col.setMethod = table.getClass().getMethod("set" + property, 
                  new Class[] { int.class, int.class, pType });
               }
               catch(Throwable e) {
               }

	       colmap.put(key, col);
	       return col;
	    }
	 }
      }

      return null;
   }

   TableLens table;
   Scriptable prototype;
   Method setMethod = null;
   Method getMethod = null;
   String property = "Object";
   Class pType = objectClass == null ? 
   (objectClass = loadClass("java.lang.Object")) : objectClass;
   int row;
   int length;
   int min = 0;
   /**
    * Maps header text to an Integer column of this table, or to a TableCol for a column in an
    * underlying table.
    */
   Hashtable colmap = new Hashtable();

   static Class loadClass(String className) {
      try {
	 return Class.forName(className);
      }
      catch(ClassNotFoundException e) {
	 throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
   }

   static Class objectClass;
   static Class attributeTableLensClass;
   static Class tableLensClass;
}
