package fendato.uql.text;

import fendato.uql.VariableTable;
import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XTableNode;
import fendato.uql.path.XSelection;
import fendato.uql.xml.XMLHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This class represents a query handler that processes a text XDataSource.
 * The handler can use an input stream as source. The request string is
 * the indicator of how to get the input stream. The input data may
 * either come from a property or from a file. The specification in
 * the output field is a path specification describing how to process
 * the output data.
 * Examples:<p>
 * Get the input stream from HttpServletRequest:
 * property("httpservletrequest").getInputStream()
 * property is defined in the database connection dialog box.
 * <p>
 * Get the input stream from a text file:
 * file("c:/iplanet/docs/price/table.txt") <p>
 * The handler will first extract column info out of the text file.
 * Then it will generate a table node.
 * The text data can be of four formats:
 * 1. comma delimited with no header row:<p>
 * Doe, John, 25, Male <br>
 * Brown, Linda, 22, Female <br>
 * 2. comma delimited with header row:<p>
 * id, firstname, lastname, age, gender <br>
 * Doe, John, 25, Male <br>
 * Brown, Linda, 22, Female <br>
 * 3. fixed-length columns with no header row:<p>
 * John, Doe, 8, M <br>
 * Linda, Brown, 7, F <br>
 * 4. fixed-length columns with header row:<p>
 * Id, Firstname, Lastname, Age, Gender <br>
 * John, Doe, 8, M <br>
 * Linda, Brown, 7, F <br>
 */
public class TextHandler extends XMLHandler
{
   /**
    * Execute the query and generate an output data for the specified
    * query object. If for any reason, the query cannot be processed,
    * an exception is thrown.
    * @param query the specified query object.
    * @param vars the variable values used during processing.
    * @return the output object created.
    */
   public XNode execute(XQuery query, VariableTable vars) throws Exception {
      TextQuery txtQuery = (TextQuery) query;
      return execute(query, vars, null);
   }

   public XNode execute(XQuery query, VariableTable vars,
                        String[] expected) throws Exception
   {
      TextQuery txtQuery = (TextQuery) query;

      // The data source is kept on the handler so getMetaData and getInputStream can use it; it is
      // replaced on every execute.
      dx = (TextDataSource) query.getDataSource();
      InputStream input = getInputStream(txtQuery.getRequest(), vars);
      Vector vec = new Vector();

      // read in all the rows
      BufferedReader in = new BufferedReader(new InputStreamReader(input));
      String line;
      int ncol = 0;

      try {
         // Every line becomes one row, including blank lines, which split turns into empty rows.
         while((line = in.readLine()) != null) {
            String[] row;

            if(txtQuery.isLengthFixed())
               row = readFixedLengthLine(line, txtQuery.getFixedLengths());
            else
               row = split(line, txtQuery.getDelimiter());

            vec.addElement(row);
            // Rows may have different widths; the table is as wide as the longest row and shorter
            // rows read null past their end.
            ncol = Math.max(ncol, row.length);
         }
      }
      finally {
         in.close();
      }

      // output a table
      XTableNode table =
         new Table(this, vec, ncol, txtQuery.isFirstHeaderRow());

      table.setName("table");

      XSelection spec = txtQuery.getTableSpec();

      if(spec != null) {
         // The path selection is applied before column selection, so selected column indices refer
         // to the columns of the selected table.
         table = spec.select(table);
      }

      int[] cols = txtQuery.getSelectedCols();

      if(cols != null && cols.length > 0) {
         // The original column indices are kept; SelTable maps its position i to column cols[i] of
         // the wrapped table.
         table = new SelTable(this, table, cols);
      }

      table.setName("table");
      return table;
   }

   public String[] readFixedLengthLine(String line, int[] lengths)
      throws Exception
   {
      // this code handles multi-byte char reading
      int len = line.length();
      // Each char above 255 adds one slot, so len is the width in positions rather than in chars.
      for(int i = 0; i < line.length(); ++i) {
         if(line.charAt(i) > 255) {
            ++len;
         }
      }

      Character[] chars = new Character[len];
      // handle multi-byte char
      int ind = 0; // original position
      int charPos = 0; // final position on buffer
      for(; ind < line.length(); ind++) {
         char ch = line.charAt(ind);
         chars[charPos] = new Character(ch);
         if(ch > 255) { // multi-byte character
            charPos++;
            // The second slot of a wide char stays null, so a field boundary that splits it yields
            // the char in one field only.
            chars[charPos] = null;
         }
         charPos++;
      }

      int start = 0;
      int end = 0;
      String[] arr = new String[lengths.length];

      for(int i = 0; i < lengths.length; i++) {
         end += lengths[i];

         // Widths that run past the end of the line are clamped; all later fields come out as
         // empty strings.
         if(end >= len) {
            end = len;
         }

         arr[i] = "";

         if(start != len) {
            for(int j = start; j < end; j++) {
               if(chars[j] != null)
                  arr[i] = arr[i] + chars[j];
            }
         }

         start = end;
      }

      return arr;
   }

   /**
    * Connect to the data source.
    * @param xds the specified XDataSource object.
    * @param vt the variable table associated with the XDataSource object.
    */
   public void connect(XDataSource xds, VariableTable vt) throws Exception {
      this.dx = (TextDataSource) xds;
   }

   /**
    * Get the meta data information for the data model.
    * The meta data contains a node for each request of the data source.
    * @param req the meta data request node.
    * @return XNode metadata object containing the information.
    */
   public XNode getMetaData(XNode req) throws Exception {
      XNode root = new XNode(dx.getName());

      for(int i = 0; i < dx.getRequestCount(); i++)
         root.addChild(new XNode(dx.getRequest(i)));

      return root;
   }

   /**
    * Close the connection to the data source.
    */
   public void close() throws Exception {
   }

   /**
    * Rows are the parsed lines in file order. With a header, row 0 holds the names and the cursor
    * starts at 0, so the first next() skips it.
    */
   static class Table extends XTableNode {
      public Table(TextHandler owner, Vector rows, int ncol, boolean header) {
         this.owner = owner;
         this.rows = rows;
         this.ncol = ncol;
         this.header = header;
         idx = -1;

         if(header) {
            idx = 0;
         }
      }

      public boolean next() {
         idx++;
         return idx < rows.size();
      }

      public int getColCount() {
         return ncol;
      }

      public String getName(int col) {
         // With a header, a column beyond the header row's length throws an index exception rather
         // than falling back to a generated name.
         return header ?
            (String) ((Object[]) rows.elementAt(0))[col] : "column" + col;
      }

      public Class getType(int col) {
         return stringClass == null ?
            (stringClass = classForName("java.lang.String")) : stringClass;
      }

      public Object getObject(int col) {
         Object[] row = (Object[]) rows.elementAt(idx);
         // Rows shorter than the widest row read null for their missing columns.
         return col < row.length ? row[col] : null;
      }

      public boolean rewind() {
         // Rewind must restore the same start position as the constructor, or the header row would
         // be returned as data.
         idx = header ? 0 : -1;
         return true;
      }

      public boolean isRewindable() {
         return true;
      }

      static Class classForName(String classname) {
         try {
            return Class.forName(classname);
         }
         catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }
      }

      boolean header = false;
      Vector rows;
      int ncol;
      int idx;
      static Class stringClass = null;
      private final TextHandler owner;
   }

   /**
    * Select table, this is provided when the XQuery contains a list
    * of selected columns to limit the number of columns returned.
    */
   static class SelTable extends XTableNode {
      public SelTable(TextHandler owner, XTableNode table, int[] cols) {
         this.owner = owner;
         this.table = table;
         this.cols = cols;
      }

      public boolean next() {
         return table.next();
      }

      public int getColCount() {
         return cols.length;
      }

      /**
       * Get the column name at the specified column index.
       * @param col column index.
       * @return name of the column.
       */
      public String getName(int col) {
         return table.getName(cols[col]);
      }

      public Class getType(int col) {
         return table.getType(cols[col]);
      }

      public Object getObject(int col) {
         return table.getObject(cols[col]);
      }

      public boolean rewind() {
         return table.rewind();
      }

      public boolean isRewindable() {
         return table.isRewindable();
      }

      XTableNode table;
      int[] cols;
      private final TextHandler owner;
   }

   /**
    * Split a string token with the specified dilimiter.
    * @param str the specified string.
    * @param delim the specified dilimiter.
    * @return a string array containing the splitted tokens.
    */
   public static String[] split(String str, String delim) {
      // A null or empty string gives no fields at all, not one empty field.
      if(str == null || str.length() == 0) {
         return new String[0];
      }

      Vector vec = new Vector();
      int index;

      // The delimiter is matched literally, not as a pattern; adjacent delimiters give empty
      // fields and a trailing delimiter gives a trailing empty field. For example, "a,,b," gives
      // "a", "", "b", "".
      while((index = str.indexOf(delim)) >= 0) {
         vec.addElement(str.substring(0, index));
         str = str.substring(index + delim.length());
      }

      vec.addElement(str);

      String[] arr = new String[vec.size()];

      vec.copyInto(arr);
      return arr;
   }
}
