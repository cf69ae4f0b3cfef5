package fendato.uql.xml;

import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.schema.StringType;
import fendato.uql.schema.UserDefinedType;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import fendato.uql.util.XMLUtil;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class describes the connection and parameters to connect
 * to an XML retrieving data source: a url, a request method and
 * a list of requests, each with a name, input parameters, an
 * optional output schema and an encoding.
 */
public class XMLDataSource extends HierDataSource {
   /**
    * Constructor for subclass.
    */
   protected XMLDataSource(String type) {
      super(type);
   }

   /**
    * Constructor.
    */
   public XMLDataSource() {
      super(XDataSource.XML);
   }

   /**
    * Get request uri.
    * @return the request uri.
    */
   public String getRequest(int index) {
      return (String) names.elementAt(index);
   }

   /**
    * Get the count of request uri.
    * @return the count of request uri.
    */
   public int getRequestCount() {
      return names.size();
   }

   /**
    * Remove a request.
    * @param index the specified index.
    */
   public void removeRequest(int index) {
      // The four vectors are parallel and indexed by request position, so every removal must touch
      // all of them at the same index.
      names.removeElementAt(index);
      params.removeElementAt(index);
      outputs.removeElementAt(index);
      encode.removeElementAt(index);
   }

   /**
    * Add a request uri.
    * @param name the specified request uri.
    */
   public void addRequest(String name) {
      // Duplicate names are ignored, so a name maps to at most one index. Each new request gets a
      // fresh empty parameter tree, an empty output node and the default encoding.
      if(names.indexOf(name) < 0) {
         names.addElement(name);
         params.addElement(paramType.newInstance());
         outputs.addElement(new XTypeNode());
         encode.addElement(DEF_ENCODE);
      }
   }

   /**
    * Set the url of this data source.
    * @param url the specified url of this data source.
    */
   public void setURL(String url) {
      this.url = url;
   }

   /**
    * Get the url of this data source.
    * @return the url of this data source.
    */
   public String getURL() {
      return url;
   }

   /**
    * Set the request method of this data source.
    * @param method the specified request method of this data source.
    */
   public void setMethod(String method) {
      this.method = method;
   }

   /**
    * Get the request method of this data source.
    * @return the request method of this data source.
    */
   public String getMethod() {
      return method;
   }

   /**
    * Get encoding charset of a request.
    * @param name the specified request uri.
    * @return the encoding charset of a request.
    */
   public String getRequestEncode(String name) {
      // Lookup is by position in names; the same index is then read from the parallel vector.
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(name)) {
            return (String) encode.elementAt(i);
         }
      }

      // An unknown request name falls back to the default encoding rather than null.
      return DEF_ENCODE;
   }

   /**
    * Set encoding charset of a request.
    * @param name the specified request uri.
    * @param encoding the specified encoding charset.
    */
   public void setRequestEncode(String name, String encoding) {
      // An unknown name leaves everything unchanged.
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(name)) {
            encode.setElementAt(encoding, i);
            break;
         }
      }
   }

   /**
    * Get input parameter of a request.
    * @param name the specified request uri.
    * @return the input parameter of a request.
    * @hidden
    */
   public XNode getRequestParameters(String name) {
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(name)) {
            return (XNode) params.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Set input parameter of a request.
    * @param name the specified request uri.
    * @param params the input parameter tree of a request.
    * @hidden
    */
   public void setRequestParameters(String name, XNode params) {
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(name)) {
            this.params.setElementAt(params, i);
            break;
         }
      }
   }

   /**
    * Get output schema of a request.
    * @param name the specified request uri.
    * @return the output schema of a request.
    * @hidden
    */
   public XTypeNode getRequestOutputType(String name) {
      // Loops over outputs but indexes names, so it relies on both vectors having the same length.
      for(int i = 0; i < outputs.size(); i++) {
         if(names.elementAt(i).equals(name)) {
            return (XTypeNode) outputs.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Set output schema of a request.
    * @param name the specified request uri.
    * @param outputs the schema tree of a request output data.
    * @hidden
    */
   public void setRequestOutputType(String name, XTypeNode outputs) {
      for(int i = 0; i < names.size(); i++) {
         if(names.elementAt(i).equals(name)) {
            this.outputs.setElementAt(outputs, i);
            break;
         }
      }
   }

   /**
    * Get input schema of a request.
    * @param name the specified request uri.
    * @return the input schema of a request.
    * @hidden
    */
   public XTypeNode getRequestInputType(String name) {
      // The name is ignored; every request shares the same static parameter schema.
      return paramType;
   }

   /**
    * Parse an xml element into this object.
    * @param elem element containing data.
    */
   public void parseXML(Element elem) throws Exception {
      super.parseXML(elem);

      // parse main element
      this.url = Tool.getAttribute(elem, "url");
      this.method = Tool.getAttribute(elem, "method");

      NodeList nodes = Tool.getChildNodesByTagName(elem, "request");

      for(int i = 0; i < nodes.getLength(); i++) {
         Element nelem = (Element) nodes.item(i);
         String name = null;
         XNode param = null;
         XTypeNode output = null;

         NodeList tmpNodes = Tool.getChildNodesByTagName(nelem, "name");

         if(tmpNodes.getLength() > 0) {
            name = Tool.getValue(tmpNodes.item(0));
         }

         tmpNodes = Tool.getChildNodesByTagName(nelem, "parameters");

         if(tmpNodes.getLength() > 0) {
            param = XMLUtil.createTree(tmpNodes.item(0), paramType);
         }

         tmpNodes = Tool.getChildNodesByTagName(nelem, "output");

         if(tmpNodes.getLength() > 0) {
            Element elem0 = (Element) tmpNodes.item(0);
            XSchema schema = new XSchema(elem0);
            output = schema.getTypeNode(Tool.getAttribute(elem0, "type"));
         }

         String encode = Tool.getAttribute(nelem, "encode");

         // A request without a name element is dropped entirely, keeping the parallel vectors
         // aligned. Unlike addRequest, parsed names are not checked for duplicates, and missing
         // parameters or output are stored as null.
         if(name != null) {
            names.addElement(name);
            params.addElement(param);
            outputs.addElement(output);
            encode = encode == null ? DEF_ENCODE : encode;
            this.encode.addElement(encode);
         }
      }
   }

   /**
    * Write this object contents into the specified writer as XML.
    * @param writer the specified writer.
    */
   public void writeXML(PrintWriter writer) {
      writer.print("<ds_" + getType());

      if(url != null) {
         writer.print(" url=\"" + Tool.escape(url) + "\"");
      }

      if(method != null) {
         writer.print(" method=\"" + Tool.escape(method) + "\"");
      }

      writer.println(">");

      super.writeXML(writer);

      for(int i = 0; i < names.size(); i++) {
         writer.println("<request encode='" + encode.elementAt(i) + "'>");
         writer.println("<name>" +
            Tool.escape(names.elementAt(i).toString()) + "</name>");
         XNode param = (XNode) params.elementAt(i);

         if(param != null) {
            param.writeXML(writer);
         }

         // Guards against an outputs vector shorter than names.
         XTypeNode output = i < outputs.size() ?
            (XTypeNode) outputs.elementAt(i) : null;

         if(output != null) {
            writer.println("<output type=\"" +
               Tool.escape(output.getName()) + "\">");

            output.writeTreeXML(writer);
            writer.println("</output>");
         }

         writer.println("</request>");
      }

      writer.println("</ds_" + getType() + ">");
   }

   /**
    * Clone this object.
    */
   public Object clone() {
      XMLDataSource dx = (XMLDataSource) super.clone();

      // The vectors are copied so adding or removing requests on the clone does not affect this
      // object, but the parameter and output trees inside them are shared.
      dx.names = (Vector) names.clone();
      dx.params = (Vector) params.clone();
      dx.outputs = (Vector) outputs.clone();
      dx.encode = (Vector) encode.clone();

      return dx;
   }

   private String url = null;
   /**
    * Requests default to POST; getURL stays null until set or parsed.
    */
   private String method = "post";
   private Vector names = new Vector();
   private Vector params = new Vector();
   private Vector outputs = new Vector();
   private Vector encode = new Vector();
   private static String DEF_ENCODE = "UTF8";
   private static XTypeNode paramType = new XTypeNode("parameters");

   // initialize static data
   static {
      // Builds the shared parameter schema: a "parameters" node holding zero or more "param"
      // entries, each a name/value pair of strings.
      XTypeNode namevalue = new XTypeNode("namevalue");

      namevalue.addChild(new StringType("name"));
      namevalue.addChild(new StringType("value"));

      UserDefinedType param = new UserDefinedType("param");
      param.setUserType(namevalue);
      param.setMinOccurs(0);
      param.setMaxOccurs(Integer.MAX_VALUE);

      paramType.addChild(param);
   }
}
