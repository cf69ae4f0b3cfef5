package fendato.report.internal;

import fendato.report.Context;
import fendato.report.ReportElement;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * A DefaultContext holds the attributes of an element without the element:
 * paintables keep one in place of their element when they are written to a
 * stream, and a composite element hands one to its lens.
 */
public class DefaultContext implements ReportElement, Context, Cacheable {
   /**
    * Create a context with the default attributes.
    */
   public DefaultContext() {
   }

   /**
    * Write the attributes of an element; read reads them back.
    */
   public static void write(ObjectOutputStream out, ReportElement elem)
      throws IOException
   {
      // The order and types here must match read exactly, since the stream is read back by
      // position.
      out.writeObject(elem.getID());
      out.writeObject(elem.getType());
      out.writeInt(elem.getAlignment());
      // A DefaultContext writes its raw double indent, because getIndent truncates it (1.5 would
      // come back as 1). Other elements only give the int.
      out.writeDouble((elem instanceof DefaultContext) ?
         ((DefaultContext) elem).indent : elem.getIndent());
      out.writeInt(elem.getSpacing());
      out.writeObject(elem.getFont());
      out.writeObject(elem.getForeground());
      out.writeObject(elem.getBackground());
      out.writeObject(elem.getTarget());
   }

   /**
    * Read the attributes written by write.
    */
   public void read(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      id = (String) in.readObject();
      type = (String) in.readObject();
      align = in.readInt();
      indent = in.readDouble();
      spacing = in.readInt();
      font = (Font) in.readObject();
      fg = (Color) in.readObject();
      bg = (Color) in.readObject();
      target = (String) in.readObject();
   }

   public String getID() {
      return id;
   }

   public void setID(String id) {
      this.id = id;
   }

   public String getFullName() {
      return (fullname == null) ? id : fullname;
   }

   public void setFullName(String name) {
      fullname = name;
   }

   public String getType() {
      return type;
   }

   public int getAlignment() {
      return align;
   }

   public void setAlignment(int align) {
      this.align = align;
   }

   /**
    * Get the indent in whole inches.
    */
   public int getIndent() {
      // The cast truncates toward zero: 2.75 gives 2.
      return (int) indent;
   }

   public void setIndent(double indent) {
      this.indent = indent;
   }

   public int getSpacing() {
      return spacing;
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   /**
    * Get the tab stops set by a composite lens.
    */
   public double[] getTabStops() {
      return stops;
   }

   public void setTabStops(double[] stops) {
      this.stops = stops;
   }

   public Color getForeground() {
      return fg;
   }

   public Color getBackground() {
      return bg;
   }

   public String getTarget() {
      return target;
   }

   public String getProperty(String name) {
      return (String) props.get(name);
   }

   public void setProperty(String name, String value) {
      // Hashtable refuses null values, so null removes the property instead.
      if(value == null) {
         props.remove(name);
      }
      else {
         props.put(name, value);
      }
   }

   public String getScript() {
      return script;
   }

   public void setScript(String script) {
      this.script = script;
   }

   public String getOnClick() {
      return onClick;
   }

   public void setOnClick(String script) {
      onClick = script;
   }

   /**
    * A context holds no user object.
    */
   public Object getUserObject() {
      return null;
   }

   /**
    * Contexts with the same written attributes are equal, so that the
    * object cache shares one copy.
    */
   public boolean equals(Object obj) {
      // Classes must match, so a DefaultTextContext is never equal to a DefaultContext.
      if(obj == null || obj.getClass() != getClass()) {
         return false;
      }

      DefaultContext c = (DefaultContext) obj;
      // Only the written attributes count. Contexts that differ only in full name, scripts, tab
      // stops or properties are equal.
      return eq(id, c.id) && eq(type, c.type) && align == c.align &&
         indent == c.indent && spacing == c.spacing && eq(font, c.font) &&
         eq(fg, c.fg) && eq(bg, c.bg) && eq(target, c.target);
   }

   public int hashCode() {
      // Uses only fields that equals also compares, so equal contexts hash alike.
      return (id == null ? 0 : id.hashCode()) + align +
         (font == null ? 0 : font.hashCode());
   }

   private static boolean eq(Object a, Object b) {
      return (a == null) ? b == null : a.equals(b);
   }

   public Object clone() {
      try {
         DefaultContext c = (DefaultContext) super.clone();
         // Properties are copied so that setProperty on the clone leaves the original alone; the
         // tab stop array is shared.
         c.props = (Hashtable) props.clone();
         return c;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   private String id;
   private String fullname;
   private String type;
   private int align = 1;
   double indent = 0;
   private int spacing = 0;
   private Font font;
   private Color fg = Color.black;
   private Color bg;
   private String target;
   private String script;
   private String onClick;
   private double[] stops;
   private Hashtable props = new Hashtable();
}
