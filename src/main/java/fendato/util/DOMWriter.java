/*
 * Writes a DOM Document out as XML text to a file. The constructor opens the target file in the
 * given encoding. print() then walks the tree recursively from the document element and closes the
 * writer afterwards. Elements are written with their attributes sorted by name, and text and CDATA
 * are escaped. Entity references and processing instructions are also written, while comments,
 * doctypes and other node kinds produce no output. The canonical flag switches how entity
 * references and line breaks are written.
 */
package fendato.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMWriter 
{
	public DOMWriter(Document doc, File targetFile, String encoding) 
		throws FileNotFoundException, UnsupportedEncodingException
	{
		this.doc = doc;
		this.encoding = encoding;

		if (targetFile != null)
		{
			FileOutputStream fos = new FileOutputStream(targetFile);
			// The encoding name goes to OutputStreamWriter, so an unsupported name fails here with
			// UnsupportedEncodingException before anything is written.
			xmlout = new PrintWriter(new OutputStreamWriter(fos, encoding));
		}
	}	
	
	public void print() {
	  // print document
	  if (doc != null) {
	  	print(doc);
	  }

	  // The writer is closed even when doc is null, which leaves the file that the constructor
	  // created empty.
	  xmlout.close();
	}

	// Prints the specified node, recursively.
	private void print(Node node) {
	  int type = node.getNodeType();
	  switch (type) {
			// print document
			case Node.DOCUMENT_NODE: {
				// The declaration appears only when encoding equals the constant "UTF8"; any other
				// string, including "UTF-8", gets no declaration line.
				if (!canonical && encoding.equals(UTF8)) {
					xmlout.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				}
	
				print(((Document)node).getDocumentElement());
				xmlout.flush();
				break;
			}
			// print element with attributes
			case Node.ELEMENT_NODE: {
				xmlout.print('<');
				xmlout.print(node.getNodeName());
				  
				// Sorting by name makes attribute order independent of the order the NamedNodeMap
				// returns them in.
				Attr[] attrs = sortAttributes(node.getAttributes());

				for (int i = 0; i < attrs.length; i++) {
					Attr attr = attrs[i];
					xmlout.print(' ');
					xmlout.print(attr.getNodeName());
					xmlout.print("=\"");
					xmlout.print(normalize(attr.getNodeValue()));
					xmlout.print('"');
				}
				  
				// The start tag is always closed with '>' and the end tag is written after the
				// switch, so an empty element comes out as <a></a>, never <a/>.
				xmlout.print('>');
				NodeList children = node.getChildNodes();
				  
				if (children != null) {
					int len = children.getLength();

					for (int i = 0; i < len; i++) {
						print(children.item(i));
					}
				}
					
				break;
			}
			// handle entity reference nodes
			case Node.ENTITY_REFERENCE_NODE: {
				// In canonical mode the reference is replaced by its expanded children; otherwise
				// it is written back unexpanded as &name;.
				if (canonical) {
					NodeList children = node.getChildNodes();

					if (children != null) {
						int len = children.getLength();
						
						for (int i = 0; i < len; i++) {
							print(children.item(i));
						}
					}
				} else {
					xmlout.print('&');
					xmlout.print(node.getNodeName());
					xmlout.print(';');
				}
				break;
			}
			// print cdata sections as escaped text
			case Node.CDATA_SECTION_NODE: {
				// CDATA content is escaped like ordinary text, so "<b>" inside a CDATA section is
				// written as "&lt;b&gt;" with no CDATA markers.
				xmlout.print(normalize(node.getNodeValue()));
				break;
			}
			// print text
			case Node.TEXT_NODE: {
				xmlout.print(normalize(node.getNodeValue()));
				break;
			}
			// print processing instruction
			case Node.PROCESSING_INSTRUCTION_NODE: {
				xmlout.print("<?");
				xmlout.print(node.getNodeName());
				String data = node.getNodeValue();

				if (data != null && data.length() > 0) {
					xmlout.print(' ');
					xmlout.print(data);
				}
				xmlout.print("?>");
				break;
			}
	  }

	  // The end tag comes after the switch so that it follows all the children printed by the
	  // recursive calls.
	  if (type == Node.ELEMENT_NODE) {
		  xmlout.print("</");
		  xmlout.print(node.getNodeName());
		  xmlout.print('>');
	  }

	  xmlout.flush();
	}

	// Escapes markup characters in the given string.
	private String normalize(String s) {
		StringBuffer str = new StringBuffer();

		// A null string yields an empty result instead of failing.
		int len = (s != null) ? s.length() : 0;
	
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '<': {
					str.append("&lt;");
					break;
				}
		
				case '>': {
					str.append("&gt;");
					break;
				}
		
				case '&': {
					str.append("&amp;");
					break;
				}
		
				// Double quotes are escaped because attribute values are written between double
				// quotes; apostrophes pass through unchanged.
				case '"': {
					str.append("&quot;");
					break;
				}
		
				case '\r':
				case '\n': {
					// Only in canonical mode are CR and LF encoded, e.g. '\n' becomes "&#10;";
					// otherwise control falls through to the default case.
					if (canonical) {
						str.append("&#");
						str.append(Integer.toString(ch));
						str.append(';');
						break;
					}
					// else, default append char
				}
		
				default: {
					str.append(ch);
				}
			}
		}
	  
		return(str.toString());
	} // normalize(String):String

	// Returns a sorted list of attributes.
	private Attr[] sortAttributes(NamedNodeMap attrs) {
  
		// A null map gives an empty array, so the caller's attribute loop simply does nothing.
		int len = (attrs != null) ? attrs.getLength() : 0;
		
		Attr array[] = new Attr[len];
		
		for (int i = 0; i < len; i++) {
			array[i] = (Attr)attrs.item(i);
		}
	
		// Selection sort by String.compareTo: each pass finds the smallest remaining name and
		// swaps it into slot i, e.g. b,a,c becomes a,b,c after the first pass. Comparison is by
		// char code, so "Z" sorts before "a".
		for (int i = 0; i < len - 1; i++) {
			String name = array[i].getNodeName();
			int index = i;
	
			for (int j = i+1; j < len; j++) {
				String curName = array[j].getNodeName();
	
				if (curName.compareTo(name) < 0) {
					name = curName;
					index = j;
				}
			}
			if (index != i) {
				Attr temp = array[i];
				array[i] = array[index];
				array[index] = temp;
			}
		}
	
		return(array);	
	} // sortAttributes(NamedNodeMap):Attr[]


	public static String UTF8 = "UTF8";  
	  
	Document doc;
	private PrintWriter xmlout;
	private boolean canonical = false;
	private String encoding = UTF8;

} // class DOMWriter
