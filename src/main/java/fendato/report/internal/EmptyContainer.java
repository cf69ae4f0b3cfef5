package fendato.report.internal;

import fendato.report.CompositeLens;
import fendato.report.Context;

import java.io.Serializable;

/**
 * A composite lens with no parts, for a composite element whose parts are
 * not known yet.
 */
public class EmptyContainer implements CompositeLens, Serializable {
   /**
    * Create an empty lens.
    */
   public EmptyContainer() {
   }

   /**
    * There is no part.
    */
   public Object nextElement(Context context) {
      // Returning null ends the parts at once, and reset has nothing to rewind.
      return null;
   }

   public void reset() {
   }
}
