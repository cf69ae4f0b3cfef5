/*
 * Builds a SortOrder from a sort step element. The caller's option picks the sort type, and the
 * scalar attributes set the order, the grouping interval and the others value. Each namedGroup
 * child adds a named group whose conditions are read by a ConditionHelper.
 */
package fendato.report.io.helper;

import fendato.report.filter.SortOrder;
import fendato.uql.Condition;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SortOrderHelper is sort order object xml step helper.
 */
public class SortOrderHelper extends ReportHelper {
   /**
    * Read a xml step element.
    *
    * @param element an xml step element.
    * @param option the optional parameter.
    */
   public Object read(Element element, Object option) throws Exception {
      // When given, option must be an Integer; without one the type defaults to 1.
      int type = option != null ? ((Integer) option).intValue() : 1;
      SortOrder sort = new SortOrder(type);

      // A null element still yields a SortOrder of the chosen type, with nothing else set.
      if(element == null) {
         return sort;
      }

      String val = Tool.getAttribute(element, "sort");

      if(val != null) {
         sort.setOrder(Integer.parseInt(val));
      }

      double interval = 0.0d;
      int unit = 0;

      val = Tool.getAttribute(element, "interval");

      if(val != null) {
         interval = Double.valueOf(val).doubleValue();
      }

      val = Tool.getAttribute(element, "option");

      if(val != null) {
         unit = Integer.parseInt(val);
      }

      // setInterval is called even when both attributes are missing, then as (0.0, 0); interval
      // "2.5" with option "3" gives setInterval(2.5, 3).
      sort.setInterval(interval, unit);

      val = Tool.getAttribute(element, "others");

      if(val != null) {
         sort.setOthers(Integer.parseInt(val));
      }

      NodeList nlist = Tool.getChildNodesByTagName(element, "namedGroup");

      for(int i = 0; i < nlist.getLength(); i++) {
         Element group = (Element) nlist.item(i);
         String name = Tool.getValue(group);

         // Groups with no text value are skipped along with their conditions.
         if(name == null) {
            continue;
         }

         sort.addGroupName(name);

         NodeList nlist0 =
            Tool.getChildNodesByTagName(group, "condcolumn");
         NodeList nlist1 =
            Tool.getChildNodesByTagName(group, "condition");

         // condcolumn and condition children are paired by position, so the j-th column goes with
         // the j-th condition element.
         for(int j = 0; j < nlist0.getLength(); j++) {
            String column = Tool.getValue((Element) nlist0.item(j));
            Element root = (Element) nlist1.item(j);
            ConditionHelper helper = (ConditionHelper)
               getReportHelper(root, reportVersion, reportType);
            Condition cond = (Condition) helper.read(root, null);
            sort.addGroupCondition(name, column, cond);
         }
      }

      return sort;
   }
}
