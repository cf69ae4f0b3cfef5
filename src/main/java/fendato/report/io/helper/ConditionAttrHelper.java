/*
 * Builds a ConditionAttr from a report XML element. When the element has a "dataselection" child,
 * that child is parsed into an XDataSelection and hidden attributes come from a "hiddenColumn"
 * child. Otherwise the legacy "conditions" and "columnSelect" children are read into the attr's
 * existing selection. Each legacy condition is parsed by the helper that
 * ReportHelper.getReportHelper returns for the inherited reportVersion and reportType fields.
 */
package fendato.report.io.helper;

import fendato.report.internal.ConditionAttr;
import fendato.uql.Condition;
import fendato.uql.XDataSelection;
import fendato.uql.erm.AttributeRef;
import fendato.util.Tool;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ConditionAttrHelper, a helper class to handle ConditionAttr.
 */
public class ConditionAttrHelper extends FilterAttrHelper {
   /**
    * Read method from report element which returns a Object, here is a ConditionAttr.
    * @return Object - a ConditionAttr object has read from the report element.
    */
   public Object read(Element e, Object parameter) throws Exception
   {
      ConditionAttr attr = new ConditionAttr();
      NodeList list = Tool.getChildNodesByTagName(e, "dataselection");

      // The legacy path is taken when there is no "dataselection" child, or when its first item is
      // null.
      if(list.getLength() == 0 || list.item(0) == null) {
         // for backward compatibility, read from column select and conditions
         readLegacyAttributes(attr, e);
      }
      else {
         XDataSelection dataSelect = new XDataSelection(false);
         dataSelect.parseXML((Element) list.item(0));
         attr.setSelection(dataSelect);

         NodeList hiddenColumnList = Tool.getChildNodesByTagName(e, "hiddenColumn");
         // Hidden attributes are read only when there is exactly one "hiddenColumn" child. With
         // zero, or with two or more, they are left unset. getElementsByTagName below matches all
         // descendants, not just direct children.
         if(hiddenColumnList.getLength() == 1) {
            // get the attribute ref list.
            NodeList refList = ((Element) hiddenColumnList.item(0)).
               getElementsByTagName("attributeref");

            Vector v = new Vector();
            for(int i = 0; i < refList.getLength(); i++) {
               Element ele = (Element) refList.item(i);
               String entity = Tool.getAttribute(ele, "entity");
               // A missing or empty entity both become null, so the AttributeRef carries no
               // entity. The attribute name is not normalized this way.
               entity = (entity == null || entity.equals("")) ? null : entity;
               String attr2 = Tool.getAttribute(ele, "attribute");
               v.addElement(new AttributeRef(entity, attr2));
            }

            attr.setHiddenAttributes(v);
         }
      }

      return attr;
   }

   /**
    * Used to read ConditionAttr for old report versions.
    */
   private void readLegacyAttributes(ConditionAttr attr, Element e) throws Exception {
      // Only the first "conditions" child is read. Any further ones are ignored.
      NodeList list = Tool.getChildNodesByTagName(e, "conditions");

      if(list.getLength() > 0) {
         Element ele = (Element) list.item(0);
         readConditions(attr, ele);
      }

      // get column select
      list = Tool.getChildNodesByTagName(e, "columnSelect");

      if(list.getLength() > 0) {
         Element ele = (Element) list.item(0);
         boolean value = false;
         String str = null;
         if((str = Tool.getAttribute(ele, "allInvisible")) != null) {
            // The assignment records whether allInvisible is "true" in any letter case. For
            // example, "TRUE" clears every attribute from the selection and skips the column list,
            // while "yes" or an absent attribute reads the column names below as hidden
            // attributes.
            if(value = str.equalsIgnoreCase("true")) {
               attr.getSelection().removeAllAttributes();
            }
         }

         if(!value) {
            list = Tool.getChildNodesByTagName(ele, "column");
            Vector v = new Vector();
            for(int i = 0; i < list.getLength(); i++) {
               Element node = (Element) list.item(i);
               String value2 = null;
               // Columns without a "name" attribute are skipped. Legacy columns never carry an
               // entity.
               if((value2 = Tool.getAttribute(node, "name")) != null) {
                  v.addElement(new AttributeRef(null, value2));
               }
            }

            // This is called even when the vector is empty, so an empty columnSelect still sets an
            // empty hidden list.
            attr.setHiddenAttributes(v);
         }
      }
   }

  /**
    * Convert from Element to Conditions.
    */
   private void readConditions(ConditionAttr attr, Element e)
      throws Exception
   {
      NodeList columnList = Tool.getChildNodesByTagName(e, "column");

      for(int i = 0; i < columnList.getLength(); i++) {
         Element column = (Element) columnList.item(i);

         if(column != null) {
            // A column with no "name" attribute gets an empty name, and relation defaults to 0. A
            // non-numeric relation makes parseInt throw NumberFormatException.
            String name = "";
            String value = null;

            if((value = Tool.getAttribute(column, "name")) != null) {
               name = value;
            }

            int relation = 0;

            if((value = Tool.getAttribute(column, "relation")) != null) {
               relation = Integer.parseInt(value);
            }

            // c stays null when the column has no "condition" child, and it is passed on as is.
            // Only the first condition child is used.
            Element c = null;
            NodeList conditionList = Tool.getChildNodesByTagName(column, "condition");

            if(conditionList.getLength() > 0) {
               c = (Element) conditionList.item(0);
            }

            ConditionHelper helper = (ConditionHelper) ReportHelper.getReportHelper(c,
               reportVersion, reportType);
            Condition condition = (Condition) helper.read(c, null);
            // Each condition is keyed by an entity-less AttributeRef on the column name, together
            // with its relation.
            attr.getSelection().addCondition(new AttributeRef(null, name), condition, relation);
         }
      }
   }
}
