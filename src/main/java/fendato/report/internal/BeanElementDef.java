package fendato.report.internal;

import fendato.report.BeanElement;
import fendato.report.BeanSheet;
import fendato.report.CompositeLens;
import fendato.report.Context;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * BeanElementDef implements a bean report element.
 *
 */
public class BeanElementDef extends CompositeElementDef implements BeanElement {
	/**
	 * Create bean report element.
	 */
	public BeanElementDef(ReportSheet report, String name) {
		super(report, null);

		setBeanName(name);
	}

	/**
	 * Set the name of this bean report.
	 */
	public void setBeanName(String name) {
		// Clearing the bean makes the next loadBean fetch the newly named bean from the library.
		this.name = name;
		bean = null;
	}

	/**
	 * Get the bean name that this bean element is connected to.
	 */
	public String getBeanName() {
		return name;
	}

	/**
	 * Get the value of bean property.
	 * @param name name of the property.
	 */
	public Object getBeanProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Set the value of bean property.
	 * @param name name of the property.
	 * @param val value of the property or <tt>null</tt> to remove property.
	 */
	public void setBeanProperty(String name, Object val) {
		// A null value removes the stored entry. The loaded bean is still passed the null value.
		if(val == null) {
			properties.remove(name);
		}
		else {
			properties.put(name, val);
		}

		if(bean != null) {
			try {
				bean.setBeanProperty(name, val);
			}
			catch(Exception e) {
				ReportLog.print(e);
			}
		}
	}

	/**
	 * Get the enumeration of names of all properties.
	 */
	public Enumeration getBeanProperties() {
		return properties.keys();
	}

	/**
	 * Remove all bean properties.
	 */
	public void removeAllBeanProperties() {
		properties.clear();
	}

	/**
	 * Return the internal report sheet of the bean.
	 */
	public BeanSheet getBean() {
		loadBean();

		return bean;
	}

	/**
	 * Get the composite lens used to generate elements for this
	 * composite report.
	 */
	public CompositeLens getComposite() {
		// make sure bean is loaded
		loadBean();

		return new CompositeLens() {
			public Object nextElement(Context cntx) {
				// The first call at design time for an empty bean returns a placeholder string, so
				// the element still shows something. After that the lens returns null to end the
				// sequence.
				if(index < elems.size()) {
					return elems.elementAt(index++);
				}
				else if(getReport().designtime && index == 0) {
					index++;
					return "<< Empty Report Bean: " + name + " >>";
				}

				return null;
			}

			public void reset() {
				index = 0;
			}

			int index = 0;
		};
	}

	/**
	 * Reset specified instance of this element for printing.
	 */
	public void resetPrint() {
		super.resetPrint();

		// This clears the executed flag so the next evaluate runs onInit and onLoad again for the
		// new print.
		beanExeced = false;

		loadBean();

		if(bean != null) {
			bean.reset();
			setProperties(bean);
		}
	}

	/**
	 * Print element at current print offset.
	 */
	public boolean print(StylePage stylepage, ReportSheet report) {
		// make sure bean is loaded
		loadBean();

		if(bean != null) {
			bean.designtime = report.isDesignTime();
		}

		return super.print(stylepage, report);
	}

	/**
	 * Run the elements.
	 */
	public void evaluate() throws Exception {
		loadBean();

		super.evaluate();

		// the bean is only executed once and never at design time
		if(beanExeced || getReport().isDesignTime()) {
			return;
		}

		beanExeced = true;

		// run onInit and onLoad, then evaluate each element
		if(bean != null) {
			bean.runOnInit();
			bean.runOnLoad();
		}

		for(int i = 0; i < elems.size(); i++) {
			BaseElement elem = (BaseElement) elems.elementAt(i);

			// A failing script is logged with its numbered source, and the remaining elements are
			// still evaluated.
			try {
				elem.evaluate();
			}
			catch(Exception e) {
				ReportLog.print("Script error[" + elem.getID() + "]: "
					+ e.getMessage());
				ReportLog.print("Script failed:\n"
					+ Util.numbering(elem.getScript()));
			}
		}
	}

	/**
	 * Set the ReportSheet for this composite.
	 */
	public void setReport(ReportSheet report) {
		super.setReport(report);

		if(bean != null) {
			bean.setParentScope(this);
		}
	}

	public String getType() {
		return "Bean";
	}

	/**
	 * Load the bean implementaion from library.
	 */
	protected void loadBean() {
		if(bean != null) {
			return;
		}

		// A missing bean name is treated as a programming error, not as an empty bean.
		if(name == null) {
			throw new RuntimeException("Bean name not set: " + getID());
		}

		LibManager lm = LibManager.getManager();

		bean = lm.getBean(name);

		// if bean not found, use an empty report
		if(bean == null) {
			ReportLog.print("Warning: Bean not found in library: " + name);
			elems = new Vector();
		}
		else {
			// The library bean is cloned so that this element's properties and parent scope do not
			// touch the shared instance.
			bean = (BeanSheet) bean.clone();
			bean.setParentScope(this);

			// set properties
			setProperties(bean);

			initElements();
		}

		// listen to bean reload event
		lm.removeActionListener(reloadListener);
		lm.addActionListener(reloadListener);
	}

	private void initElements() {
		// collect the bean elements and prefix their full names with this id
		elems = bean.getAllElements();

		for(int i = 0; i < elems.size(); i++) {
			ReportElement elem = (ReportElement) elems.elementAt(i);
			elem.setFullName(getID() + "." + elem.getFullName());
		}
	}

	private void setProperties(BeanSheet bean) {
		Enumeration names = properties.keys();
		Enumeration vals = properties.elements();

		while(names.hasMoreElements()) {
			String name = (String) names.nextElement();
			Object val = vals.nextElement();

			try {
				bean.setBeanProperty(name, val);
			}
			catch(Exception e) {
				ReportLog.print(e);
			}
		}
	}

	public void finalize() {
		try {
			super.finalize();
		}
		catch(Throwable exc) {
		}

		LibManager.getManager().removeActionListener(reloadListener);
	}

	// reload event handler
	ActionListener reloadListener = new ReloadListener(this);

	// force a reload of the bean if the bean is being reloaded from library
	static class ReloadListener implements ActionListener {
		/**
		 * The listener holds only a weak reference, so the library manager does not keep this
		 * element alive. Once the element is collected, the listener removes itself on the next
		 * event.
		 */
		public ReloadListener(BeanElementDef bean) {
			ref = new WeakReference(bean);
		}

		public void actionPerformed(ActionEvent evt) {
			if(ref.get() != null) {
				BeanElementDef beanelem = (BeanElementDef) ref.get();

				if(evt.getActionCommand().equals(beanelem.name)) {
					// This drops the loaded bean so the next loadBean fetches the reloaded
					// version.
					beanelem.bean = null;
				}
			}
			else {
				LibManager.getManager().removeActionListener(this);
			}
		}

		Reference ref;
	}

	/**
	 * Clone self.
	 */
	public Object clone() {
		BeanElementDef elem = (BeanElementDef) super.clone();

		// The properties table is copied so that the clone's properties change independently. The
		// bean is cloned too, so each copy has its own elements and names.
		elem.properties = (Hashtable) properties.clone();

		elem.reloadListener = new ReloadListener(elem);

		if(bean != null) {
			elem.bean = (BeanSheet) bean.clone();
			elem.bean.setParentScope(elem);
			elem.initElements();
			LibManager.getManager().addActionListener(elem.reloadListener);
		}
		else {
			elem.bean = null;
			elem.elems = null;
		}

		// The clone has not executed its bean yet.
		elem.beanExeced = false;
		return elem;
	}

	private Hashtable properties = new Hashtable();
	private transient BeanSheet bean = null;
	private transient Vector elems = null;
	// onInit/onLoad is only executed once for the bean
	private transient boolean beanExeced = false;
	private String name;
}
