package fendato.report.script;

import fendato.report.BeanElement;
import fendato.report.ChartElement;
import fendato.report.FixedContainer;
import fendato.report.HeadingElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.RunningTotal;
import fendato.report.SectionElement;
import fendato.report.StyleSheet;
import fendato.report.SubreportElement;
import fendato.report.TableElement;
import fendato.report.TextElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.ReportLog;

import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * ScriptEngine runs JavaScript for a report on Rhino. Its report scope
 * holds the script object of every element of the report under the
 * element's ID, and the document info under "docInfo"
 * (docInfo["report.title"]).
 */
public class ScriptEngine {
   /**
    * Create an engine; init sets it up for a report.
    */
   public ScriptEngine() {
   }

   /**
    * Build the report scope of a report.
    */
   public void init(ReportSheet report) throws Exception {
      this.report = report;
      // Every Context.enter is matched by Context.exit in a finally block, so a failure while
      // building the scope does not leave a Rhino context attached to this thread.
      Context cx = Context.enter();

      try {
         // The standard objects must exist first: addElement takes the Object prototype from this
         // scope.
         scope = cx.initStandardObjects();

         if(report != null) {
            DocInfoScriptable info = new DocInfoScriptable(report);
            info.setParentScope(scope);
            scope.put("docInfo", scope, info);

            // runningTotal['name']: the value of the sheet's running total
            if(report instanceof StyleSheet) {
               // The value is looked up each time a script reads it, so a script sees the running
               // total as it is at that moment, not as it was when init ran.
               scope.put("runningTotal", scope, new ScriptableObject() {
                  public String getClassName() {
                     return "RunningTotals";
                  }

                  public Object get(String name, Scriptable start) {
                     Vector all = ((StyleSheet) ScriptEngine.this.report).runningTotals;

                     // The first running total with the name wins. An unknown name gives
                     // NOT_FOUND, which a script sees as undefined.
                     for(int i = 0; i < all.size(); i++) {
                        RunningTotal total = (RunningTotal) all.elementAt(i);

                        if(name.equals(total.getName())) {
                           return Context.javaToJS(total.getValue(), scope);
                        }
                     }

                     return NOT_FOUND;
                  }
               });
            }

            // Elements are put under their IDs, so a later element with the same ID replaces the
            // earlier one in the scope.
            for(Enumeration e = ElementIterator.elements(report);
                e.hasMoreElements();)
            {
               addElement(scope, (ReportElement) e.nextElement());
            }
         }
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Set the scope that names not found in the report scope are looked up
    * in.
    */
   public void setParent(Scriptable parent) {
      // Must follow init, which creates the scope. The parent is the prototype, so names not found
      // here are looked up in the parent.
      scope.setPrototype(parent);
   }

   /**
    * Compile a script.
    */
   public Object compile(String script) throws Exception {
      Context cx = Context.enter();

      try {
         return cx.compileString(script, "<script>", 1, null);
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Compile a function and define it in the report scope under its name.
    */
   public void compileFunction(String script) throws Exception {
      Context cx = Context.enter();

      try {
         Function func = cx.compileFunction(scope, script, "<function>", 1,
                                            null);
         // The function is stored under its own name, so compiling a second function with the same
         // name replaces the first.
         scope.put(((BaseFunction) func).getFunctionName(), scope, func);
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Execute a compiled script in a scope, or in the report scope if the
    * scope is null.
    * @return the result of the script, unwrapped.
    */
   public Object exec(Script script, Object scope) throws Exception {
      Context cx = Context.enter();

      try {
         // A scope that is not null must be a Scriptable, or the cast throws ClassCastException.
         return unwrap(script.exec(cx, (scope == null) ? this.scope :
                                   (Scriptable) scope));
      }
      finally {
         Context.exit();
      }
   }

   /**
    * Get the property names of an object's script object; with global,
    * also the names of the scopes enclosing it.
    */
   public Object[] getIds(Object obj, Scriptable scope, boolean global) {
      Vector ids = new Vector();
      // An unknown ID gives null here, and the loop then adds nothing, so the result is an empty
      // array.
      Object sobj = getScriptable(obj, scope);

      // With global, each enclosing scope adds its own names, so a name defined at several levels
      // appears several times.
      for(Scriptable s = (sobj instanceof Scriptable) ? (Scriptable) sobj :
             null; s != null; s = global ? s.getParentScope() : null)
      {
         Object[] arr = s.getIds();

         for(int i = 0; i < arr.length; i++) {
            ids.addElement(arr[i]);
         }
      }

      Object[] arr = new Object[ids.size()];
      ids.copyInto(arr);
      return arr;
   }

   /**
    * Get the script object of an element ID, an element or another Java
    * object. An ID is looked up in the scope, or in the report scope if the
    * scope is null.
    * @return the script object, or null if an ID is not found.
    */
   public Object getScriptable(Object obj, Scriptable scope) {
      scope = (scope == null) ? this.scope : scope;

      if(obj instanceof ReportElement) {
         obj = ((ReportElement) obj).getID();
      }

      if(obj instanceof String) {
         // getProperty also searches the prototype chain, so the scope set by setParent is
         // searched as well.
         Object val = ScriptableObject.getProperty(scope, (String) obj);

         if(val != Scriptable.NOT_FOUND) {
            return val;
         }

         // an element added to the report after the scope was built
         for(Enumeration e = ElementIterator.elements(report);
             report != null && e.hasMoreElements();)
         {
            ReportElement elem = (ReportElement) e.nextElement();

            if(obj.equals(elem.getID())) {
               // The element is added to the report scope even when another scope was given, so
               // later lookups find it without this scan.
               return addElement(this.scope, elem);
            }
         }

         return null;
      }

      return Context.javaToJS(obj, scope);
   }

   /**
    * Create a scope holding the elements of a container; other names are
    * looked up in the report scope.
    */
   public Object newScope(FixedContainer parent) {
      // Element objects keep the report scope as their parent scope (see addElement). Only the
      // names are held here.
      Scriptable nscope = new ScriptableObject() {
         public String getClassName() {
            return "Scope";
         }
      };

      nscope.setParentScope(scope);

      for(int i = 0; i < parent.getElementCount(); i++) {
         addElement(nscope, parent.getElement(i));
      }

      return nscope;
   }

   /**
    * Set a variable in the report scope.
    */
   public void put(String name, Object val) {
      scope.put(name, scope, Context.javaToJS(val, scope));
   }

   /**
    * Remove a variable from the report scope.
    */
   public void remove(String name) {
      // Only a name held by the report scope itself is removed; a name from the parent scope set
      // by setParent stays visible.
      scope.delete(name);
   }

   /**
    * Get the Java value of a script value: a wrapped Java object is
    * unwrapped, undefined is null and a script string is a String.
    */
   public static Object unwrap(Object val) {
      if(val instanceof Wrapper) {
         return ((Wrapper) val).unwrap();
      }
      else if(val instanceof Undefined) {
         return null;
      }
      else if(val instanceof CharSequence) {
         // Any CharSequence becomes a String, so a joined script string reaches Java as a String.
         return val.toString();
      }

      return val;
   }

   /**
    * Create the script object of an element and put it in a scope under
    * the element's ID. A script object that fails to build is logged.
    * @return the script object, or null if it failed.
    */
   private Scriptable addElement(Scriptable scope, ReportElement elem) {
      try {
         // The first matching type wins, so an element of several listed classes gets the first
         // one in this order.
         ElementScriptable obj = (elem instanceof ChartElement) ?
            new ChartScriptable() : (elem instanceof SectionElement) ?
            new SectionScriptable() : (elem instanceof SubreportElement) ?
            new SubreportScriptable() : (elem instanceof BeanElement) ?
            new BeanScriptable() : (elem instanceof TableElement) ?
            new TableScriptable() : (elem instanceof HeadingElement) ?
            new HeadingScriptable() : (elem instanceof TextElement) ?
            new TextScriptable() : new ElementScriptable();

         // The parent is always the report scope, even when the object is stored in a container
         // scope from newScope.
         obj.setParentScope(this.scope);
         obj.setPrototype(ScriptableObject.getObjectPrototype(this.scope));
         obj.setElement(elem);
         scope.put(elem.getID(), scope, obj);
         return obj;
      }
      catch(Throwable ex) {
         ReportLog.print("Script object failed: " + elem.getID());
         ReportLog.print(ex);
      }

      return null;
   }

   private ReportSheet report;
   private ScriptableObject scope;
}
