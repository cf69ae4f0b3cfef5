package fendato.report;

import static org.junit.Assert.*;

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
}
