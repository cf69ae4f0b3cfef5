/*
 * Stand-in for the Tomcat server that the product's install folder bundles
 * (org.apache.tomcat.startup.Tomcat), which no registry serves. It is not the
 * servlet container: it only serves the files under <tomcat.home>/webapps over
 * HTTP on localhost until the process is stopped, so that the launcher
 * (fendato.util.EnterpriseLauncher) has a server to start. The port comes from
 * the TOMCAT_PORT environment variable, 8080 by default.
 */
package org.apache.tomcat.startup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves static files from the webapps folder of tomcat.home.
 */
public class Tomcat {
   /**
    * Starts the server; it runs until the process ends.
    */
   public static void main(String[] args) throws Exception {
      String home = System.getProperty("tomcat.home", ".");
      final File root = new File(home, "webapps").getCanonicalFile();
      String port = System.getenv("TOMCAT_PORT");
      InetSocketAddress addr = new InetSocketAddress(InetAddress.getLoopbackAddress(),
         port == null ? 8080 : Integer.parseInt(port));
      HttpServer server = HttpServer.create(addr, 0);

      server.createContext("/", (HttpExchange ex) -> {
         File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();

         if(file.isDirectory()) {
            file = new File(file, "index.html");
         }

         boolean ok = file.getPath().startsWith(root.getPath()) && file.isFile();
         byte[] body = ok ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes();
         ex.sendResponseHeaders(ok ? 200 : 404, body.length);

         try(OutputStream out = ex.getResponseBody()) {
            out.write(body);
         }
      });
      server.start();
      System.out.println("Serving " + root + " at http://localhost:" +
         server.getAddress().getPort() + "/");
   }
}
