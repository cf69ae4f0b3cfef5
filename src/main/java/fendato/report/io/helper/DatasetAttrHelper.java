/*
 * Builds a DatasetAttr from a report XML element. Attributes on the element are read first, then
 * formula columns through the inherited readFormulaColumns. After that, "groupCol" and "sumCol"
 * children are read in document order. That order matters because each summary column falls back
 * to the element-level formula read earlier. Group sorting is delegated to the helper returned by
 * ReportHelper.getReportHelper for the "groupSort" child.
 */
package fendato.report.io.helper;

import fendato.report.filter.SortOrder;
import fendato.report.internal.DatasetAttr;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DatasetAttrHelper, a helper class to handle DatasetAttr.
 */
public class DatasetAttrHelper extends FilterAttrHelper {
   /**
    * Read method from report element which returns a Object, here is a DatasetAttr.
    * @return Object - a DatasetAttr object has read from the report element.
    */
   public Object read(Element e, Object parameter) throws Exception {
      DatasetAttr attr = new DatasetAttr();
      // This must run before the child loop, because readSummaryColumn uses the formula set here
      // as its default.
      readFilterProperties(attr, e);
      readFormulaColumns(attr, e);

      NodeList list = e.getChildNodes();

      for(int i = 0; i < list.getLength(); i++) {
         if(list.item(i) instanceof Element) {
            Element ele = (Element) list.item(i);

            if(ele.getTagName().equals("groupCol")) {
               readGroupColumn(attr, ele);
            }
            else if(ele.getTagName().equals("sumCol")) {
               readSummaryColumn(attr, ele);
            }
         }
      }

      return attr;
   }

   /**
    * Read general property from Element e to DatasetAttr.
    */
   private void readFilterProperties(DatasetAttr attr, Element e) {
      String value = null;

      if((value = Tool.getAttribute(e, "sorted")) != null) {
         attr.setSorted(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "rowMajor")) != null) {
         attr.setRowMajor(value.equalsIgnoreCase("true"));
      }

      // Unlike the flags above, these are set without a presence check. So whatever
      // Tool.getAttribute yields for a missing attribute is stored as is.
      attr.setLabelColumn(Tool.getAttribute(e, "labelCol"));
      attr.setLabelDateFormat(Tool.getAttribute(e, "labelFormat"));
      attr.setDatasetLabelColumn(Tool.getAttribute(e, "datasetLabelCol"));
      attr.setDatasetLabelDateFormat(Tool.getAttribute(e, "datasetLabelFormat"));
      // This element-level formula becomes the default for every summary column that has no
      // formula of its own.
      attr.setFormula(Tool.getAttribute(e, "formula"));
      attr.setSummaryColumn(Tool.getAttribute(e, "summaryCol"));
      attr.setTopNGroupCol(Tool.getAttribute(e, "topNGroupCol"));
      attr.setTopNSummaryCol(Tool.getAttribute(e, "topNSummaryCol"));

      if((value = Tool.getAttribute(e, "topN")) != null) {
         attr.setTopN(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(e, "topNReverse")) != null) {
         attr.setTopNReverse(value.equalsIgnoreCase("true"));
      }
   }

   /**
    * Read dataset group column from Element e to DatasetAttr attr.
    */
   private void readGroupColumn(DatasetAttr attr, Element e)
      throws Exception
   {
      Element sortelem = null;
      NodeList list = Tool.getChildNodesByTagName(e, "groupSort");

      // Only the first "groupSort" child is used. If there is none, sortelem stays null and is
      // passed on as null.
      if(list.getLength() > 0) {
         sortelem = (Element) list.item(0);
      }

      list = Tool.getChildNodesByTagName(e, "column");
      String[] names = new String[list.getLength()];
      String value = null;

      for(int i = 0; i < list.getLength(); i++) {
         Element ele = (Element) list.item(i);
         // value is overwritten on each pass, so only the last column's "order" attribute counts.
         // For example, with orders "2" and then none, value ends null and the groupCol's own
         // order is used instead.
         value = Tool.getAttribute(ele, "order");
         names[i] = Tool.getValue(ele);
      }

      // A groupCol with no column children adds no group, no order and no summarize flag.
      if(names.length > 0) {
         attr.addGroupCol(names);
         // the column order wins over the group element's order
         int order = 1;

         if(value != null) {
            order = Integer.parseInt(value);
         }
         else if((value = Tool.getAttribute(e, "order")) != null) {
            order = Integer.parseInt(value);
         }

         SortOrderHelper helper = (SortOrderHelper) ReportHelper.getReportHelper(sortelem,
            reportVersion, reportType);
         // The resolved order is handed to the SortOrderHelper as its Integer parameter, together
         // with the possibly null groupSort element.
         SortOrder order2 = (SortOrder) helper.read(sortelem, Integer.valueOf(order));
         attr.setGroupOrder(names, order2);

         // value is reused here, so a non-null column order from above does not affect this
         // lookup, because getAttribute reassigns it.
         if((value = Tool.getAttribute(e, "summarize")) != null) {
            attr.setSummarize(names, value.equalsIgnoreCase("true"));
         }
      }
   }

   /**
    * Read summary column from Element e to DatasetAttr attr.
    */
   private void readSummaryColumn(DatasetAttr attr, Element e) {
      String name = Tool.getValue(e);
      // This starts from the element-level formula, and the summary column's own "formula"
      // attribute overrides it.
      String formula = attr.getFormula();
      String value2 = null;

      if((value2 = Tool.getAttribute(e, "formula")) != null) {
         formula = value2;
      }

      attr.addSummaryCol(name);
      // Once addSummaryCol has run, count - 1 is the index of the column just added. For example,
      // the third sumCol gets index 2.
      attr.setFormula(attr.getSummaryColCount() - 1, formula);
   }
}
