/*
 * Turns a shape step element into a PageLayout line, rectangle or oval. read picks a private
 * reader from the type attribute, and that reader fills in whichever geometry and fill attributes
 * are present. read then applies the shared color and style attributes. Absent attributes leave
 * the shape's own defaults in place, and a malformed number throws NumberFormatException out of
 * read.
 */
package fendato.report.io.helper;

import fendato.report.PageLayout;
import fendato.util.Tool;

import java.awt.Color;

import org.w3c.dom.Element;

/**
 * ShapeHelper is shape object xml step helper.
 */
public class ShapeHelper extends ReportHelper {
   /**
    * Read a xml step element.
    *
    * @param element an xml step element.
    * @param option the optional parameter.
    */
   public Object read(Element element, Object option) throws Exception {
      PageLayout.Shape shape = null;
      String type = Tool.getAttribute(element, "type");

      // Type names are compared case-sensitively; any other value leaves shape null, so read
      // returns null and skips color and style entirely.
      if(type.equals("line")) {
         shape = readLine(element);
      }
      else if(type.equals("rectangle")) {
         shape = readRectangle(element);
      }
      else if(type.equals("oval")) {
         shape = readOval(element);
      }

      if(shape != null) {
         String color = Tool.getAttribute(element, "color");

         // The color is a decimal integer passed to new Color(int), which keeps the low 24 bits as
         // RGB and makes the color opaque; for example "16711680" is 0xFF0000, pure red.
         if(color != null) {
            shape.setColor(new Color(Integer.parseInt(color)));
         }

         String style = Tool.getAttribute(element, "style");

         // Style is stored as a raw integer with no range check here.
         if(style != null) {
            shape.setStyle(Integer.parseInt(style));
         }
      }

      return shape;
   }

   /**
    * Read line node.
    */
   private PageLayout.Shape readLine(Element node) {
      PageLayout.Line line = new PageLayout.Line();
      String param = Tool.getAttribute(node, "x1");

      // Each coordinate is optional and read on its own, so a line with only x1 and y1 keeps the
      // shape's defaults for the other end.
      if(param != null) {
         line.setX1(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "y1");

      if(param != null) {
         line.setY1(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "x2");

      if(param != null) {
         line.setX2(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "y2");

      if(param != null) {
         line.setY2(Double.valueOf(param));
      }

      return line;
   }

   /**
    * Read rectangle node.
    */
   private PageLayout.Shape readRectangle(Element node) {
      PageLayout.Rectangle rect = new PageLayout.Rectangle();
      String param = Tool.getAttribute(node, "x");

      if(param != null) {
         rect.setX(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "y");

      if(param != null) {
         rect.setY(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "width");

      if(param != null) {
         rect.setWidth(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "height");

      if(param != null) {
         rect.setHeight(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "fill");

      // Fill uses the same decimal RGB encoding as color in read.
      if(param != null) {
         rect.setFillColor(new Color(Integer.parseInt(param)));
      }

      return rect;
   }

   /**
    * Read oval node.
    */
   private PageLayout.Shape readOval(Element node) {
      PageLayout.Oval oval = new PageLayout.Oval();
      // Reads the same attributes as readRectangle: bounding box first, then fill.
      String param = Tool.getAttribute(node, "x");

      if(param != null) {
         oval.setX(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "y");

      if(param != null) {
         oval.setY(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "width");

      if(param != null) {
         oval.setWidth(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "height");

      if(param != null) {
         oval.setHeight(Double.valueOf(param));
      }

      param = Tool.getAttribute(node, "fill");

      if(param != null) {
         oval.setFillColor(new Color(Integer.parseInt(param)));
      }

      return oval;
   }
}
