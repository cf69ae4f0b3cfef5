package fendato.uql.xml;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.uql.service.XHandler;
import fendato.uql.util.HierQuery;
import fendato.uql.util.XMLUtil;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Document;

/**
 * XMLHandler executes queries against an XML data source.
 */
public class XMLHandler extends XHandler {
   /**
    * Constructor: create a xml handler.
    */
   public XMLHandler() {
   }

   /**
    * Excute a xml query and return a node tree from it.
    * @param xquery the query will execute.
    * @param vars the variables.
    * @return the result node.
    * @exception Exception if an error occurs.
    */
   public XNode execute(XQuery xquery, VariableTable vars) throws Exception {
      return execute(xquery, vars, null);
   }

   /**
    * Excute a xml query and return a node tree from it.
    * @param xquery the query will execute.
    * @param vars the variables.
    * @param options the options.
    * @return the result node.
    * @exception Exception if an error occurs.
    */
   public XNode execute(XQuery xquery, VariableTable vars, String[] options)
      throws Exception
   {
      // resolve variables
      HierQuery query = (XMLQuery) xquery;
      // The data source is stored in a field because getInputStream reads it; execute is therefore
      // not reentrant on one handler.
      dx = (XMLDataSource) xquery.getDataSource();

      prepareVariableTable(query, vars);

      // open data stream
      InputStream istream = getInputStream(query.getRequest(), vars);

      if(istream == null) {
         throw new IOException("Error openning data source: " + dx.getName());
      }

      // The response is parsed with the encoding recorded for this request, UTF8 by default.
      Document root = Tool.parseXML(istream, dx.getRequestEncode(
         query.getRequest()));

      // parse input as table
      XTypeNode type = dx.getRequestOutputType(query.getRequest());
      // Without an output schema the tree is built from the document structure alone.
      XNode node = type == null ? XMLUtil.createTree(root) :
         XMLUtil.createTree(root, type);

      XMLUtil.freeNode(root);

      // Steps run in a fixed order: node path selection, then postProcess, then column selection,
      // each working on the previous result.
      if(query.getNodePath() != null) {
         node = query.getNodePath().select(node, vars);
      }

      node = postProcess(node, query, vars);

      if(query.getSelection() != null) {
         node = query.getSelection().select(node);
      }

      return node;
   }

   /**
    * Get the input stream for the specified request.
    * @param req the specified request name.
    * @param vars the parameter table.
    */
   public InputStream getInputStream(String req, VariableTable vars)
      throws IOException
   {
      // fill in query parameters
      StringBuffer params = new StringBuffer();
      XNode par = dx.getRequestParameters(req);

      if(par != null && par.getChildCount() > 0) {
         // Only the first child of the stored parameter tree is read; its children are the
         // name/value entries.
         par = par.getChild(0);
         String vname = null; 

         for(int i = 0; i < par.getChildCount(); i++) {
            XNode node = par.getChild(i);
            vname = (String) node.getValue("this.name");
            node = node.getNode("this.value");

            if(node != null) {
               String val = (String) node.getValue();

               // A value bound to a variable is replaced by that variable's value from vars; if
               // the lookup fails the literal value is kept and the error is logged.
               if(node instanceof XValueNode && 
                  ((XValueNode) node).getVariable() != null) 
               {
                  try {
                     Object obj = vars.get(((XValueNode) node).getVariable());
                     val = obj == null ? null : obj.toString();
                  }
                  catch(Exception ex) {
                     XLog.print(ex);
                  }
               }

               // The separator depends on the child index, not on how many pairs were written, so
               // a skipped entry at index 0 yields a leading "&".
               if(i > 0) {
                  params.append("&");
               }

               // Both name and value are encoded, e.g. name "a" and value "x y" become something
               // like "a=x+y".
               params.append(XUtil.encodeHttp(vname) + "=" +
                  XUtil.encodeHttp(val));
            }
         }
      }

      // open connection
      boolean post = dx.getMethod() != null && 
         dx.getMethod().equals("post");
      // For GET the parameters go in the query string; for POST they are sent in the body. Any
      // method other than "post" is treated as GET.
      String url0 = params.length() != 0 && !post ? 
         (dx.getURL() + "?" + params) : dx.getURL();
      URL url = new URL(url0);
      URLConnection conn = url.openConnection();

      // POST is only applied to HTTP connections; other URL schemes fall through to a plain open.
      if(post && conn instanceof HttpURLConnection) {
         // setDoOutput must be called before getOutputStream, or the body cannot be written.
         conn.setDoOutput(true);
         ((HttpURLConnection) conn).setRequestMethod("POST");

         OutputStream stream = conn.getOutputStream();
         PrintWriter out = new PrintWriter(stream);

         out.print(params.toString());
         out.flush();
         conn.connect();

         return conn.getInputStream();
      }
      else {
         return url.openStream();
      }
   }

   /**
    * Connect the specifiled data source.
    * @param dx the xml data source object.
    * @param vars the parameters of the request.
    * @exception Exception if an error occurs.
    */
   public void connect(XDataSource dx, VariableTable vars) throws Exception {
      this.dx = (XMLDataSource) dx;
   }

   /**
    * Test a data source.
    * @param dx the data source need test.
    * @param vars the variables
    * @exception Exception if an error occurs.
    */
   public void testDataSource(XDataSource dx, VariableTable vars)
      throws Exception
   {
      connect(dx, vars);
   }

   /**
    * Close the connection between system and data source.
    * @exception Exception if an error occurs.
    */
   public void close() throws Exception {
   }

   /**
    * Get the meta data from a data source.
    * @param vars the variables
    * @exception Exception if an error occurs.
    */
   public XNode getMetaData(XNode vars) throws Exception {
      // Metadata lists only the request names under the data source name, with no schema; it needs
      // connect to have set dx first.
      XNode metaData = new XNode(dx.getName());

      for(int i = 0; i < dx.getRequestCount(); i++) {
         metaData.addChild(new XNode(dx.getRequest(i)));
      }

      return metaData;
   }

   protected XMLDataSource dx;
}
