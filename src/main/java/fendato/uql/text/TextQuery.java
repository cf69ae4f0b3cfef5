package fendato.uql.text;

import fendato.uql.XDataSource;
import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.path.XSelection;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierDataSource;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents a text data query.
 */
public class TextQuery extends XQuery
{
   /**
    * Default constructor.
    */
   public TextQuery() {
      super(XDataSource.TEXT);
   }

   public XNode getRequestParameters() {
      // A query with no request has no parameters, so variable lookup finds nothing.
      return getRequest() == null ? null :
         ((HierDataSource) getDataSource()).getRequestParameters(getRequest());
   }

   /**
    * Find the variables in this query.
    * @param vars table to the set of variable to the remap of value.
    */
   protected void findVariables(Hashtable vars) {
      // Variables are taken only from the request parameters; the passed table is not used here.
      findVariables(getRequestParameters());
   }

   /**
    * Set the request string property.
    */
   public void setRequest(String item) {
      this.item = item;
   }

   /**
    * Get the request string property.
    * @return request string
    */
   public String getRequest() {
      return item;
   }

   /**
    * Get the delimiter string.
    * @return delimiter string.
    */
   public String getDelimiter() {
      return delim;
   }

   /**
    * Set the delimiter string.
    * @param d the specified delimiter string.
    */
   public void setDelimiter(String d) {
      delim = d;
   }

   /**
    * Check if the first row of data specifies the column header.
    */
   public boolean isFirstHeaderRow() {
      return headerR ;
   }

   /**
    * Set whether the first row respecifies column header.
    */
   public void setFirstHeaderRow(boolean h) {
      headerR = h;
   }


   /**
    * Check if it's fixed length columns or not.
    * @return true if it's fixed length columns
    *         false if it's not
    */

   public boolean isLengthFixed() {
      return fixedLength;
   }

   /**
    * Set whether it has fixed length columns.
    * @param h the specified boolean value denoting if it's fixed length cols.
    */
   public void setLengthFixed(boolean h) {
      fixedLength = h;

      if(!fixedLength) {
         // Turning fixed length off drops the widths, so turning it on again requires setting them
         // anew.
         lengths = null;
      }
   }

   /**
    * Get the length of each column if the file is a fixed length one.
    * @return int array of each column length.
    */
   public int[] getFixedLengths() {
      return lengths;
   }

   /**
    * Set the length of each column if ithe file is a fixed length one.
    * @param len int array of each column length.
    */
   public void setFixedLengths(int[] len) {
      // Widths are only kept while fixed length is on, so setLengthFixed(true) must be called
      // before this.
      if(fixedLength) {
         lengths = len;
      }
      else {
         lengths = null;
      }
   }

   public int getColNum() {
      // Returns -1 for delimited queries or when no widths are set.
      return (fixedLength && lengths != null) ? lengths.length : -1;
   }

   /**
    * Get the output type of this query object.
    */
   public XTypeNode getOutputType() {
      XTypeNode node = new XTypeNode("table");
      int[] cols = getSelectedCols();

      // Without selected columns no output type can be built, and null is returned.
      if(cols == null) {
         XLog.print("No columns defined in query!");
         return null;
      }

      node.setMinOccurs(0);
      node.setMaxOccurs(Integer.MAX_VALUE);

      for(int i = 0; i < cols.length; i++) {
         // This assumes a table spec is set whenever columns are selected.
         String col = tablespec.getColumn(cols[i]);
         String alias = tablespec.getAlias(col);
         String type = tablespec.getType(col);
         String name = alias == null ? col : alias;
         XNode child = type == null ? (XNode) new StringType() :
            (XNode) XSchema.createPrimitiveType(type);

         child.setName(name);

         // avoid duplicate column name
         for(int j = 2; node.getNode(node.getName() + "." +
                                     child.getName()) != null; j++)
         {
            child.setName(name + j);
         }

         node.addChild(child);
      }

      return node;
   }

   /**
    * Get the tablespec property.
    * @return tablespec.
    */
   public XSelection getTableSpec() {
      return tablespec;
   }

   /**
    * Set the tablespec property.
    * @param spec the specified table selection.
    */
   public void setTableSpec(XSelection spec) {
      this.tablespec = spec;
   }

   /**
    * Get the selected column indices. If null is returned, all columns are
    * selected.
    * @return selected column indices.
    */
   public int[] getSelectedCols() {
      return selcols;
   }

   /**
    * Set the selected column indices.
    * @param cols the selected column indices.
    */
   public void setSelectedCols(int[] cols) {
      this.selcols = cols;
   }

   /**
    * Parse and initialize the XMLSerializable object from a XML element.
    * @param elem the XML element to parse.
    */
   public void parseXML(Element elem) throws Exception {
      String attr = Tool.getAttribute(elem, "delimiter");

      if(attr == null) {
         NodeList list = Tool.getChildNodesByTagName(elem, "delimiter");

         if(list != null && list.getLength() > 0) {
            String value = Tool.getValue(list.item(0)).trim();

            // The delimiter element holds either the word tab or comma-separated byte values;
            // entries that fail to parse are logged and skipped, leaving zero bytes at the end of
            // the array.
            if(!value.equals("tab")) {
               StringTokenizer tokens = new StringTokenizer(value, ",");
               byte[] bytes = new byte[tokens.countTokens()];

               for(int i = 0; tokens.hasMoreTokens(); ) {
                  String tok = tokens.nextToken();

                  try {
                     bytes[i] = new Integer(tok.trim()).byteValue();
                     i++;
                  }
                  catch(Exception ex) {
                     XLog.print(ex);
                  }
               }

               // The bytes are decoded with the platform default charset, matching getBytes in
               // writeXML.
               attr = new String(bytes);
            }
            else {
               attr = value;
            }
         }
      }

      // A missing or empty delimiter falls back to a comma, and the literal word tab becomes a tab
      // character.
      delim = (attr == null || attr.length() <= 0) ? "," : attr;
      delim = delim.equals("tab") ? "\t" : delim;

      attr = Tool.getAttribute(elem, "header");
      // A missing header attribute means the first row is treated as a header.
      headerR = (attr == null) ? true : attr.equalsIgnoreCase("true");

      NodeList list = Tool.getChildNodesByTagName(elem, "request");

      if(list != null && list.getLength() > 0) {
         item = Tool.getValue(list.item(0));
      }

      list = Tool.getChildNodesByTagName(elem, "output");

      if(list != null && list.getLength() > 0) {
         tablespec = XSelection.parse(Tool.getValue(list.item(0)));
      }

      list = Tool.getChildNodesByTagName(elem, "column");

      if(list != null && list.getLength() > 0) {
         // When column elements exist, they replace any earlier selection; a non-numeric value
         // throws NumberFormatException.
         selcols = new int[list.getLength()];

         for(int i = 0; i < list.getLength(); i++) {
            selcols[i] = Integer.parseInt(Tool.getValue(list.item(i)));
         }
      }

      list = Tool.getChildNodesByTagName(elem, "length");

      if(list != null && list.getLength() > 0) {
         // The presence of any length element implies fixed-length columns.
         fixedLength = true;
         lengths = new int[list.getLength()];

         for(int i = 0; i < list.getLength(); i++) {
            lengths[i] = Integer.parseInt(Tool.getValue(list.item(i)));
         }
      }

      super.parseXML(elem);
   }

   /**
    * Write the query definition in xml format.
    */
   public void writeXML(PrintWriter writer) throws java.lang.Exception {
      // A single tab is written as the word tab; every other delimiter is written as its
      // comma-separated byte values, which parseXML reads back.
      boolean tab = (delim.length()==1 && delim.charAt(0)=='\t');

      writer.println("<query_text header=\"" + headerR + "\">");

      byte[] bs = delim.getBytes();
      StringWriter sw = new StringWriter();

      for(int i=0; i<bs.length; i++) {
         sw.write(String.valueOf(new Byte(bs[i]).intValue()));

         if(i != bs.length-1) {
            sw.write(",");
         }
      }

      writer.println("<delimiter> <![CDATA[" + ((tab) ? "tab" : sw.toString()) +
                     "]]> </delimiter>");

      if(item !=null) {
         writer.println("<request><![CDATA[" + item + "]]></request>");
      }

      if(tablespec != null) {
         writer.println("<output><![CDATA[" + tablespec.toString() +
                        "]]></output>");
      }

      if(selcols != null) {
         for(int i = 0; i < selcols.length; i++) {
            writer.println("<column>" + selcols[i] + "</column>");
         }
      }

      // Widths are written only in fixed-length mode, so reading them back turns that mode on
      // again.
      if(fixedLength && lengths != null) {
         for(int i = 0; i < lengths.length; i++) {
            writer.println("<length>" + lengths[i] + "</length>");
         }
      }

      super.writeXML(writer);
      writer.println("</query_text>");
   }

   private String delim = ",";
   private boolean headerR = true;
   private boolean fixedLength = false;
   private int[] lengths = null;
   private XSelection tablespec;
   private int[] selcols = null;
   private String item;
}
