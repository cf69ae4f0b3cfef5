package fendato.report.internal;

import fendato.report.ChartElement;
import fendato.report.Common;
import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.StyleFont;
import fendato.report.TableElement;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class defines the base attributes for all Paintables.
 *
 */
public abstract class BasePaintable implements Paintable {
	protected BasePaintable() {
	}

	/**
	 * Creates a new instance of BasePaintable.
	 * @param elem the ReportElement.
	 */
	public BasePaintable(ReportElement elem) {
		this.elem = elem;

		if(elem != null) {
			// The element is always cast to BaseElement, so a non-null element of any other type
			// fails here with a ClassCastException.
			BaseElement be = (BaseElement) elem;

			target = elem.getTarget();
			userObj = be.getUserObject();

			// The frame is copied only at design time; at run time it stays null unless setFrame
			// is called.
			if(be.getReport() != null && be.getReport().isDesignTime()) {
				frame = ((BaseElement) elem).getFrame();
			}
		}
	}

	/**
	 * Get the component associated with this Paintable.
	 */
	public ReportElement getElement() {
		return elem;
	}

	/**
	 * Sets the user object.
	 *
	 * @param obj an arbitrary object.
	 */
	public void setUserObject(Object obj) {
		this.userObj = obj;
	}

	/**
	 * Get user-defined target.
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * Gets the user object.
	 *
	 * @return an arbitrary object.
	 */
	public Object getUserObject() {
		return userObj;
	}

	// Returns true if there is more data to be printed in other pages
	// and this element cannot be printed until all the data is available.
	public boolean isWaitForReport() {
		return false;
	}

	/**
	 * Set the frame of the element. The frame is used for displaying
	 * the component at design time, it is the relative position in the
	 * report.
	 */
	public void setFrame(Rectangle frame) {
		this.frame = frame;
	}

	/**
	 * Get current frame of component.
	 */
	public Rectangle getFrame() {
		return frame;
	}

	/**
	 * Set the virtual clip of the element. The virtual clip is used
	 * to keep the component from being positioned in the next page.
	 */
	public void setVirtualClip(Rectangle vclip) {
		this.vclip = vclip;
	}

	/**
	 * Get the virtual clip.
	 */
	public Rectangle getVirtualClip() {
		return vclip;
	}

	/**
	 * Clean up.
	 */
	public void finalize() {
		// circluar reference
		elem = null;
		userObj = null;
	}

	/**
	 * Get the group level of this element.
	 */
	protected short getGroupLevel(Object cond) {
		// The group level applies only to header bindings whose element is bound in its parent
		// section band. The parent must be a SectionBand, or the cast fails.
		if(cond instanceof BindingInfo && ((BindingInfo) cond).getType().equals("Header")
			&& ((SectionBand) ((BaseElement) elem).getParent()).getBinding(elem.getID()) != null) {
			return (short) ((BindingInfo) cond).getLevel();
		}

		// -1 means no group level applies.
		return -1;
	}

	/**
	 * Write XML representation of this object.
	 * @param writer to write XML.
	 */
	public void writeXML(PrintWriter writer) {
	}

	/**
	 * Load object from XML representation.
	 * @param elem XML element of the representation.
	 */
	public void parseXML(Element elem)
		throws IOException, XMLException
	{
	}

	/**
	 * Write attributes.
	 */
	protected void writeAttributes(PrintWriter writer) {
		// This assumes a non-null element; a paintable built with the no-argument constructor
		// would fail here.
		BaseElement elem = (BaseElement) this.elem;
		if(elem.getID() != null) {
			writer.print("ID=\"" + escape(elem.getID()) + "\" ");
		}

		if(elem.getFullName() != null) {
			writer.print("FullName=\"" + escape(elem.getFullName()) + "\" ");
		}

		// The tag is left open: the caller writes the opening tag name first, and this method
		// closes it with ">".
		writer.print("Alignment=\"" + elem.getAlignment()
			+ "\" Indent=\"" + elem.getIndent()
			+ "\" Hindent=\"" + elem.getHindent()
			+ "\" Spacing=\"" + elem.getSpacing()
			+ "\" Block=\"" + elem.isBlock()
			+ "\" Continuation=\"" + elem.isContinuation()
			+ "\" Visible=\"" + elem.isVisible()
			+ "\" KeepWithNext=\"" + elem.isKeepWithNext() + "\"");

		if(elem.getFont() != null) {
			writer.print(" Font=\"" + StyleFont.toString(elem.getFont()) + "\"");
		}

		if(elem.getBackground() != null) {
			writer.print(" Background=\"" + elem.getBackground().getRGB() + "\"");
		}

		if(elem.getForeground() != null) {
			writer.print(" Foreground=\"" + elem.getForeground().getRGB() + "\"");
		}

		// The target is not passed through escape, unlike ID and FullName.
		if(target != null) {
			writer.print(" Target=\"" + target + "\"");
		}

		writer.println(">");
	}

	/**
	 * Write properties.
	 */
	protected void writeProperties(PrintWriter writer) {
		BaseElement elem = (BaseElement) this.elem;

		for(Enumeration e = elem.getPropertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();

			// the query property of chart, section and table elements
			// is not written out
			if((this.elem instanceof ChartElement || this.elem instanceof SectionElement
				|| this.elem instanceof TableElement) && key.equalsIgnoreCase("query")) {
				continue;
			}

			writer.println("<property><name><![CDATA[" + key + "]]></name><value><![CDATA["
				+ elem.getProperty(key) + "]]></value></property>");
		}

		if(this.elem.getScript() != null) {
			writer.println("<script><![CDATA[" + this.elem.getScript() + "]]></script>");
		}

		if(this.elem.getOnClick() != null) {
			writer.println("<onClick><![CDATA[" + this.elem.getOnClick() + "]]></onClick>");
		}
	}

	/**
	 * Write image.
	 */
	public void writeImage(PrintWriter writer, Image img) {
		// encode image and escape CDATA and wrap every line to 80 character
		byte data[] = Encoder.encodeAscii85(Encoder.deflate(Encoder.encodeImage(img)));
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		for(int i = 0; i < data.length; i++) {
			// The backslash escape is applied before the data goes into CDATA. Escaping '>' means
			// "]]>" can never appear inside the section. parseImage reverses this.
			if(data[i] == '>' || data[i] == '\\') {
				bout.write('\\');
			}

			bout.write(data[i]);
		}

		data = bout.toByteArray();

		int width = img.getWidth(null);
		int height = img.getHeight(null);

		// A negative size means the image is not loaded yet, so we wait for it and ask again. The
		// printed tag reads the size from the image again rather than using these locals.
		if(width < 0 || height < 0) {
			Common.waitForImage(img);
			width = img.getWidth(null);
			height = img.getHeight(null);
		}

		writer.println("<Image Width=\"" + img.getWidth(null) + "\" Height=\""
			+ img.getHeight(null) + "\">");
		writer.print("<![CDATA[");

		String cdata = new String(data);

		// The data is wrapped into lines of at most 80 characters. For example, 170 bytes gives
		// lines of 80, 80 and 10.
		for(int i = 0; i < data.length; i += 80) {
			try {
				writer.println(cdata.substring(i, i + Math.min(data.length - i, 80)));
			}
			catch(Exception ex) {
				ReportLog.print(ex);
			}
		}

		writer.println("]]>");
		writer.println("</Image>");
	}

	/**
	 * Parse image.
	 */
	public Image parseImage(Element elem)
		throws IOException, XMLException
	{
		String str;

		if((str = Tool.getAttribute(elem, "Width")) == null) {
			throw new IOException("Image width missing.");
		}

		int width = Integer.parseInt(str);

		if((str = Tool.getAttribute(elem, "Height")) == null) {
			throw new IOException("Image height missing.");
		}

		int height = Integer.parseInt(str);
		String data = Tool.getValue(elem);

		// unescape cdata
		data = Tool.replaceAll(data, "\n", "");
		// The two unescapes run in the reverse order of the escaping in writeImage. Line breaks
		// are dropped first, because writeImage inserts them only for wrapping.
		data = Tool.replaceAll(data, "\\\\", "\\");
		data = Tool.replaceAll(data, "\\>", ">");

		// strip whitespaces and convert to byte array
		ByteArrayOutputStream buf = new ByteArrayOutputStream();

		for(int i = 0; i < data.length(); i++) {
			char ch = data.charAt(i);

			// Whitespace is stripped before ASCII85 decoding. Each char is narrowed to a byte,
			// which only holds for ASCII data.
			if(!Character.isWhitespace(ch)) {
				buf.write((byte) ch);
			}
		}

		// decode image
		Image img = Encoder.decodeImage(width, height,
			Encoder.inflate(Encoder.decodeAscii85(buf.toByteArray())));
		buf.close();

		return img;
	}

	/**
	 * Parse attributes.
	 */
	public void parseAttributes(Element elem)
		throws IOException, XMLException
	{
		BaseElement be = (BaseElement) this.elem;
		String id;

		if((id = Tool.getAttribute(elem, "ID")) != null) {
			be.setID(id);
		}

		String fullName;

		if((fullName = Tool.getAttribute(elem, "FullName")) != null) {
			be.setFullName(fullName);
		}

		String align;

		if((align = Tool.getAttribute(elem, "Alignment")) != null) {
			be.setAlignment(Integer.parseInt(align));
		}

		String indent;

		if((indent = Tool.getAttribute(elem, "Indent")) != null) {
			be.setIndent(Double.valueOf(indent));
		}

		String hindent;

		if((hindent = Tool.getAttribute(elem, "Hindent")) != null) {
			be.setHindent(Integer.parseInt(hindent));
		}

		String font;

		if((font = Tool.getAttribute(elem, "Font")) != null) {
			be.setFont(StyleFont.decode(font));
		}

		String fg;

		if((fg = Tool.getAttribute(elem, "Foreground")) != null) {
			be.setForeground(new Color(Integer.parseInt(fg)));
		}

		String bg;

		if((bg = Tool.getAttribute(elem, "Background")) != null) {
			be.setBackground(new Color(Integer.parseInt(bg)));
		}
		else {
			be.setBackground(null);
		}

		String spacing;

		if((spacing = Tool.getAttribute(elem, "Spacing")) != null) {
			be.setSpacing(Integer.parseInt(spacing));
		}

		String block;

		if((block = Tool.getAttribute(elem, "Block")) != null) {
			be.setBlock(Boolean.valueOf(block));
		}

		String continuation;

		if((continuation = Tool.getAttribute(elem, "Continuation")) != null) {
			be.setContinuation(Boolean.valueOf(continuation));
		}

		String visible;

		if((visible = Tool.getAttribute(elem, "Visible")) != null) {
			be.setVisible(Boolean.valueOf(visible));
		}

		String keepwithnext;

		if((keepwithnext = Tool.getAttribute(elem, "KeepWithNext")) != null) {
			be.setKeepWithNext(Boolean.valueOf(keepwithnext));
		}

		String _target;

		if((_target = Tool.getAttribute(elem, "Target")) != null) {
			target = _target;
		}

		// parse child xml elements including script, onClick and property
		NodeList nl = elem.getChildNodes();

		// Only element children are read: script, onClick and property. Text and comment nodes are
		// skipped.
		for(int i = 0; i < nl.getLength(); i++) {
			if(!(nl.item(i) instanceof Element)) {
				continue;
			}

			Element el = (Element) nl.item(i);

			if(el.getTagName().equals("script")) {
				this.elem.setScript(Tool.getValue(el));
			}
			else if(el.getTagName().equals("onClick")) {
				this.elem.setOnClick(Tool.getValue(el));
			}
			else if(el.getTagName().equals("property")) {
				String name = null;
				String value = null;

				NodeList pnl = el.getChildNodes();

				for(int j = 0; j < pnl.getLength(); j++) {
					if(!(pnl.item(j) instanceof Element)) {
						continue;
					}

					Element pel = (Element) pnl.item(j);

					if(pel.getTagName().equals("name")) {
						name = Tool.getValue(pel);
					}
					else if(pel.getTagName().equals("value")) {
						value = Tool.getValue(pel);
					}
				}

				// A property is set only when both its name and its value are present; a
				// half-filled entry is ignored.
				if(name != null && value != null) {
					this.elem.setProperty(name, value);
				}
			}
		}
	}

	/**
	 * Escape attribute chracters.
	 */
	public static String escape(String str) {
		return Tool.escape(str);
	}

	// -- utility functions used by subclass --
	// read color.
	static Color readColor(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		Integer rgb = (Integer) in.readObject();
		// A null color is written as a null object, so it round-trips through writeColor as null.
		return (rgb == null) ? null : (new Color(rgb));
	}

	// write color.
	static void writeColor(ObjectOutputStream out, Color color)
		throws IOException
	{
		out.writeObject((color == null) ? null : new Integer(color.getRGB()));
	}

	// read font.
	static Font readFont(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		String font = (String) in.readObject();
		// A null font round-trips through writeFont as null.
		return (font == null) ? null : StyleFont.decode(font);
	}

	// write font.
	static void writeFont(ObjectOutputStream out, Font font)
		throws IOException
	{
		out.writeObject((font == null) ? null : StyleFont.toString(font));
	}

	/**
	 * Set the location of this paintable.
	 * @param p new location of this paintable.
	 */
	public abstract void setLocation(Point p);

	/**
	 * Get the bounding rectangle of this paintable.
	 * @return the bounding rectangle of this paintable.
	 */
	public abstract Rectangle getBounds();

	/**
	 * Paint the element.
	 * @param g graphics where the element is to be printed.
	 */
	public abstract void paint(Graphics g);

	// Component associated with this Paintable
	protected transient ReportElement elem;
	private transient Rectangle frame;
	private transient Rectangle vclip;
	private String target;
	private Object userObj;
}
