package fendato.report.internal;

import fendato.report.FixedContainer;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.script.ElementScriptable;
import fendato.report.script.ScriptEngine;

import java.util.Vector;

import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScriptEnv is a script environment.
 */
public class JavaScriptEnv extends ScriptEnv {
   /**
    * Set the report.
    */
   public void setReport(ReportSheet report) {
      this.report = report;
   }

   /**
    * Reset the environment.
    */
   public synchronized void reset() {
      // This does nothing before the engine exists. Otherwise it re-initialises the engine with
      // the current report and replays the stored variables.
      if(engine != null) {
         try {
            engine.init(report);
            setVariables();
         }
         catch(Exception e) {
            ReportLog.print(e);
         }
      }
   }

   /**
    * Finalize contents.
    */
   public void finalize() {
      engine = null;
      report = null;
      vars = null;
   }

   /**
    * Set the parent scope.
    */
   public synchronized void setParent(Object resolver) {
      // Each engine call first creates the engine lazily through init.
      init();
      engine.setParent((Scriptable) resolver);
   }

   /**
    * Compile a script and return the compiled script.
    */
   public synchronized Object compile(String script) throws Exception {
      init();
      return engine.compile(script);
   }

   public synchronized void compileFunction(String script) throws Exception {
      init();
      engine.compileFunction(script);
   }

   /**
    * Execute a compiled script.
    * @param script A compiled script.
    * @return The object resulting from execution.
    */
   public synchronized Object exec(ReportElement elem, Object script,
      Object scope) throws Exception
   {
      init();

      // With no scope given, use the element's own scriptable, found by its ID.
      if(elem != null && scope == null) {
         scope = engine.getScriptable(elem.getID(), (Scriptable) scope);
      }

      if(scope instanceof ElementScriptable) {
         ((ElementScriptable) scope).setElement(elem);
      }

      return engine.exec((Script) script, scope);
   }

   /**
    * Get the ids of the specified object.
    */
   public Object[] getIds(Object obj, Object scope, boolean global) {
      init();
      return engine.getIds(obj, (Scriptable) scope, global);
   }

   public Object getScope(Object obj, Object scope) {
      init();
      return engine.getScriptable(obj, (Scriptable) scope);
   }

   /**
    * Set a variable in the script engine.
    */
   public void put(String name, Object val) {
      // An existing name is updated in place, otherwise it is appended. With no engine yet, init
      // replays the value later.
      boolean alt = false;

      for(int i = 0; i < vars.size(); i++) {
         Object[] obj = (Object[]) vars.elementAt(i);

         if(obj[0].equals(name)) {
            obj[1] = val;
            alt = true;
            break;
         }
      }

      if(!alt) {
         vars.addElement(new Object[] { name, val });
      }

      synchronized(this) {
         if(engine != null) {
            engine.put(name, val);
         }
      }
   }

   /**
    * Remove a variable from the script engine.
    */
   public void remove(String name) {
      for(int i = 0; i < vars.size(); i++) {
         Object[] obj = (Object[]) vars.elementAt(i);

         if(obj[0].equals(name)) {
            vars.removeElementAt(i);
            // Step back so the element shifted into this slot is checked too, and every match is
            // removed.
            i--;
         }
      }


      synchronized(this) {
         if(engine != null) {
            engine.remove(name);
         }
      }
   }

   /**
    * Create a new scope by the specified parent element.
    */
   public synchronized Object newScope(FixedContainer parent) throws Exception {
      init();
      return engine.newScope(parent);
   }

   /**
    * Initialize the engine.
    */
   protected synchronized void init() {
      if(engine == null) {
         engine = new ScriptEngine();

         // On failure the engine stays set and is not re-created, so later calls use it as it is.
         try {
            engine.init(report);
            setVariables();
         }
         catch(Exception e) {
            ReportLog.print(e);
         }
      }
   }

   /**
    * Set variables back to this engine.
    */
   private void setVariables() {
      for(int i = 0; i < vars.size(); i++) {
         Object[] arr = (Object[]) vars.elementAt(i);
         engine.put((String) arr[0], arr[1]);
      }
   }

   /**
    * Read by engine.init. A change after the engine is created takes effect only on reset.
    */
   ReportSheet report;
   ScriptEngine engine;
   /**
    * Name and value pairs kept apart from the engine, so they survive re-initialisation.
    */
   Vector vars = new Vector();
}
