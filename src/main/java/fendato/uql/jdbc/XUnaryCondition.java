package fendato.uql.jdbc;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A condition with one operand, such as "x is null" or "exists (subquery)".
 */
public class XUnaryCondition extends XFilterNode {
   /**
    * Create an empty condition; parseXML or the setters fill it.
    */
   public XUnaryCondition() {
      super("XUnaryCondition");
   }

   /**
    * Create a condition.
    * @param exp the operand.
    * @param op the operator, e.g. "is null" or "exists".
    */
   public XUnaryCondition(XExpression exp, String op) {
      this();
      this.exp1 = exp;
      this.op = op;
   }

   /**
    * Check if an operator is written before its operand. "exists",
    * "unique" and the aggregates are; the others, like "is null", follow it.
    */
   public static boolean isPrefixOp(String op) {
      // The match ignores case; a null operator matches nothing and gives false.
      for(int i = 0; i < prefixOps.length; i++) {
         if(prefixOps[i].equalsIgnoreCase(op)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Get the operator.
    */
   public String getOp() {
      return op;
   }

   /**
    * Get the operand.
    */
   public XExpression getExpression1() {
      return exp1;
   }

   /**
    * Write the condition as XML.
    */
   public void writeXML(PrintWriter out) {
      writeStart(out, op);
      exp1.writeXML(out);
      out.println("</XUnaryCondition>");
   }

   /**
    * Read the condition written by writeXML.
    */
   public void parseXML(Element elem) throws Exception {
      parseNot(elem);
      op = elem.getAttribute("op");
      // Only the first expression element is used. With none, this throws
      // ArrayIndexOutOfBoundsException.
      exp1 = parseExpressions(elem)[0];
   }

   /**
    * Copy the condition.
    */
   public Object clone() {
      XUnaryCondition cond =
         new XUnaryCondition((XExpression) exp1.clone(), op);
      // The negation is carried to the copy with the copied operand.
      cond.setIsNot(isIsNot());
      return cond;
   }

   /**
    * Operators written before the operand; any other is written after it.
    */
   private static final String[] prefixOps = {
      "exists", "unique", "sum", "count", "max", "min", "average"
   };
   private XExpression exp1;
   private String op;
}
