/*
 * Builds a TextBoxElementDef from one XML element and keeps its text in a DefaultTextLens created
 * alongside it and passed to the element's constructor. Optional attributes set border, shape,
 * justification, shadow, alignment, padding, border sides and colour, corner size and text ID, and
 * each is applied only when it is present. The body text goes into the lens after the properties
 * are read. A nested HighlightGroup, if there is one, is read last through a helper chosen by
 * report version and type.
 */
package fendato.report.io.helper.element;

import fendato.report.ReportSheet;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.HighlightGroupHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultTextLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TextBoxElementHelper extends ElementHelper {
    @Override
    public Object read(Element parent, Object context) throws Exception {
        ReportSheet report = (ReportSheet) context;
        // The lens is held in a local so the body text can be put into it near the end of read.
        DefaultTextLens lens = new DefaultTextLens();
        TextBoxElementDef elem = new TextBoxElementDef(report, lens);

        setElementAttributes(elem, parent, report);
        setPainterAttributes(elem, parent);

        String attr = Tool.getAttribute(parent, "Border");

        if (attr != null) {
            elem.setBorder(Integer.parseInt(attr));
        }

        attr = Tool.getAttribute(parent, "Shape");

        if (attr != null) {
            elem.setShape(Integer.parseInt(attr));
        }

        attr = Tool.getAttribute(parent, "Justify");

        if (attr != null) {
            elem.setJustify(Boolean.valueOf(attr));
        }

        attr = Tool.getAttribute(parent, "Shadow");

        if (attr != null) {
            elem.setShadow(Boolean.valueOf(attr));
        }

        attr = Tool.getAttribute(parent, "TextAlignment");

        if (attr != null) {
            elem.setTextAlignment(Integer.parseInt(attr));
        }

        attr = Tool.getAttribute(parent, "Padding");

        if (attr != null) {
            // Padding is four comma-separated integers in java.awt.Insets order (top, left,
            // bottom, right); for example "2,4,2,4" gives top 2, left 4, bottom 2, right 4. If the
            // split yields fewer than four entries, the indexing throws
            // ArrayIndexOutOfBoundsException.
            String[] padding = Tool.split(attr, ',');
            Insets ins = new Insets(Integer.parseInt(padding[0]),
                                    Integer.parseInt(padding[1]),
                                    Integer.parseInt(padding[2]),
                                    Integer.parseInt(padding[3]));
            elem.setPadding(ins);
        }

        attr = Tool.getAttribute(parent, "Borders");

        if (attr != null) {
            // Borders uses the same four-value top, left, bottom, right order as Padding.
            String[] borders = Tool.split(attr, ',');
            Insets ins = new Insets(Integer.parseInt(borders[0]),
                                    Integer.parseInt(borders[1]),
                                    Integer.parseInt(borders[2]),
                                    Integer.parseInt(borders[3]));
            elem.setBorders(ins);
        }

        attr = Tool.getAttribute(parent, "BorderColor");

        if (attr != null) {
            // The value is a packed RGB integer; for example 16711680 (0xFF0000) gives red 255,
            // green 0, blue 0. Bits above the low 24 are ignored, so the colour is always opaque.
            elem.setBorderColor(new Color(Integer.parseInt(attr)));
        }

        String cornerWidth,cornerHeight;

        cornerWidth = Tool.getAttribute(parent, "CornerWidth");
        cornerHeight = Tool.getAttribute(parent, "CornerHeight");

        // The corner size is applied only when both width and height are given; either one alone
        // is ignored.
        if (cornerWidth != null && cornerHeight != null) {
            Dimension corner = new Dimension(Integer.parseInt(cornerWidth),
                                             Integer.parseInt(cornerHeight));
            elem.setCornerSize(corner);
        }

        attr = Tool.getAttribute(parent, "TextID");

        if (attr != null) {
            elem.setTextID(attr);
        }
        
        readProperties(elem, parent);

        String text = Tool.getValue(parent);

        // Missing body text becomes an empty string before it reaches the lens.
        if (text == null) {
            text = "";
        }

        lens.setText(text);
        setHighlight(elem, parent);

        return elem;
    }

    /**
     * Only the first HighlightGroup child is read, and any others are ignored. The helper lookup
     * uses the reportVersion and reportType fields inherited from ElementHelper, and the highlight
     * reader gets a null context.
     */
    private void setHighlight(TextBoxElementDef dest, Element source)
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
