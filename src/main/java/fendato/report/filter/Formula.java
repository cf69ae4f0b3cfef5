package fendato.report.filter;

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
}
