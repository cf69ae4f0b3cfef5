package fendato.report.internal;

/**
 * ReportKey identifies the installation a thread works for (see KeyRing):
 * registries and properties are kept per key, and the key gives the home
 * directory their files are read from.
 */
public class ReportKey {
   /**
    * Create a key.
    * @param home the home directory.
    */
   public ReportKey(String home) {
      // Kept as given and not checked.
      this.home = home;
   }

   /**
    * Get the home directory of this key.
    */
   public String getHome() {
      return home;
   }

   private String home;
}
