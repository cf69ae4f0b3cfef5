package fendato.report;

import fendato.report.style.TableStyle;
import fendato.report.style.XTableStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The library shared by the reports of the process: named table styles and
 * report beans. Listeners hear, on save, the name of each entry changed
 * since the last save, so that users of a changed entry reload it.
 */
public class LibManager {
   /**
    * Get the library of the process.
    */
   public static synchronized LibManager getManager() {
      // Synchronized so that threads asking at once share one library instead of each creating its
      // own.
      if(manager == null) {
         manager = new LibManager();
      }

      return manager;
   }

   /**
    * Get a bean by name, null if the library has none.
    */
   public BeanSheet getBean(String name) {
      return (BeanSheet) beans.get(name);
   }

   /**
    * Add or replace a bean.
    */
   public void setBean(String name, BeanSheet bean) {
      beans.put(name, bean);
      // The name is recorded on every call, even with no change; a name set twice before a save is
      // heard twice.
      changed.addElement(name);
   }

   /**
    * Get the names of the table styles.
    */
   public Enumeration getTableStyles() {
      return styles.keys();
   }

   /**
    * Get a table style by name, null if the library has none.
    */
   public TableStyle getTableStyle(String name) {
      return (TableStyle) styles.get(name);
   }

   /**
    * Add or replace a table style.
    */
   public void setTableStyle(String name, XTableStyle style) {
      styles.put(name, style);
      changed.addElement(name);
   }

   /**
    * Remove a table style.
    */
   public void removeTableStyle(String name) {
      styles.remove(name);
      // The name is recorded even if no style had it.
      changed.addElement(name);
   }

   /**
    * Commit the changes: each listener hears the name of every entry
    * changed since the last save.
    */
   public void save() {
      // The list is swapped out before notifying, so entries changed by a listener during the save
      // are kept for the next save instead of being heard now.
      Vector names = changed;
      changed = new Vector();

      for(int i = 0; i < names.size(); i++) {
         ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                           (String) names.elementAt(i));
         // A copy is walked so that a listener may add or remove listeners while it is being told.
         Vector copy = (Vector) listeners.clone();

         for(int k = 0; k < copy.size(); k++) {
            ((ActionListener) copy.elementAt(k)).actionPerformed(evt);
         }
      }
   }

   /**
    * Add a listener told of the entries changed at each save.
    */
   public void addActionListener(ActionListener listener) {
      listeners.addElement(listener);
   }

   /**
    * Remove a listener.
    */
   public void removeActionListener(ActionListener listener) {
      listeners.removeElement(listener);
   }

   private static LibManager manager;
   private Hashtable styles = new Hashtable();
   private Hashtable beans = new Hashtable();
   private Vector changed = new Vector();
   private Vector listeners = new Vector();
}
