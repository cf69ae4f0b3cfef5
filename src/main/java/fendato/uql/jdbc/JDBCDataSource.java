package fendato.uql.jdbc;

import fendato.uql.XDataSource;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * A JDBC data source: the driver class, the URL, the login and the default
 * database (catalog). Two data sources with the same settings are equal
 * whatever their names, so a copy finds the connections and handlers made
 * for the original.
 */
public class JDBCDataSource extends XDataSource {
   /**
    * Create an empty JDBC data source.
    */
   public JDBCDataSource() {
      super("jdbc");
   }

   /**
    * Get the JDBC driver class name.
    */
   public String getDriver() {
      return driver;
   }

   /**
    * Set the JDBC URL.
    */
   public void setURL(String url) {
      this.url = url;
   }

   /**
    * Get the JDBC URL.
    */
   public String getURL() {
      return url;
   }

   /**
    * Get the login user.
    */
   public String getUser() {
      return user;
   }

   /**
    * Get the login password.
    */
   public String getPassword() {
      return password;
   }

   /**
    * Get the database (catalog) selected after connecting, or null.
    */
   public String getDefaultDatabase() {
      return defaultdb;
   }

   /**
    * Get how many open cursors (queries) one pooled connection serves.
    */
   public int getMaxCursor() {
      return maxcursor;
   }

   /**
    * Set whether the user must log in when connecting.
    */
   public void setRequireLogin(boolean login) {
      this.login = login;
   }

   /**
    * Read the ds_jdbc element.
    */
   public void parseXML(Element elem) throws Exception {
      driver = Tool.getAttribute(elem, "driver");
      url = Tool.getAttribute(elem, "url");
      user = Tool.getAttribute(elem, "user");
      password = Tool.getAttribute(elem, "password");
      defaultdb = Tool.getAttribute(elem, "defaultdb");
      // Only the exact text "false" turns login off; a missing attribute leaves it on.
      login = !"false".equals(Tool.getAttribute(elem, "requireLogin"));
      String max = Tool.getAttribute(elem, "maxcursor");

      // A missing or empty value keeps the default of 1. Other non-numeric text throws
      // NumberFormatException.
      if(max != null && max.length() > 0) {
         maxcursor = Integer.parseInt(max);
      }
   }

   /**
    * Write the ds_jdbc element.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<ds_jdbc");
      UniformSQL.writeAttr(writer, "driver", driver);
      UniformSQL.writeAttr(writer, "url", url);
      UniformSQL.writeAttr(writer, "user", user);
      UniformSQL.writeAttr(writer, "password", password);
      UniformSQL.writeAttr(writer, "defaultdb", defaultdb);
      // These two are always written, so a parsed source round-trips with its cursor count and
      // login flag.
      writer.println(" maxcursor=\"" + maxcursor + "\" requireLogin=\"" +
         login + "\"/>");
   }

   /**
    * Equal when the driver, URL, user, password and default database
    * are equal; the name is not compared.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof JDBCDataSource)) {
         return false;
      }

      JDBCDataSource ds = (JDBCDataSource) obj;
      // maxcursor and the login flag are not compared, so sources that differ only in them count
      // as equal.
      return Objects.equals(driver, ds.driver) &&
         Objects.equals(url, ds.url) && Objects.equals(user, ds.user) &&
         Objects.equals(password, ds.password) &&
         Objects.equals(defaultdb, ds.defaultdb);
   }

   /**
    * Hash of the URL, matching equals.
    */
   public int hashCode() {
      // Equal sources have equal URLs, so this agrees with equals. Sources with one URL and
      // different logins share a hash but stay unequal.
      return url == null ? 0 : url.hashCode();
   }

   private String driver;
   private String url;
   private String user;
   private String password;
   private String defaultdb;
   private int maxcursor = 1;
   private boolean login = true;
}
