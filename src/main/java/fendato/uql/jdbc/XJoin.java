package fendato.uql.jdbc;

/**
 * A join condition between columns of two tables. The "*=" operator is a
 * left outer join and "=*" a right outer join; others are inner joins.
 */
public class XJoin extends XBinaryCondition {
   /**
    * Create an empty join; parseXML fills it.
    */
   public XJoin() {
      // The "XJoin" name makes it write and read back as a join, not a plain binary condition.
      super("XJoin");
   }

   /**
    * Create a join.
    * @param exp1 the column of the left table.
    * @param exp2 the column of the right table.
    * @param op the operator.
    */
   public XJoin(XExpression exp1, XExpression exp2, String op) {
      // this() sets the node name; the operands are then set directly.
      this();
      this.exp1 = exp1;
      this.exp2 = exp2;
      this.op = op;
   }
}
