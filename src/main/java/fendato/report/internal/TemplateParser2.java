package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.io.Parser;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * TemplateParser2 reads a template of the older format, which Builder tries
 * when a file is not well-formed XML. The older format has the tags of the
 * current one, written loosely: attribute values may be unquoted or missing,
 * '&amp;' may stand for itself, an end tag closes the innermost open tag of
 * its name with every tag opened inside it (an end tag with no open tag is
 * ignored), tags left open end with the file, and the Report tag, the
 * Version tag and the XML declaration may be left out. A file without a
 * Version is read as the oldest version.
 */
public class TemplateParser2 implements Parser {
   /**
    * Create a parser of a stream. The stream is read by read().
    */
   public TemplateParser2(BufferedInputStream input) {
      this.input = input;
   }

   /**
    * Read the report.
    * @param dir the directory relative resources are resolved against.
    */
   public ReportSheet read(String dir) throws IOException {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] bytes = new byte[4096];
      int n;

      // The whole stream is read into memory before parsing.
      while((n = input.read(bytes)) >= 0) {
         buf.write(bytes, 0, n);
      }

      // The stream passed to the constructor is closed here.
      input.close();

      try {
         // The bytes are decoded as UTF-8 whatever the file declares.
         Element root = parse(buf.toString("UTF-8"));
         NodeList vnodes = Tool.getChildNodesByTagName(root, "Version");
         // Without a Version tag, the empty version selects the helper for the oldest format.
         String version = vnodes.getLength() > 0 ?
            Tool.getValue((Element) vnodes.item(0), true) : "";
         ReportHelper helper = ReportHelper.getReportHelper(root, version,
            getHelperType());

         return (ReportSheet) helper.read(root, dir);
      }
      catch(Exception ex) {
         ReportLog.print(ex);
         // Any failure, including a parse or helper error, reaches the caller as an IOException
         // that carries only the message.
         throw new IOException(ex.getMessage());
      }
   }

   /**
    * Get the kind of helpers the file is read with: 1 for a template.
    */
   protected int getHelperType() {
      return 1;
   }

   /**
    * Build the Report element from the text of the file.
    */
   private Element parse(String text) throws Exception {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().
         newDocument();
      // The root always exists, so content with no Report tag still gets one.
      Element root = doc.createElement("Report");
      Vector open = new Vector(); // the open tags, innermost last
      int pos = 0;

      doc.appendChild(root);
      // The root is the bottom of the stack and is never closed.
      open.addElement(root);

      while(pos < text.length()) {
         Element cur = (Element) open.lastElement();
         int lt = text.indexOf('<', pos);

         if(lt < 0) {
            lt = text.length();
         }

         if(lt > pos) {
            cur.appendChild(doc.createTextNode(decode(text.substring(pos, lt))));
         }

         if(lt >= text.length()) {
            break;
         }

         if(text.startsWith("<![CDATA[", lt)) {
            pos = end(text, "]]>", lt);
            // lt + 9 skips "<![CDATA[" and pos - 3 drops "]]>".
            cur.appendChild(doc.createCDATASection(
               text.substring(lt + 9, pos - 3)));
         }
         else if(text.startsWith("<!--", lt)) {
            // Comments are dropped.
            pos = end(text, "-->", lt);
         }
         else if(text.startsWith("<?", lt) || text.startsWith("<!", lt)) {
            // Processing instructions and declarations, such as the XML declaration and a DOCTYPE,
            // are skipped.
            pos = end(text, ">", lt);
         }
         else if(text.startsWith("</", lt)) {
            pos = end(text, ">", lt);
            // lt + 2 skips "</" and pos - 1 drops the ">".
            String name = text.substring(lt + 2, pos - 1).trim();

            // close the innermost open tag of the name, never the root
            for(int i = open.size() - 1; i > 0; i--) {
               if(((Element) open.elementAt(i)).getTagName().equals(name)) {
                  // setSize drops the tag together with every tag opened inside it.
                  open.setSize(i);
                  break;
               }
            }
         }
         else {
            pos = end(text, ">", lt);
            String tag = text.substring(lt + 1, pos - 1);
            // A start tag ending in "/" has no content and is not pushed.
            boolean empty = tag.endsWith("/");
            String[] toks = tokens(empty ? tag.substring(0, tag.length() - 1) : tag);
            // a Report tag at the top gives its attributes to the root
            boolean top = toks[0].equals("Report") && open.size() == 1;
            Element elem = top ? root : doc.createElement(toks[0]);

            for(int i = 1; i < toks.length; i += 2) {
               // tokens always puts a value after each attribute name, so i + 1 is in range.
               elem.setAttribute(toks[i], toks[i + 1]);
            }

            if(!top) {
               cur.appendChild(elem);

               if(!empty) {
                  open.addElement(elem);
               }
            }
         }
      }

      return root;
   }

   /**
    * Get the position after the end mark of a construct that starts at a
    * position; the end of the text if the mark is missing.
    */
   private static int end(String text, String mark, int start) {
      // If the mark is missing, the construct runs to the end of the text, which also ends the
      // parse loop.
      int idx = text.indexOf(mark, start + 1);

      // Once a '=' is skipped, the whitespace check guarantees the inner loop advances or the
      // outer loop ends, so the scan cannot stall.
      return idx < 0 ? text.length() : idx + mark.length();
   }

   /**
    * Split the inside of a start tag into its name followed by attribute
    * name and value pairs. A value may be quoted, unquoted or missing (an
    * empty value).
    */
   private static String[] tokens(String tag) {
      Vector toks = new Vector();
      int i = 0;
      int n = tag.length();

      while(i < n) {
         while(i < n && Character.isWhitespace(tag.charAt(i))) {
            i++;
         }

         int s = i;

         while(i < n && !Character.isWhitespace(tag.charAt(i)) &&
               tag.charAt(i) != '=')
         {
            i++;
         }

         if(i == s) {
            // a stray '='
            i++;
            continue;
         }

         toks.addElement(tag.substring(s, i));

         // The first token is the tag name, which takes no value.
         if(toks.size() == 1) {
            continue;
         }

         while(i < n && Character.isWhitespace(tag.charAt(i))) {
            i++;
         }

         // An attribute without '=' gets the empty value.
         String val = "";

         if(i < n && tag.charAt(i) == '=') {
            i++;

            while(i < n && Character.isWhitespace(tag.charAt(i))) {
               i++;
            }

            if(i < n && (tag.charAt(i) == '"' || tag.charAt(i) == '\'')) {
               int q = tag.indexOf(tag.charAt(i), i + 1);

               // An unclosed quote runs the value to the end of the tag.
               q = q < 0 ? n : q;
               val = tag.substring(i + 1, q);
               i = q + 1;
            }
            else {
               s = i;

               // An unquoted value ends at the next whitespace.
               while(i < n && !Character.isWhitespace(tag.charAt(i))) {
                  i++;
               }

               val = tag.substring(s, i);
            }
         }

         // Values are decoded; names are not.
         toks.addElement(decode(val));
      }

      String[] arr = new String[toks.size()];
      toks.copyInto(arr);
      return arr;
   }

   /**
    * Replace the character entities of a text; an '&amp;' that starts no
    * entity stays as it is.
    */
   private static String decode(String str) {
      StringBuffer buf = new StringBuffer();
      int i = 0;

      while(i < str.length()) {
         int semi = str.indexOf(';', i);
         // An entity is tried only when a ';' follows within 8 characters: "&amp;" spans 4.
         String ent = (str.charAt(i) == '&' && semi > 0 && semi - i <= 8) ?
            str.substring(i + 1, semi) : null;
         int idx = ent == null ? -1 : Arrays.asList(NAMES).indexOf(ent);

         if(idx >= 0) {
            buf.append(CHARS.charAt(idx));
            i = semi + 1;
         }
         else if(ent != null && ent.startsWith("#") && ent.length() > 1) {
            try {
               // Numeric references are decimal only. "&#x41;" fails to parse, and its '&' is kept
               // as text.
               buf.append((char) Integer.parseInt(ent.substring(1)));
               i = semi + 1;
            }
            catch(NumberFormatException ex) {
               buf.append(str.charAt(i++));
            }
         }
         else {
            buf.append(str.charAt(i++));
         }
      }

      return buf.toString();
   }

   /**
    * NAMES and CHARS are parallel: the entity at index i stands for character i.
    */
   private static final String[] NAMES = {"lt", "gt", "amp", "quot", "apos"};
   private static final String CHARS = "<>&\"'";
   private BufferedInputStream input;
}
