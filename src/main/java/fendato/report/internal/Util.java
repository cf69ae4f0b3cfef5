package fendato.report.internal;

import fendato.report.Common;
import fendato.report.SectionLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers of the report engine for line styles, sections, scripts, shapes
 * and images.
 */
public class Util {
   /**
    * Get the name of a line style, such as "Thin Line" or "Double Dash
    * Medium Line" (see Common for the style bits).
    */
   public static String getLineStyleName(int style) {
      // The low 4 bits are the width code. Style 0 is "None", while a width of 0 with other bits
      // set is still a hair line.
      int w = style & 0xF;

      if(style == 0) {
         return "None";
      }
      else if(w == 0) {
         return "Hair Line";
      }

      String[] widths = {"Thin", "Medium", "Thick"};
      int dash = style & 0xF0;

      // Any width code above 3 is named "Thick". For example, 0x2012 (double, dash code 0x10,
      // width 2) gives "Double Dot Medium Line".
      return ((style & 0x2000) != 0 ? "Double " : "") +
         (dash == 0x10 ? "Dot " : (dash != 0 ? "Dash " : "")) +
         widths[Math.min(w, 3) - 1] + " Line";
   }

   /**
    * Merge two line styles where two borders meet: the wider one wins.
    */
   public static int mergeLineStyle(int style1, int style2) {
      // On equal widths style1 is kept.
      return (Common.getLineWidth(style2) > Common.getLineWidth(style1)) ?
         style2 : style1;
   }

   /**
    * Get the section of a group level: level 1 is the section itself, and
    * each further level is the section nested in the content of the one
    * above. The deepest section is returned for a level deeper than it.
    */
   public static SectionLens getSection(SectionLens section, int level) {
      // A level of 1 or less returns the section unchanged. The walk stops early at a content that
      // is not a SectionLens.
      for(int i = 1; i < level &&
             section.getSectionContent() instanceof SectionLens; i++)
      {
         section = (SectionLens) section.getSectionContent();
      }

      return section;
   }

   /**
    * Number the lines of a text, such as a script in an error message:
    * "1: first line" and so on.
    */
   public static String numbering(String text) {
      if(text == null) {
         return "";
      }

      // The limit -1 keeps trailing empty lines, so "a\n" gives "1: a\n2: \n".
      String[] lines = text.split("\n", -1);
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < lines.length; i++) {
         buf.append(i + 1).append(": ").append(lines[i]).append("\n");
      }

      return buf.toString();
   }

   /**
    * Write a shape as a Shape tag holding the points of its outline,
    * "x,y x,y ...", curves flattened.
    */
   public static void writeShape(PrintWriter out, Shape shape) {
      StringBuffer buf = new StringBuffer();
      double[] pt = new double[6];

      // A flatness of 1 turns curves into straight segments, so only pt[0] and pt[1] carry a
      // point. Coordinates are truncated to int.
      for(PathIterator it = shape.getPathIterator(null, 1); !it.isDone(); it.next()) {
         // SEG_CLOSE has no point. The points of all subpaths go into one list, so they read back
         // as a single polygon.
         if(it.currentSegment(pt) != PathIterator.SEG_CLOSE) {
            buf.append(buf.length() > 0 ? " " : "").append((int) pt[0]).append(',')
               .append((int) pt[1]);
         }
      }

      out.println("<Shape points=\"" + buf + "\"/>");
   }

   /**
    * Read the Shape tag in an element, written by writeShape.
    * @return the shape as a polygon, or null if the element holds none.
    */
   public static Shape parseShape(Element elem) {
      NodeList list = Tool.getChildNodesByTagName(elem, "Shape");

      if(list.getLength() == 0) {
         return null;
      }

      Polygon poly = new Polygon();
      // Tokens split on spaces and commas and are taken in x,y pairs. An empty attribute gives an
      // empty polygon.
      StringTokenizer tok = new StringTokenizer(
         Tool.getAttribute((Element) list.item(0), "points"), " ,");

      while(tok.hasMoreTokens()) {
         poly.addPoint(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
      }

      return poly;
   }

   /**
    * Undo the escapes of image data in XML, where a backslash is put
    * before each '>' and each backslash: a backslash keeps the character
    * after it.
    */
   public static String decodeImageData(String data) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < data.length(); i++) {
         char ch = data.charAt(i);

         // A backslash at the very end has nothing after it and is kept as is.
         if(ch == '\\' && i + 1 < data.length()) {
            ch = data.charAt(++i);
         }

         buf.append(ch);
      }

      return buf.toString();
   }

   /**
    * Get the pixels of an image as the bits of a 24 bit device independent
    * bitmap: rows from the bottom up, each pixel blue, green, red, and each
    * row padded to a multiple of 4 bytes.
    * @param bg the color of the transparent pixels.
    */
   public static byte[] getImageBytesRGB(PixelConsumer pc, Color bg) {
      // Rows are padded to 4 bytes: a width of 5 gives 15 bytes, rounded up to 16.
      int row = (pc.width * 3 + 3) / 4 * 4;
      byte[] data = new byte[row * pc.height];

      for(int y = 0; y < pc.height; y++) {
         int off = (pc.height - 1 - y) * row;

         for(int x = 0; x < pc.width; x++) {
            int pix = pc.pixels[y * pc.width + x];

            // Only fully transparent pixels take the background. Partly transparent ones keep
            // their color, and the alpha is dropped.
            if((pix >>> 24) == 0) {
               pix = bg.getRGB();
            }

            // Bytes are written blue, green, red, from the low byte up.
            data[off++] = (byte) pix;
            data[off++] = (byte) (pix >> 8);
            data[off++] = (byte) (pix >> 16);
         }
      }

      return data;
   }
}
