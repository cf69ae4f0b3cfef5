/*
 * Checks end to end that the launcher, run in its own JVM with an install folder and a URL, brings
 * up a server that serves the files under the install folder's Tomcat/webapps, and that this
 * server stops once the launcher process is destroyed.
 */
package fendato.util;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class EnterpriseLauncherTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void launcherStartsServerThatServesInstallFolder() throws Exception {
      File install = tmp.newFolder("install");
      File webapps = new File(install, "Tomcat/webapps");
      webapps.mkdirs();
      Files.write(new File(webapps, "index.html").toPath(), "<html>report</html>".getBytes());

      int port;

      // Binding port 0 lets the system pick a free port; the socket is closed right away so the
      // launcher's server can bind that port.
      try(ServerSocket sock = new ServerSocket(0)) {
         port = sock.getLocalPort();
      }

      String url = "http://localhost:" + port + "/";
      ProcessBuilder pb = new ProcessBuilder(
         System.getProperty("java.home") + "/bin/java", "-cp",
         System.getProperty("java.class.path"), EnterpriseLauncher.class.getName(),
         install.getPath(), url);
      // The server reads its port from TOMCAT_PORT, which ties it to the port just probed.
      pb.environment().put("TOMCAT_PORT", Integer.toString(port));
      pb.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "out.txt"));
      Process launcher = pb.start();

      try {
         String page = null;

         // Polls up to 60 times at 250 ms, about 15 seconds; a refused connection leaves page
         // null, so the loop tries again.
         for(int i = 0; i < 60 && page == null; i++) {
            Thread.sleep(250);

            try(InputStream in = new URL(url).openStream()) {
               page = new String(in.readAllBytes());
            }
            catch(IOException ex) {
               // not up yet
            }
         }

         assertEquals("<html>report</html>", page);
         assertTrue(launcher.isAlive());
         // the launcher registers its shutdown hook once the browser has been opened
         Thread.sleep(10000);
      }
      finally {
         launcher.destroy();
         launcher.waitFor();
      }

      // the shutdown hook stops the server with the launcher
      Thread.sleep(500);

      // A ConnectException means nothing listens on the port any more, while a successful connect
      // fails the test.
      try(Socket s = new Socket("localhost", port)) {
         fail("server still running");
      }
      catch(ConnectException ex) {
         // expected
      }
   }
}
