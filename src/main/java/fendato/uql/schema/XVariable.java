package fendato.uql.schema;

import java.io.Serializable;

/**
 * XVariable is a named variable of a query, whose value is looked up when
 * the query runs.
 */
public abstract class XVariable implements Serializable {
   /**
    * Get the variable name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the variable name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Null until setName is called. It is serialized with the variable, since it is not transient.
    */
   private String name;
}
