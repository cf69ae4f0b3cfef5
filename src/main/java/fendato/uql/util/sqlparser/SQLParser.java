package fendato.uql.util.sqlparser;

import fendato.uql.jdbc.JDBCSelection;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XJoin;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XTrinaryCondition;
import fendato.uql.jdbc.XUnaryCondition;

import java.io.IOException;
import java.text.ParseException;
import java.util.Vector;

/**
 * Recursive-descent parser of a SELECT statement into a UniformSQL, and of a search condition
 * into its XFilterNode tree. A column path such as t.col becomes a "Field" expression (its parts
 * unquoted), a subquery a "Subquery" expression, and any other operand "Other" text.
 */
public class SQLParser implements SQLTokenTypes {
   /**
    * Create a parser reading the tokens of a lexer.
    */
   public SQLParser(SQLLexer lexer) {
      this.lexer = lexer;
   }

   /**
    * Parse one SELECT statement, with an optional order by clause and closing semicolon, into
    * sql. The statement must end the input.
    */
   public void direct_select_stmt_n_rows(UniformSQL sql) throws IOException, ParseException {
      // ORDER BY is taken only at the top level. query_spec, which subqueries also use, stops
      // before it.
      query_spec(sql);

      if(LA(1) == ORDER) {
         order_by(sql);
      }

      // The semicolon is optional, but nothing may follow it.
      accept(SEMI);
      match(EOF);
   }

   /**
    * Parse like direct_select_stmt_n_rows, printing each token taken to standard error.
    */
   public void direct_select_stmt_n_rows_debug(UniformSQL sql)
      throws IOException, ParseException
   {
      debug = true;
      direct_select_stmt_n_rows(sql);
   }

   /**
    * Parse a search condition that makes up the whole input, e.g. "a.x = b.y and c > 5".
    * @return the condition tree: an XSet for and/or, an XJoin for an equality or outer join of
    * two columns, and an XUnaryCondition, XBinaryCondition or XTrinaryCondition for the other
    * predicates.
    */
   public XFilterNode search_condition() throws IOException, ParseException {
      XFilterNode node = or_condition();

      match(EOF);
      return node;
   }

   private void query_spec(UniformSQL sql) throws IOException, ParseException {
      match(SELECT);

      // Only one of distinct and all is taken. A second keyword is read as a select item and
      // fails.
      if(accept(DISTINCT)) {
         sql.setDistinct(true);
      }
      else if(accept(ALL)) {
         sql.setAll(true);
      }

      JDBCSelection sel = new JDBCSelection();

      do {
         select_item(sel);
      }
      while(accept(COMMA));

      sql.setSelection(sel);
      match(FROM);

      // conditions of join ... on, added to the where condition
      Vector joins = new Vector();

      table_ref(sql);

      while(true) {
         if(accept(COMMA)) {
            table_ref(sql);
         }
         else if(LA(1) == JOIN || LA(1) == INNER || LA(1) == LEFT || LA(1) == RIGHT ||
                 LA(1) == CROSS)
         {
            join(sql, joins);
         }
         else {
            break;
         }
      }

      // Read before the held-back join conditions are applied, because setWhere replaces whatever
      // was set.
      sql.setWhere(accept(WHERE) ? or_condition() : null);

      for(int i = 0; i < joins.size(); i++) {
         XFilterNode node = (XFilterNode) joins.elementAt(i);

         if(node instanceof XJoin) {
            sql.addJoin((XJoin) node);
         }
         else {
            // On-conditions that are not column equalities are and-ed onto the where condition.
            // For example, "on o.id = c.id and o.n > 1" adds o.n > 1 to it.
            sql.setWhere(sql.getWhere() == null ? node : and(sql.getWhere(), node));
         }
      }

      if(accept(GROUP)) {
         match(BY);
         Vector fields = new Vector();

         do {
            fields.addElement(value_expr().toString());
         }
         while(accept(COMMA));

         sql.setGroupBy(fields.toArray());
      }

      if(accept(HAVING)) {
         sql.setHaving(or_condition());
      }
   }

   /**
    * A column with a table prefix is tied to that table; anything else is kept as written.
    */
   private void select_item(JDBCSelection sel) throws IOException, ParseException {
      if(accept(STAR)) {
         sel.addColumn("*");
         return;
      }

      XExpression exp = value_expr();
      String column = exp.toString();
      int dot = column.lastIndexOf('.');

      sel.addColumn(column);

      // The table is the text before the last dot, e.g. s.t.c is tied to s.t. A column without a
      // prefix is tied to no table.
      if(exp.getType().equals("Field") && dot > 0) {
         sel.setTable(column, column.substring(0, dot));
      }

      // Any name right after the item is its alias, so "select a b" names column a as "b".
      // Keywords such as from are not names.
      if(accept(AS) || isName(LA(1))) {
         sel.setAlias(column, name());
      }
   }

   /**
    * A table or subquery with an optional alias.
    */
   private String table_ref(UniformSQL sql) throws IOException, ParseException {
      Object table;

      if(accept(OPEN_PAREN)) {
         UniformSQL sub = new UniformSQL();

         query_spec(sub);
         match(CLOSE_PAREN);
         table = sub;
      }
      else {
         String path = name();

         while(accept(DOT)) {
            path += "." + name();
         }

         table = path;
      }

      // a subquery needs an alias
      String alias = accept(AS) || isName(LA(1)) || table instanceof UniformSQL ?
         name() : (String) table;

      sql.addTable(alias, table);
      return alias;
   }

   /**
    * A join ... on clause. Equalities of two columns become XJoins, "*=" for a left and "=*"
    * for a right outer join, with the joined table's column on the right; other parts of the on
    * condition go to the where condition.
    */
   private void join(UniformSQL sql, Vector joins) throws IOException, ParseException {
      String op = "=";

      if(accept(CROSS)) {
         // A cross join only adds the table; it has no on clause.
         match(JOIN);
         table_ref(sql);
         return;
      }
      else if(accept(LEFT)) {
         // Left and right outer joins use the "*=" and "=*" operators, and a plain or inner join
         // uses "=".
         op = "*=";
         accept(OUTER);
      }
      else if(accept(RIGHT)) {
         op = "=*";
         accept(OUTER);
      }
      else {
         accept(INNER);
      }

      match(JOIN);
      String alias = table_ref(sql);
      match(ON);
      addJoins(or_condition(), op, alias, joins);
   }

   private void addJoins(XFilterNode node, String op, String alias, Vector joins) {
      // Only an un-negated and is split into its parts. An or, or a negated set, goes to the where
      // condition whole.
      if(node instanceof XSet && ((XSet) node).getRelation().equals("and") && !node.isIsNot()) {
         for(int i = 0; i < node.getChildCount(); i++) {
            addJoins((XFilterNode) node.getChild(i), op, alias, joins);
         }
      }
      else if(node instanceof XJoin && !node.isIsNot() && ((XJoin) node).getOp().equals("=")) {
         XExpression exp1 = ((XJoin) node).getExpression1();
         XExpression exp2 = ((XJoin) node).getExpression2();

         // Puts the joined table's column second. For example, "left join o on o.id = c.id" gives
         // XJoin(c.id, o.id, "*=").
         if(exp1.toString().startsWith(alias + ".")) {
            joins.addElement(new XJoin(exp2, exp1, op));
         }
         else {
            joins.addElement(new XJoin(exp1, exp2, op));
         }
      }
      else {
         joins.addElement(node);
      }
   }

   /**
    * Join two conditions with "and".
    */
   private static XFilterNode and(XFilterNode node1, XFilterNode node2) {
      XSet set = new XSet("and");

      set.addChild(node1);
      set.addChild(node2);
      return set;
   }

   private void order_by(UniformSQL sql) throws IOException, ParseException {
      match(ORDER);
      match(BY);

      do {
         String field = value_expr().toString();
         String order = null;

         if(LA(1) == ASC || LA(1) == DESC) {
            // The direction is lower-cased, and it is null when none is given.
            order = consume().toLowerCase();
         }

         sql.setOrderBy(field, order);
      }
      while(accept(COMMA));
   }

   private XFilterNode or_condition() throws IOException, ParseException {
      XFilterNode node = and_condition();

      // A single operand is returned as it is, not wrapped in a set. "a or b or c" gives one set
      // of three.
      if(LA(1) != OR) {
         return node;
      }

      XSet set = new XSet("or");
      set.addChild(node);

      while(accept(OR)) {
         set.addChild(and_condition());
      }

      return set;
   }

   private XFilterNode and_condition() throws IOException, ParseException {
      XFilterNode node = not_condition();

      // and binds tighter than or, since each or operand is read here.
      if(LA(1) != AND) {
         return node;
      }

      XSet set = new XSet("and");
      set.addChild(node);

      while(accept(AND)) {
         set.addChild(not_condition());
      }

      return set;
   }

   private XFilterNode not_condition() throws IOException, ParseException {
      if(accept(NOT)) {
         XFilterNode node = not_condition();

         // Each not flips the flag, so "not not x" gives x unnegated.
         node.setIsNot(!node.isIsNot());
         return node;
      }

      // "(" starts either a nested condition or an expression such as (a + b) > 1: try the
      // condition first and read it again as a predicate if that fails
      if(LA(1) == OPEN_PAREN && LA(2) != SELECT) {
         // All tokens read stay buffered, so resetting pos replays them without reading the lexer
         // again. In a debug run, replayed tokens are printed twice.
         int mark = pos;

         try {
            match(OPEN_PAREN);
            XFilterNode node = or_condition();
            match(CLOSE_PAREN);
            return node;
         }
         catch(ParseException ex) {
            pos = mark;
         }
      }

      return predicate();
   }

   private XFilterNode predicate() throws IOException, ParseException {
      if(accept(EXISTS)) {
         return new XUnaryCondition(subquery(), "exists");
      }

      XExpression exp1 = value_expr();
      // not may come before between, in or like. With is, only "is not null" negates, and not
      // before a comparison is an error.
      boolean not = accept(NOT);
      XFilterNode node;

      if(accept(BETWEEN)) {
         XExpression exp2 = value_expr();
         match(AND);
         node = new XTrinaryCondition(exp1, exp2, value_expr(), "between");
      }
      else if(accept(IN)) {
         XExpression exp2;

         // LA(1) is the "(" here; a select after it makes the list a subquery.
         if(LA(2) == SELECT) {
            exp2 = subquery();
         }
         else {
            match(OPEN_PAREN);
            String list = "(" + additive();

            while(accept(COMMA)) {
               list += ", " + additive();
            }

            match(CLOSE_PAREN);
            // List items are joined into one Other expression, e.g. "(1, 2, 3)".
            exp2 = new XExpression(list + ")", "Other");
         }

         node = new XBinaryCondition(exp1, exp2, "in");
      }
      else if(accept(LIKE)) {
         node = new XBinaryCondition(exp1, value_expr(), "like");
      }
      else if(!not && accept(IS)) {
         not = accept(NOT);
         match(NULL);
         node = new XUnaryCondition(exp1, "is null");
      }
      else if(!not && LA(1) >= EQ && LA(1) <= RJ) {
         String op = consume();
         XExpression exp2 = value_expr();

         // Two columns compared by =, *= or =* make an XJoin. Any other pairing, e.g. t.x > 5,
         // makes an XBinaryCondition.
         if(exp1.getType().equals("Field") && exp2.getType().equals("Field") &&
            (op.equals("=") || op.equals("*=") || op.equals("=*")))
         {
            node = new XJoin(exp1, exp2, op);
         }
         else {
            node = new XBinaryCondition(exp1, exp2, op);
         }
      }
      else {
         throw error("a comparison");
      }

      // For is null, this holds the not read after is.
      node.setIsNot(not);
      return node;
   }

   private XExpression subquery() throws IOException, ParseException {
      UniformSQL sub = new UniformSQL();

      match(OPEN_PAREN);
      query_spec(sub);
      match(CLOSE_PAREN);
      return new XExpression(sub, "Subquery");
   }

   /**
    * An operand: a subquery, a lone column path ("Field") or any other expression ("Other").
    */
   private XExpression value_expr() throws IOException, ParseException {
      if(LA(1) == OPEN_PAREN && LA(2) == SELECT) {
         return subquery();
      }

      int start = pos;
      String text = additive();

      // Field only when one column path spans the whole expression. "t.x" is a Field, while "t.x +
      // 1" and "-t.x" start or end elsewhere and are Other.
      return start == pathStart && pos == pathEnd ?
         new XExpression(path, "Field") : new XExpression(text, "Other");
   }

   private String additive() throws IOException, ParseException {
      String text = term();

      while(LA(1) == PLUS || LA(1) == MINUS || LA(1) == CONCATENATION_OP) {
         text += " " + consume() + " " + term();
      }

      return text;
   }

   private String term() throws IOException, ParseException {
      String text = factor();

      while(LA(1) == STAR || LA(1) == DIV) {
         text += " " + consume() + " " + factor();
      }

      return text;
   }

   private String factor() throws IOException, ParseException {
      if(LA(1) == PLUS || LA(1) == MINUS) {
         // The sign is joined without a space, e.g. -5.
         return consume() + factor();
      }

      switch(LA(1)) {
      case UNSIGNED_NUM_LIT:
      case STRING_LITERAL:
      case QUESTION_MARK:
      case SPIDENT_VAR:
      case NULL:
         return consume();
      case OPEN_PAREN:
         consume();
         String text = "(" + additive() + ")";
         match(CLOSE_PAREN);
         return text;
      }

      // function call, e.g. count(*) or sum(distinct t.x)
      if(LA(1) == IDENT && LA(2) == OPEN_PAREN) {
         // The name and "(" are taken together, so an IDENT followed by "(" is never a column. For
         // example, sum(distinct t.x) becomes the text "sum(distinct t.x)".
         String text = consume() + consume();

         if(LA(1) == STAR) {
            text += consume();
         }
         else if(LA(1) != CLOSE_PAREN) {
            if(LA(1) == DISTINCT || LA(1) == ALL) {
               text += consume() + " ";
            }

            text += additive();

            while(accept(COMMA)) {
               text += ", " + additive();
            }
         }

         match(CLOSE_PAREN);
         return text + ")";
      }

      // column path: a lone name keeps its quotes, a longer path is kept unquoted
      if(!isName(LA(1))) {
         throw error("an expression");
      }

      pathStart = pos;
      String raw = quoted(LA(1), name());
      String full = lexerText(pathStart);
      int parts = 1;

      while(accept(DOT)) {
         int type = LA(1);
         // A * after a dot, as in t.*, is taken as a path part.
         String part = type == STAR ? consume() : name();

         raw += "." + quoted(type, part);
         full += "." + part;
         parts++;
      }

      pathEnd = pos;
      // A one-part path keeps its quotes, while a longer path is unquoted: "My T".c gives My T.c.
      // raw keeps the quotes for the expression text.
      path = parts > 1 ? full : raw;
      return raw;
   }

   /**
    * Get a name: an identifier or a quoted identifier without its quotes.
    */
   private String name() throws IOException, ParseException {
      if(!isName(LA(1))) {
         throw error("a name");
      }

      return consume();
   }

   private static boolean isName(int type) {
      return type == IDENT || type == SPIDENT || type == SPIDENT_BRACKET;
   }

   /**
    * Write a name as SQL text, in double quotes if it was quoted.
    */
   private static String quoted(int type, String name) {
      return isName(type) && type != IDENT ? "\"" + name + "\"" : name;
   }

   private String lexerText(int i) {
      return (String) texts.elementAt(i);
   }

   /**
    * Get the type of the i-th token ahead, reading it from the lexer when needed.
    */
   private int LA(int i) throws IOException, ParseException {
      while(types.size() < pos + i) {
         // Once EOF is read the lexer is not called again, so lookahead past the end keeps giving
         // EOF.
         int type = types.size() > 0 && lastType() == EOF ? EOF : lexer.nextToken();

         types.addElement(Integer.valueOf(type));
         texts.addElement(lexer.getText());
         // types, texts and lines are parallel lists indexed by token position.
         lines.addElement(Integer.valueOf(lexer.getLine()));
      }

      return ((Integer) types.elementAt(pos + i - 1)).intValue();
   }

   private int lastType() {
      return ((Integer) types.lastElement()).intValue();
   }

   /**
    * Take the current token.
    * @return its text.
    */
   private String consume() throws IOException, ParseException {
      LA(1);
      String text = lexerText(pos++);

      if(debug) {
         System.err.println("token: " + text);
      }

      return text;
   }

   private boolean accept(int type) throws IOException, ParseException {
      if(LA(1) != type) {
         return false;
      }

      consume();
      return true;
   }

   private void match(int type) throws IOException, ParseException {
      if(!accept(type)) {
         // names must hold every type passed to match; any other type would print as null.
         throw error(type == EOF ? "the end" : names[type]);
      }
   }

   private ParseException error(String expected) throws IOException, ParseException {
      // Makes sure the current token is buffered before its line is looked up.
      LA(1);
      int line = ((Integer) lines.elementAt(pos)).intValue();
      String found = LA(1) == EOF ? "the end" : "'" + lexerText(pos) + "'";

      return new ParseException("line " + line + ": expected " + expected + " but found " +
                                found, line);
   }

   /**
    * Indexed by token type, up to CONCATENATION_OP.
    */
   private static final String[] names = new String[CONCATENATION_OP + 1];

   static {
      names[SELECT] = "select";
      names[FROM] = "from";
      names[AND] = "and";
      names[NULL] = "null";
      names[BY] = "by";
      names[JOIN] = "join";
      names[ON] = "on";
      names[ORDER] = "order";
      names[OPEN_PAREN] = "(";
      names[CLOSE_PAREN] = ")";
   }

   private SQLLexer lexer;
   private boolean debug = false;
   // tokens read so far, and the index of the current one
   private Vector types = new Vector();
   private Vector texts = new Vector();
   private Vector lines = new Vector();
   private int pos = 0;
   // the token range and value of the last column path read
   private int pathStart = -1;
   /**
    * value_expr compares these with an expression's own start and end to tell a lone column path.
    */
   private int pathEnd = -1;
   private String path;
}
