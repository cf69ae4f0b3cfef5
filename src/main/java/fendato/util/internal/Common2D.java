package fendato.util.internal;

import java.awt.Component;
import java.awt.Frame;

/**
 * Common2D holds helper functions for the GUI.
 */
public class Common2D {
   /**
    * Find the frame a component is shown in.
    * @param comp the component, may be null.
    * @return the frame, or null if the component is not in a frame.
    */
   public static Frame findFrame(Component comp) {
      // Walks up the parent chain until it reaches a Frame or the top; a null component gives
      // null.
      while(comp != null && !(comp instanceof Frame)) {
         comp = comp.getParent();
      }

      return (Frame) comp;
   }
}
