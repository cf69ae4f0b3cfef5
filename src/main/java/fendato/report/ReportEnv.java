package fendato.report;

import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Report environment object.
 *
 */
public class ReportEnv {
	/**
	 * One Properties object per KeyRing key, so each key sees its own settings.
	 */
	static Hashtable propmap = new Hashtable();
	static Class reportEnvClass;

	/**
	 * Get the property associated with the specified
	 * key value.
	 * @param key the property key.
	 * @return the requested property value.
	 */
	public static String getProperty(String key) {
		init();
		Properties props = (Properties) propmap.get(KeyRing.getKey());
		// References are expanded against the same Properties, so $(name) can resolve to another
		// property or to a system property.
		String value = props.getProperty(key);

		if(value != null) {
			value = substitute(value, props);
		}

		return value;
	}

	/**
	 * Get the property associated with the specified
	 * key value, using the default value if the property
	 * not defined.
	 * @param key the property key.
	 * @param def property default value.
	 * @return the requested property value.
	 */
	public static String getProperty(String key, String def) {
		init();
		Properties props = (Properties) propmap.get(KeyRing.getKey());
		// The default also goes through substitution, so a def containing $(x) is expanded.
		String value = props.getProperty(key, def);

		if(value != null) {
			value = substitute(value, props);
		}

		return value == null ? def : value;
	}

	/**
	 * Set a property to a value.
	 */
	public static void setProperty(String key, String value) {
		init();
		Properties props = (Properties) propmap.get(KeyRing.getKey());

		if(value != null) {
			props.put(key, value);
		}
		else {
			props.remove(key);
		}
	}

	/**
	 * Get all the properties.
	 */
	public static Properties getProperties() {
		init();
		return (Properties) propmap.get(KeyRing.getKey());
	}

	/**
	 * Get the specified path. The path is searched by first prepending
	 * the sree.home path (or uql.home if sree.home is not defined), then
	 * by checking the path as given, and then by prepending the package
	 * home directory.
	 * @return the resolved path name
	 */
	public static String getPath(String key, String def) {
		String path = getProperty(key, def);

		if(path == null || path.length() == 0) {
			path = def;
		}

		String fullpath = path;
		String sree_home = getProperty("sree.home");

		if(sree_home == null) {
			sree_home = getProperty("uql.home");
		}

		// A leading '/' or '\' counts as absolute even where File.isAbsolute() says otherwise, so
		// such paths never get the home prefix.
		if(sree_home != null && !new File(fullpath).isAbsolute() &&
					  fullpath.charAt(0) != '/' && fullpath.charAt(0) != '\\') {
			fullpath = sree_home + File.separator + fullpath;
		}

		// fall back to the path as given
		if(!new File(fullpath).exists()) {
			fullpath = path;
		}

		ReportKey key0 = KeyRing.getKey();

		// Last resort is the key's home. The result is returned even if no candidate exists.
		if(!new File(fullpath).exists() && key0 != null &&
		   !new File(fullpath).isAbsolute() &&
		   fullpath.charAt(0) != '/' && fullpath.charAt(0) != '\\' &&
		   !key0.getHome().equals("")) {
			fullpath = key0.getHome() + File.separator + fullpath;
		}

		return fullpath;
	}

	/**
	 * Substitute all $ references in a string.
	 */
	public static String substitute(String input, Properties props) {
		int idx = 0;

		// Example: "$(a)-$(b)" with a="xy" becomes "xy-$(b)" with idx 2, so the next search finds
		// "$(b)". Text that was just inserted is never rescanned, so references inside values are
		// not expanded.
		while((idx = input.indexOf("$(", idx)) >= 0) {
			// An escaped "\$(" is skipped, but the backslash stays in the output.
			if(idx != 0 && input.charAt(idx - 1) == '\\') {
				idx += 2;
				continue;
			}

			int idx2 = input.indexOf(')', idx);

			// With no closing ')', the rest of the string is left as is.
			if(idx2 <= idx) {
				break;
			}

			String key = input.substring(idx + 2, idx2).trim();
			// Unknown names are replaced by an empty string.
			String val = props.getProperty(key, "");

			input = input.substring(0, idx) + val + input.substring(idx2 + 1);
			idx += val.length();
		}

		return input;
	}

	/**
	 * Initialize the property file.
	 */
	public static void init(String file) throws IOException {
		Properties props = new Properties();

		// A missing file leaves any existing properties for this key unchanged. A loaded file gets
		// no system-property defaults.
		if(new File(file).isFile()) {
			props.load(new FileInputStream(file));
			propmap.put(KeyRing.getKey(), props);
		}
		else {
			System.err.println("Warning: file does not exist: " + file);
		}
	}

	public static void init(Properties props) {
		// The given properties become defaults, so later setProperty calls never write into the
		// caller's object.
		propmap.put(KeyRing.getKey(), new Properties(props));
	}

	/**
	 * Initialize the report properties.
	 */
	static void init() {
		ReportKey key = (ReportKey) KeyRing.getKey();

		// Loading happens once per key. If an exception occurs, the properties gathered so far
		// are still stored.
		if(propmap.get(key) != null) {
			return;
		}

		Properties sysProps = null;

		try {
			// System properties act as defaults, and values loaded from a file override them.
			sysProps = new Properties(System.getProperties());
		}
		catch(Exception ex) {
			sysProps = new Properties();
		}

		InputStream input = null;

		// Search order: home/stylereport.properties, then home/sree.properties, then the classpath
		// copies. The classpath sree.properties is used only after a SecurityException.
		try {
			input = new FileInputStream(((key != null) ? key.getHome() : "") + "/stylereport.properties");
		}
		catch(IOException ex) {
		}
		catch(SecurityException ex) {
		}

		if(input == null) {
			try {
				input = new FileInputStream(((key != null) ? key.getHome() : "") + "/sree.properties");
			}
			catch(IOException ex) {
				// ignore it, if file is not found getResourceAsStream will load it
			}
			catch(SecurityException ex) {
				if(reportEnvClass == null) {
					reportEnvClass = loadClass("fendato.report.ReportEnv");
				}

				input = reportEnvClass.getResourceAsStream("/sree.properties");
			}
		}

		try {
			if(input == null) {
				if(reportEnvClass == null) {
					reportEnvClass = loadClass("fendato.report.ReportEnv");
				}

				input = reportEnvClass.getResourceAsStream("/stylereport.properties");
			}

			if(input != null) {
				sysProps.load(input);
				input.close();
			}

			// ~/.stylereport may add only license.key, and only when no earlier source set it.
			if(sysProps.getProperty("license.key") == null) {
				String home = System.getProperty("user.home");
				Properties user = new Properties();

				try {
					InputStream usr = new FileInputStream(home + "/.stylereport");

					if(usr != null) {
						user.load(usr);
						usr.close();

						String lic = user.getProperty("license.key");

						if(lic != null) {
							sysProps.put("license.key", lic);
						}
					}
				}
				catch(Exception ex) {
				}
			}

			propmap.put(key, sysProps);
		}
		catch(Exception ex) {
			propmap.put(key, sysProps);
		}
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException cnf) {
			// Turns the checked exception into an Error, so callers need no handler.
			throw new NoClassDefFoundError(cnf.getMessage());
		}
	}
}
