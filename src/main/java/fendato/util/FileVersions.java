/*
 * Holds the current version string for each kind of stored file, each paired with a HIS_ array of
 * earlier versions for that kind.
 */
package fendato.util;

/**
 * FileVersions defines the current file version number for each file type.
 */
public class FileVersions
{
	/**
	 * REPORT is the only kind with a non-empty history: its current version sits one step above
	 * the "4.4" shared by every other kind, and that value is listed in HIS_REPORT.
	 */
	public static final String REPORT = "4.5";
	public static final String[] HIS_REPORT = { "4.4" };
	public static final String PAGE = "4.4";
	public static final String[] HIS_PAGE = { };
	public static final String DATASOURCE = "4.4";
	public static final String[] HIS_DATASOURCE = { };
	public static final String QUERY = "4.4";
	public static final String[] HIS_QUERY = { };
	public static final String REPOSITORY = "4.4";
	public static final String[] HIS_REPOSITORY = { };
	public static final String SCHEDULE = "4.4";
	public static final String[] HIS_SCHEDULE = { };
	public static final String ACTIVITY_LOG = "4.4";
	public static final String[] HIS_ACTIVITY_LOG = { };
	public static final String SECURITY = "4.4";
	public static final String[] HIS_SECURITY = { };
	public static final String PORTAL_REPOSITORY = "4.4";
	public static final String[] HIS_PORTAL_REPOSITORY = { };
	public static final String PORTAL_SKIN = "4.4";
	public static final String[] HIS_PORTAL_SKIN = { };
	public static final String FILE_INDEX = "4.4";
	public static final String[] HIS_FILE_INDEX = { };
}
