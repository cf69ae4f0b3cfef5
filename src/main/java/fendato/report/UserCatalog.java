/*
 * Keeps one catalog per locale tag in a shared static table, loads the keys of a resource bundle
 * into a Properties map, and rewrites report element texts from that map. getCatalog builds and
 * stores a catalog the first time a tag is requested, and the constructor resolves a Locale before
 * loading the bundle. localize visits the elements of a report sheet and, for each kind of
 * element, maps its text to a text ID and then through getString, replacing the text only when the
 * bundle has an entry for it.
 */
package fendato.report;

import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.ReportLog;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.lens.DefaultFormLens;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
  * This class represents a resource bundle that handles
  * report element internationalization issues.
  * The base name of the bundle is taken from the sree.bundle
  * property and defaults to SreeBundle. Texts of form labels,
  * table headers, chart titles and text based elements are
  * replaced by the bundle entries matching their text IDs.
  */
public class UserCatalog {
   /**
    * Get the user catalog of a specific locale.
    */
   public synchronized static UserCatalog getCatalog(String id) {
      // A null id is stored under the tag "default", but the catalog is built with null, which
      // keeps the JVM default locale.
      String tag = id == null ? "default" : id;
      UserCatalog ucat = (UserCatalog) catmap.get(tag);

      // The method is synchronized, so two threads asking for the same new tag cannot both build
      // and store a catalog.
      if(ucat == null) {
         ucat = new UserCatalog(id);
         catmap.put(tag, ucat);
      }

      return ucat;
   }

   public UserCatalog(String locName) {
      baseName = ReportEnv.getProperty("sree.bundle", "SreeBundle");
      loc = Locale.getDefault();

      // Only two forms are parsed: a two-letter language such as "fr", or an underscore at index 2
      // such as "fr_CA", which gives language "fr" and country "CA". Any other string keeps the
      // default locale.
      if(locName != null) {
         if(locName.length() == 2) {
            loc = new Locale(locName, "");
         }
         else if(locName.indexOf('_') == 2) {
            loc = new Locale(locName.substring(0, 2), locName.substring(3));
         }
      }

      loadResourceBundle(loc);
   }

   /**
    * Localize a report sheet.
    */
   public void localize(ReportSheet report) {
      for(Enumeration ee = ElementIterator.elements(report); ee.hasMoreElements();) {
         ReportElement tmp = (ReportElement) ee.nextElement();
         localize(tmp);
      }
   }

   public void localize(ReportElement bind) {
      // The element kinds are tested in this order, so an element that matches more than one is
      // handled only by the first matching branch.
      if(bind instanceof FormElement) {
         // only the default form lens supports changing labels
         if(!(((FormElement) bind).getForm() instanceof DefaultFormLens)) {
            return;
         }

         DefaultFormLens form = (DefaultFormLens) ((FormElement) bind).getForm();
         int fcnt = form.getFieldCount();

         for(int c = 0;c < fcnt; c++) {
            String orig = (String) form.getLabel(c);

            if(orig == null || orig.equals("")) {
               continue;
            }

            // Labels with no text, or with no text ID, keep their current text.
            String textID = ((FormElement) bind).getTextID(orig);

            if(textID == null || textID.equals("")) {
               continue;
            }

            // The label changes only when the bundle has the key, so a missing entry leaves the
            // original label.
            if(getString(textID) != null) {
               form.setLabel(c, getString(textID));
            }
         }
      }
      else if(bind instanceof TableElement) {
         // header cells are replaced through the implementation class
         TableElement telem = (TableElement) bind;
         TableLens tbl = telem.getTable();
         ((TableElementDef) telem).setHeaderRowCount(tbl.getHeaderRowCount());

         for(int r = 0;r < tbl.getHeaderRowCount(); r++) {
            for(int c = 0;c < tbl.getColCount(); c++) {
               Object orig = tbl.getObject(r, c);

               if(orig == null || orig.equals("")) {
                  continue;
               }

               // Cells are matched by their toString text, but setHeader receives the original
               // cell object.
               String textID = telem.getTextID(orig.toString());

               if(textID == null || textID.equals("")) {
                  continue;
               }

               if(getString(textID) != null) {
                  ((TableElementDef) telem).setHeader(orig, r, getString(textID));
               }
            }
         }
      }
      else if(bind instanceof ChartElement) {
         // The three axis titles are looked up independently. A title with no ID, or with no
         // bundle entry, keeps its current text.
         String textID = ((ChartElement) bind).getTextID(ChartElement.X_AXIS_TITLE);

         if(textID != null && !textID.equals("") && getString(textID) != null) {
            ((ChartElementDef) bind).setXTitle(getString(textID));
         }

         textID = ((ChartElement) bind).getTextID(ChartElement.Y_AXIS_TITLE);

         if(textID != null && !textID.equals("") && getString(textID) != null) {
            ((ChartElementDef) bind).setYTitle(getString(textID));
         }

         textID = ((ChartElement) bind).getTextID(ChartElement.Y_2ND_AXIS_TITLE);

         if(textID != null && !textID.equals("") && getString(textID) != null) {
            ((ChartElementDef) bind).setSecondaryYTitle(getString(textID));
         }
      }
      else if(bind instanceof TextBased) {
         String textID = ((TextBased) bind).getTextID();

         if(textID != null && !textID.equals("") && getString(textID) != null) {
            ((TextBased) bind).setText(getString(textID));
         }
      }
   }

   /**
    * Return a string corresponding to the given textID.
    * @param textID text id in this report sheet.
    * @return corresponding (localized) string.
    */
   public String getString(String textID) {
      // A null or empty ID gives null, the same result as a missing entry.
      if(textID == null || textID.equals("")) {
         return null;
      }

      // For example, "Total Sales\n" becomes "Total_Sales_", so bundle keys must use underscores
      // where the ID has spaces, newlines or tabs.
      textID = textID.replace(' ', '_');
      textID = textID.replace('\n', '_');
      textID = textID.replace('\t', '_');
      Object getit = (prop.size() > 0) ? prop.get(textID) : null;

      return getit == null ? null : (String) getit;
   }

   /**
    * Load the specific resource bundle.
    */
   public void loadResourceBundle(Locale locale) {
      Object getit = null;
      ResourceBundle prop;

      try {
         // If the bundle is missing, the method returns silently. Other failures are logged. In
         // both cases nothing is added to the map.
         prop = ResourceBundle.getBundle(baseName, locale);
      }
      catch(MissingResourceException ex) {
         // Ignore the exception and just return.
         return;
      }
      catch(Exception ex) {
         ReportLog.print(ex);
         return;
      }

      // Each key is copied on its own, so one bad entry is logged and skipped without stopping the
      // rest. Calling the method again adds keys and overwrites existing ones.
      for(Enumeration ee = prop.getKeys(); ee.hasMoreElements();) {
         try {
            String key = (String) ee.nextElement();
            getit = prop.getObject(key);
            this.prop.put(key, getit);
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }
   }

   /**
    * The constructor replaces this default with the value of the sree.bundle property.
    */
   private String baseName = "SreeBundle";
   private Locale loc;
   private Properties prop = new Properties();
   /**
    * This table is shared by all catalogs and keyed by locale tag. Entries are never removed from
    * it.
    */
   private static Hashtable catmap = new Hashtable();
}
