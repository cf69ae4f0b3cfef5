package fendato.uql.util.sqlparser;

/**
 * SQLParser token types
 */

public interface SQLParserTokenTypes {
    /**
     * End of file
     */
    int EOF = 1;

    /**
     * Lookahead terminator
     */
    int NULL_TREE_LOOKAHEAD = 3;

    /**
     * Select stmt
     */
    int SELECT = 4;

    /**
     * All
     */
    int ALL = 5;

    /**
     * Distinct
     */
    int DISTINCT = 6;

    /**
     * From
     */
    int FROM = 7;

    /**
     * Where
     */
    int WHERE = 8;

    /**
     * Any
     */
    int ANY = 9;

    /**
     * Some
     */
    int SOME = 10;

    /**
     * As
     */
    int AS = 11;

    /**
     * Not
     */
    int NOT = 12;

    /**
     * And
     */
    int AND = 13;

    /**
     * Or
     */
    int OR = 14;

    /**
     * Is
     */
    int IS = 15;

    /**
     * True
     */
    int TRUE = 16;

    /**
     * False
     */
    int FALSE = 17;

    /**
     * Unknown
     */
    int UNKNOWN = 18;

    /**
     * Null
     */
    int NULL = 19;

    /**
     * Null if
     */
    int NULLIF = 20;

    /**
     * Coalesce
     */
    int COALESCE = 21;

    /**
     * Case
     */
    int CASE = 22;

    /**
     * End
     */
    int END = 23;

    /**
     * When
     */
    int WHEN = 24;

    /**
     * Then
     */
    int THEN = 25;

    /**
     * Else
     */
    int ELSE = 26;

    /**
     * Cast
     */
    int CAST = 27;

    /**
     * Date
     */
    int T_DATE = 28;
    
    /**
     * Time
     */
    int T_TIME = 29;

    /**
     * Interval
     */
    int INTERVAL = 30;
    
    /**
     * Second
     */
    int SECOND = 31;

    /**
     * Position
     */
    int POSITION = 32;

    /**
     * In
     */
    int IN = 33;

    /**
     * For
     */    
    int FOR = 34;
    
    /**
     * Using
     */
    int USING = 35;    

    /**
     * Between
     */
    int BETWEEN = 36;

    /**
     * Escape
     */
    int ESCAPE = 37;

    /**
     * Exists
     */
    int EXISTS = 38;

    /**
     * Unique
     */
    int UNIQUE = 39;

    /**
     * Match
     */
    int MATCH = 40;

    /**
     * Matches
     */
    int MATCHES = 41;

    /**
     * Like
     */
    int LIKE = 42;

    /**
     * Partial
     */
    int PARTIAL = 43;

    /**
     * Full
     */
    int FULL = 44;

    /**
     * Simple
     */
    int SIMPLE = 45;

    /**
     * Overlaps
     */
    int OVERLAPS = 46;

    /**
     * Union
     */
    int UNION = 47;

    /**
     * Except
     */
    int EXCEPT = 48;

    /**
     * Minus
     */
    int MINUS_STR = 49;

    /**
     * Intersect
     */
    int INTERSECT = 50;

    /**
     * Group
     */
    int GROUP = 51;

    /**
     * By
     */
    int BY = 52;

    /**
     * Having
     */
    int HAVING = 53;

    /**
     * Values
     */
    int VALUES = 54;

    /**
     * Table
     */
    int TABLE = 55;

    /**
     * Cross
     */
    int CROSS = 56;

    /**
     * Join
     */
    int JOIN = 57;

    /**
     * Natural
     */
    int NATURAL = 58;

    /**
     * Inner
     */
    int INNER = 59;

    /**
     * Outer
     */
    int OUTER = 60;

    /**
     * Left
     */
    int LEFT = 61;

    /**
     * Right
     */
    int RIGHT = 62;

    /**
     * On
     */
    int ON = 63;

    /**
     * Corresponding
     */
    int CORRESPONDING = 64;

    /**
     * Indicator
     */
    int INDICATOR = 65;

    /**
     * Order
     */
    int ORDER = 66;

    /**
     * Asc
     */
    int ASC = 67;

    /**
     * Desc
     */
    int DESC = 68;

    /**
     * Count
     */
    int COUNT = 69;

    /**
     * Rollup
     */
    int ROLLUP = 70;

    /**
     * Cube
     */
    int CUBE = 71;

    /**
     * Grouping
     */
    int GROUPING = 72;

    /**
     * Sets
     */
    int SETS = 73;

    /**
     * Regexp
     */
    int REGEXP = 74;

    /**
     * Top
     */
    int TOP = 75;

    /**
     * Ident
     */
    int IDENT = 76;

    /**
     * Spident
     */
    int SPIDENT = 77;

    /**
     * Spident var
     */
    int SPIDENT_VAR = 78;

    /**
     * Spident square
     */
    int SPIDENT_SQUARE = 79;

    /**
     * Spident bracket
     */
    int SPIDENT_BRACKET = 80;

    /**
     * Ws
     */
    int WS = 81;

    /**
     * COMMA
     */
    int COMMA = 82;

    /**
     * Dot
     */
    int DOT = 83;

    /**
     * Semi
     */
    int SEMI = 84;

    /**
     * Star
     */
    int STAR = 85;

    /**
     * Div
     */
    int DIV = 86;

    /**
     * Plus
     */
    int PLUS = 87;
    
    /**
     * Minus
     */
    int MINUS = 88;

    /**
     * Question mark
     */
    int QUESTION_MARK = 89;

    /**
     * Open paren
     */
    int OPEN_PAREN = 90;

    /**
     * Close paren
     */
    int CLOSE_PAREN = 91;

    /**
     * Introducer
     */
    int INTRODUCER = 92;

    /**
     * Colon
     */
    int COLON = 93;

    /**
     * Dolar
     */
    int DOLAR = 94;

    /**
     * Single quote
     */
    int SINGLE_QUOTE = 95;

    /**
     * Date
     */
    int DATE = 96;

    /**
     * Time
     */
    int TIME =97;

    /**
     * String literal
     */
    int STRING_LITERAL = 98;
    
    /**
     * Unsigned num lit
     */
    int UNSIGNED_NUM_LIT = 99;

    /**
     * Approximate num
     */
    int APPROXIMATE_NUM = 100;

    /**
     * Exact num
     */
    int EXACT_NUM = 101;
    
    /**
     * UNSIGNED_INT
     */
    int UNSIGNED_INT = 102;
    
    /**
     * Exponent
     */
    int EXPONENT = 103;
    
    /**
     * Esc
     */
    int ESC = 104;
    
    /**
     * Hex digit
     */
    int HEX_DIGIT = 105;
    
    /**
     * Eq
     */
    int EQ = 106;
    
    /**
     * Ge
     */
    int GE = 107;

    /**
     * Gt
     */
    int GT = 108;

    /**
     * Le
     */    
    int LE = 109;

    /**
     * LT_
     */
    int LT_ = 110;

    /**
     * Ne
     */
    int NE = 111;

    /**
     * Neq
     */
    int NEQ = 112;

    /**
     * Left join
     */
    int LJ = 113;

    /**
     * Right join
     */
    int RJ = 114;

    /**
     * Left outer join
     */
    int LJO = 115;

    /**
     * Colon equ
     */
    int COLON_EQU = 116;
    
    /**
     * Concatenation op
     */    
    int CONCATENATION_OP = 117;    

    /**
     * Mod
     */
    int MOD = 118;

    /**
     * Substring
     */
    int SUBSTRING = 119;
    
    /**
     * Upper
     */
    int UPPER = 120;

    /**
     * Lower
     */
    int LOWER = 121;

    /**
     * Convert
     */
    int CONVERT = 122;
    
    /**
     * Translate
     */
    int TRANSLATE = 123;
    
    /**
     * Trim
     */
    int TRIM = 124;
    
    /**
     * Right trim
     */
    int RTRIM = 125;

    /**
     * Left trim
     */
    int LTRIM = 126;

    /**
     * Leading
     */
    int LEADING = 127;
    
    /**
     * Trailing
     */
    int TRAILING = 128;

    /**
     * Both
     */
    int BOTH = 129;

    /**
     * rollup
     */
    int ROOLUP = 130;     
}
