package fendato.report.io.helper;

import fendato.uql.Condition;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ConditionHelper, a helper class to handle Condition.
 */
public class ConditionHelper extends ReportHelper {
   /**
    * Read method from report element which returns a Object, here is a Condition.
    * @return Object - a Condition object has read from the report element.
    */
   public Object read(Element e, Object parameter) throws Exception {
      Condition condition = new Condition();

      // The type is set before the values are read because each condition_data entry is converted
      // with condition.getType().
      condition.setType(Tool.getAttribute(e, "type"));

      String value = null;

      if((value = Tool.getAttribute(e, "negated")) != null) {
         condition.setNegated(value.equalsIgnoreCase("true"));
      }

      if((value = Tool.getAttribute(e, "operation")) != null) {
         condition.setOperation(Integer.parseInt(value));
      }

      if((value = Tool.getAttribute(e, "equal")) != null) {
         condition.setEqual(value.equalsIgnoreCase("true"));
      }

      NodeList list = Tool.getChildNodesByTagName(e, "condition_data");

      for(int i = 0; i < list.getLength(); i++) {
         // Values are added in document order; each is either a literal or, when written as
         // $(name), a user variable reference.
         value = Tool.getValue((Element) list.item(i));
         condition.addValue(Condition.getObject(condition.getType(), 
            getNameOrValue(value), isUserVariable(value)));
      }

      return condition;
   }

   private boolean isUserVariable(String val) {
      // The length check rejects "$()", so a variable name always has at least one character; for
      // example "$(x)" has length 4.
      return val != null && val.startsWith("$(") && val.endsWith(")") && val.length() > 3;
   }

   private String getNameOrValue(String val) {
      // Strips the "$(" prefix and ")" suffix, for example "$(region)" becomes "region"; other
      // strings pass through unchanged.
      return isUserVariable(val) ? val.substring(2, val.length() -1) : val;
   }
}
