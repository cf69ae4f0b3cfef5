/*
 * Starts a server in a separate Java process and opens a browser on it. main takes a base
 * directory (args[0]) and a URL (args[1]). It builds a java command whose classpath lists jars
 * under the base directory and its Tomcat subfolder, followed by this JVM's own classpath, and
 * runs it. After a pause it opens the browser and drains the child's output in background threads.
 * It then registers a hook that kills a still-running child at shutdown and waits for the child to
 * exit before exiting itself.
 */
package fendato.util;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
  * Starts the bundled Tomcat server and opens a browser on the given URL.
  */
public class EnterpriseLauncher {
	public static void main(String[] args) {
		// At least two arguments are required; with fewer, an ArrayIndexOutOfBoundsException is
		// thrown before any process starts.
		String tomcatHome = args[0] + File.separator + "Tomcat";
		String tomcatServer = "org.apache.tomcat.startup.Tomcat";
		String intensiTools = args[0];
		String url = args[1];

		String lib = tomcatHome + File.separator + "lib" + File.separator;
		String javaHome = System.getProperty("java.home");
		// Exactly five slots are filled: the java executable, -cp, the classpath, the tomcat.home
		// property and the main class.
		String[] args2 = new String[5];
		boolean windoze = System.getProperty("os.name").indexOf("Windows") >= 0;
		// On Windows each path is wrapped in double quotes; elsewhere quote is empty and paths are
		// used as they are.
		String quote = windoze ? "\"" : "";
		int idx = 0;
		String exe = quote + javaHome + File.separator + "bin" +
			File.separator + "java" + quote;

		args2[idx++] = exe;

		String classpath = quote + lib + "jasper.jar" + quote +
			File.pathSeparator + quote + lib + "jaxp.jar" + quote +
			File.pathSeparator + quote + lib + "parser.jar" + quote +
			File.pathSeparator + quote + lib + "servlet.jar" + quote +
			File.pathSeparator + quote + lib + "webserver.jar" + quote +
			File.pathSeparator + quote +
			intensiTools + File.separator + "sree_pro.jar" + quote +
			File.pathSeparator + quote +
			intensiTools + File.separator + "design_pro.jar" + quote +
			File.pathSeparator + quote +
			intensiTools + File.separator + "sree_lite.jar" + quote +
			File.pathSeparator + quote +
			intensiTools + File.separator + "design_lite.jar" + quote +
			File.pathSeparator + quote +
			intensiTools + File.separator + "etools.jar" + quote +
			File.pathSeparator + quote +
			tomcatHome + File.separator + "webapps" + File.separator +
			"sree" + File.separator + "WEB-INF" +
			File.separator + "classes" + quote + 
			File.pathSeparator +
			System.getProperty("java.class.path");

		args2[idx++] = "-cp";
		args2[idx++] = classpath;
		args2[idx++] = "-Dtomcat.home=" +
			quote + tomcatHome + quote;
		args2[idx++] = tomcatServer;
		
		try {

			System.err.println("Starting Tomcat: " + exe +
					"\nClasspath: " + classpath);

			final Process process = Runtime.getRuntime().exec(args2);

			try {
				// Fixed waits: 4 seconds for the server to come up before opening the browser,
				// then 5 more. An interruption or browser failure is swallowed and startup
				// continues.
				Thread.currentThread().sleep(4000);
				BrowserControl.displayURL(url);
				Thread.currentThread().sleep(5000);
			}
			catch(Exception ex) {
			}

			// Both streams are drained so the child cannot block once its output pipe buffer
			// fills.
			readOutput(process.getInputStream());
			readOutput(process.getErrorStream());

			// register a shutdown hook, looked up by reflection, that
			// kills the server process if it is still running
			try {
				// The Runtime and Thread classes are looked up once and cached in the static
				// fields below.
				Method addShutdownHook = ((runtimeClass == null) ?	runtimeClass = loadClass("java.lang.Runtime") :
						runtimeClass).getMethod("addShutdownHook",
						((threadClass == null) ?
							threadClass = loadClass("java.lang.Thread") :
							threadClass));

				Thread shutdownHook = new Thread() {
					public void run() {
						if(process != null) {
							try {
								// exitValue throws while the process is still running, so the
								// catch destroys the child only in that case.
								process.exitValue();
							}
							catch(Exception e) {
								process.destroy();
							}
						}
					}
				};

				addShutdownHook.invoke(Runtime.getRuntime(),
					shutdownHook);
			}
			catch(Exception ex) {
				// ignore
			}

			process.waitFor();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.err.println("\nUnable to start Tomcat server");
			System.err.println("\nHit any key to exit...");

			try {
				System.in.read();
			}
			catch(Exception exx) {
			}

			// Failure exits with -1 after a keypress; otherwise the exit is 0 once the child ends,
			// whatever the child's own exit code.
			System.exit(-1);
		}

		System.exit(0);
	}

	// drains the stream in a background thread
	private static void readOutput(final InputStream in) {
		new Thread() {
			public void run() {
				try {
					byte[] buf = new byte[4096];

					while(in.read(buf) >= 0);
				}
				catch(Exception ex) {
				}
			}
		}.start();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static Class runtimeClass;
	static Class threadClass;
}
