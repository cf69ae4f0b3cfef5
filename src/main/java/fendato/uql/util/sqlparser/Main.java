/*
 * Parses one SQL SELECT statement, read from the file named by the first argument or else from
 * standard input, into a UniformSQL object. It then prints that object's SQL text for the "access"
 * and "odbc" data source types and writes its XML to a fixed file. A second argument of "-d"
 * selects the parser's debug rule.
 */
package fendato.uql.util.sqlparser;

import fendato.uql.jdbc.UniformSQL;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;

class Main {
	public static void main(String[] args) {
		UniformSQL sql = new UniformSQL();
		boolean debug = false;

		if(args.length > 1) {
			if(args[1] != null && args[1].equals("-d"))
				debug = true;

		}

		try {
			SQLLexer lexer = null;

			if(args.length > 0) {
				String filename = args[0];
				FileInputStream is = new FileInputStream(filename);
				lexer = new SQLLexer(is);
			}
			else {
				lexer = new SQLLexer(new DataInputStream(System.in));
			}

			SQLParser parser = new SQLParser(lexer);

			if(debug)
				parser.direct_select_stmt_n_rows_debug(sql);
			else
				parser.direct_select_stmt_n_rows(sql);

			PrintWriter out = null;

			sql.setDataSourceType("access");
			System.out.println("access:" + sql.getSQLString());

			sql.setDataSourceType("odbc");
			System.out.println(sql.getSQLString());

			try {
				out = new PrintWriter(new FileOutputStream("c:\\parserresult.xml"), true);
			}
			catch(Exception e) {
				e.printStackTrace();
				// If the output file cannot be opened, the program exits with status 0 after the
				// stack trace, so no XML is written.
				System.exit(0);
			}

			sql.writeXML(out);
			out.close();
		}
		catch(Exception e) {
			// Prints the SQL text held when the exception occurred, then the exception itself.
			System.err.println(sql.getSQLString());
			System.err.println("exception:" + e);
			e.printStackTrace();
		}
	}
}
