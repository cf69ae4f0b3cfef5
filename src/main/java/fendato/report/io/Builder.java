package fendato.report.io;

import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.internal.ReportLog;
import fendato.report.internal.ReportParser2;
import fendato.report.internal.TemplateParser2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A reader builds a report object from a data file.
 * A writer builds a data file from a report object.
 *
 * @stereotype accessor
 */
public class Builder
{
	/**
	 * Returns a builder that writes a report from a <code>ReportSheet</code>
	 */
	public static Builder getBuilder(int format, OutputStream output)
	{
		return getBuilder(format, output, ".");
	}

	/**
	 * Returns a builder that writes a report from a <code>ReportSheet</code>.
	 */
	public static Builder getBuilder(int format, OutputStream output,
		Object dataOutput)
	{
		Formatter f = null;

		switch(format)
			{
		case TEMPLATE:
			f = new TemplateFormatter(output);
			return new Builder(f);
		case REPORT:
			f = new ReportFormatter(output);
			return new Builder(f);
		case CSV:
			f = new DelimitedFormatter(output);
			return new Builder(f);
		case RTF:
			f = new RTFFormatter(output);
			return new Builder(f);
		case RTF_LAYOUT:
			RTFGenerator rtfGen = new RTFGenerator(output);
			return new Builder(rtfGen);
		case SVG:
			SVGGenerator svgGen = new SVGGenerator(output);
			return new Builder(svgGen);
		case HTML:
			HTMLGenerator htmlGen = new HTMLGenerator(output);
			// A String is taken as a directory path; anything else that is not a File falls back
			// to the current directory.
			if(dataOutput instanceof String)
				htmlGen.setDataOutput(new File((String) dataOutput));
			else if(dataOutput instanceof File)
				htmlGen.setDataOutput((File) dataOutput);
			else
				htmlGen.setDataOutput(new File("."));

			return new Builder(htmlGen);
		case HTML_BUNDLE:
			// An existing ZipOutputStream is used as is, so the caller may add more entries around
			// the bundle.
			if(!(output instanceof ZipOutputStream))
				output = new ZipOutputStream(output);

			HTMLGenerator htmlGenBundle = new HTMLGenerator(output);
			return new Builder(htmlGenBundle);
		}
		// Unknown format codes give null, so callers must check the result.
		return null;
	}
	/**
	 * Returns a builder that reads a report from a <code>InputStream</code>
	 */
	public static Builder getBuilder(int format, InputStream input)
	{
		Parser p = null;
		InputStream temp = null;
		Builder b = null;

		// buffer the input so it can be re-read with the older format parser
		BufferedInputStream mr = new CustomInputStream(input);
		// The mark limit of 2097152 bytes (2 MB) bounds how much the first parser may consume
		// before reset() can still rewind for the older-format parser; reading past it invalidates
		// the mark.
		mr.mark(2097152);

		switch(format)
			{
		case TEMPLATE :
			try
			{
			try
			{
			p = TemplateParser.getTemplateParser(mr);
			b = new Builder(p);
			// The new-format parser has already consumed the stream, so the underlying input is
			// closed right away and never enters inputMap.
			input.close();
			return b;
			}
			catch(Exception xe)
			{
				ReportLog.print("Error parsing report template!");
				ReportLog.print("Trying to read template using older format.");
				try
				{
					mr.reset();
					b = new Builder(new TemplateParser2(mr));
					// The fallback parser reads lazily, so the raw input stays open and is
					// recorded here; read() closes it and drops the entry once parsing finishes.
					inputMap.put(b,input);
				}
				catch(IOException ioe)
				{
					ReportLog.print(ioe);
				}
			}
			}
			catch(Throwable t)
			{
			}
			// Null when both parsers failed; errors from either attempt are logged or swallowed,
			// never thrown.
			return b;
		case REPORT :
			try
			{
			try
			{
			p = ReportParser.getReportParser(mr);
			b = new Builder(p);
			input.close();
			return b;
			}
			catch(Exception xe)
			{
				ReportLog.print("Error parsing report file!");
				ReportLog.print("Trying to read report using older format.");
				try
				{
					mr.reset();
					b = new Builder(new ReportParser2(mr));
					inputMap.put(b,input);
				}
				catch(IOException ioe)
				{
					ReportLog.print(ioe);
				}
			}
			}
			catch(Throwable t)
			{
			}
			return b;
			}
		// Only TEMPLATE and REPORT can be read; every other format gives null.
		return null;
	}

	/**
	 * Save a report sheet in template format. If the file is null, this
	 * will save the template to a sro file in 'report.snapshot.directory'
	 * (report&lt;time&gt;.sro). This will throw an IOException if target file
	 * not found.
	 *
	 * @param sheet report sheet saved in template
	 * @param file template file, null means to save in the default
	 * place.
	 */
	public static void saveTemplate(ReportSheet sheet, File file)
		throws IOException
	{
		if(file == null)
		{
			String dest = ReportEnv.getProperty("report.snapshot.directory",".");
			// With no file given, the name is "report" plus the current time in milliseconds, e.g.
			// report1700000000000.sro, under report.snapshot.directory or the current directory.
			file = new File(dest, "report" + System.currentTimeMillis() + ".sro");
		}

		OutputStream out = new FileOutputStream(file);
		Formatter formatter = new TemplateFormatter(out);
		((TemplateFormatter) formatter).setEmbedData(true);
		formatter.write(sheet);

		out.close();
	}

	/**
	 * Returns an integer constant representing the format.
	 */
	public static int getType(String ext)
	{
		// Lower-casing makes matching case-insensitive; a null extension throws
		// NullPointerException, and any unrecognised one falls back to REPORT.
		ext = ext.toLowerCase();
		if(ext.equals("xml"))
			return TEMPLATE;
		if(ext.equals("template"))
			return TEMPLATE;
		else if(ext.equals("report"))
			return REPORT;
		else if(ext.equals("csv"))
			return CSV;
		else if(ext.equals("rtf"))
			return RTF;
		else if(ext.equals("rtf_layout"))
			return RTF_LAYOUT;
		else if(ext.equals("html"))
			return HTML;
		else if(ext.equals("htmlbundle"))
			return HTML_BUNDLE;
		else if(ext.equals("svg"))
			return SVG;
		else
			return REPORT;
	}

	public static final int TEMPLATE = 1;
	public static final int REPORT = 2;
	public static final int CSV = 3;
	public static final int RTF = 4;
	public static final int HTML = 5;
	public static final int RTF_LAYOUT = 6;
	public static final int HTML_BUNDLE = 7;
	public static final int SVG = 8;

	Formatter format;
	Parser parser;
	RTFGenerator rtfGenerator = null;
	HTMLGenerator htmlGenerator = null;
	SVGGenerator svgGenerator = null;
	static Vector styles = new Vector();

	/**
	 * Constructor of a builder that writes (saves) a report.
	 */
	public Builder(Formatter format)
	{
		this.format = format;
	}

	/**
	 * Constructor of a builder that reads (loads) a report.
	 */
	public Builder(Parser parser)
	{
		this.parser = parser;
	}

	/**
	 * <p>Private constructor of a builder used only to make rtf files.</p>
	 * */
	private Builder(RTFGenerator rtfGenerator)
	{
		this.rtfGenerator = rtfGenerator;
	}

	/**
	 * <p>Private constructor of a builder used only to make html files.</p>
	 *
	 */
	private Builder(HTMLGenerator htmlGenerator)
	{
		this.htmlGenerator = htmlGenerator;
	}

	/**
	 * <p>Private constructor of a builder used only to make svg files.</p>
	 *
	 */
	private Builder(SVGGenerator svgGenerator)
	{
		this.svgGenerator = svgGenerator;
	}

	/**
	 * Returns the formatter (used when writing or saving a report).
	 */
	public Formatter getFormatter()
	{
		return format;
	}

	/**
	 * Returns the parser (used when reading or loading a report).
	 */
	public Parser getParser()
	{
		return parser;
	}

	/**
	 * Writes or saves a report.
	 */
	public void write (ReportSheet report) throws IOException
	{
		// Exactly one of the generators, the formatter or the parser is set, depending on which
		// constructor built this builder.
		if(rtfGenerator != null )
			rtfGenerator.write(report);
		else if(svgGenerator != null)
			svgGenerator.generate(report);
		else if (htmlGenerator != null)
			{
			try
				{
				File temp = null;
				OutputStream os = null;
				ZipOutputStream zipOs = null;
				if(htmlGenerator.getOutput() instanceof ZipOutputStream)
					{
					// The name uses the last four digits of the current time, so it is retried
					// until no file of that name exists; deleteOnExit removes it when the JVM
					// ends.
					do
						{
						temp = new File(".", "htmlTemp" + (System.currentTimeMillis() % 10000) + ".html");
						temp.deleteOnExit();
						}while(temp.exists());
					os = new FileOutputStream(temp);
					zipOs = (ZipOutputStream) htmlGenerator.getOutput();
					// The page body goes to the temporary file while the zip stream receives the
					// data files, so the body can be added afterwards as a single "report.html"
					// entry.
					htmlGenerator.setOutput(os);
					htmlGenerator.setDataOutput(zipOs);
					}
				htmlGenerator.generate(report);

				if(temp != null)
					{
					// The temporary file must be closed before it is read back, or buffered page
					// output could be missing from the zip entry.
					os.close();

					FileInputStream fis = new FileInputStream(temp);

					byte buf[] = new byte[4096];
					int read;

					zipOs.putNextEntry(new ZipEntry("report.html"));

					while((read = fis.read(buf)) >= 0)
						{
						zipOs.write(buf,0,read);
						}
					fis.close();
					// Closing the zip stream finishes the archive and also closes the caller's
					// output stream.
					zipOs.close();
					}
				}
			catch(Throwable ex)
				{
				// html generation errors are logged, not rethrown
				ReportLog.print(ex);
				}
			}
		else
			format.write(report);
	}

	/**
	 * Reads or loads a report.
	 */
	public ReportSheet read (String name) throws IOException
	{
		// A builder made for writing has no parser, so calling read() on it throws
		// NullPointerException.
		ReportSheet r = parser.read(name);
		InputStream in = (InputStream) inputMap.get(this);
		if(in != null)
		{
			try
			{
				in.close();
			}
			catch(IOException ioe)
			{}
			inputMap.remove(this);
		}
		return r;
	}

	public static void setEmbeddedStyles(Vector s) {
		styles = s;
	}

	public static Vector getEmbeddedStyles() {
		return styles;
	}

	public static void setBaseURL(URL base) {
		baseurl = base;
	}

	public static URL getBaseURL() {
		return baseurl;
	}

	/**
	 * Keyed by builder; entries stay until read() is called, so builders that are never read keep
	 * their input stream reachable.
	 */
	static Hashtable inputMap = new Hashtable();
	static URL baseurl;

	/**
	 * Buffered stream that ignores close() and only closes the underlying
	 * stream on finalization when it is not a zip entry stream.
	 */
	static class CustomInputStream extends BufferedInputStream {

		/**
		 * Closing is deferred to finalization, so parsers may call close() without ending the
		 * stream while the builder still needs it.
		 */
		public CustomInputStream(InputStream in)
		{
			super(in);
			this.in = in;
			// A ZipInputStream is left open because closing it would end every remaining entry of
			// the archive, not just the current one.
			closeit = !(in instanceof ZipInputStream);
		}

		public void close() {
		}

		public void finalize() {
			if(closeit) {
				try {
					super.close();
				}
				catch(Exception e) {
					ReportLog.print(e);
				}
			}
		}

		boolean closeit = true;
		InputStream in = null;
	}
}
