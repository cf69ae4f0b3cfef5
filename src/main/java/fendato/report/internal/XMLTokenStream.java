package fendato.report.internal;

/**
 * The token stream the parseXML2 methods of the filter attributes read
 * from. The attributes are read from XML by the helpers of
 * fendato.report.io.helper, so the stream holds no tokens of its own.
 */
public class XMLTokenStream {
}
