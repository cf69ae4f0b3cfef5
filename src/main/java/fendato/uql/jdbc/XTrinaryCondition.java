package fendato.uql.jdbc;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A condition with three operands, "a between b and c".
 */
public class XTrinaryCondition extends XFilterNode {
   /**
    * Create an empty condition; parseXML or the setter fills it.
    */
   public XTrinaryCondition() {
      // The name must match the "XTrinaryCondition" tag that create reads.
      super("XTrinaryCondition");
   }

   /**
    * Create a condition.
    */
   public XTrinaryCondition(XExpression exp1, XExpression exp2,
                            XExpression exp3, String op) {
      this();
      this.exp1 = exp1;
      this.exp2 = exp2;
      this.exp3 = exp3;
      this.op = op;
   }

   /**
    * Get the operator.
    */
   public String getOp() {
      return op;
   }

   /**
    * Get the tested operand.
    */
   public XExpression getExpression1() {
      return exp1;
   }

   /**
    * Get the lower bound.
    */
   public XExpression getExpression2() {
      return exp2;
   }

   /**
    * Get the upper bound.
    */
   public XExpression getExpression3() {
      return exp3;
   }

   /**
    * Write the condition as XML.
    */
   public void writeXML(PrintWriter out) {
      writeStart(out, op);
      exp1.writeXML(out);
      exp2.writeXML(out);
      exp3.writeXML(out);
      // This closing tag matches the name given in the constructor.
      out.println("</XTrinaryCondition>");
   }

   /**
    * Read the condition written by writeXML.
    */
   public void parseXML(Element elem) throws Exception {
      parseNot(elem);
      op = elem.getAttribute("op");
      // The expressions must come in order: tested operand, lower bound, upper bound. Fewer than
      // three throws ArrayIndexOutOfBoundsException.
      XExpression[] exps = parseExpressions(elem);
      exp1 = exps[0];
      exp2 = exps[1];
      exp3 = exps[2];
   }

   /**
    * Copy the condition.
    */
   public Object clone() {
      XTrinaryCondition cond = new XTrinaryCondition(
         (XExpression) exp1.clone(), (XExpression) exp2.clone(),
         (XExpression) exp3.clone(), op);
      // The negation is carried to the copy with the copied operands.
      cond.setIsNot(isIsNot());
      return cond;
   }

   private XExpression exp1;
   private XExpression exp2;
   private XExpression exp3;
   private String op;
}
