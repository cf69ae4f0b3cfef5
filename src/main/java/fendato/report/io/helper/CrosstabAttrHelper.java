/*
 * Builds a CrosstabAttr from a report XML element. Attributes on the element itself are read
 * first, then formula columns through the inherited readFormulaColumns. After that, direct child
 * elements are visited in document order and dispatched by tag name. Grand-total styles are stored
 * under the key "", while row and column header styles are keyed by the header text. Colors are
 * stored as decimal integers and turned into java.awt.Color.
 */
package fendato.report.io.helper;

import fendato.report.StyleFont;
import fendato.report.filter.CrosstabGrid;
import fendato.report.internal.CrosstabAttr;
import fendato.util.Tool;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * CrosstabAttrHelper, a helper class to handle CrosstabAttr.
 */
public class CrosstabAttrHelper extends FilterAttrHelper {
   /**
    * Read method from report element which returns a Object, here is a CrosstabAttr.
    * @return Object - a CrosstabAttr object has read from the report element.
    */
   public Object read(Element e, Object parameter) throws Exception {
      CrosstabAttr attr = new CrosstabAttr();
      readFilterProperties(attr, e);
      readFormulaColumns(attr, e);
      // The "formula" attribute takes precedence over "formula" child elements. When the attribute
      // is present, formula children are ignored and the attribute is applied at each "sumCol".
      // When it is absent, each formula child's text is set. For example, formula="Sum" together
      // with a child <formula>Max</formula> yields "Sum".
      String formulaAttribute = Tool.getAttribute(e, "formula");
      NodeList children = e.getChildNodes();

      // getChildNodes also returns text and comment nodes, hence the instanceof check. Elements
      // with any other tag name are ignored.
      for(int i = 0; i < children.getLength(); i++) {
         if(children.item(i) instanceof Element) {
            Element ele = (Element) children.item(i);

            if(ele.getTagName().equals("rowHeader")) {
               readRowHeader(attr, ele);
            }
            else if(ele.getTagName().equals("colHeader")) {
               readColHeader(attr, ele);
            }
            else if(ele.getTagName().equals("sumCol")) {
               attr.setSummaryCol(Tool.getValue(ele));

               if(formulaAttribute != null) {
                  attr.setFormula(formulaAttribute);
               }
            }
            else if(ele.getTagName().equals("formula")) {
               if(formulaAttribute == null) {
                  attr.setFormula(Tool.getValue(ele));
               }
            }
            else if(ele.getTagName().equals("CrosstabGrid")) {
               readCrosstabGrid(attr, ele);
            }
         }
      }

      return attr;
   }

   /**
    * Read general attributes from element e to CrosstabAttr.
    */
   private void readFilterProperties(CrosstabAttr attr, Element e) {
      String value = null;

      // Each property is applied only when its attribute is present, so absent ones keep
      // CrosstabAttr's defaults. Numeric attributes throw NumberFormatException when they are not
      // decimal integers.
      if((value = Tool.getAttribute(e, "orderC")) != null) {
         attr.setColOrder(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(e, "orderR")) != null) {
         attr.setRowOrder(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(e, "keepHeader")) != null) {
         attr.setKeepColHeader(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "fillBlankWith0")) != null) {
         attr.setFillBlankWithZero(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "repeatRowLabels")) != null) {
         attr.setRepeatRowLabels(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "rowTotalOnTop")) != null) {
         attr.setRowTotalOnTop(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "columnTotalOnFirst")) != null) {
         attr.setColumnTotalOnFirst(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "percentageDirection")) != null) {
         attr.setPercentageDirection(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(e, "supRowGrandTotal")) != null) {
         attr.setSuppressRowGrandTotal(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "RowGrandBackground")) != null) {
         // The empty string is the key used for the grand-total row style. new Color(int) takes
         // the low 24 bits as RGB with full alpha: "16711680" gives (255,0,0), and "-1" gives
         // white. Hex forms such as "#FF0000" make parseInt throw.
         attr.setRowBackground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(e, "RowGrandForeground")) != null) {
         attr.setRowForeground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(e, "RowGrandFont")) != null) {
         // The font string format is whatever StyleFont.decode accepts.
         attr.setRowFont("", StyleFont.decode(value));
      }

      if((value = Tool.getAttribute(e, "supColGrandTotal")) != null) {
         attr.setSuppressColumnGrandTotal(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "ColGrandBackground")) != null) {
         // This is the column counterpart of the grand-total row style above, also keyed by the
         // empty string.
         attr.setColBackground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(e, "ColGrandForeground")) != null) {
         attr.setColForeground("", new Color(Integer.parseInt(value)));
      }

      if((value = Tool.getAttribute(e, "ColGrandFont")) != null) {
         attr.setColFont("", StyleFont.decode(value));
      }
   }

   /**
    * Read crosstab row header from Element e to report attr.
    */
   private void readRowHeader(CrosstabAttr attr, Element e)
      throws Exception
   {
      // The header text is added as a header first. It then serves as the key for this header's
      // background, foreground, font and group-total suppression.
      String value = Tool.getValue(e);
      attr.addRowHeader(value);
      String value2 = null;

      if((value2 = Tool.getAttribute(e, "Background")) != null) {
         attr.setRowBackground(value, new Color(Integer.parseInt(value2)));
      }

      if((value2 = Tool.getAttribute(e, "Foreground")) != null) {
         attr.setRowForeground(value, new Color(Integer.parseInt(value2)));
      }

      if((value2 = Tool.getAttribute(e, "Font")) != null) {
         attr.setRowFont(value, StyleFont.decode(value2));
      }

      // A true value suppresses the group total for this row header only, not the row grand total.
      if((value2 = Tool.getAttribute(e, "supRowGroupTotal")) != null) {
         attr.setSuppressRowGroupTotal(value, value2.equalsIgnoreCase("true"));
      }
   }

   /**
    * Read crosstab column header from Element e to report attr.
    */
   private void readColHeader(CrosstabAttr attr, Element e)
      throws Exception
   {
      // This mirrors readRowHeader, but stores the values under column headers.
      String value = Tool.getValue(e);
      attr.addColHeader(value);
      String value2 = null;

      if((value2 = Tool.getAttribute(e, "Background")) != null) {
         attr.setColBackground(value, new Color(Integer.parseInt(value2)));
      }

      if((value2 = Tool.getAttribute(e, "Foreground")) != null) {
         attr.setColForeground(value, new Color(Integer.parseInt(value2)));
      }

      if((value2 = Tool.getAttribute(e, "Font")) != null) {
         attr.setColFont(value, StyleFont.decode(value2));
      }

      if((value2 = Tool.getAttribute(e, "supColGroupTotal")) != null) {
         attr.setSuppressColumnGroupTotal(value, 
            value2.equalsIgnoreCase("true"));
      }
   }

   /**
    * Read CrosstabGrid from Element e.
    */
   private void readCrosstabGrid(CrosstabAttr attr, Element e) {
      CrosstabGrid grid = new CrosstabGrid();
      NodeList list = Tool.getChildNodesByTagName(e, "Border");

      // A Border entry is applied only when both "type" and "style" are present. Its color is
      // applied only in that case as well, so a color on an entry without a type or style is
      // dropped.
      for(int i = 0; i < list.getLength(); i++) {
         Element ele = (Element) list.item(i);
         String ptype = Tool.getAttribute(ele, "type");
         String pstyle = Tool.getAttribute(ele, "style");
         String pcolor = Tool.getAttribute(ele, "color");

         if(ptype != null && pstyle != null) {
            int type = Integer.parseInt(ptype);
            int style = Integer.parseInt(pstyle);
            grid.setBorder(type, style);

            if(pcolor != null) {
               Color color = new Color(Integer.parseInt(pcolor));
               grid.setBorderColor(type, color);
            }
         }
      }

      // A grid is set even when there are no Border children, which replaces any previous grid
      // with an empty one.
      attr.setGrid(grid);
   }
}
