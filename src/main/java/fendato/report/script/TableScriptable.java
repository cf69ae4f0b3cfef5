package fendato.report.script;

import fendato.report.TableLens;
import fendato.report.internal.TableElementDef;

import java.awt.Color;
import java.awt.Font;

/**
 * TableScriptable is the script object of a table element. table[row][col]
 * reads the cells of the printed table, data[row][col] reads and writes the
 * cells of the table before filtering, cellForeground, cellBackground,
 * cellFont and cellAlignment give the cell attributes by [row][col] (a
 * column also by its header, cellForeground[2]["Name"]), and colAlignment, colLineWrap,
 * colSuppressIfZero, colSuppressIfDuplicate and colPresenter set column
 * attributes by column name.
 */
public class TableScriptable extends ElementScriptable {
   /**
    * Create the script object with the table properties.
    */
   public TableScriptable() {
      // table and data share setTable as their setter. The boolean flag chooses between the
      // printed table and the table before filtering.
      addArrayProperty("table", "setTable", TableLens.class,
                       TableElementDef.class, new TableArray(this, false));
      addArrayProperty("data", "setTable", TableLens.class,
                       TableElementDef.class, new TableArray(this, true));
      // The attribute name picks the cell getter and setter, and the class gives the value type a
      // script reads and writes.
      propmap.put("cellForeground",
                  new TableArray(this, "Foreground", Color.class, false));
      propmap.put("cellBackground",
                  new TableArray(this, "Background", Color.class, false));
      propmap.put("cellFont", new TableArray(this, "Font", Font.class, false));
      propmap.put("cellAlignment",
                  new TableArray(this, "Alignment", int.class, false));
      // Column attributes are addressed by column name, not by index.
      propmap.put("colAlignment",
                  new TableNameColumns(this, "ColAlignment", int.class));
      propmap.put("colLineWrap",
                  new TableNameColumns(this, "ColLineWrap", boolean.class));
      propmap.put("colSuppressIfZero",
                  new TableNameColumns(this, "ColSuppressIfZero", boolean.class));
      propmap.put("colSuppressIfDuplicate",
                  new TableNameColumns(this, "ColSuppressIfDuplicate",
                                       boolean.class));
      propmap.put("colPresenter",
                  new TableNameColumns(this, "ColPresenter", String.class));
   }

   /**
    * Get the ScriptEngine class name.
    */
   public String getClassName() {
      // Scripts see this name as the object's class, not the Java class name.
      return "TableElement";
   }
}
