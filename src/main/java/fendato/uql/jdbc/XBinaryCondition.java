package fendato.uql.jdbc;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A condition with two operands, such as "a = b", "a like 'x%'" or
 * "a in (subquery)". An outer join is written with the "*=" (left) or "=*"
 * (right) operator.
 */
public class XBinaryCondition extends XFilterNode {
   /**
    * Create an empty condition; parseXML fills it.
    */
   public XBinaryCondition() {
      // The node name must be "XBinaryCondition", the tag XFilterNode.create reads back.
      this("XBinaryCondition");
   }

   /**
    * Create a condition.
    * @param exp1 the left operand.
    * @param exp2 the right operand.
    * @param op the operator.
    */
   public XBinaryCondition(XExpression exp1, XExpression exp2, String op) {
      this();
      this.exp1 = exp1;
      this.exp2 = exp2;
      this.op = op;
   }

   /**
    * Constructor for subclasses, with the node name.
    */
   protected XBinaryCondition(String name) {
      // XJoin passes "XJoin", so writeXML writes and closes its own tag.
      super(name);
   }

   /**
    * Check if an operator is written before both operands. No binary
    * operator of the SQL the parser reads is, so this is false.
    */
   public static boolean isPrefixOp(String op) {
      return false;
   }

   /**
    * Check if an operator is written after both operands. No binary
    * operator of the SQL the parser reads is, so this is false.
    */
   public static boolean isPostfixOp(String op) {
      return false;
   }

   /**
    * Get the operator.
    */
   public String getOp() {
      return op;
   }

   /**
    * Get the left operand.
    */
   public XExpression getExpression1() {
      return exp1;
   }

   /**
    * Get the right operand.
    */
   public XExpression getExpression2() {
      return exp2;
   }

   /**
    * Write the condition as XML.
    */
   public void writeXML(PrintWriter out) {
      writeStart(out, op);
      exp1.writeXML(out);
      exp2.writeXML(out);
      // The closing tag comes from getName, so it matches the start tag for XJoin too.
      out.println("</" + getName() + ">");
   }

   /**
    * Read the condition written by writeXML.
    */
   public void parseXML(Element elem) throws Exception {
      parseNot(elem);
      op = elem.getAttribute("op");
      // The first two expression elements are used in order; any more are ignored. Fewer than two
      // throws ArrayIndexOutOfBoundsException.
      XExpression[] exps = parseExpressions(elem);
      exp1 = exps[0];
      exp2 = exps[1];
   }

   /**
    * Copy the condition.
    */
   public Object clone() {
      // An XJoin is copied as an XJoin, so the copy stays a join.
      XBinaryCondition cond = this instanceof XJoin ? new XJoin() :
         new XBinaryCondition();
      cond.exp1 = (XExpression) exp1.clone();
      cond.exp2 = (XExpression) exp2.clone();
      cond.op = op;
      cond.setIsNot(isIsNot());
      return cond;
   }

   /**
    * Package access lets the XJoin constructor set these.
    */
   XExpression exp1;
   XExpression exp2;
   String op;
}
