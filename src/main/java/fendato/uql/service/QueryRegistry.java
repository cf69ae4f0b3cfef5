/*
 * Keeps, for each report key, a registry of named queries loaded from XML, each built by
 * reflection from the class mapped to its type and bound to a data source from DataSourceRegistry.
 * getRegistry builds and caches one instance per key on first use. init reads either a
 * semicolon-separated list of read-only sources or one writable file, and creates that file
 * through save when it is absent. load stores every query element before linking derived queries
 * to their base queries by name. save keeps a backup copy while rewriting the file and copies it
 * back if the write fails.
 */
package fendato.uql.service;

import fendato.report.ReportEnv;
import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;
import fendato.uql.XDataSource;
import fendato.uql.XLog;
import fendato.uql.XQuery;
import fendato.uql.util.Config;
import fendato.uql.util.DerivedQuery;
import fendato.uql.util.XUtil;
import fendato.util.FileVersions;
import fendato.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * QueryRegistry parses and maintains a list of SQL queries.
 */
public class QueryRegistry {
	/**
	 * Get a QueryRegistry. The query types are read only once.
	 */
	public static QueryRegistry getRegistry() {
		// Instances are cached by the KeyRing key, so each key gets its own registry and its own
		// loaded queries.
		final ReportKey key = KeyRing.getKey();
		QueryRegistry registry = (QueryRegistry) querymap.get(key);
		
		if(registry == null) {
			try {
				registry = new QueryRegistry();
				registry.init();
				// The registry is cached only after init succeeds; if init throws, the error is
				// logged and the uncached instance is still returned, so the next call builds and
				// loads again.
				querymap.put(key, registry);
			}
			catch(SAXParseException ex) {
				XLog.print("Parsing error: line " + ex.getLineNumber() + 
					" column " + ex.getColumnNumber());
				XLog.print(ex);
			}
			catch(Exception ex) {
				XLog.print(ex);
			}
		}

		return registry;
	}

	/**
	 * Clear the query registry.
	 */
	public static void clear() {
		querymap.remove(KeyRing.getKey());
	}

	/**
	 * Create an empty registry.
	 */
	private QueryRegistry() {
		// Each configured data source type maps to its query class name; a type whose lookup
		// throws is logged and skipped.
		Enumeration dxtypes = Config.getDataSourceTypes();

		while(dxtypes.hasMoreElements()) {
			try {
				String type = (String) dxtypes.nextElement();
				String dxclass = Config.getQueryClass(type);
				dxmap.put(type, dxclass);
			}
			catch(Exception ex) {
				XLog.print(ex);
			}
		}

		// "derived" is added apart from the data source types because derived queries are built
		// without a data source.
		dxmap.put("derived", Config.getQueryClass("derived"));
	}

	/**
	 * Initialize the registry from query.xml.
	 */
	private void init() throws Exception {
		String xmlStr = ReportEnv.getProperty("query.registry.path");
		String path = ReportEnv.getPath("query.registry.file", "query.xml");

		// if no path, the registry is read from classpath as a readonly file
		if(xmlStr == null && path.indexOf(";") >= 0) {
			// With no explicit path property, a file path containing a semicolon is treated as a
			// source list: "a.xml;b.xml" loads a.xml and then b.xml, and a later query with the
			// same name replaces the earlier one.
			xmlStr = path;
			path = null;
		}
		
		if(xmlStr != null) {
			// Makes save throw instead of writing, since the registry came from a list of sources.
			readonly = true;
			StringTokenizer tokens = new StringTokenizer(xmlStr, ";");

			while(tokens.hasMoreTokens()) {
				String xml = tokens.nextToken();
				InputStream inp = XUtil.getInputStream(xml);

				if(inp == null) {
					XLog.print("Query registry file missing: " + xml);
				}
				else {
					load(inp);
					inp.close();
				}
			}
		}
		else if(path != null) {
			InputStream inp = XUtil.getInputStream(path);

			if(inp == null) {
				// A missing writable file is created by saving the registry, which is still empty
				// at this point.
				XLog.print("Creating query registry file: " + path);

				try {
					save();
				}
				catch(IOException ex) {
					XLog.print("Failed to create file: " + path);
					XLog.print(ex);
				}
			}
			else {
				load(inp);
				inp.close();
			}			
		}
	}

	private void load(InputStream inp) throws Exception {
		// parse all queries first, then resolve the base queries of derived ones
		Document doc = Tool.parseXML(inp);

		if(doc == null) {
			return;
		}

		NodeList nlist = doc.getElementsByTagName("query");

		for(int i = 0; nlist != null && i < nlist.getLength(); i++) {
			XQuery query = parseXQuery((Element) nlist.item(i), false);

			if(query != null) {
				dxs.put(query.getName(), query);
			}
		}

		// This second pass runs after every query is stored, so a derived query can name a base
		// defined later in the file.
		Enumeration queries = dxs.elements();

		while(queries.hasMoreElements()) {
			XQuery query0 = (XQuery) queries.nextElement();

			if(query0 instanceof DerivedQuery) {
				findBaseQuery((DerivedQuery) query0);
			}
		}
	}

	/**
	 * Get the names of defined queries.
	 */
	public String[] getQueryNames() {
		String[] arr = new String[dxs.size()];
		Enumeration names = dxs.keys();
		int i = 0;

		while(names.hasMoreElements()) {
			arr[i] = (String) names.nextElement();
			i++;
		}

		return arr;
	}

	/**
	 * Get a query by name.
	 */
	public XQuery getQuery(String name) {
		return (XQuery) dxs.get(name);
	}

	/**
	 * Add a query.
	 */
	public void setQuery(XQuery query) {
		dxs.put(query.getName(), query);
	}

	/**
	 * Remove a query.
	 */
	public void removeQuery(String name) {
		dxs.remove(name);
	}

	/**
	 * Save a registry to a file.
	 */
	public void save() throws IOException {
		if(readonly) {
			throw new IOException("Query registry is readonly!");
		}

		String registryFile = ReportEnv.getPath(
			"query.registry.file", "query.xml");

		// "conf/query.xml" gives "conf/query.bak"; a name with no dot after the first character
		// gets ".bak" appended.
		int idx = registryFile.lastIndexOf(".");
		String bak = (idx > 0) ? // attempt to create .bak file here
			registryFile.substring(0, idx) + ".bak" :
			registryFile + ".bak";

		// step is 0 while copying, 1 while writing and 2 afterwards; only a failure at step 1
		// copies the backup back. Errors are logged, not rethrown.
		int step = 0; // indicate what step the error may happen

		// make a backup copy of the original file.
		try {
			Tool.fileCopy(registryFile, bak);

			step = 1;
			saveQueryFile(new FileOutputStream(registryFile));

			step = 2;
			File bakFile = new File(bak);

			if(bakFile != null && bakFile.exists()) {
				// The backup is removed only after the new file was written without error.
				bakFile.delete(); // remove backup
			}
		}
		catch(Exception ex) {
			// exceptions happened
			XLog.print("Error saving file: " + registryFile);

			if(step == 1) {
				try {
					Tool.fileCopy(bak, registryFile);
				}
				catch (Exception e) {
					XLog.print("Error recovering file: " + registryFile);
				}
			}
		}
	}

	/**
	 * Closing the writer also closes the given stream.
	 */
	public void saveQueryFile(FileOutputStream fos) throws Exception {
		PrintWriter out = new PrintWriter(
			new OutputStreamWriter(fos, "UTF-8"));

		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.println("<registry>");
		out.println("<Version>" + FileVersions.QUERY + "</Version>");

		for(Enumeration dxs2 = dxs.elements(); dxs2.hasMoreElements();) {
			XQuery query = (XQuery) dxs2.nextElement();

			// ignore it if the datasource associated with the query is not existing
			if(query == null || query.getDataSource() == null) {
				continue;
			}

			XUtil.writeXQuery(query, out);
		}

		out.println("</registry>");
		out.close();
	}

	/**
	 * Parse an XQuery xml element.
	 */
	public XQuery parseXQuery(Element elem) {
		// This form resolves a derived query's base at once, against the queries already
		// registered.
		return parseXQuery(elem, true);
	}

	/**
	 * Returns null after logging when the type is unknown, the data source is missing, there is
	 * not exactly one query_<type> child, or building or parsing fails.
	 */
	private XQuery parseXQuery(Element elem, boolean derived) {
		DataSourceRegistry dreg = DataSourceRegistry.getRegistry();
		String name = Tool.getAttribute(elem, "name");
		String type = Tool.getAttribute(elem, "type");
		String ds = Tool.getAttribute(elem, "datasource");
		XDataSource dsDef = null;
		String qclass = (String) dxmap.get(type);

		if(qclass == null) {
			XLog.print("Query type not defined: " + type);
			return null;
		}

		if(!type.equals("derived")) {
			// A non-derived query must name a data source already present in the
			// DataSourceRegistry for the same key.
			if((dsDef = dreg.getDataSource(ds)) == null) {
				XLog.print("Data source not found: " + ds);
				return null;
			}
		}

		try {
			NodeList nlist = Tool.getChildNodesByTagName(elem, "query_" + type);

			if(nlist == null || nlist.getLength() != 1) {
				XLog.print("Missing query tag: query_" + type);
				return null;
			}

			XQuery query0 = (XQuery) Class.forName(qclass).newInstance();
			query0.setName(name);
			query0.setDataSource(dsDef);
			query0.parseXML((Element) nlist.item(0));

			if(derived && query0 instanceof DerivedQuery) {
				findBaseQuery((DerivedQuery) query0);
			}

			return query0;
		}
		catch(Throwable ex) {
			XLog.print("Error parsing query: " + name);
			XLog.print(ex);
			return null;
		}
	}

	private void findBaseQuery(DerivedQuery query) {
		// With no base attribute the query keeps whatever base it had; a base name that is not
		// registered sets it to null.
		String base = query.getAttribute("base");

		if(base != null) {
			query.setBaseQuery(getQuery(base));
		}
	}

	boolean readonly = false;
	// query name -> query instance
	Hashtable dxs = new Hashtable();
	// data source type -> query class name
	Hashtable dxmap = new Hashtable();
	// per replet query registry
	static Hashtable querymap = new Hashtable();
}
