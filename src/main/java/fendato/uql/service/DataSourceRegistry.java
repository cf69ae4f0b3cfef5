package fendato.uql.service;

import fendato.report.ReportEnv;
import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;
import fendato.uql.XDataSource;
import fendato.uql.XLog;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.util.Config;
import fendato.uql.util.XUtil;
import fendato.util.FileVersions;
import fendato.util.Tool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * DataSourceRegistry parses and maintains a list of data source definitions
 * and data models.
 */
public class DataSourceRegistry {
	/**
	 * Get a DataSourceRegistry. The datasource types are read only once.
	 */
	public static DataSourceRegistry getRegistry() {
		// One registry is cached per key from KeyRing, so each key sees its own data sources and
		// models until clear() is called for that key.
		final ReportKey key = KeyRing.getKey();
		DataSourceRegistry registry = (DataSourceRegistry) datasourcemap.get(key);

        // The check and the put are not atomic, so two threads with the same key may each build a
        // registry; the last put wins.
        if(registry == null) {
			try {
				registry = new DataSourceRegistry();
				registry.init();
				datasourcemap.put(key, registry);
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
	 * Clear the data source registry.
	 */
	public static void clear() {
		datasourcemap.remove(KeyRing.getKey());
	}

	/**
	 * Create an empty registry.
	 */
	private DataSourceRegistry() {
		// Only types that resolve to a class name end up in dxmap; a failing type is logged and
		// skipped, and load() later drops data sources of that type.
		Enumeration dxtypes = Config.getDataSourceTypes();

		while(dxtypes.hasMoreElements()) {
			try {
				String type = (String) dxtypes.nextElement();
				String dxclass = Config.getDataSourceClass(type);
				dxmap.put(type, dxclass);
			}
			catch(Exception ex) {
				XLog.print(ex);
			}
		}
	}

	/**
	 * Initialize the registry from datasource.xml.
	 */
	private void init() throws Exception {
		String xmlStr = ReportEnv.getProperty("datasource.registry.path");
		String path = ReportEnv.getPath("datasource.registry.file", "datasource.xml");

		// if no path, the registry is read from classpath as a readonly file
		if(xmlStr == null && path.indexOf(";") >= 0) {
			xmlStr = path;
			path = null;
		}
		
		if(xmlStr != null) {
			// Registries read from a list of files are never written back; save() throws for them.
			readonly = true;
			StringTokenizer tokens = new StringTokenizer(xmlStr, ";");

			// Files are loaded in order into the same tables, so a later file replaces a data
			// source or model of the same name from an earlier one.
			while(tokens.hasMoreTokens()) {
				String xml = tokens.nextToken();
				InputStream inp = XUtil.getInputStream(xml);

				if(inp == null) {
					XLog.print("Datasource registry file missing: " + xml);
				}
				else {
					load(inp);
					inp.close();
				}
			}
		}
		else if(path != null) {
			InputStream inp = XUtil.getInputStream(path);

			// A missing single file is created by writing the current registry, which is still
			// empty at this point.
			if(inp == null) {
				XLog.print("Creating datasource registry file: " + path);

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
		Document doc = Tool.parseXML(inp);

		if(doc == null) {
			return;
		}
		
		NodeList nlist = doc.getElementsByTagName("datasource");

		// Each data source is parsed on its own; a bad entry is logged and skipped without
		// stopping the rest of the file.
		for(int i = 0; nlist != null && i < nlist.getLength(); i++) {
			Element elem = (Element) nlist.item(i);
			String name = Tool.getAttribute(elem, "name");
			String type = Tool.getAttribute(elem, "type");
			String dxclass = (String) dxmap.get(type);

			if(dxclass == null) {
				XLog.print("Data source not found: " + type);
				continue;
			}

			try {
				NodeList dsenodes = Tool.getChildNodesByTagName(elem, "ds_" + type);
				
				// The settings must sit in exactly one child named ds_ plus the type, for example
				// ds_jdbc for type jdbc; zero or several children skip the entry.
				if(dsenodes == null || dsenodes.getLength() != 1) {
					XLog.print("Missing datasource tag: ds_" + type);
					continue;
				}

				XDataSource ds = (XDataSource) Class.forName(dxclass).newInstance();
				ds.setName(name);
				ds.parseXML((Element) dsenodes.item(0));
				// Keyed by the name the data source reports after parsing, which may differ from
				// the name attribute.
				dxs.put(ds.getName(), ds);
			}
			catch(Exception ex) {
				XLog.print("Error parsing data source: " + name);
				XLog.print(ex);
			}
		}

		// read data models
		nlist = doc.getElementsByTagName("datamodel");

		for(int i = 0; nlist != null && i < nlist.getLength(); i++) {
			// Each main model starts a new list, so virtual models of an earlier model with the
			// same name are dropped.
			XDataModel model = new XDataModel(null, null);
			model.parseXML((Element) nlist.item(i));
			setDataModel(model);
		}

		// then read virtual private models
		nlist = doc.getElementsByTagName("virtualmodel");

		for(int i = 0; nlist != null && i < nlist.getLength(); i++) {
			Element elem = (Element) nlist.item(i);
			String parent = Tool.getAttribute(elem, "parent");
			// If the parent is unknown, pmodel is null and addVirtualPrivateModel fails on the
			// missing list, which ends loading of this file.
			XDataModel pmodel = getDataModel(parent, null);
			VirtualPrivateModel vmodel = new VirtualPrivateModel(pmodel);
			vmodel.parseXML(elem);
			addVirtualPrivateModel(vmodel, vmodel.getName());
		}
	}

	/**
	 * Get the names of defined datasources.
	 */
	public String[] getDataSourceNames() {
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
	 * Get a datasource by name.
	 */
	public XDataSource getDataSource(String name) {
		return (XDataSource) dxs.get(name);
	}

	/**
	 * Add a datasource.
	 */
	public void setDataSource(XDataSource ds) {
		dxs.put(ds.getName(), ds);
	}

	/**
	 * Remove a datasource.
	 */
	public void removeDataSource(String name) {
		dxs.remove(name);
	}

	/**
	 * Get the names of all defined data models.
	 */
	public String[] getDataModelNames() {
		String[] arr = new String[models.size()];
		Enumeration names = models.keys();
		int i = 0;

		while(names.hasMoreElements()) {
			arr[i] = (String) names.nextElement();
			i++;
		}

		return arr;
	}

	/**
	 * Get data model for a user role.
	 */
	public XDataModel getDataModel(String model, String[] roles) {
		if(model == null) {
			return null;
		}

		Vector v = (Vector) models.get(model); // all models

		if(v == null) {
			return null;
		}

		// Index 0 always holds the main model; later entries are virtual models in priority order.
		XDataModel dm = (XDataModel) v.elementAt(0);

		// if only the main model is available or the roles are not available
		// return the main data model
		if(roles == null || v.size() == 1) {
			return dm;
		}

		// virtual models are sorted in ascending order of priority, i.e. the
		// bigger the value, the less the priority
		for(int i = 1; i < v.size(); i++) {
			VirtualPrivateModel vm = (VirtualPrivateModel) v.elementAt(i);

			for(int j = 0; j < roles.length; j++) {
				if(vm.isRoleAssigned(roles[j])) {
					return vm;
				}
			}
		}

		return null;
	}

	/**
	 * Add a data model to the registry.
	 */
	public void setDataModel(XDataModel model) {
		// Replaces any existing list, so virtual models already attached to this name are lost.
		Vector v = new Vector();
		v.addElement(model);
		models.put(model.getName(), v);
	}

	/**
	 * Remove a data model from the registry.
	 */
	public void removeDataModel(String name) {
		models.remove(name);
	}

	/**
	 * Add a virtual private model to the registry.
	 */
	public void addVirtualPrivateModel(VirtualPrivateModel model, String dmodel) {
		// The main model must be registered first; otherwise v is null and this throws
		// NullPointerException.
		Vector v = (Vector) models.get(dmodel);
		v.addElement(model);
	}

	/**
	 * Remove a virtual private model from the registry.
	 */
	public void removeVirtualPrivateModel(VirtualPrivateModel model, String dmodel) {
		Vector v = (Vector) models.get(dmodel);
		v.remove(model);
	}

	/**
	 * Get the virtual private models for a data model.
	 */
	public VirtualPrivateModel[] getVirtualPrivateModels(String dmodel) {
		Vector v = (Vector) models.get(dmodel);

		// The main model at index 0 is left out, so the array index is the list index minus one.
		if(v != null && v.size() > 1) {
			VirtualPrivateModel[] arr = new VirtualPrivateModel[v.size() - 1];

			for(int i = 1; i < v.size(); i++) {
				arr[i - 1] = (VirtualPrivateModel) v.elementAt(i);
			}

			return arr;
		}

		return new VirtualPrivateModel[0];
	}

	/**
	 * Get the priority of a virtual private model. The bigger the value, the
	 * less the priority. The return value will be -1 if the model is not
	 * found.
	 * @param dmodelName the name of data model.
	 * @param vmodelName the name of virtual private model.
	 */
	public int getDataModelPriority(String dmodelName, String vmodelName) {
		Vector vmodels = (Vector) models.get(dmodelName);

		// virtual models are sorted in ascending order of priority, i.e. the
		// bigger the value, the less the priority
		for(int i = 1; i < vmodels.size(); i++) {
			VirtualPrivateModel vm = (VirtualPrivateModel) vmodels.elementAt(i);

			if(vm.getPrivateName().equals(vmodelName)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Set the priority of the virtual model of the specified data model.
	 * The bigger the priority value, the less the priority.
	 * @param dmodelName the name of data model.
	 * @param vmodelName the name of virtual private model.
	 * @param priority the new priority.
	 */
	public void setDataModelPriority(String dmodelName, String vmodelName,
									 int priority) {
		Vector vmodels = (Vector) models.get(dmodelName);

		// Priorities past the end are clamped to the last index. For example, with a main model
		// and three virtual models (size 4), priority 9 becomes 3. A priority of 0 would move the
		// virtual model in front of the main model.
		if(priority >= vmodels.size()) {
			priority = vmodels.size() - 1;
		}

		// virtual models are sorted in ascending order of priority, i.e. the
		// bigger the value, the less the priority
		for(int i = 1; i < vmodels.size(); i++) {
			VirtualPrivateModel vm = (VirtualPrivateModel) vmodels.elementAt(i);

			if(vm.getPrivateName().equals(vmodelName)) {
				// The model is removed before it is reinserted, so the insert index counts the
				// list without it.
				vmodels.removeElementAt(i);
				vmodels.insertElementAt(vm, priority);
				break;
			}
		}

		models.put(dmodelName, vmodels);
	}

	/**
	 * Set the virtual private models for a data model.
	 */
	public void setVirtualPrivateModels(String dmodel,
										VirtualPrivateModel[] vmodel) {
		Vector v0 = (Vector) models.get(dmodel);

		if(v0 == null || v0.size() < 1) {
			return;
		}

		Object main = v0.elementAt(0);
		// A new list is built so that only the main model is kept from the old one; the given
		// array replaces all virtual models.
		Vector v = new Vector();
		v.addElement(main);

		for(int i = 0; i < vmodel.length; i++) {
			v.addElement(vmodel[i]);
		}

		models.put(dmodel, v);
	}

	/**
	 * Save a registry to a file.
	 */
	public void save() throws IOException {
		if(readonly) {
			throw new IOException("Data source registry is readonly!");
		}

		String registryFile = ReportEnv.getPath("datasource.registry.file",
			"datasource.xml");
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(registryFile);
		}
		catch(IOException ex) {
			XLog.print("Unable to locate or create file: " + registryFile);
			// A file that cannot be opened is logged and the error is passed on to the caller.
			throw ex;
		}

		PrintWriter out = new PrintWriter(
			new OutputStreamWriter(fos, "UTF-8"));
		
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		out.println("<registry>");
		out.println("<Version>" + FileVersions.DATASOURCE + "</Version>");

		for(Enumeration dxs2 = this.dxs.elements(); dxs2.hasMoreElements();) {
			XDataSource ds = (XDataSource) dxs2.nextElement();
			out.println("<datasource name=\"" + Tool.escape(ds.getName()) + 
				"\" type=\"" + ds.getType() + "\">");

			try {
				ds.writeXML(out);
			}
			catch(Exception ex) {
				XLog.print(ex);
			}

			out.println("</datasource>");
		}

		for(Enumeration e = models.keys(); e.hasMoreElements();) {
			Vector v = (Vector) models.get(e.nextElement());

			// Main models and virtual models are both written through writeXML, main model first.
			for(int i = 0; i < v.size(); i++) {
				XDataModel dm = (XDataModel) v.elementAt(i);
				dm.writeXML(out);
			}
		}

		out.println("</registry>");
		out.close();
	}

	boolean readonly = false;
	// data source name -> data source instance
	Hashtable dxs = new Hashtable();
	// data source type -> data source class name
	Hashtable dxmap = new Hashtable();
	// main data model name -> Vector(main model, virtual private models...)
	Hashtable models = new Hashtable();
	// per replet data source registry
	static Hashtable datasourcemap = new Hashtable();
}
