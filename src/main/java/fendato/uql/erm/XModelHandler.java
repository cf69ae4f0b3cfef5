package fendato.uql.erm;

import fendato.uql.VariableTable;
import fendato.uql.XDataSelection;
import fendato.uql.XNode;
import fendato.uql.service.XHandler;

/**
 * XModelHandler handles the data model related operations for the specific
 * data source.
 *
 * @see XDataModel
 */
public abstract class XModelHandler {
   /**
    * Create a data model service handler.
    */
   public XModelHandler(XHandler handler) {
      // The handler is kept as given, with no null check, and getHandler returns this same
      // reference, so subclasses share the caller's handler instance.
      this.handler = handler;
   }

   /**
    * Execute the operation for a session.
    */
   public abstract XNode execute(Object session, XDataSelection selection, 
				 XDataModel model, VariableTable info)
      throws Exception;

   /**
    * Get the XHandler.
    */
   public XHandler getHandler() {
      return handler;
   }

   // handler
   private XHandler handler;
}
