/*
 * Builds a TextElementDef from one XML element and stores the body text in a DefaultTextLens
 * created for it. The shared element and tab readers run first, then the optional Justify, Orphan,
 * TextID and TextAdvance attributes, then the properties. The nested HighlightGroup and Hyperlink
 * children, when present, are each read by a helper that ReportHelper picks from the report
 * version and type.
 */
package fendato.report.io.helper.element;

import fendato.report.Hyperlink;
import fendato.report.ReportSheet;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.TextElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.HighlightGroupHelper;
import fendato.report.io.helper.HyperlinkHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultTextLens;
import fendato.util.Tool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TextElementHelper extends ElementHelper {
    @Override
    public Object read(Element parent, Object context) throws Exception {
        ReportSheet report = (ReportSheet) context;
        DefaultTextLens lens = new DefaultTextLens();
        TextElementDef elem = new TextElementDef(report, lens);

        setElementAttributes(elem, parent, report);
        setTabAttributes(elem, parent);

        String attr = Tool.getAttribute(parent, "Justify");

        if (attr != null) {
            // Boolean.valueOf yields true only for "true" in any letter case; any other value,
            // such as "yes" or "1", gives false.
            elem.setJustify(Boolean.valueOf(attr));
        }

        attr = Tool.getAttribute(parent, "Orphan");

        if (attr != null) {
            elem.setOrphanControl(Boolean.valueOf(attr));
        }

        attr = Tool.getAttribute(parent, "TextID");

        if (attr != null) {
            elem.setTextID(attr);
        }

        attr = Tool.getAttribute(parent, "TextAdvance");

        if (attr != null) {
            // A non-numeric TextAdvance throws NumberFormatException, which propagates out of
            // read.
            elem.setTextAdvance(Integer.parseInt(attr));
        }

        readProperties(elem, parent);

        lens.setText(Tool.getValue(parent));
        setHighlight(elem, parent);

        NodeList nodes = Tool.getChildNodesByTagName(parent, "Hyperlink");

        // Only the first Hyperlink child is used and others are ignored; its reader is given a
        // null context.
        if (nodes.getLength() > 0) {
            Element helm = (Element) nodes.item(0);
            HyperlinkHelper helper = (HyperlinkHelper)
                ReportHelper.getReportHelper(helm, reportVersion, reportType);
            elem.setHyperlink((Hyperlink) helper.read(helm, null));
        }

        return elem;
    }

    /**
     * Same lookup as the Hyperlink step: only the first HighlightGroup child is read, with a null
     * context.
     */
    private void setHighlight(TextElementDef dest, Element source)
            throws Exception {
        NodeList nodes = Tool.getChildNodesByTagName(source, "HighlightGroup");

        if (nodes.getLength() > 0) {
            Element elem = (Element) nodes.item(0);
            HighlightGroupHelper helper = (HighlightGroupHelper)
                ReportHelper.getReportHelper(elem, reportVersion, reportType);
            dest.setHighlightGroup((HighlightGroup) helper.read(elem, null));
        }
    }
}
