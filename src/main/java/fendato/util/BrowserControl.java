package fendato.util;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserControl {
	/**
	 * Displays the URL in the system's browser: the desktop's URL opener where
	 * the platform has one, the URL handler on Windows, xdg-open elsewhere.
	 * A failure is reported on the error stream.
	 */
	public static void displayURL(String url) {
		try {
			// The desktop browse action is tried first; the commands below run only where it is
			// unavailable.
			if(Desktop.isDesktopSupported() &&
				Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
			}
			else if(System.getProperty("os.name").indexOf("Windows") >= 0) {
				// Each command gets the URL as a single array element, so spaces in it do not
				// split it into separate arguments.
				Runtime.getRuntime().exec(new String[] {
					"rundll32", "url.dll,FileProtocolHandler", url});
			}
			else if(new File("/usr/bin/open").exists()) {
				// /usr/bin/open is used before xdg-open whenever that file exists.
				Runtime.getRuntime().exec(new String[] {"/usr/bin/open", url});
			}
			else {
				Runtime.getRuntime().exec(new String[] {"xdg-open", url});
			}
		}
		catch(Exception ex) {
			// A malformed URL or a missing command lands here; nothing is thrown to the caller.
			System.err.println("Unable to open the browser on " + url + ": " + ex);
		}
	}
}
