package fendato.report.io.helper;

import fendato.report.ReportSheet;
import fendato.report.internal.ReportLog;
import fendato.util.Tool;

import org.w3c.dom.Element;

public class ReportHelper4_4 extends ReportHelper {

  /**
   * Margins are set first, so they are applied even when the edge and page numbering attributes
   * below are absent.
   */
  protected void readReportAttributes(ReportSheet report, Element root) {
    setMargin(report, root);
    // A missing edge attribute reaches Double.valueOf as null and throws
    // NullPointerException, which skips every setting after it in this block. parseInt throws
    // NumberFormatException on null, so a missing PageNumbering is checked for instead.
    try {
      String v = Tool.getAttribute(root, "HeaderFromEdge");
      report.setHeaderFromEdge(Double.valueOf(v));
      v = Tool.getAttribute(root, "FooterFromEdge");
      report.setFooterFromEdge(Double.valueOf(v));
      v = Tool.getAttribute(root, "PageNumbering");
      // The attribute is read as one-based while the report stores a zero-based start, so "1"
      // becomes 0.
      if(v != null) {
        report.setPageNumberingStart(Integer.parseInt(v) - 1);
      }
    }
    catch(NullPointerException npe) {
    }
    String horizontal;

    if ((horizontal = Tool.getAttribute(root, "HorizontalWrap")) != null) {
      report.setHorizontalWrap(horizontal.equalsIgnoreCase("true"));
    }

    String opt = Tool.getAttribute(root, "TabStops");

    if (opt != null) {
      String[] col = Tool.split(opt, ',');
      double[] stops = new double[col.length];

      for (int i = 0; i < stops.length; i++) {
        try {
          // A value that cannot be parsed takes the stop before it, or 0 for the first entry, so
          // the array keeps one entry per comma-separated field.
          stops[i] = Double.valueOf(col[i]);
        }
        catch(Exception e) {
          ReportLog.print(e);
          // fall back to the previous stop when a value can't be parsed
          stops[i] = i > 0 ? stops[i - 1] : 0;
        }
      }

      report.setCurrentTabStops(stops);
    }
  }
}
