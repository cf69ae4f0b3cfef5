/*
 * Builds a Swing tree of table style names and keeps one static name-to-style map of embedded
 * styles shared by every instance. The constructor reads a folder-and-style outline from a stream
 * into the root node, and populate rebuilds the embedded and library branches from the map and the
 * library manager. getStyles flattens the tree into marked strings. The static put, remove and get
 * methods keep the map and the library in step, saving the library whenever it changes.
 */
package fendato.report.internal;

import fendato.report.LibManager;
import fendato.report.style.TableStyle;
import fendato.report.style.XTableStyle;
import fendato.util.Catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class StyleTreeModel
{
 	public StyleTreeModel(InputStream input) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(input));
		// This starting node is never attached to the root, so tab-indented lines that come before
		// any folder line end up in a detached node and are not shown.
		DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(Catalog.getString("Default"));
		String str;

		while((str = rd.readLine()) != null) {
			// A line without a leading tab starts a new folder, and tab-indented lines become its
			// children. Empty lines are skipped.
			if(str.length() == 0) {
				continue;
			}

			if(str.charAt(0) != '\t') {
				leaf = new DefaultMutableTreeNode(str);
				top.add(leaf);
			}
			else {
				DefaultMutableTreeNode child = 
					new DefaultMutableTreeNode(str.trim());

				leaf.add(child);
			}
		}
	}

	public DefaultMutableTreeNode getRoot()	{
		return top;
	}

	public String[] getStyles() {
	    // Each call rebuilds both branches. Re-adding a node that is already a child of the root
	    // moves it to the end rather than duplicating it.
	    populate();

		Vector vec = new Vector();
		Enumeration preorder = top.preorderEnumeration();

		while(preorder.hasMoreElements()) {
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
			    preorder.nextElement();

			// Leaf status depends only on having no children. An outline folder line with no tab
			// lines under it is therefore reported as __LEAF__, not __FOLDER__.
			if(node.isLeaf()) {
			    vec.addElement("__LEAF__" + node.toString());
			}
			else {
			    vec.addElement("__FOLDER__" + node.toString());
			}
		}

		String[] list = new String[vec.size()];
		vec.copyInto(list);

		return list;
	}

	/** 
	 * Populate the tree nodes. 
	 */
	public void populate() {
		// user styles
	    populateUserStyles();
		if (user.getChildCount() > 0) {
		    top.add(user);
		}

		// lib styles
	    populateLibStyles();
		if (lib.getChildCount() > 0) {
		    top.add(lib);
		}
	}
	
	/** 
	 * Populate the user styles. 
	 */
	public void populateUserStyles() {
	    user.removeAllChildren();
	    Enumeration it = stylemap.keys();

	    while (it.hasMoreElements()) {
		Object obj = it.nextElement();
            
		user.add(new DefaultMutableTreeNode(obj));
	    }
	}

	/** 
	 * Populate the library styles. 
	 */
	public void populateLibStyles() {
	    lib.removeAllChildren();
	    Enumeration it = LibManager.getManager().getTableStyles();

	    while(it.hasMoreElements()) {
		Object obj = it.nextElement();
		
		lib.add(new DefaultMutableTreeNode(obj));
	    }
	}
        
    public static void put(String name, TableStyle style) {
		stylemap.put(name, style);

		// A plain TableStyle is kept only in the map. Only XTableStyle instances are written to
		// the library and saved.
		if(style == null || !(style instanceof XTableStyle)) {
			return;
		}
	
		try {
			LibManager.getManager().setTableStyle(name, (XTableStyle) style);
			LibManager.getManager().save();
		}
		catch(Exception e) {
			ReportLog.print(e);
		}
    }

    public static void remove(String name) {
		// An entry in the map takes precedence. If a name exists in both places, only the map
		// entry is removed, so later get calls find the library copy.
		if(stylemap.get(name) != null) {
			stylemap.remove(name);
		}
		else {
			try {
				LibManager.getManager().removeTableStyle(name);
				LibManager.getManager().save();
			}
			catch(Exception e) {
				ReportLog.print(e);
			}
		}
    }

    public static TableStyle get(String name) {
		TableStyle style = (TableStyle) stylemap.get(name);

		// Lookup order is the embedded map, then the library, then a class of that name in
		// fendato.report.style. Found styles are cloned so callers can't change the stored one.
		if(style == null) { // not user style?
			style = LibManager.getManager().getTableStyle(name);
		}

		if(style == null) {
			try {
				// An instance created here is already new, so it is not cloned. If the class
				// cannot be created, get returns null.
				style = (TableStyle) Class.forName("fendato.report.style." + 
					name).newInstance();
			}
			catch(Exception e) { // ignore if not found creating a style 
			}
		}
		else {
			style = (TableStyle) style.clone();
		}

		return style;
    }

    public static void addUserStyles(Vector styles) {
		for(int i = 0; i < styles.size(); i++) {
			TableStyle style = (TableStyle) styles.elementAt(i);

			put(style.getName(), style);
		}
    }

    public static Vector getUserStyles() {
		Vector ustyles = new Vector();
		// Only XTableStyle values are collected. Plain TableStyle entries added through put are
		// left out.
		Enumeration values = stylemap.elements();

		while(values.hasMoreElements()) {
			Object value = values.nextElement();

			if(value instanceof XTableStyle) {
				ustyles.addElement(value);
			}
		}

		return ustyles;
    }

    DefaultMutableTreeNode top = new DefaultMutableTreeNode(Catalog.getString("Style"));
    DefaultMutableTreeNode user = new DefaultMutableTreeNode(Catalog.getString("Embedded Style"));
    DefaultMutableTreeNode lib = new DefaultMutableTreeNode(Catalog.getString("Style Library"));
    static Hashtable stylemap = new Hashtable();
}
