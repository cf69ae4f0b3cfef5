package fendato.uql.jdbc;

import fendato.util.Tool;

/**
   * This class is specific for Informix.
   *
   */
public class InformixSQLHelper extends DB2SQLHelper {
   /**
    * build condition string.
    * @return build the condition string.
    */
   protected String buildConditionString(XBinaryCondition condition) {
      String op = condition.getOp();
      XExpression exp1 = condition.getExpression1();
      XExpression exp2 = condition.getExpression2();
      String str;

      // A LIKE pattern that is not already in single or double quotes, nor a $(name) variable, is
      // wrapped in double quotes; a NOT condition is then put inside not ( ).
      if(op.equalsIgnoreCase("like") && !Tool.isVariable(exp2.toString()) &&
	 !(exp2.toString().startsWith("'") && exp2.toString().endsWith("'")) &&
	 !(exp2.toString().startsWith("\"") && exp2.toString().endsWith("\""))) {
	 str = buildExpressionString(exp1) + " " + op.toString() + " " + "\"" +
	    buildExpressionString(exp2) + "\"";
	 str = condition.isIsNot() ? "not (" + str + ")" : str;
      }
      else
	 str = super.buildConditionString(condition);

      return str;
   }
}
