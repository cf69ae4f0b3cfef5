package fendato.report;

/**
 * Comparer defines the ordering used to sort and compare values.
 */
public interface Comparer {
   /**
    * Compare two values.
    * @return a negative number, zero or a positive number as the first
    * value is less than, equal to or greater than the second.
    */
   public int compare(Object v1, Object v2);
}
