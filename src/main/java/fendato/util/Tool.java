package fendato.util;

import fendato.report.Comparer;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Static helpers shared by the report engine and the data layer: XML
 * parsing and DOM access, string handling and simple file operations.
 */
public class Tool {
   /**
    * Parse an XML document from a stream.
    * @param input the XML data.
    * @return the parsed document.
    */
   public static Document parseXML(InputStream input) throws Exception {
      // A byte stream lets the parser take the encoding from the XML declaration or byte order
      // mark.
      return parse(new InputSource(input));
   }

   /**
    * Parse an XML document from a stream in the given character encoding.
    * @param input the XML data.
    * @param encoding the character encoding of the data, e.g. UTF8.
    * @return the parsed document.
    */
   public static Document parseXML(InputStream input, String encoding)
      throws Exception
   {
      // A reader fixes the encoding, so any encoding named in the XML declaration is ignored.
      return parse(new InputSource(new InputStreamReader(input, encoding)));
   }

   private static Document parse(InputSource source) throws Exception {
      // A new factory and builder are made for each call. The default factory is not namespace
      // aware, so node names keep their prefixes.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().
         parse(source);
   }

   /**
    * Get an attribute of an element.
    * @return the attribute value, or null if the element has no such
    * attribute.
    */
   public static String getAttribute(Element elem, String name) {
      Attr attr = elem.getAttributeNode(name);

      // The attribute node tells an absent attribute (null) from an empty one (""). DOM
      // getAttribute gives "" for both.
      return attr == null ? null : attr.getValue();
   }

   /**
    * Get the direct child elements with the given tag name.
    */
   public static NodeList getChildNodesByTagName(Element elem, String name) {
      final Vector list = new Vector();
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         Node node = nodes.item(i);

         // Only direct children count, not deeper descendants. The tag name must match exactly,
         // prefix included.
         if(node instanceof Element && node.getNodeName().equals(name)) {
            list.addElement(node);
         }
      }

      // The list is a snapshot; later changes to the DOM do not show in it.
      return new NodeList() {
         public Node item(int index) {
            // An index past the end gives null, as a DOM NodeList does.
            return index < list.size() ? (Node) list.elementAt(index) : null;
         }

         public int getLength() {
            return list.size();
         }
      };
   }

   /**
    * Get the text of an element: its text and CDATA children joined.
    * @return the text, or null if the element holds no text.
    */
   public static String getValue(Node node) {
      StringBuffer buf = null;
      NodeList nodes = node.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         short type = nodes.item(i).getNodeType();

         // white space between child tags is layout, not text
         if(type == Node.TEXT_NODE && nodes.getLength() > 1 &&
            nodes.item(i).getNodeValue().trim().length() == 0)
         {
            continue;
         }

         if(type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
            // The buffer is made lazily, so an element with no text or CDATA gives null, not "".
            buf = buf == null ? new StringBuffer() : buf;
            buf.append(nodes.item(i).getNodeValue());
         }
      }

      return buf == null ? null : buf.toString();
   }

   /**
    * Get the text of an element.
    * @param trim true to strip the leading and trailing white space.
    * @return the text, or null if the element holds no text.
    */
   public static String getValue(Element elem, boolean trim) {
      String val = getValue(elem);

      // Trimming happens after the pieces are joined, so white space inside the text stays.
      return trim && val != null ? val.trim() : val;
   }

   /**
    * Split a string at every occurrence of a character. Empty fields
    * are kept, so "a,,b" gives {"a", "", "b"}.
    */
   public static String[] split(String str, char sep) {
      Vector list = new Vector();
      int start = 0;

      // Each separator ends a field. "a," gives {"a", ""} and "" gives {""}.
      for(int idx; (idx = str.indexOf(sep, start)) >= 0; start = idx + 1) {
         list.addElement(str.substring(start, idx));
      }

      list.addElement(str.substring(start));

      String[] arr = new String[list.size()];
      list.copyInto(arr);
      return arr;
   }

   /**
    * Split a string at any of the delimiter characters; empty fields are
    * dropped.
    * @param delims the delimiter characters.
    */
   public static String[] split(String str, String delims) {
      StringTokenizer tokens = new StringTokenizer(str, delims);
      // The array is sized from the token count. An empty or all-delimiter string gives an empty
      // array.
      String[] arr = new String[tokens.countTokens()];

      for(int i = 0; i < arr.length; i++) {
         arr[i] = tokens.nextToken();
      }

      return arr;
   }

   /**
    * Replace the first occurrence of a substring.
    */
   public static String replace(String str, String old, String rep) {
      int idx = str.indexOf(old);

      // Only the first match changes. An empty old string matches at 0, so rep is put in front.
      return idx < 0 ? str :
         str.substring(0, idx) + rep + str.substring(idx + old.length());
   }

   /**
    * Replace every occurrence of a substring.
    */
   public static String replaceAll(String str, String old, String rep) {
      // String.replace matches literally, not as a regular expression.
      return str.replace(old, rep);
   }

   /**
    * Remove every occurrence of a character.
    */
   public static String remove(String str, char ch) {
      return str.replace(String.valueOf(ch), "");
   }

   /**
    * Get a string of a character repeated.
    * @param ch the character.
    * @param count the number of copies.
    */
   public static String getChars(char ch, int count) {
      // A count of 0 gives ""; a negative count throws NegativeArraySizeException.
      char[] arr = new char[count];
      Arrays.fill(arr, ch);
      return new String(arr);
   }

   /**
    * Escape the XML markup characters of a string, for element text and
    * attribute values.
    * @return the escaped string, or an empty string for null.
    */
   public static String escape(String str) {
      if(str == null) {
         return "";
      }

      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         switch(ch) {
         // Each input character is looked at once, so the & of an emitted entity is never escaped
         // again.
         case '&': buf.append("&amp;"); break;
         case '<': buf.append("&lt;"); break;
         case '>': buf.append("&gt;"); break;
         case '"': buf.append("&quot;"); break;
         case '\'': buf.append("&apos;"); break;
         default: buf.append(ch);
         }
      }

      return buf.toString();
   }

   /**
    * Encode a text for HTML output: the markup characters become entities.
    */
   public static String encodeHTML(String str) {
      // &apos; is not an HTML 4 entity, so the numeric form is used.
      return escape(str).replace("&apos;", "&#39;");
   }

   /**
    * Encode a string for a URL query (UTF-8, form encoding).
    */
   public static String encodeURL(String str) {
      try {
         // Form encoding turns a space into "+", not "%20".
         return URLEncoder.encode(str, "UTF-8");
      }
      catch(IOException ex) {
         return str;
      }
   }

   /**
    * Get the hex digits of a color in HTML, e.g. "ff0000" for red; the
    * callers put the "#" in front.
    */
   public static String colorToHTMLString(Color color) {
      // The mask drops the alpha byte. toHexString drops leading zeros, so blue (0x0000ff) gives
      // "ff", padded to "0000ff".
      String hex = Integer.toHexString(color.getRGB() & 0xffffff);

      return getChars('0', 6 - hex.length()) + hex;
   }

   /**
    * Check whether a string is a variable reference of the form $(name).
    */
   public static boolean isVariable(String str) {
      // Only the ends are checked, so "$()" also counts.
      return str.startsWith("$(") && str.endsWith(")");
   }

   /**
    * Convert a value to a string; null gives an empty string.
    */
   public static String toString(Object obj) {
      return obj == null ? "" : obj.toString();
   }

   /**
    * Convert a string to an object of the named type. The type names are
    * the wrapper class names (Integer, Double, Boolean, ...), in any case;
    * an unknown or null type leaves the string as it is.
    */
   public static Object getData(String type, String data) {
      if(type == null || data == null) {
         return data;
      }

      type = type.toLowerCase();

      if(type.equals("integer")) {
         // Surrounding white space is allowed; other bad numbers throw NumberFormatException.
         // Boolean never throws: anything but "true" (any case) is false.
         return Integer.valueOf(data.trim());
      }
      else if(type.equals("double")) {
         return Double.valueOf(data.trim());
      }
      else if(type.equals("float")) {
         return Float.valueOf(data.trim());
      }
      else if(type.equals("long")) {
         return Long.valueOf(data.trim());
      }
      else if(type.equals("short")) {
         return Short.valueOf(data.trim());
      }
      else if(type.equals("byte")) {
         return Byte.valueOf(data.trim());
      }
      else if(type.equals("boolean")) {
         return Boolean.valueOf(data.trim());
      }

      return data;
   }

   /**
    * Sort part of an array.
    * @param arr the array.
    * @param lo the index of the first element to sort.
    * @param hi the index of the last element to sort.
    * @param asc true for ascending order, false for descending.
    * @param comp the comparer of the elements.
    */
   public static void qsort(Object[] arr, int lo, int hi, boolean asc,
                            final Comparer comp)
   {
      // hi is inclusive, hence hi + 1 as the exclusive end. The object sort is stable, and
      // descending order comes from swapping the arguments, so equal elements keep their order.
      if(lo < hi) {
         Arrays.sort(arr, lo, hi + 1, asc ? (a, b) -> comp.compare(a, b) :
                     (a, b) -> comp.compare(b, a));
      }
   }

   /**
    * Get an enumeration with no elements.
    */
   public static Enumeration emptyEnumeration() {
      // A new empty vector is made on every call.
      return new Vector().elements();
   }

   /**
    * Copy a file. Nothing is done if the source file does not exist.
    * @param from the source file.
    * @param to the target file.
    */
   public static void fileCopy(String from, String to) throws IOException {
      // A missing source returns without creating the target. An existing target is overwritten.
      if(!new File(from).exists()) {
         return;
      }

      InputStream input = new FileInputStream(from);
      OutputStream output = new FileOutputStream(to);

      try {
         input.transferTo(output);
      }
      finally {
         input.close();
         output.close();
      }
   }
}
