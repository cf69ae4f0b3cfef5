/*
 * Stand-in for the JDBC-ODBC bridge driver (sun.jdbc.odbc.JdbcOdbcDriver) that
 * Java no longer ships and no registry serves. It takes "jdbc:odbc:DSN" URLs
 * and opens, for each DSN, the real JDBC URL that the setting "odbc.DSN" names
 * (a system property or a ReportEnv property), for example
 * -Dodbc.sales=jdbc:h2:/data/sales. The user and password given are passed on.
 */
package sun.jdbc.odbc;

import fendato.report.ReportEnv;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Opens jdbc:odbc URLs through the JDBC URL their DSN's setting names.
 */
public class JdbcOdbcDriver implements Driver {
   static {
      try {
         DriverManager.registerDriver(new JdbcOdbcDriver());
      }
      catch(SQLException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Open the database the DSN of the URL stands for.
    */
   public Connection connect(String url, Properties info) throws SQLException {
      if(!acceptsURL(url)) {
         return null;
      }

      String dsn = url.substring(PREFIX.length());
      String real = ReportEnv.getProperty("odbc." + dsn);

      if(real == null) {
         throw new SQLException("No database for ODBC data source " + dsn +
            ": set the property odbc." + dsn + " to its JDBC URL");
      }

      return DriverManager.getConnection(real, info);
   }

   public boolean acceptsURL(String url) {
      return url != null && url.startsWith(PREFIX);
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
      return new DriverPropertyInfo[0];
   }

   public int getMajorVersion() {
      return 1;
   }

   public int getMinorVersion() {
      return 0;
   }

   public boolean jdbcCompliant() {
      return false;
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      throw new SQLFeatureNotSupportedException();
   }

   private static final String PREFIX = "jdbc:odbc:";
}
