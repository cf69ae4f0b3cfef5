/*
 * Builds a Highlight from an XML element by picking the subclass from the type attribute and
 * copying name, font and colours. It then adds one relation and at most one condition for each
 * highlightCond child. Condition parsing is delegated to the helper that
 * ReportHelper.getReportHelper selects, using this helper's report version and type.
 */
package fendato.report.io.helper;

import fendato.report.StyleFont;
import fendato.report.filter.ColumnHighlight;
import fendato.report.filter.Highlight;
import fendato.report.filter.TextHighlight;
import fendato.uql.Condition;
import fendato.util.Tool;

import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Highlight Helper class.
 */
public class HighlightHelper extends ReportHelper {
   public HighlightHelper() {
   }

   public Object read(Element elem, Object obj) throws Exception {
      String name = Tool.getAttribute(elem, "name");

      // Without a name no highlight is built, and the caller gets null.
      if(name == null) {
         return null;
      }

      Highlight h;
      String type = Tool.getAttribute(elem, "type");

      // The match ignores case, so "Table" or "TABLE" give a ColumnHighlight; any other value
      // gives a TextHighlight.
      if(type.equalsIgnoreCase("table")) {
         h = new ColumnHighlight();
      }
      else {
         h = new TextHighlight();
      }

      h.setName(name);

      String fontstr = Tool.getAttribute(elem, "font");
      h.setFont(fontstr == null ? null : StyleFont.decode(fontstr));
      String fgstr = Tool.getAttribute(elem, "foreground");
      // Color.decode accepts decimal, "#" or "0x" hex, or leading-zero octal, so "#FF0000" yields
      // red.
      h.setForeground(fgstr == null ? null : Color.decode(fgstr));
      String bgstr = Tool.getAttribute(elem, "background");
      h.setBackground(bgstr == null ? null : Color.decode(bgstr));

      NodeList elems = Tool.getChildNodesByTagName(elem, "highlightCond");

      for(int i = 0; i < elems.getLength(); i++) {
         Element cond = (Element) elems.item(i);
         String relation = Tool.getAttribute(cond, "relation");

         try {
            h.addRelation(Integer.parseInt(relation));
         }
         catch(Exception e) {
            // A relation that is missing or not a number is stored as 0 instead of failing the
            // whole read.
            h.addRelation(0);
         }

         NodeList conds = Tool.getChildNodesByTagName(cond, "condition");

         if(conds.getLength() > 0) {
            Element vc = (Element) conds.item(0);
            ConditionHelper helper = (ConditionHelper) ReportHelper.
               getReportHelper(vc, this.reportVersion, this.reportType);

            h.addCondition((Condition) helper.read(vc, null));
         }
      }

      return h;
   }
}
