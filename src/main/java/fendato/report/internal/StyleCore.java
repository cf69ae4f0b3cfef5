package fendato.report.internal;

import fendato.report.Presenter;

import java.text.Format;
import java.util.Hashtable;

/**
 * Lookups shared by the report elements.
 */
public class StyleCore {
   /**
    * Check whether this build is the limited edition, which takes limited
    * (L) and trial (T) licence keys only. This build is the full edition.
    */
   public static boolean isLimited() {
      return false;
   }

   /**
    * Get the presenter registered for a class, or for its nearest
    * superclass or interface that has one.
    * @param presenters presenters keyed by class.
    * @return the presenter, or null if none is registered.
    */
   public static Presenter getPresenter(Hashtable presenters, Class cls) {
      return (Presenter) find(presenters, cls);
   }

   /**
    * Get the format registered for a class, or for its nearest superclass or
    * interface that has one.
    * @param formats formats keyed by class.
    * @return the format, or null if none is registered.
    */
   public static Format getFormat(Hashtable formats, Class cls) {
      return (Format) find(formats, cls);
   }

   // find the value of a class, its superclasses, then its interfaces
   private static Object find(Hashtable map, Class cls) {
      // An empty map can hold nothing, so the walk over the superclasses and interfaces is
      // skipped. A null class also finds nothing, since neither loop runs.
      if(map.isEmpty()) {
         return null;
      }

      // Superclasses come first, so a value registered for any superclass wins over one registered
      // for an interface, even an interface of the class itself.
      for(Class c = cls; c != null; c = c.getSuperclass()) {
         if(map.get(c) != null) {
            return map.get(c);
         }
      }

      for(Class c = cls; c != null; c = c.getSuperclass()) {
         Class[] ifaces = c.getInterfaces();

         for(int i = 0; i < ifaces.length; i++) {
            // Recursion also searches the superinterfaces. Interfaces are tried in the order
            // getInterfaces gives, depth first, and the first value found wins.
            Object val = find(map, ifaces[i]);

            if(val != null) {
               return val;
            }
         }
      }

      return null;
   }
}
