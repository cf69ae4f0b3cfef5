package fendato.uql.util;

import fendato.uql.XDataSource;
import fendato.uql.XNode;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * HierDataSource is a data source that answers named requests with a
 * hierarchical document, such as an XML or a text data source. Each
 * request may carry a tree of input parameters.
 */
public abstract class HierDataSource extends XDataSource {
   /**
    * Create a data source of a type.
    */
   public HierDataSource(String type) {
      // The type is passed on as given. TextDataSource, for one, passes XDataSource.TEXT, which
      // selects its Config entries.
      super(type);
   }

   /**
    * Get the input parameter tree of a request.
    * @param name the request name.
    * @return null if the request has no parameters.
    */
   public abstract XNode getRequestParameters(String name);

   /**
    * Parse the settings common to hierarchical data sources; they have none
    * beyond their requests, which the subclass reads.
    */
   public void parseXML(Element elem) throws Exception {
   }

   /**
    * Write the settings common to hierarchical data sources; they have none
    * beyond their requests, which the subclass writes.
    */
   public void writeXML(PrintWriter writer) {
   }
}
