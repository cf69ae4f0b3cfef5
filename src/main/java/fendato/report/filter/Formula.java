package fendato.report.filter;

import fendato.report.TableLens;

/**
 * A formula summarises the values of a group: the values are added one by
 * one, then the result is read.
 */
public interface Formula extends Cloneable {
   /**
    * Reset the formula to its initial state, with no value.
    */
   public void reset();

   /**
    * Add a value of the group.
    */
   public void addValue(Object val);

   /**
    * Get the result over the values added since the last reset.
    */
   public Object getResult();

   /**
    * Add a value of a table row to a formula; a formula of two columns gets
    * it with the row's value of its second column.
    */
   public static void addValue(Formula f, Object val, TableLens table, int row) {
      // A two-column formula gets {val, value of its second column} from the same base row. Every
      // other formula gets only val.
      f.addValue(!(f instanceof Formula2) ? val :
         new Object[] {val, table.getObject(row, ((Formula2) f).getSecondCol())});
   }
}
