package fendato.uql.builder;

import fendato.uql.XQuery;

import java.awt.Frame;
import java.awt.event.ActionListener;

/**
 * <tt>QueryWizard</tt> defines the interface for query wizard.
 */
public interface QueryWizard {
   /**
    * Show the query wizard.
    * @param parent the parent used to create the query wizard
    * @param lnr the action listener to be notified by the query wizard.
    */
   public void show(Frame parent, ActionListener lnr);

   /**
    * Set the input query for this query wizard.
    */
   public void setQuery(XQuery query);

   /**
    * Get the query after the query wizard is finished.
    */
   public XQuery getQuery();

   /**
    * Set the client Session.
    */
   public void setSession(Object session);

   /**
    * Check if the user has canceled the dialog.
    */
   public boolean isCanceled();
}
