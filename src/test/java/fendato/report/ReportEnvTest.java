/*
 * Tests ReportEnv property lookup: $(name) references are expanded, unset names become empty, a
 * backslash escapes a reference, and setting null removes a property. Other tests check that a
 * properties file which cannot be parsed falls back to the system properties, and that UserCatalog
 * replaces element texts by their text ID. Every key set here carries an envtest prefix.
 */
package fendato.report;

import static org.junit.Assert.*;

import fendato.report.internal.KeyRing;
import fendato.report.internal.TextElementDef;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ReportEnvTest {
   @Test
   public void propertiesExpandNamesInParentheses() {
      ReportEnv.setProperty("envtest.home", "/srv/reports");
      // envtest.none is never set, so its reference expands to nothing and the value ends in
      // "out-".
      ReportEnv.setProperty("envtest.dir", "$(envtest.home)/out-$(envtest.none)");
      assertEquals("/srv/reports/out-", ReportEnv.getProperty("envtest.dir"));
      // the default is expanded too; an escaped reference is left alone
      assertEquals("/srv/reports \\$(envtest.home)",
         ReportEnv.getProperty("envtest.unset", "$(envtest.home) \\$(envtest.home)"));
      // Setting null removes the property, so the lookup afterwards gives null.
      ReportEnv.setProperty("envtest.dir", null);
      assertNull(ReportEnv.getProperty("envtest.dir"));
   }

   @Test
   public void propertiesFileThatFailsToParseKeepsTheSystemProperties() throws Exception {
      File home = Files.createTempDirectory("envtest").toFile();
      Files.write(new File(home, "stylereport.properties").toPath(),
         "envtest.b=\\uZZZZ\n".getBytes("ISO-8859-1"));
      ThreadGroup group = new ThreadGroup("envtest");
      // The temporary directory is given to KeyRing for this thread group, and the lookup runs on
      // a thread of that group.
      KeyRing.setKey(group, home.getPath());
      String[] value = new String[1];
      Thread thread = new Thread(group, () -> value[0] = ReportEnv.getProperty("java.version"));
      thread.start();
      // join waits for the thread, so value[0] is set before the assertion reads it.
      thread.join();
      assertEquals(System.getProperty("java.version"), value[0]);
   }

   @Test
   public void userCatalogReplacesTextsByTheirTextID() {
      // The catalog loads the bundle named by sree.bundle for locale "de".
      ReportEnv.setProperty("sree.bundle", "fendato.report.TestBundle");
      UserCatalog cat = new UserCatalog("de");
      StyleSheet sheet = new StyleSheet();
      TextElementDef known = new TextElementDef(sheet, "Total Sales");
      known.setTextID("Total Sales");
      TextElementDef other = new TextElementDef(sheet, "Other");
      other.setTextID("Other");
      sheet.addElement(known);
      sheet.addElement(other);

      cat.localize(sheet);
      assertEquals("Umsatz", known.getText());
      // "Other" has no entry in the bundle and keeps its text; an empty key gives null.
      assertEquals("Other", other.getText());
      assertNull(cat.getString(""));
   }
}
