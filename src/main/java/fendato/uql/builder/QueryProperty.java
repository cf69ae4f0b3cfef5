package fendato.uql.builder;

import fendato.uql.XQuery;

import java.awt.Component;

/**
 * The <tt>QueryProperty</tt> class is extended by user defined query
 * builders.
 */
public abstract class QueryProperty extends PropertyPane {
   /**
    * Set the XQuery.
    * @param query the XQuery to set.
    */
   public abstract void setQuery(XQuery query);

   /**
    * Get the modified XQuery object.
    * @return the XQuery to retrieve.
    */
   public abstract XQuery getQuery();

   /**
    * Pop up dialog to show preview of this query.
    */
   public abstract void preview();

   /**
    * Get the command pane. If there is no command pane or the command pane
    * is not editable, return null.
    */ 
   public Component getCommandPane() {
      // Returning null means there is no command pane or it is not editable; subclasses override
      // to supply one.
      return null;
   }

   /**
    * Set the client session.
    */
   public void setSession(Object session) {
      // The session is kept as an opaque object and passed through unchanged for subclasses to
      // use.
      this.session = session;
   }

   /**
    * Get the client session.
    */
   public Object getSession() {
      return session;
   }
  
   Object session; 
}
