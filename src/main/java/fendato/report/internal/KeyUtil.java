package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.StyleConstants;
import fendato.report.design.ConfigDialog;
import fendato.report.design.DesignEnv;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.internal.Common2D;

import java.awt.Component;
import java.util.Hashtable;

/**
 * Utility class to verify license keys.
 */
public class KeyUtil implements StyleConstants {
	/**
	 * Get the check sum for the string.
	 * @param s input string.
	 * @return check sum.
	 */
	private static int checksum(String s) {
		int sum = 0;

		for(int i = 0; i < s.length(); i++) {
			sum += s.charAt(i);
		}

		// Keeps only the low 24 bits so the sum fits the six hex digits stored in the key; for
		// example, a sum of 0x1000005 becomes 0x000005.
		sum = sum & 0x00ffffff;
		return sum;
	}

	/**
	 * Verify normal key. Characters 1-7 hold the checksum of the first
	 * character and the rest of the key after position 8. Keys other than
	 * 'D' and 'N' also carry an expiration date after position 8.
	 */
	public static boolean verify(String key) {
		try {
			// Position 7 is read by neither the stored checksum nor the summed text, so any
			// character there passes.
			int sum1 = Integer.parseInt(key.substring(1, 7), 16);
			int sum2 = checksum(key.charAt(0) + key.substring(8));

			if(sum1 != sum2) {
				return false;
			}

			// 'D' and 'N' keys have no expiry; every other first letter must carry a hex time
			// after position 8.
			if(key.charAt(0) == 'D' || key.charAt(0) == 'N') {
				return true;
			}

			// The hex time is XORed with a fixed mask, and the key is valid only while the result
			// is later than the current time in milliseconds.
			long datel = Long.valueOf(key.substring(8), 16).longValue();
			long date2 = datel ^ 0xf383920abcdeL;

			return date2 > System.currentTimeMillis();
		}
		catch(Exception ex) {
			// A short or non-hex key ends here as invalid instead of throwing.
			return false;
		}
	}

	/**
	 * Check versioned license key. Both the key checksum and the version
	 * checksum must match, and the key must support the product.
	 * @param	key		license key to check.
	 * @param	product	product license type.
	 * @param	verstr	product version.
	 */
	public static boolean verifyVer(String key, char product, String verstr) {
		try {
			// The stored checksum is split around position 4, and positions 4 and 8 are in neither
			// it nor the summed text.
			int sum1 = Integer.parseInt(key.substring(1, 4) + key.substring(5, 8), 16);
			int sum2 = checksum(key.charAt(0) + key.substring(9));

			// Positions 13-18 hold the version checksum, and they also fall inside the text summed
			// for sum2.
			int sum3 = Integer.parseInt(key.substring(13, 19), 16);
			int sum4 = checksum(verstr);

			if(sum3 != sum4) {
				ReportLog.print("The key does not match Style Report version: " + verstr);
				return false;
			}

			// Positions 9-11 list the product letters the key covers.
			boolean support = key.substring(9, 12).indexOf(product) >= 0;

			return sum1 == sum2 && support;
		}
		catch(Exception ex) {
			return false;
		}
	}

	/**
	 * Check versioned license key without logging a version mismatch.
	 * Both the key checksum and the version checksum must match, and the
	 * key must support the product.
	 */
	public static boolean verifyVer2(String key, char product, String verstr) {
		try {
			int sum1 = Integer.parseInt(key.substring(1, 4) + key.substring(5, 8), 16);
			int sum2 = checksum(key.charAt(0) + key.substring(9));

			int sum3 = Integer.parseInt(key.substring(13, 19), 16);
			int sum4 = checksum(verstr);

			boolean support = key.substring(9, 12).indexOf(product) >= 0;

			return sum1 == sum2 && sum3 == sum4 && support;
		}
		catch(Exception ex) {
			return false;
		}
	}

	/**
	 * Check evaluation license key. The checksum must match, the key must
	 * support the product, and the expiration date after position 13 must
	 * not have passed.
	 */
	public static boolean verifyEval(String key, char product) {
		try {
			int sum1 = Integer.parseInt(key.substring(1, 4) + key.substring(5, 8), 16);
			String dateS = key.substring(9);
			int sum2 = checksum(key.charAt(0) + dateS);

			if(sum1 != sum2 || key.substring(9, 12).indexOf(product) < 0) {
				return false;
			}

			// The expiry time starts at position 13, after the product letters and one more
			// character.
			dateS = dateS.substring(4);
			long datel = Long.valueOf(dateS, 16).longValue();
			long date2 = datel ^ 0xf383920abcdeL;

			return date2 > System.currentTimeMillis();
		}
		catch(Exception ex) {
			ReportLog.print(ex);
			return false;
		}
	}

	/**
	 * Verify the key where key can be separated by ',' for multiple keys.
	 */
	public static boolean verify2(String key, char product) {
		if(key == null || key.length() == 0) {
			return false;
		}

		String keys[] = Tool.split(key, ',');

		for(int i = 0; i < keys.length; i++) {
			boolean valid = false;

			// A first letter not listed here leaves valid false, so one unknown key fails the
			// whole list.
			if(keys[i].charAt(0) == 'D' || keys[i].charAt(0) == 'T' ||
					keys[i].charAt(0) == 'N') {
				valid = verify(keys[i]);
			}
			else if(keys[i].charAt(0) == 'L') {
				valid = verifyEval(keys[i], product);
			}
			else if(keys[i].charAt(0) == 'V') {
				valid = verifyVer(keys[i], product, ReportSheet.getVersion());
			}
			// S and C keys are checked the same way.
			else if(keys[i].charAt(0) == 'S') {
				valid = verifyVer2(keys[i], product, ReportSheet.getVersion());
			}
			else if(keys[i].charAt(0) == 'C') {
				valid = verifyVer2(keys[i], product, ReportSheet.getVersion());
			}

			if(!valid) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Get the number of CPUs available.
	 */
	public static int getCPUs(String key) {
		return getLicenseCount(key, 'C');
	}

	/**
	 * Get the number of Sessions available.
	 */
	public static int getSessions(String key) {
		// Whenever the key gives any CPU count, the session count is zero.
		return getCPUs(key) > 0 ? 0 : getLicenseCount(key, 'S');
	}

	/**
	 * Get the number of licenses of the specified type.
	 */
	public static int getLicenseCount(String key, char type) {
		if(!verify2(key, 'E')) {
			return 0;
		}

		String parts[] = Tool.split(key, ',');
		Hashtable table = new Hashtable();
		int nunit = 0;

		for(int i = 0; i < parts.length; i++) {
			// A repeated key in the list is counted only once.
			if(table.get(parts[i]) != null) {
				continue;
			}

			table.put(parts[i], parts[i]);

			try {
				if(parts[i].charAt(0) == type) {
					// Positions 19-21 give the count in hex, so "00A" adds 10.
					nunit += Integer.parseInt(parts[i].substring(19, 22), 16);
				}
				else if(type == 'C' && parts[i].charAt(0) != 'S') {
					nunit++;
				}
			} catch(Throwable ex) {
			}
		}

		return nunit;
	}

	/**
	 * Check design license. If not a valid design license,
	 * show up dialog to enter the design license.
	 */
	public static boolean checkDesignLicense(Component comp) {
		boolean valid = true;
		String wkey = DesignEnv.getProperty("license.key", "");

		// An 'N' key never grants design use, and no dialog is shown.
		if(wkey.length() > 0 && wkey.charAt(0) == 'N') {
			return false;
		}

		// Limited builds accept only 'L' or 'T' keys, and other builds reject them.
		if(wkey.length() == 0 || (StyleCore.isLimited() &&
				wkey.charAt(0) != 'L' && wkey.charAt(0) != 'T') ||
				(!StyleCore.isLimited() && (wkey.charAt(0) == 'L' ||
					wkey.charAt(0) == 'T')) ||
				!KeyUtil.verify2(wkey, 'R'))
		{
			if(!ConfigDialog.showAtFront(Common2D.findFrame(comp),
				4, KeyUtil.init_msg))
			{
			}

			// The key is read again after the dialog and judged by the same rules.
			wkey = DesignEnv.getProperty("license.key", "");
			valid = wkey.length() != 0 &&
					((StyleCore.isLimited() && (wkey.charAt(0) == 'L' ||
						wkey.charAt(0) == 'T')) ||
					(!StyleCore.isLimited() && wkey.charAt(0) != 'L' &&
						wkey.charAt(0) != 'T')) &&
					KeyUtil.verify2(wkey, 'R');
		}

		return valid;
	}

	private static final String init_msg =
		Catalog.getString("Enter a Developer License Key. A Developer License is required for each developer. The Developer License Key can be used in one local development Servlet, RMI, or CORBA environment. A Runtime License Key must be installed separately in servers. Please find details in the installation guide.");
}
