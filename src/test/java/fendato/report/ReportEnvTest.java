package fendato.report;

import static org.junit.Assert.*;

import fendato.report.internal.TextElementDef;

import org.junit.Test;

public class ReportEnvTest {
   @Test
   public void propertiesExpandNamesInParentheses() {
      ReportEnv.setProperty("envtest.home", "/srv/reports");
      ReportEnv.setProperty("envtest.dir", "$(envtest.home)/out-$(envtest.none)");
      assertEquals("/srv/reports/out-", ReportEnv.getProperty("envtest.dir"));
      // the default is expanded too; an escaped reference is left alone
      assertEquals("/srv/reports \\$(envtest.home)",
         ReportEnv.getProperty("envtest.unset", "$(envtest.home) \\$(envtest.home)"));
      ReportEnv.setProperty("envtest.dir", null);
      assertNull(ReportEnv.getProperty("envtest.dir"));
   }

   @Test
   public void userCatalogReplacesTextsByTheirTextID() {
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
      assertEquals("Other", other.getText());
      assertNull(cat.getString(""));
   }
}
