package fendato.report;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A hyperlink of an element: the link target and the report parameters
 * that are passed with it, each taken from a field (column) of the data.
 */
public class Hyperlink implements java.io.Serializable {
   /**
    * Create an empty hyperlink.
    */
   public Hyperlink() {
   }

   /**
    * Create a hyperlink.
    * @param link the link, a URL, a report name or "#target".
    */
   public Hyperlink(String link) {
      this.link = link;
   }

   /**
    * Get the link.
    */
   public String getLink() {
      return link;
   }

   /**
    * Set the link.
    */
   public void setLink(String link) {
      this.link = link;
   }

   /**
    * Set the frame the link opens in.
    */
   public void setTargetFrame(String frame) {
      this.frame = frame;
   }

   /**
    * Get the frame the link opens in, null if none is set.
    */
   public String getTargetFrame() {
      return frame;
   }

   /**
    * Set whether the link names a report rather than a URL.
    */
   public void setReportLink(boolean report) {
      this.report = report;
   }

   /**
    * Check whether the link names a report rather than a URL.
    */
   public boolean isReportLink() {
      return report;
   }

   /**
    * Set whether the parameters of the current report are sent with the
    * link.
    */
   public void setSendReportParameters(boolean send) {
      this.sendParams = send;
   }

   /**
    * Check whether the parameters of the current report are sent with the
    * link.
    */
   public boolean isSendReportParameters() {
      return sendParams;
   }

   /**
    * Map a link parameter to a field; the parameter takes the field's value.
    * @param name the parameter name.
    * @param field the field (column header) the value comes from.
    */
   public void setParameterField(String name, String field) {
      // Setting the same name again replaces its field. Hashtable throws a NullPointerException on
      // a null name or field.
      params.put(name, field);
   }

   /**
    * Get the field a parameter is taken from.
    */
   public String getParameterField(String name) {
      return (String) params.get(name);
   }

   /**
    * Get the names of the parameters.
    */
   public Enumeration getParameterNames() {
      return params.keys();
   }

   /**
    * Get the number of parameters.
    */
   public int getParameterCount() {
      return params.size();
   }

   private String link;
   private String frame;
   private boolean report;
   private boolean sendParams;
   private Hashtable params = new Hashtable(); // name -> field

   /**
    * A hyperlink resolved for one place of a page: the link with the values
    * of its parameters.
    */
   public static class Ref implements java.io.Serializable {
      /**
       * Create an empty reference, to be read with parseXML.
       */
      public Ref() {
      }

      /**
       * Create a reference to a hyperlink with no parameter values yet.
       * @param link the hyperlink.
       */
      public Ref(Hyperlink link) {
         // Only the link text is carried over; the target frame, report flag and parameter fields
         // are not.
         this.link = link.getLink();
      }

      /**
       * Create a reference to a hyperlink whose parameters take their values
       * from a row of a table. A parameter field names a column by its header
       * (row 0) text.
       * @param link the hyperlink.
       * @param table the table.
       * @param row the row the values come from.
       */
      public Ref(Hyperlink link, TableLens table, int row) {
         this(link);

         // A parameter whose field matches no header is left without a value, so the reference can
         // hold fewer parameters than the hyperlink.
         for(Enumeration e = link.getParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String field = link.getParameterField(name);

            // The first column whose header text equals the field wins. With row 0 the values are
            // the headers themselves.
            for(int i = 0; i < table.getColCount(); i++) {
               Object header = table.getObject(0, i);

               if(header != null && header.toString().equals(field)) {
                  Object val = table.getObject(row, i);

                  // A null cell leaves the parameter unset, since the Hashtable cannot hold null.
                  if(val != null) {
                     setParameter(name, val);
                  }

                  break;
               }
            }
         }
      }

      /**
       * Get the link.
       */
      public String getLink() {
         return link;
      }

      /**
       * Set a parameter value.
       */
      public void setParameter(String name, Object value) {
         // A null name or value throws a NullPointerException.
         params.put(name, value);
      }

      /**
       * Get a parameter value.
       */
      public Object getParameter(String name) {
         return params.get(name);
      }

      /**
       * Get the names of the parameters that have a value.
       */
      public Enumeration getParameterNames() {
         return params.keys();
      }

      /**
       * Get the number of parameters that have a value.
       */
      public int getParameterCount() {
         return params.size();
      }

      /**
       * Write the reference as a HyperlinkDef tag. Values are written as
       * text.
       */
      public void writeXML(PrintWriter writer) {
         // Values are written as their text form, so after parseXML every value is a String,
         // whatever its type before.
         writer.println("<HyperlinkDef><link><![CDATA[" + link + "]]></link>");

         // Hashtable order is not fixed, so the parameters may be written in any order.
         for(Enumeration e = params.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();

            writer.println("<parameter><name><![CDATA[" + name +
               "]]></name><value><![CDATA[" + params.get(name) +
               "]]></value></parameter>");
         }

         writer.println("</HyperlinkDef>");
      }

      /**
       * Read the reference from a HyperlinkDef tag written by writeXML.
       */
      public void parseXML(Element elem) {
         // getElementsByTagName searches all descendants. Only the first link is used; with none,
         // the link is left unchanged.
         NodeList list = elem.getElementsByTagName("link");

         if(list.getLength() > 0) {
            link = list.item(0).getTextContent();
         }

         list = elem.getElementsByTagName("parameter");

         // Parameters read are added to those already set, and nothing is cleared. Each parameter
         // tag must hold a name and a value tag, or item(0) gives null and this throws.
         for(int i = 0; i < list.getLength(); i++) {
            Element param = (Element) list.item(i);

            setParameter(
               param.getElementsByTagName("name").item(0).getTextContent(),
               param.getElementsByTagName("value").item(0).getTextContent());
         }
      }

      private String link;
      private Hashtable params = new Hashtable(); // name -> value
   }
}
