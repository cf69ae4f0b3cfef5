package fendato.report.io.helper;

import fendato.report.filter.SortOrder;
import fendato.report.internal.GroupAttr;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GroupAttrHelper extends FilterAttrHelper {
   /**
    * Read a GroupAttr from a XML Document Element.
    * @param root the XML document element that is associated by this helper.
    * @param obj a null object.
    * @return the GroupAttr that is associated with this helper.
    */
   public Object read(Element root, Object obj)
      throws Exception
   {
      // Common flags and formula columns are read first. groupCol and sumCol children are then
      // handled in document order, so summary column indexes follow their order in the XML.
      GroupAttr group = new GroupAttr();

      readFilterProperties(group, root);
      readFormulaColumns(group, root);

      NodeList nl = root.getChildNodes();

      for(int i = 0; i < nl.getLength(); i++) {
         if(!(nl.item(i) instanceof Element)) {
            continue;
         }

         Element el = (Element) nl.item(i);

         if(el.getTagName().equals("groupCol")) {
            NodeList cl = Tool.getChildNodesByTagName(el, "column");

            // A groupCol with column children uses the nested form; otherwise its own text is the
            // single column name.
            if(cl.getLength() > 0) {
               readGroupColumn(group, el);
            }
            else {
               readGroupColumn2(group, el);
            }
         }
         else if(el.getTagName().equals("sumCol")) {
            // The root's formula attribute is the default for every sumCol, and a formula
            // attribute on the sumCol overrides it.
            readSummaryColumn(group, el, Tool.getAttribute(root, "formula"));
         }
      }

      return group;
   }

   /**
    * Read filter common properties.
    */
   private void readFilterProperties(GroupAttr filter, Element el) {
      String val = null;

      if((val = Tool.getAttribute(el, "sorted")) != null) {
         filter.setSorted(val.equalsIgnoreCase("true"));
      }

      if((val = Tool.getAttribute(el, "showHeader")) != null) {
         filter.setShowHeader(val.equalsIgnoreCase("true"));
      }

      if((val = Tool.getAttribute(el, "showGroupCols")) != null) {
         filter.setShowGroupCols(val.equalsIgnoreCase("true"));
      }

      if((val = Tool.getAttribute(el, "inplace")) != null) {
         filter.setInPlaceHeader(val.equalsIgnoreCase("true"));
      }

      if((val = Tool.getAttribute(el, "breakAfter")) != null) {
         filter.setBreakAfter(val.equalsIgnoreCase("true"));
      }

      if((val = Tool.getAttribute(el, "grandTotal")) != null) {
         filter.setGrandTotal(val.equalsIgnoreCase("true"));
      }

      if((val = Tool.getAttribute(el, "topN")) != null) {
         filter.setTopN(Integer.parseInt(val));
      }

      if((val = Tool.getAttribute(el, "topNReverse")) != null) {
         filter.setTopNReverse(val.equalsIgnoreCase("true"));
      }

      // These labels and top-N columns are always set, so an absent attribute sets them to null
      // rather than keeping the previous value.
      filter.setGrandLabel(Tool.getAttribute(el, "grandLabel"));
      filter.setSummaryLabel(Tool.getAttribute(el, "summaryLabel"));
      filter.setTopNGroupCol(Tool.getAttribute(el, "topNGroupCol"));
      filter.setTopNSummaryCol(Tool.getAttribute(el, "topNSummaryCol"));
   }

   /**
    * Read a group column from an XML Document Element.
    * @param group the GroupAttribute object.
    * @param el the XML document element associated with.
    */
   private void readGroupColumn(GroupAttr group, Element el)
      throws Exception
   {
      NodeList nl1 = null;
      Element el1 = null;
      nl1 = Tool.getChildNodesByTagName(el, "groupSort");

      if(nl1.getLength() > 0) {
         el1 = (Element) nl1.item(0);
      }

      nl1 = Tool.getChildNodesByTagName(el, "column");
      String[] cols = new String[nl1.getLength()];
      String order = null;

      // Every column's value is collected, but only the last column's order attribute survives the
      // loop.
      for(int j = 0; j < nl1.getLength(); j++) {
         Element col = (Element) nl1.item(j);
         order = Tool.getAttribute(col, "order");
         cols[j] = Tool.getValue(col);
      }

      if(cols.length > 0) {
         group.addGroupCol(cols);
         // The sort order defaults to 1. The last column's order attribute wins, then the
         // groupCol's own order attribute.
         int order2 = 1;

         if(order != null) {
            order2 = Integer.parseInt(order);
         }
         else if((order = Tool.getAttribute(el, "order")) != null) {
            order2 = Integer.parseInt(order);
         }

         // el1 is the first groupSort child, or stays null when the groupCol has none.
         SortOrderHelper helper = (SortOrderHelper) getReportHelper(el1,
            reportVersion, reportType);
         SortOrder sorder = (SortOrder) helper.read(el1, new Integer(order2));
         group.setGroupOrder(cols, sorder);

         if((order = Tool.getAttribute(el, "summarize")) != null) {
            group.setSummarize(cols, order.equalsIgnoreCase("true"));
         }
      }
   }

   /**
    * Read a group column from an XML Document Element.
    * @param group the GroupAttribute object.
    * @param el the XML document element associated with.
    */
   private void readGroupColumn2(GroupAttr group, Element el) {
      String name = Tool.getValue(el);

      if(name != null && !name.equals("")) {
         String[] names = new String[1];
         names[0] = name;
         group.addGroupCol(names);
         group.setGroupOrder(names, new SortOrder(1));
         String str;

         if((str = Tool.getAttribute(el, "summarize")) != null) {
            group.setSummarize(names, str.equalsIgnoreCase("true"));
         }
      }
   }

   /**
    * Read a summary column from an XML Document Element.
    * @param group the GroupAttribute object.
    * @param el the XML document element associated with.
    */
   private void readSummaryColumn(GroupAttr group, Element el,
                                  String formula) {
      String name = Tool.getValue(el);
      String temp = formula;
      String str;

      if((str = Tool.getAttribute(el, "formula")) != null) {
         temp = str;
      }

      group.addSummaryCol(name);
      // The formula goes to the last summary index, which assumes addSummaryCol appends the column
      // just added.
      group.setFormula(group.getSummaryColCount() - 1, temp);
   }
}
