/*
 * Turns a character stream into SQL tokens, one per nextToken call. Each call skips space and
 * comments, decides the token kind from its first character, stores the token text for getText and
 * returns its type. One character of lookahead comes from peek and unread on the PushbackReader.
 * The line counter advances on each newline read in space, comments and quoted text, and each
 * ParseException uses the current line as its offset.
 */
package fendato.uql.util.sqlparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.text.ParseException;
import java.util.Hashtable;

/**
 * Splits SQL text into the tokens of SQLTokenTypes. Keywords are matched case-insensitively;
 * quoted identifiers ("x" or [x]) are returned without their quotes, string literals with them.
 */
public class SQLLexer implements SQLTokenTypes {
   /**
    * Create a lexer reading the SQL text from a stream in the platform's default encoding.
    */
   public SQLLexer(InputStream in) {
      this.in = new PushbackReader(new InputStreamReader(in), 2);
   }

   /**
    * Read the next token.
    * @return the token type; EOF at the end of the input.
    */
   public int nextToken() throws IOException, ParseException {
      int c = skipSpace();
      StringBuffer buf = new StringBuffer();

      // Cleared so that EOF reports an empty text instead of the previous token's.
      text = "";

      if(c < 0) {
         return EOF;
      }

      if(Character.isLetter(c) || c == '_') {
         // Letters, digits, _, $ and # continue a name, e.g. t$1#x, but only a letter or _ can
         // start one; the keyword lookup is lowercased while the text keeps its case.
         while(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
            buf.append((char) c);
            c = in.read();
         }

         unread(c);
         text = buf.toString();
         Integer key = (Integer) keywords.get(text.toLowerCase());

         return key == null ? IDENT : key.intValue();
      }

      // A dot starts a number only before a digit, as in .5; a lone dot falls through to DOT.
      if(Character.isDigit(c) || c == '.' && Character.isDigit(peek())) {
         while(Character.isDigit(c) || c == '.') {
            buf.append((char) c);
            c = in.read();
         }

         // Optional exponent, e.g. 1.5e-3 reads 1.5, then e, the sign and the digits 3.
         if(c == 'e' || c == 'E') {
            buf.append((char) c);
            c = in.read();

            if(c == '+' || c == '-') {
               buf.append((char) c);
               c = in.read();
            }

            while(Character.isDigit(c)) {
               buf.append((char) c);
               c = in.read();
            }
         }

         unread(c);
         text = buf.toString();
         return UNSIGNED_NUM_LIT;
      }

      switch(c) {
      case '\'':
         // readQuoted turns doubled quotes into one, so they are doubled again here and the text
         // is the literal as written: 'it''s' reads as it's, then becomes 'it''s'.
         text = "'" + readQuoted('\'').replace("'", "''") + "'";
         return STRING_LITERAL;
      case '"':
         text = readQuoted('"');
         return SPIDENT;
      case '[':
         text = readQuoted(']');
         return SPIDENT_BRACKET;
      case '$':
         // a report variable such as $(var0), kept whole
         if(peek() == '(') {
            // The loop stops before appending ), so $(var0) gathers $(var0 and the ) is added
            // below; a $ not followed by ( breaks to the error at the end.
            while(c != ')') {
               buf.append((char) c);
               c = in.read();

               if(c < 0) {
                  throw new ParseException("line " + line + ": missing )", line);
               }
            }

            text = buf + ")";
            return SPIDENT_VAR;
         }

         break;
      case '=':
         // =* and *= are the right and left outer join operators the parser turns into joins.
         return match('*', "=", EQ, "=*", RJ);
      case '*':
         return match('=', "*", STAR, "*=", LJ);
      case '>':
         return match('=', ">", GT, ">=", GE);
      case '!':
         if(match('=', "!", 0, "!=", NEQ) == NEQ) {
            return NEQ;
         }

         break;
      case '<':
         // <> is checked first because match looks for only one following character; it returns
         // NE, while != returns NEQ.
         if(peek() == '>') {
            in.read();
            text = "<>";
            return NE;
         }

         return match('=', "<", LT_, "<=", LE);
      case '|':
         if(match('|', "|", 0, "||", CONCATENATION_OP) == CONCATENATION_OP) {
            return CONCATENATION_OP;
         }

         break;
      case ',':
         text = ",";
         return COMMA;
      case '.':
         text = ".";
         return DOT;
      case ';':
         text = ";";
         return SEMI;
      case '/':
         text = "/";
         return DIV;
      case '+':
         text = "+";
         return PLUS;
      case '-':
         text = "-";
         return MINUS;
      case '?':
         text = "?";
         return QUESTION_MARK;
      case '(':
         text = "(";
         return OPEN_PAREN;
      case ')':
         text = ")";
         return CLOSE_PAREN;
      }

      throw new ParseException("line " + line + ": unexpected character '" + (char) c + "'",
                               line);
   }

   /**
    * Get the text of the last token read.
    */
   public String getText() {
      return text;
   }

   /**
    * Get the line of the last token read, counting from 1.
    */
   public int getLine() {
      return line;
   }

   /**
    * Skip white space and -- or /* comments.
    * @return the first character after them, -1 at the end.
    */
   private int skipSpace() throws IOException {
      while(true) {
         int c = in.read();

         if(c == '\n') {
            line++;
         }
         else if(c == '-' && peek() == '-') {
            while(c >= 0 && c != '\n') {
               c = in.read();
            }

            unread(c);
         }
         else if(c == '/' && peek() == '*') {
            in.read();

            for(int prev = 0; c >= 0 && !(prev == '*' && c == '/'); ) {
               prev = c;
               c = in.read();
               line += c == '\n' ? 1 : 0;
            }
         }
         else if(c < 0 || !Character.isWhitespace(c)) {
            return c;
         }
      }
   }

   /**
    * Read up to the closing quote; a doubled quote stands for one.
    */
   private String readQuoted(char quote) throws IOException, ParseException {
      StringBuffer buf = new StringBuffer();

      for(int c = in.read(); ; c = in.read()) {
         if(c < 0) {
            throw new ParseException("line " + line + ": missing " + quote, line);
         }

         if(c == quote) {
            // A quote followed by the same quote stands for one literal quote, e.g. [a]]b] gives
            // a]b.
            if(peek() != quote) {
               return buf.toString();
            }

            c = in.read();
         }

         line += c == '\n' ? 1 : 0;
         buf.append((char) c);
      }
   }

   /**
    * Return the two-character token when the next character is next, else the one-character one.
    */
   private int match(char next, String one, int type1, String two, int type2)
      throws IOException
   {
      if(peek() == next) {
         in.read();
         text = two;
         return type2;
      }

      text = one;
      return type1;
   }

   private int peek() throws IOException {
      int c = in.read();

      unread(c);
      return c;
   }

   private void unread(int c) throws IOException {
      // -1 is never pushed back, so after the end every read still returns -1.
      if(c >= 0) {
         in.unread(c);
      }
   }

   private static Hashtable keywords = new Hashtable();

   static {
      // words[i] maps to types[i], so both arrays must keep the same order and length; names not
      // listed come back as IDENT.
      String[] words = {"select", "all", "distinct", "from", "where", "any", "some", "as",
         "not", "and", "or", "is", "null", "in", "between", "escape", "exists", "like", "group",
         "by", "having", "cross", "join", "inner", "outer", "left", "right", "full", "on",
         "order", "asc", "desc"};
      int[] types = {SELECT, ALL, DISTINCT, FROM, WHERE, ANY, SOME, AS, NOT, AND, OR, IS, NULL,
         IN, BETWEEN, ESCAPE, EXISTS, LIKE, GROUP, BY, HAVING, CROSS, JOIN, INNER, OUTER, LEFT,
         RIGHT, FULL, ON, ORDER, ASC, DESC};

      for(int i = 0; i < words.length; i++) {
         keywords.put(words[i], Integer.valueOf(types[i]));
      }
   }

   private PushbackReader in;
   private String text = "";
   /**
    * Advanced on each newline read, so after a token spanning lines it is the line where the token
    * ends.
    */
   private int line = 1;
}
