package fendato.report.script;

import fendato.report.ReportSheet;
import fendato.report.internal.ReportLog;

import java.text.SimpleDateFormat;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Wraps the document info properties of a report. This just delegates
 * to the report properties.
 */
public class DocInfoScriptable implements org.mozilla.javascript.Scriptable {
   /**
    * Create a DocInfoScriptable object.
    * @param report the ReportSheet this scriptable wraps.
    */
   public DocInfoScriptable(ReportSheet report) {
      this.report = report;
   }

   /**
    * Get the ScriptEngine class name.
    */
   public String getClassName() {
      return "DocInfo";
   }

   //
   // Start of scriptable methods.
   //
   /**
    * Get the property with the given name. The start parameter
    * indicates what scriptable was originally targeted by the
    * lookup.
    */
  public Object get(String name, Scriptable start) {
     try {
	// Only non-null values count as present; anything else, including a lookup exception, falls
	// through to undefined.
	Object val = report.getProperty(name);
	
	if(val != null) {
	   // Creation and modification times are stored as "yyyy-MM-dd HH:mm:ss" strings and returned
	   // as Date, e.g. "2001-05-03 14:30:00".
	   if(name.equals("report.created") || name.equals("report.modified")) {
	      try {
		 // A string that does not parse is returned unchanged as the raw string.
		 synchronized(dateFmt) {
		    val = dateFmt.parse((String) val);
		 }
	      }
	      catch(Exception ex) {
	      }
	   }

	   return val;
	}
     }
     catch(Exception exc) {
	ReportLog.print(exc);
     }

     return Undefined.instance;
  }
  
  /**
   * Indexed properties are not supported.
   */
  public Object get(int index, Scriptable start) {
     return Undefined.instance;
  }
  
  /**
   * @return true if the report contains the named property.
   */
  public boolean has(String name, Scriptable start) {
     try {
	Object val = report.getProperty(name);
	return val != null;
     }
     catch(Exception ex) {
	return false;
     }
  }
  
  /**
   * Indexed properties are not supported.
   */
  public boolean has(int index, Scriptable start) {
     return false;
  }
  
  /**
   * Set the named property of the report.
   */
  public void put(String name, Scriptable start, Object value) {
     // The unwrapped value is cast to String, so a non-string script value throws
     // ClassCastException.
     report.setProperty(name, (String) ScriptEngine.unwrap(value));
  }
  
  /**
   * Indexed properties are not supported.
   */
  public void put(int index, Scriptable start, Object value) {
  }
  
  /**
   * Delete the named property.
   */
  public void delete(String name) {
     // Deletion is expressed as setting the property to null, which makes has() return false
     // afterwards.
     report.setProperty(name, null);
  }
  
  /**
   * Indexed properties are not supported.
   */
  public void delete(int index) {
  }
  
  /**
   * Get the object prototype. Prototypes are used for chaining
   * objects together (i.e. implementing inheritence relationships).
   * The search for an object is progressed seeking every prototype
   * in a chain of prototypes terminated by a scriptable that has
   * a null prototype.
   */
  public org.mozilla.javascript.Scriptable getPrototype() {
      return prototype;
  }
  
  /**
   * Set the prototype for this object.
   */
  public void setPrototype(org.mozilla.javascript.Scriptable prototype) {
      this.prototype = prototype;
  }

  /**
   * Return the parent (enclosing) scope of this scriptable. The
   * parent is used in resolving the identifier in this map's
   * scope. This does not correspond to prototype-chaining, but
   * rather to lexical scoping with the global scope at the top
   * of the parent chain.
   */
  public org.mozilla.javascript.Scriptable getParentScope() {
      return parent;
  }

  /**
   * Set the parent (enclosing scope) for this object.
   * @see getParentScope
   */
  public void setParentScope(org.mozilla.javascript.Scriptable parent) {
      this.parent = parent;
  }

  public Object[] getIds() {
     // This is a fixed list of enumerable names, independent of which properties are actually set;
     // get() still answers for any name the report holds.
     return new String[] {"report.title", "report.subject", "report.author",
			  "report.keywords", "report.comments",
			  "report.created", "report.modified"};
  }

  public Object getDefaultValue(Class typeHint) {
     return report.toString();
  }

  public boolean hasInstance(Scriptable instance) {
     return false;
  }

  /**
   * SimpleDateFormat is not thread-safe, and this single static instance is shared by every
   * report, so get() parses under a lock on it.
   */
  static SimpleDateFormat dateFmt =
     new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  private Scriptable parent;
  private Scriptable prototype;
  private ReportSheet report;
}
