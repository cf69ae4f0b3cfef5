package fendato.uql.text;

import fendato.uql.XDataSource;
import fendato.uql.xml.XMLDataSource;

/**
 * TextDataSource is a text file data source. Like an XML data source it has
 * a URL, usually a file: URL, and named requests with their parameters;
 * the text queries say how to split the lines into columns.
 */
public class TextDataSource extends XMLDataSource {
   /**
    * Create a text data source.
    */
   public TextDataSource() {
      // TEXT is passed up, so the data source reports the text type. Its URL and request handling
      // come from XMLDataSource.
      super(XDataSource.TEXT);
   }
}
