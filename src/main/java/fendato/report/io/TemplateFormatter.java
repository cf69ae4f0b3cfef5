/*
 * Turns a report sheet and its elements into an XML template: prolog opens the Report tag, each
 * write overload emits one element, and end closes the root and flushes. Most element writers
 * follow one pattern: cast the public element to its internal definition class, call start to open
 * the tag with the common attributes, append the element's own attributes, print ">", then
 * writeProperties and any child tags (links, bindings, tables, images) before the closing tag. All
 * text goes through the shared PrintWriter field, so the call order is the document order. The
 * embed flag decides whether query-bound tables, sections and charts also carry their data, and
 * headerTag pairs each header start with its end. The grid and cell callbacks do nothing, so the
 * elements of a tabular sheet come out one after another with no cell structure.
 */
package fendato.report.io;

import fendato.report.AreaBreakElement;
import fendato.report.BeanElement;
import fendato.report.ChartDescriptor;
import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.CompositeElement;
import fendato.report.CondPageBreakElement;
import fendato.report.FixedContainer;
import fendato.report.FormElement;
import fendato.report.HeadingElement;
import fendato.report.Hyperlink;
import fendato.report.Margin;
import fendato.report.NewlineElement;
import fendato.report.PageArea;
import fendato.report.PageBreakElement;
import fendato.report.PageLayout;
import fendato.report.PageLayoutElement;
import fendato.report.Painter;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.SeparatorElement;
import fendato.report.SpaceElement;
import fendato.report.StyleFont;
import fendato.report.SubreportElement;
import fendato.report.TOCElement;
import fendato.report.TabElement;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.TabularSheet;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BeanElementDef;
import fendato.report.internal.ButtonElementDef;
import fendato.report.internal.CheckBoxElementDef;
import fendato.report.internal.ChartXElement;
import fendato.report.internal.CheckBoxPainter;
import fendato.report.internal.CondPageBreakElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.ImageXElement;
import fendato.report.internal.NewlineElementDef;
import fendato.report.internal.ChoiceElementDef;
import fendato.report.internal.ChoicePainter;
import fendato.report.internal.EmptyPainter;
import fendato.report.internal.Encoder;
import fendato.report.internal.FieldElementDef;
import fendato.report.internal.FieldPainter;
import fendato.report.internal.FilterAttr;
import fendato.report.internal.DefaultGroupedTable;
import fendato.report.internal.MetaImage;
import fendato.report.internal.FormXElement;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.ImageButtonElementDef;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.RadioButtonElementDef;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.SpaceElementDef;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.SubreportXElement;
import fendato.report.internal.TOCElementDef;
import fendato.report.internal.TabElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TableXElement;
import fendato.report.internal.TextAreaElementDef;
import fendato.report.internal.TextAreaPainter;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextFieldElementDef;
import fendato.report.internal.TextFieldPainter;
import fendato.report.lens.AttributeChartLens;
import fendato.report.lens.AttributeFormLens;
import fendato.report.painter.BulletPainter;
import fendato.report.painter.ImagePainter;
import fendato.report.style.TableStyle;
import fendato.report.style.XTableStyle;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * TemplateFormatter writes a report sheet as an XML template, the format
 * TemplateParser and the report helpers read: a Report tag with the page
 * attributes and the Version, the page headers and footers, then one tag
 * per element.
 */
public class TemplateFormatter extends BaseFormatter {
   /**
    * Create a formatter writing the template to a stream (UTF-8).
    */
   public TemplateFormatter(OutputStream output) {
      // The writer is buffered and not auto-flushing, so callers must finish with end(), whose
      // flush pushes the buffered tail into the stream; the UTF-8 charset here must match the
      // encoding named in the XML declaration that prolog prints.
      writer = new PrintWriter(new OutputStreamWriter(output,
         StandardCharsets.UTF_8));
   }

   /**
    * Set whether the data of the tables is written into the template even
    * when the tables get their data from a query.
    */
   public void setEmbedData(boolean embed) {
      // Read by the table, section and chart writers. When true, they write their data even for an
      // element that has a query property or a data selection; when false, such bound elements
      // write only their binding and let the reader fetch the data again.
      this.embed = embed;
   }

   /**
    * Write the XML declaration, the Report tag with the page attributes and
    * the version.
    */
   public void prolog(ReportSheet report) {
      // The four margin sides become the Top, Left, Bottom and Right attributes of the root tag,
      // written in that order.
      Margin margin = report.getMargin();

      // The declared encoding has to agree with the charset the constructor gave the
      // OutputStreamWriter, or non-ASCII text would be decoded wrongly by the reader.
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      // PageNumbering is written one higher than getPageNumberingStart, so a start of 0 appears as
      // "1" and a start of 4 as "5". The tag is left open here so the optional TabStops attribute
      // can still be added before ">".
      writer.print("<Report Top=\"" + margin.top + "\" Left=\"" + margin.left +
         "\" Bottom=\"" + margin.bottom + "\" Right=\"" + margin.right +
         "\" HeaderFromEdge=\"" + report.getHeaderFromEdge() +
         "\" FooterFromEdge=\"" + report.getFooterFromEdge() +
         "\" PageNumbering=\"" + (report.getPageNumberingStart() + 1) +
         "\" HorizontalWrap=\"" + report.isHorizontalWrap() + "\"");

      // TabStops appear only when the sheet has them, as one attribute whose values join separates
      // with commas and no spaces.
      if(report.getCurrentTabStops() != null) {
         writer.print(" TabStops=\"" + join(report.getCurrentTabStops()) + "\"");
      }

      // Closes the Report start tag; the Version element comes right after it, ahead of the
      // properties and all element tags.
      writer.println(">");
      writer.println("<Version>" + ReportSheet.getVersion() + "</Version>");

      // Each sheet property becomes a property tag with name and value in CDATA, so markup
      // characters in either survive; a null value writes an empty value tag because cdata maps
      // null to an empty string.
      for(Enumeration en = report.getPropertyNames(); en.hasMoreElements();) {
         String name = (String) en.nextElement();

         // the reader sets the directory from where the file is read
         if(!name.equals("directory")) {
            writer.println("<property><name>" + cdata(name) + "</name><value>" +
               cdata(report.getProperty(name)) + "</value></property>");
         }
      }
   }

   /**
    * Close the Report tag and flush the output.
    */
   public void end() throws IOException {
      // Must be the last call: it closes the Report tag that prolog opened and flushes the
      // buffered writer so the whole document reaches the stream.
      writer.println("</Report>");
      writer.flush();
   }

   /**
    * Start a page header (type with bit 0x100) or footer (bit 0x200).
    */
   public void startHeader(int type) {
      // The type is a bit set: 0x101 has bit 0x100 and gives "Header", 0x201 gives "Footer". Any
      // type without bit 0x100, including one with neither bit, also gives "Footer".
      headerTag = (type & 0x100) != 0 ? "Header" : "Footer";
      // The Type attribute holds the full value in decimal, e.g. 0x101 is written as "257".
      // headerTag is remembered so endHeader closes the same tag; a second startHeader before
      // endHeader replaces it.
      writer.println("<" + headerTag + " Type=\"" + type + "\">");
   }

   /**
    * Start the header or footer of an element.
    */
   public void startHeader(String name, boolean header) {
      // Element headers and footers use their own tag names and carry the element name, escaped
      // for use as an attribute value, instead of a numeric type.
      headerTag = header ? "ElementHeader" : "ElementFooter";
      writer.println("<" + headerTag + " ID=\"" + escape(name) + "\">");
   }

   /**
    * End the header or footer started last.
    */
   public void endHeader() {
      // Closes whichever tag the most recent startHeader call stored, so each startHeader must be
      // matched by exactly one endHeader before the next one.
      writer.println("</" + headerTag + ">");
   }

   /**
    * Table styles are looked up by name when the template is read, so an
    * embedded style writes nothing here.
    */
   public void write(XTableStyle style) {
   }

   /**
    * Write a text element, its text as the tag's content.
    */
   public void write(TextElement text) {
      // Each writer casts the public interface to its internal definition class; an element of
      // another implementation throws ClassCastException here.
      TextElementDef elem = (TextElementDef) text;

      // start leaves the tag open, the text attributes are appended, and only then does the ">"
      // close the start tag.
      start("TextElement", elem);
      writeTextAttributes(elem);
      writer.print(">");
      // Properties, hyperlink and highlights are written as child tags before the text, so the
      // text is the trailing content of the tag and sits in CDATA to keep any markup literal.
      writeProperties(elem);
      writeHyperlink(elem.getHyperlink());
      writeHighlight(elem.getHighlightGroup());
      // The line end is printed only after the closing tag, so no whitespace gets into the text
      // content.
      writer.println(cdata(elem.getText()) + "</TextElement>");
   }

   /**
    * Write a heading element with its level.
    */
   public void write(HeadingElement heading) {
      // Headings share the text attributes and child-tag order of plain text elements, plus their
      // own level.
      HeadingElementDef elem = (HeadingElementDef) heading;

      start("HeadingElement", elem);
      writeTextAttributes(elem);
      // Level and ShowNumber are appended and the start tag closed in one print, so they always
      // sit after the text attributes.
      writer.print(" Level=\"" + elem.getLevel() + "\" ShowNumber=\"" +
         elem.isShowNumber() + "\">");
      writeProperties(elem);
      writeHyperlink(elem.getHyperlink());
      writeHighlight(elem.getHighlightGroup());
      writer.println(cdata(elem.getText()) + "</HeadingElement>");
   }

   /**
    * Write a text box element.
    */
   public void write(TextBoxElement box) {
      // A text box is written with the painter attributes (layout, wrapping, rotation, anchor,
      // size, margin) and then its box-specific border, shape and text attributes.
      TextBoxElementDef elem = (TextBoxElementDef) box;

      start("TextBoxElement", elem);
      writePainterAttributes(elem);
      writer.print(" Border=\"" + elem.getBorder() + "\" Justify=\"" +
         elem.isJustify() + "\" TextAlignment=\"" + elem.getTextAlignment() +
         "\" Shape=\"" + elem.getShape() + "\" Shadow=\"" + elem.isShadow() +
         "\"");
      // BorderColor is left out when the element has no border color, so the reader keeps its own
      // default.
      writeColor("BorderColor", elem.getBorderColor());

      // Per-side borders are written as top,left,bottom,right, e.g. Insets(1,2,3,4) gives
      // "1,2,3,4".
      if(elem.getBorders() != null) {
         writer.print(" Borders=\"" + insets(elem.getBorders()) + "\"");
      }

      // The corner size is split into two attributes, its width and its height, and both are
      // omitted together when there is no corner size.
      if(elem.getCornerSize() != null) {
         writer.print(" CornerWidth=\"" + elem.getCornerSize().width +
            "\" CornerHeight=\"" + elem.getCornerSize().height + "\"");
      }

      if(elem.getPadding() != null) {
         writer.print(" Padding=\"" + insets(elem.getPadding()) + "\"");
      }

      // TextID is escaped because it is written directly into an attribute value.
      if(elem.getTextID() != null) {
         writer.print(" TextID=\"" + escape(elem.getTextID()) + "\"");
      }

      writer.print(">");
      writeProperties(elem);
      // The element hyperlink and any hyperlink areas come before the highlights and the text.
      writePainterLinks(elem);

      // Highlights are printed with no line end so the CDATA text directly follows them as the
      // tag's content.
      writeHighlight(elem.getHighlightGroup());
      writer.println(cdata(elem.getText()) + "</TextBoxElement>");
   }

   /**
    * Write a painter element: a form field, an image, a bullet or, for
    * other painters, the painted image.
    */
   public void write(PainterElement painter) {
      // Painter elements take one of three shapes in the output: form fields get their own tags,
      // while other painters become a PainterElement or an ImageElement depending on the painter.
      PainterElementDef elem = (PainterElementDef) painter;
      Painter pt = elem.getPainter();

      if(elem instanceof FieldElementDef) {
         // Form fields are handed to writeField, which writes a tag named after the field's class
         // and the field's own values instead of an image.
         writeField((FieldElementDef) elem);
         return;
      }

      // A bullet painter, a missing painter or an empty painter gives a PainterElement, which
      // never carries image data; any other painter, e.g. an ImagePainter, gives an ImageElement.
      String tag = pt instanceof BulletPainter || pt == null ||
         pt instanceof EmptyPainter ? "PainterElement" : "ImageElement";

      start(tag, elem);
      writePainterAttributes(elem);

      // The bullet marker lets the reader rebuild the painter from the tag alone, since a
      // PainterElement has no image.
      if(pt instanceof BulletPainter) {
         writer.print(" Painter=\"bullet\"");
      }
      // Only ImageXElement elements can have a source path; every other element gets null here.
      String path = elem instanceof ImageXElement ?
         ((ImageXElement) elem).getPath() : null;

      // An image with a path records the path, its path type and its own embedded flag, so the
      // reader knows whether to load it from the path or from the Image tag.
      if(path != null) {
         writer.print(" Path=\"" + escape(path) + "\" PathType=\"" +
            ((ImageXElement) elem).getPathType() + "\" Embedded=\"" +
            ((ImageXElement) elem).isEmbedded() + "\"");
      }
      else if(tag.equals("ImageElement")) {
         // An ImageElement without a path has no other source, so it is marked embedded and its
         // pixels follow.
         writer.print(" Embedded=\"true\"");
      }

      writer.print(">");
      writeProperties(elem);
      writePainterLinks(elem);

      // an image read from a path is read from it again
      if(tag.equals("ImageElement") &&
         (path == null || ((ImageXElement) elem).isEmbedded()))
      {
         // getImage returns the image of an image painter directly, or renders the painter into a
         // new image at the element's size.
         writeImage(getImage(elem));
      }

      // The closing tag uses the same tag variable as start, so the two names cannot drift apart.
      writer.println("</" + tag + ">");
   }

   /**
    * Write a chart element: its descriptor, data binding and chart lens,
    * with the chart's data unless it comes from a query.
    */
   public void write(ChartElement chart) {
      // The descriptor and the lens are read once; either may be null, and each block below that
      // needs one is skipped when it is missing.
      ChartXElement elem = (ChartXElement) chart;
      ChartDescriptor desc = elem.getChartDescriptor();
      ChartLens lens = elem.getChart();

      start("ChartElement", elem);
      writePainterAttributes(elem);
      // The element's embedded flag is written on the tag and also feeds the decision further down
      // about writing the chart data.
      writer.print(" Embedded=\"" + elem.isEmbedded() + "\"");
      // writeAttr drops null values, so an axis with no text ID adds no attribute.
      writeAttr("XTextID", elem.getTextID(ChartElement.X_AXIS_TITLE));
      writeAttr("YTextID", elem.getTextID(ChartElement.Y_AXIS_TITLE));
      writeAttr("Y2TextID", elem.getTextID(ChartElement.Y_2ND_AXIS_TITLE));
      writer.print(">");
      writeProperties(elem);
      writePainterLinks(elem);

      if(desc != null) {
         writer.print("<ChartDescriptor");
         // Each format is written as a pair of attributes, the format type under name plus "Type"
         // and the pattern under the name itself; a null format writes neither.
         writeFormat("ValueFormat", desc.getValueFormat());
         writeFormat("YAxisFormat", desc.getYAxisFormat());
         writeFormat("SecondaryYAxisFormat", desc.getSecondaryYAxisFormat());
         writeFormat("XAxisFormat", desc.getXAxisFormat());
         StringBuffer styles = new StringBuffer();
         StringBuffer widths = new StringBuffer();

         // Point styles and line widths are written for exactly eight datasets whatever the
         // dataset count, as comma lists such as "s0,s1,...,s7".
         for(int i = 0; i < 8; i++) {
            styles.append(i > 0 ? "," : "").append(desc.getPointStyle(i));
            widths.append(i > 0 ? "," : "").append(desc.getLineWidth(i));
         }

         // Each row is an attribute name and its value; writeAttrs turns a value into text with
         // toString and drops a null. Boxed primitives are never null, so those attributes always
         // appear, while object values such as SecondaryYTitle are left out when null.
         Object[][] attrs = {{"PointStyle", styles}, {"LineWidth", widths},
            {"FirstDatasetOfSecondaryAxis", desc.getFirstDatasetOfSecondaryAxis()},
            {"VerticalGridStyle", desc.getVerticalGridStyle()},
            {"LogarithmicYScale", desc.isLogarithmicYScale()},
            {"SecondaryLogarithmicYScale", desc.isSecondaryLogarithmicYScale()},
            {"LegendBorder", desc.getLegendBorder()},
            {"SecondaryMaximum", desc.getSecondaryMaximum()},
            {"SecondaryMinimum", desc.getSecondaryMinimum()},
            {"SecondaryIncrement", desc.getSecondaryIncrement()},
            {"SecondaryMinorIncrement", desc.getSecondaryMinorIncrement()},
            {"XMaximum", desc.getXMaximum()}, {"XMinimum", desc.getXMinimum()},
            {"XIncrement", desc.getXIncrement()},
            {"XMinorIncrement", desc.getXMinorIncrement()},
            {"XAxisAt", desc.getXAxisAt()}, {"XAxisLabelAt", desc.getXAxisLabelAt()},
            {"YAxisLabelAt", desc.getYAxisLabelAt()},
            {"SecondaryYTitle", desc.getSecondaryYTitle()},
            {"PointSize", desc.getPointSize()}, {"LeaderLineUsed", desc.isLeaderLine()},
            {"XAxisTicked", desc.isXAxisTick()}, {"YAxisTicked", desc.isYAxisTick()},
            {"Y2AxisTicked", desc.isY2AxisTick()},
            {"XAxisLabelBottom", desc.isXAxisLabelBottom()},
            {"XLabelRotation", desc.getXLabelRotation()},
            {"YLabelRotation", desc.getYLabelRotation()},
            {"SecondaryYLabelRotation", desc.getSecondaryYLabelRotation()},
            {"YTitleRotation", desc.getYTitleRotation()},
            {"SecondaryYTitleRotation", desc.getSecondaryYTitleRotation()},
            {"GroupBarGap", desc.getGroupBarGap()},
            {"XAxisLeftGap", desc.getXAxisLeftGap()},
            {"XAxisRightGap", desc.getXAxisRightGap()},
            {"PieBorderLineStyle", desc.getPieBorderLineStyle()},
            {"ValueLabelOffset", desc.getValueLabelOffset()},
            {"BarBorder", desc.isBarBorder()},
            {"ShowPercentage", desc.isShowPercentage()},
            {"PlotAreaBorder", desc.isPlotAreaBorder()}};

         writeAttrs(attrs);
         // The pie border color is added after the other attributes but still inside the open
         // ChartDescriptor tag, before its ">".
         writeColor("PieBorderColor", desc.getPieBorderColor());
         writer.print(">");
         // The descriptor's background image is its only content; writeImage prints nothing when
         // there is none.
         writeImage(desc.getBackgroundImage());
         writer.println("</ChartDescriptor>");
      }

      // Filter, condition and data selection are written after the descriptor so the reader sees
      // the chart's layout before its binding.
      writeBinding(elem, elem.getFilter(), elem.getConditionFilter(),
         elem.getDataSelection());
      // A background location is written only when it has a path; the path goes in CDATA and the
      // embedded flag says whether the image is stored.
      ImageLocation bg = elem.getBackgroundImageLocation();

      if(bg != null && bg.getPath() != null) {
         writer.print("<Background PathType=\"" + bg.getPathType() +
            "\" Embedded=\"" + bg.isEmbedded() + "\">" + cdata(bg.getPath()) +
            "</Background>");
      }

      // The data is written when the embed flag is set, the element is embedded, or the element
      // has neither a query property nor a data selection. For example, an unembedded chart with a
      // query and embed off writes the Chart attributes and labels but no data block.
      if(lens != null) {
         writeChartLens(lens, desc, embed || elem.isEmbedded() ||
            elem.getProperty("query") == null && elem.getDataSelection() == null);
      }

      writer.println("</ChartElement>");
   }

   /**
    * Write a chart lens as a Chart tag: its attributes, the legend labels
    * and, when the data is written, a line of dataset labels, a line of
    * labels and a line of values for each dataset.
    */
   private void writeChartLens(ChartLens lens, ChartDescriptor desc,
                               boolean data)
   {
      // Style and color lists are built for a fixed number of slots, independent of how many
      // datasets the lens has.
      StringBuffer styles = new StringBuffer();
      StringBuffer colors = new StringBuffer();

      // Twelve colors are written but only eight styles: for i of 8 and above nothing is appended
      // to styles.
      for(int i = 0; i < 12; i++) {
         Object color = lens.getColor(i);

         // The separator is prefixed only for i above 0, so styles reads like "a,b,c" with no
         // leading comma.
         styles.append(i >= 8 ? "" : (i > 0 ? "," : "") + lens.getStyle(i));
         // Alpha is masked off, so opaque red (getRGB 0xffff0000) is written as 16711680; a slot
         // whose color is not a Color gets the fixed fallback value.
         colors.append(i > 0 ? "," : "").append(color instanceof Color ?
            ((Color) color).getRGB() & 0xffffff : 0x101010);
      }

      // Same name and value form as the descriptor attributes; the title font is turned into
      // StyleFont's text form, and a null title font or title is left out.
      Object[][] attrs = {{"Datasets", lens.getDatasetCount()},
         {"Size", lens.getDatasetSize()}, {"Style", lens.getStyle()},
         {"Styles", styles}, {"Colors", colors}, {"Maximum", lens.getMaximum()},
         {"Minimum", lens.getMinimum()}, {"Increment", lens.getIncrement()},
         {"MinorIncrement", lens.getMinorIncrement()}, {"Gap", lens.getGap()},
         {"XTitle", lens.getXTitle()}, {"YTitle", lens.getYTitle()},
         {"TitleFont", lens.getTitleFont() == null ? null :
          StyleFont.toString(lens.getTitleFont())},
         {"GridStyle", lens.getGridStyle()}, {"BorderStyle", lens.getBorderStyle()},
         {"ShowValue", lens.isShowValue()}, {"Precision", lens.getPrecision()},
         {"LegendPosition", lens.getLegendPosition()}};
      // Only an AttributeChartLens carries the black-and-white flag and bar images; for any other
      // lens both are skipped.
      AttributeChartLens alens = lens instanceof AttributeChartLens ?
         (AttributeChartLens) lens : null;

      writer.print("<Chart");
      writeAttrs(attrs);

      if(alens != null) {
         writer.print(" BlackWhite=\"" + alens.isBlackWhite() + "\"");
      }

      writer.print(">");

      // Bar images are written per dataset index, and only for datasets that have one.
      for(int i = 0; alens != null && i < lens.getDatasetCount(); i++) {
         if(alens.getBarImage(i) != null) {
            writer.print("<BarImage Index=\"" + i + "\">");
            writeImage(alens.getBarImage(i));
            writer.print("</BarImage>");
         }
      }

      // Legend labels come from the descriptor, so with no descriptor none are written even if the
      // lens has datasets.
      for(int i = 0; desc != null && i < lens.getDatasetCount(); i++) {
         if(desc.getLegendLabel(i) != null) {
            writer.print("<LegendLabel Index=\"" + i + "\">" +
               cdata(desc.getLegendLabel(i)) + "</LegendLabel>");
         }
      }

      // The data block is lines of '|'-separated fields: dataset labels, then category labels,
      // then one line of values per dataset. With datasets A and B over x, y and z it reads "A|B",
      // "x|y|z", "1|2|3", "4|5|6".
      if(data) {
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < lens.getDatasetCount(); i++) {
            buf.append(i > 0 ? "|" : "").append(Tool.toString(lens.getDatasetLabel(i)));
         }

         // The line break after the dataset labels is appended even when there are no datasets, so
         // the category labels always start the second line.
         buf.append('\n');

         for(int j = 0; j < lens.getDatasetSize(); j++) {
            buf.append(j > 0 ? "|" : "").append(Tool.toString(lens.getLabel(j)));
         }

         for(int i = 0; i < lens.getDatasetCount(); i++) {
            buf.append('\n');

            for(int j = 0; j < lens.getDatasetSize(); j++) {
               buf.append(j > 0 ? "|" : "").append(Tool.toString(lens.getData(i, j)));
            }
         }

         // The whole block goes into one CDATA section so the line breaks and any markup
         // characters in labels are kept.
         writer.print(cdata(buf.toString()));
      }

      writer.println("</Chart>");
   }

   /**
    * Write a form element: its layout, field styles and, when embedded, its
    * fields as lines of label|value.
    */
   public void write(FormElement form) {
      // The form lens is cast to AttributeFormLens, so a form built on another lens type throws
      // ClassCastException here.
      FormXElement elem = (FormXElement) form;
      AttributeFormLens lens = (AttributeFormLens) elem.getForm();

      start("FormElement", elem);
      // Layout, fields per row and underline come from the element and lens; the embedded flags
      // tell the reader whether the field lines follow.
      writer.print(" Layout=\"" + elem.getLayout() + "\" FieldPerRow=\"" +
         lens.getFieldPerRow() + "\" Underline=\"" + lens.getUnderline() +
         "\" Embedded=\"" + elem.isEmbedded() + "\" EmbedWidth=\"" +
         elem.isEmbedWidth() + "\"");

      // FixedWidths is a comma list of the element's fixed column widths, left out when none are
      // set.
      if(elem.getFixedWidths() != null) {
         writer.print(" FixedWidths=\"" + join(elem.getFixedWidths()) + "\"");
      }

      // Label and field fonts are written separately and each is skipped when the lens has none.
      if(lens.getLabelFont() != null) {
         writer.print(" LabelFont=\"" + StyleFont.toString(lens.getLabelFont()) +
            "\"");
      }

      if(lens.getFont() != null) {
         writer.print(" FieldFont=\"" + StyleFont.toString(lens.getFont()) + "\"");
      }

      // Label and field colors are written with alpha dropped and skipped when null.
      writeColor("LabelForeground", lens.getLabelForeground());
      writeColor("LabelBackground", lens.getLabelBackground());
      writeColor("FieldForeground", lens.getForeground());
      writeColor("FieldBackground", lens.getBackground());
      writer.print(">");
      writeProperties(elem);

      // the text IDs of the labels
      for(int i = 0; i < lens.getFieldCount(); i++) {
         // Text IDs are keyed by the label text; a null label or a label with no ID writes
         // nothing.
         Object label = lens.getLabel(i);
         String id = label == null ? null : elem.getTextID(label.toString());

         if(id != null) {
            writer.print("<TextID Label=\"" + escape(label.toString()) +
               "\" ID=\"" + escape(id) + "\"/>");
         }
      }

      // Embedded forms write one line per field as label|value, e.g. "Name|Ann"; the Fields
      // attribute gives the reader the line count.
      if(elem.isEmbedded()) {
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < lens.getFieldCount(); i++) {
            buf.append(Tool.toString(lens.getLabel(i))).append('|').
               append(Tool.toString(lens.getField(i))).append('\n');
         }

         writer.print("<Form Fields=\"" + lens.getFieldCount() + "\">" +
            cdata(buf.toString()) + "</Form>");
      }

      writer.println("</FormElement>");
   }

   /**
    * Write a table element. The data is written when the table is not bound
    * to a query or data selection, or when the data is embedded.
    */
   public void write(TableElement table) {
      // Only a TableXElement can carry a table style; for other table definitions style stays null
      // and no style attribute or Style tag is written.
      TableElementDef elem = (TableElementDef) table;
      TableStyle style = elem instanceof TableXElement ?
         ((TableXElement) elem).getStyle() : null;

      start("TableElement", elem);
      writeTableDefAttributes(elem);

      // The embedded flags are written only for TableXElement, the only kind that has them.
      if(elem instanceof TableXElement) {
         writer.print(" Embedded=\"" + ((TableXElement) elem).isEmbedded() +
            "\" EmbedWidth=\"" + ((TableXElement) elem).isEmbedWidth() + "\"");
      }

      if(style != null) {
         // a named style is looked up by name, a style class by its class
         writeAttr("Style", style instanceof XTableStyle ? style.getName() :
            style.getClass().getName());
      }

      // println ends the start tag on its own line, and the child tags start after it.
      writer.println(">");
      writeProperties(elem);

      if(style != null) {
         // Each apply and format flag becomes one attribute of an empty Style tag; the values are
         // booleans and never null, so all fourteen flags are written.
         Object[][] flags = {{"RowBorderC", style.isApplyRowBorderColor()},
            {"ColBorderC", style.isApplyColBorderColor()},
            {"RowBorder", style.isApplyRowBorder()},
            {"ColBorder", style.isApplyColBorder()},
            {"Insets", style.isApplyInsets()},
            {"Alignment", style.isApplyAlignment()},
            {"Font", style.isApplyFont()}, {"LineWrap", style.isApplyLineWrap()},
            {"Foreground", style.isApplyForeground()},
            {"Background", style.isApplyBackground()},
            {"FirstRow", style.isFormatFirstRow()},
            {"FirstCol", style.isFormatFirstCol()},
            {"LastRow", style.isFormatLastRow()},
            {"LastCol", style.isFormatLastCol()}};

         writer.print("<Style");
         writeAttrs(flags);
         writer.println("/>");
      }

      // the hyperlinks and text IDs of the columns, by their header
      TableLens root = elem.getRootTable();

      // Column hyperlinks are keyed by the text of row 0, read only when the table has a first
      // row; a column with a null header gets no hyperlink.
      for(int c = 0; root != null && c < root.getColCount(); c++) {
         Object header = root.moreRows(0) ? root.getObject(0, c) : null;
         Hyperlink link = header == null ? null :
            elem.getHyperlink(header.toString());

         // writeHyperlinkBody appends the link attributes and parameters and closes the Hyperlink
         // tag opened with the column name.
         if(link != null) {
            writer.print("<Hyperlink Name=\"" + escape(header.toString()) + "\"");
            writeHyperlinkBody(link);
         }

         // Every header row is checked, stopping early if the table has fewer rows than its header
         // row count; each header text with an ID gets a TextID tag.
         for(int r = 0; r < root.getHeaderRowCount() && root.moreRows(r); r++) {
            Object text = root.getObject(r, c);
            String id = text == null ? null : elem.getTextID(text.toString());

            if(id != null) {
               writer.print("<TextID Header=\"" + escape(text.toString()) +
                  "\" ID=\"" + escape(id) + "\"/>");
            }
         }
      }

      // Click cells given by index are written first; the loop below checks that list to decide
      // whether named ranges are written.
      writeClickRanges(elem);

      if(elem instanceof TableXElement) {
         TableXElement xelem = (TableXElement) elem;
         TableXElement.ClickRangeAttr[] ranges = xelem.getClickRangeAttr();

         // ranges by name are written when there are none by index
         for(int i = 0; elem.getOnClickRange() == null && ranges != null &&
             i < ranges.length; i++)
         {
            writer.print("<onClickRange");
            // Col and Row are passed through writeAttr, so a range missing either one writes an
            // onClickRange tag without that attribute.
            writeAttr("Col", ranges[i].getCol());
            writeAttr("Row", ranges[i].getRow());
            writer.print("/>");
         }

         // Row and column attributes are written only when present, each as an empty tag under its
         // name.
         writeGroup("RowGroup", "Row", xelem.getAttributeRows(), xelem, true);
         writeGroup("ColGroup", "Col", xelem.getAttributeCols(), xelem, false);
         // The binding sits after the group attributes and before the table data, so a reader sees
         // how the table is bound before any embedded rows.
         writeBinding(elem, xelem.getFilter(), xelem.getConditionFilter(),
            xelem.getDataSelection());
      }

      // spans and headers apply to the table read before them
      if(root != null && (embed || !isBound(elem))) {
         // The data table is written without cell formats; only ReportFormatter asks for formats.
         writeTable(root, false);

         // Every cell is checked for a span, e.g. cell (2,1) covering three columns and one row
         // writes Span row="2" col="1" width="3" height="1".
         for(int r = 0; root.moreRows(r); r++) {
            for(int c = 0; c < root.getColCount(); c++) {
               Dimension span = root.getSpan(r, c);

               if(span != null) {
                  writer.print("<Span row=\"" + r + "\" col=\"" + c +
                     "\" width=\"" + span.width + "\" height=\"" +
                     span.height + "\"/>");
               }
            }
         }

         // The column headers follow the spans and are written only when the table has header
         // rows.
         writeHeaders(root);
      }

      // highlights name their columns, read after the table
      if(elem instanceof TableXElement &&
         ((TableXElement) elem).getHighlightFilter() != null)
      {
         ((TableXElement) elem).getHighlightFilter().writeXML(writer);
      }

      // Closed with println, ending the element on its own line like its start tag.
      writer.println("</TableElement>");
   }

   /**
    * Write the header rows of a table, each header text under the name of
    * its column; a text that is not a string, and a column whose name is
    * empty or taken by an earlier column, keep the texts of the table.
    */
   private void writeHeaders(TableLens table) {
      // A table with no header rows writes no Headers tag at all, not an empty one.
      if(table.getHeaderRowCount() <= 0) {
         return;
      }

      writer.print("<Headers>");

      // Like the hyperlink loop, this stops early when the table has fewer rows than its header
      // row count.
      for(int r = 0; r < table.getHeaderRowCount() && table.moreRows(r); r++) {
         writer.print("<HeaderRow>");

         for(int c = 0; c < table.getColCount(); c++) {
            // The column name is always the row 0 text, so for header row 0 the name and the text
            // are the same value.
            Object name = table.getObject(0, c);
            Object text = table.getObject(r, c);

            // Only non-empty strings are kept, and only when FilterAttr.findColumn maps the name
            // back to this column index; a null, numeric or empty text writes nothing for that
            // cell.
            if(name != null && text instanceof String &&
               ((String) text).length() > 0 &&
               FilterAttr.findColumn(table, name.toString()) == c)
            {
               writer.print("<ColumnHeader header=\"" + escape(name.toString()) +
                  "\">" + cdata((String) text) + "</ColumnHeader>");
            }
         }

         writer.print("</HeaderRow>");
      }

      writer.println("</Headers>");
   }

   /**
    * Write the cells of a table that react to a click, by row and column
    * index.
    */
   protected void writeClickRanges(TableElementDef elem) {
      // Click points are stored with x as the column and y as the row, and each becomes an empty
      // onClickRange tag.
      Point[] points = elem.getOnClickRange();

      for(int i = 0; points != null && i < points.length; i++) {
         writer.print("<onClickRange Col=\"" + points[i].x + "\" Row=\"" +
            points[i].y + "\"/>");
      }
   }

   /**
    * Write the layout attributes of a table element.
    */
   protected void writeTableDefAttributes(TableElementDef elem) {
      // Layout, table advance and orphan control are always written; the optional attributes
      // follow.
      writer.print(" Layout=\"" + elem.getLayout() + "\" TableAdvance=\"" +
         elem.getTableAdvance() + "\" OrphanControl=\"" +
         elem.isOrphanControl() + "\"");
      // TableWidth is the text of the width object and is omitted when no width is set.
      writeAttr("TableWidth", elem.getTableWidth() == null ? null :
         elem.getTableWidth().toString());

      // Fixed widths and padding are each written only when set, as comma lists in the same form
      // as elsewhere.
      if(elem.getFixedWidths() != null) {
         writer.print(" FixedWidths=\"" + join(elem.getFixedWidths()) + "\"");
      }

      if(elem.getPadding() != null) {
         writer.print(" Padding=\"" + insets(elem.getPadding()) + "\"");
      }
   }

   /**
    * Write a section element: its bands, binding and, unless bound to a
    * query, its table.
    */
   public void write(SectionElement section) throws IOException {
      // A section writes its binding, then its section structure, then its data table, all inside
      // the SectionElement tag.
      SectionXElement elem = (SectionXElement) section;

      start("SectionElement", elem);
      writer.println(">");
      writeProperties(elem);
      // The binding comes before the bands so the reader knows the data source before the bound
      // fields inside the bands.
      writeBinding(elem, elem.getFilter(), elem.getConditionFilter(),
         elem.getDataSelection());

      if(elem.getSection() != null) {
         // The section lens tree is written by recursion into headers, content and footers.
         writeSectionLens(elem.getSection());
      }

      TableLens root = elem.getRootTable();

      // Same data rule as tables. A DefaultGroupedTable root is written as a GroupedTable with its
      // group attributes so the group and summary rows can be rebuilt.
      if(root != null && (embed || !isBound(elem))) {
         writeTable(root, false, root instanceof DefaultGroupedTable ?
            (DefaultGroupedTable) root : null);
      }

      writer.println("</SectionElement>");
   }

   /**
    * Write a section band with its elements, each followed by its place.
    */
   protected void writeSectionBand(SectionBand band) throws IOException {
      // Every band flag and border width is written; the colors follow and are skipped when null.
      writer.print("<SectionBand Height=\"" + band.getHeight() +
         "\" Visible=\"" + band.isVisible() + "\" RepeatHeader=\"" +
         band.isRepeatHeader() + "\" Underlay=\"" + band.isUnderlay() +
         "\" TopBorder=\"" + band.getTopBorder() + "\" LeftBorder=\"" +
         band.getLeftBorder() + "\" BottomBorder=\"" + band.getBottomBorder() +
         "\" RightBorder=\"" + band.getRightBorder() + "\" ShrinkToFit=\"" +
         band.isShrinkToFit() + "\" AtBottom=\"" + band.isAtBottom() +
         "\" SuppressBlank=\"" + band.isSuppressBlank() + "\" Breakable=\"" +
         band.isBreakable() + "\" PageBefore=\"" + band.isPageBefore() +
         "\" PageAfter=\"" + band.isPageAfter() + "\"");
      writeColor("Background", band.getBackground());
      writeColor("TopColor", band.getTopBorderColor());
      writeColor("LeftColor", band.getLeftBorderColor());
      writeColor("BottomColor", band.getBottomBorderColor());
      writeColor("RightColor", band.getRightBorderColor());
      // Elements gives the reader the number of element and FieldProperty pairs to expect; println
      // closes the start tag.
      writer.println(" Elements=\"" + band.getElementCount() + "\">");

      // A Shapes tag appears only when the band has shapes, ahead of the elements.
      if(band.getShapeCount() > 0) {
         writer.print("<Shapes>");

         for(int i = 0; i < band.getShapeCount(); i++) {
            writeShape(band.getShape(i));
         }

         writer.println("</Shapes>");
      }

      // Each element is written through the general write dispatch and then followed by its
      // FieldProperty tag, so the reader pairs a FieldProperty with the element just before it.
      for(int i = 0; i < band.getElementCount(); i++) {
         ReportElement elem = band.getElement(i);
         Rectangle box = band.getBounds(i);
         // The binding is looked up by element ID; elements without a binding get no Binding
         // attribute.
         String binding = band.getBinding(elem.getID());

         write(elem);
         writer.print("<FieldProperty X=\"" + box.x + "\" Y=\"" + box.y +
            "\" Width=\"" + box.width + "\" Height=\"" + box.height + "\"");

         // the reader puts a line of no style at the right of each element
         if(band.getSeparator(i) != null && band.getSeparator(i).getBorder() != 0) {
            // A separator with border 0 writes no VLine, so the reader keeps its default unstyled
            // line.
            writer.print(" VLine=\"" + band.getSeparator(i).getBorder() + "\"");
            writeColor("VLineColor", band.getSeparator(i).getColor());
         }

         // The binding name is escaped since it lands directly in an attribute value.
         if(binding != null) {
            writer.print(" Binding=\"" + escape(binding) + "\"");
         }

         // The FieldProperty tag is empty and ends its own line, one line per element.
         writer.println("/>");
      }

      writer.println("</SectionBand>");
   }

   /**
    * Write a newline element.
    */
   public void write(NewlineElement elem) {
      // Newline, break, space and separator elements differ only in their extra attribute text, so
      // they share writeSimple.
      writeSimple("NewlineElement", elem, " Count=\"" +
         ((NewlineElementDef) elem).getCount() + "\"");
   }

   /**
    * Write a page break element.
    */
   public void write(PageBreakElement elem) {
      // A page break has no attributes of its own; only the common ones from start and its
      // properties are written.
      writeSimple("PageBreakElement", elem, "");
   }

   /**
    * Write an area break element.
    */
   public void write(AreaBreakElement elem) {
      // An area break, like a page break, has only the common attributes and properties.
      writeSimple("AreaBreakElement", elem, "");
   }

   /**
    * Write a conditional page break element.
    */
   public void write(CondPageBreakElement elem) {
      // The element is cast to CondPageBreakElementDef to get the height it checks.
      writeSimple("CondPageBreakElement", elem, " CondHeight=\"" +
         ((CondPageBreakElementDef) elem).getCondHeight() + "\"");
   }

   /**
    * Write a space element.
    */
   public void write(SpaceElement elem) {
      // The space amount is written as it comes from SpaceElementDef.
      writeSimple("SpaceElement", elem, " Space=\"" +
         ((SpaceElementDef) elem).getSpace() + "\"");
   }

   /**
    * Write a tab element.
    */
   public void write(TabElement elem) {
      // Tab elements write their fill style and right-tab flag, with the stops as an optional
      // comma list.
      TabElementDef tab = (TabElementDef) elem;

      start("TabElement", tab);
      writer.print(" FillStyle=\"" + tab.getFillStyle() + "\" RightTab=\"" +
         tab.isRightTab() + "\"");
      // TabStops are left out when the element has none.
      writeAttr("TabStops", tab.getTabStops() == null ? null :
         join(tab.getTabStops()));
      writer.print(">");
      writeProperties(tab);
      writer.println("</TabElement>");
   }

   /**
    * Write a separator element.
    */
   public void write(SeparatorElement elem) {
      // The separator's style and advance are written as attributes on an otherwise plain tag.
      SeparatorElementDef sep = (SeparatorElementDef) elem;

      writeSimple("SeparatorElement", sep, " Style=\"" + sep.getStyle() +
         "\" SeparatorAdvance=\"" + sep.getSeparatorAdvance() + "\"");
   }

   /**
    * Write a table of contents element with the class of its TOC style.
    */
   public void write(TOCElement elem) throws IOException {
      // Only the class name of the TOC style object is written, none of its state.
      TOCElementDef toc = (TOCElementDef) elem;

      start("TOCElement", toc);

      // With no TOC style, the tag carries no Style attribute.
      if(toc.getTOC() != null) {
         writer.print(" Style=\"" + toc.getTOC().getClass().getName() + "\"");
      }

      writer.print(">");
      writeProperties(toc);
      writer.println("</TOCElement>");
   }

   /**
    * Write a bean element with its bean properties.
    */
   public void write(BeanElement elem) throws IOException {
      // Beans do not go through start, so their tag has only the ID and optional bean name and
      // none of the common layout attributes.
      BeanElementDef bean = (BeanElementDef) elem;

      writer.print("<BeanElement ID=\"" + escape(bean.getID()) + "\"");

      if(bean.getBeanName() != null) {
         writer.print(" BeanName=\"" + escape(bean.getBeanName()) + "\"");
      }

      writer.print(">");
      writeProperties(bean);

      // Bean properties with a null value are skipped, since writeBeanProperty needs a value to
      // pick a type.
      for(Enumeration en = bean.getBeanProperties(); en.hasMoreElements();) {
         String name = (String) en.nextElement();
         Object val = bean.getBeanProperty(name);

         if(val != null) {
            // Each property is written in a typed form that depends on its runtime class.
            writeBeanProperty(name, val);
         }
      }

      writer.println("</BeanElement>");
   }

   /**
    * Write a composite element.
    */
   public void write(CompositeElement elem) throws IOException {
      // Composite elements write only their ID and properties, with no common layout attributes.
      writer.print("<CompositeElement ID=\"" + escape(elem.getID()) + "\">");
      writeProperties((BaseElement) elem);
      writer.println("</CompositeElement>");
   }

   /**
    * Write a subreport element: its resource and parameter links.
    */
   protected void write(SubreportElement elem) throws IOException {
      // Subreports, like beans, skip start and write only the ID and an optional resource.
      SubreportElementDef sub = (SubreportElementDef) elem;

      writer.print("<SubreportElement ID=\"" + escape(sub.getID()) + "\"");

      // Only a SubreportXElement has a resource, and it is written only when set.
      if(sub instanceof SubreportXElement &&
         ((SubreportXElement) sub).getResource() != null)
      {
         writer.print(" Resource=\"" +
            escape(((SubreportXElement) sub).getResource()) + "\"");
      }

      writer.print(">");
      writeProperties(sub);
      String[] params = sub.getParameters();

      // Each parameter name is written with the field it is linked to; a null parameter array
      // writes no links.
      for(int i = 0; params != null && i < params.length; i++) {
         writer.print("<Link Name=\"" + escape(params[i]) + "\" Field=\"" +
            escape(sub.getParameterLink(params[i])) + "\"/>");
      }

      writer.println("</SubreportElement>");
   }

   /**
    * Write a page layout element: its page areas, each with its elements
    * and their bounds.
    */
   public void write(PageLayoutElement layout) throws IOException {
      // A missing page layout still writes an empty PageLayout tag, since both loops check for
      // null.
      PageLayout page = ((PageLayoutElementDef) layout).getPageLayout();

      start("PageLayoutElement", (BaseElement) layout);
      // The start tag is closed and the PageLayout tag opened in one print.
      writer.println("><PageLayout>");

      for(int i = 0; page != null && i < page.getAreaCount(); i++) {
         PageArea area = page.getArea(i);
         FixedContainer elems = area.getElements();

         // Each page area writes its box, relative flag, border, flow and repeat flags; the
         // optional border color and insets follow.
         writer.print("<PageArea X=\"" + area.x + "\" Y=\"" + area.y +
            "\" Width=\"" + area.width + "\" Height=\"" + area.height +
            "\" Relative=\"" + area.isRelative() + "\" Border=\"" +
            area.getBorder() + "\" Flow=\"" + area.isFlow() + "\" Repeat=\"" +
            area.isRepeat() + "\"");
         writeColor("BorderColor", area.getBorderColor());

         if(area.getInsets() != null) {
            writer.print(" Insets=\"" + insets(area.getInsets()) + "\"");
         }

         writer.println(">");

         // As in section bands, each element is followed by a Bounds tag with its box, and the
         // reader pairs them in order.
         for(int j = 0; elems != null && j < elems.getElementCount(); j++) {
            Rectangle box = elems.getBounds(j);

            write(elems.getElement(j));
            writer.println("<Bounds X=\"" + box.x + "\" Y=\"" + box.y +
               "\" Width=\"" + box.width + "\" Height=\"" + box.height +
               "\"/>");
         }

         writer.println("</PageArea>");
      }

      // Page-level shapes come after all areas, inside PageLayout.
      for(int i = 0; page != null && i < page.getShapeCount(); i++) {
         writeShape(page.getShape(i));
      }

      writer.println("</PageLayout></PageLayoutElement>");
   }

   /**
    * Write a shape as a Shape tag: a line by its end points, a rectangle or
    * oval by its bounds and fill.
    */
   private void writeShape(PageLayout.Shape shape) {
      // Lines are written by their end points, rectangles and ovals by their box and fill color,
      // and any other shape by its color and style only.
      writer.print("<Shape");

      if(shape instanceof PageLayout.Line) {
         PageLayout.Line line = (PageLayout.Line) shape;

         writer.print(" type=\"line\" x1=\"" + line.getX1() + "\" y1=\"" +
            line.getY1() + "\" x2=\"" + line.getX2() + "\" y2=\"" +
            line.getY2() + "\"");
      }
      else if(shape instanceof PageLayout.Rectangle) {
         PageLayout.Rectangle rect = (PageLayout.Rectangle) shape;

         // The oval check sits inside the rectangle branch, so an Oval is recognised only when it
         // is also a PageLayout.Rectangle.
         writer.print(" type=\"" + (shape instanceof PageLayout.Oval ? "oval" :
            "rectangle") + "\" x=\"" + rect.getX() + "\" y=\"" + rect.getY() +
            "\" width=\"" + rect.getWidth() + "\" height=\"" +
            rect.getHeight() + "\"");
         writeColor("fill", rect.getFillColor());
      }

      // Color is written for every shape kind, after any kind-specific attributes.
      writeColor("color", shape.getColor());
      // The style closes the empty Shape tag, so it is always the last attribute.
      writer.println(" style=\"" + shape.getStyle() + "\"/>");
   }

   /**
    * The shapes of a tabular sheet have no tag in a template.
    */
   protected void writeShapes(PageLayout.Shape[] shapes) {
   }

   /**
    * A template has no grid: the elements of a tabular sheet's cells are
    * written in order, and read back as flowing elements.
    */
   protected void startGrid(int rcount, int ccount) {
   }

   /**
    * The grid callbacks write nothing, so rows and cells leave no tags.
    */
   protected void endGrid() {
   }

   protected void startRow(int minHeight, Integer align) {
   }

   protected void endRow() {
   }

   /**
    * The cell's background, borders and box are ignored; only the elements written inside the cell
    * reach the template.
    */
   protected void startCell(TabularSheet report, int row, int col,
                            Object back, Insets borders, Color borderColor,
                            Rectangle box, String width, boolean repeat)
   {
   }

   protected void endCell() {
   }

   /**
    * Write a table lens as a Table tag, one TR per row and one TD per cell.
    * @param format true to write the cell formats (borders, fonts, colors)
    * along with the values.
    */
   protected void writeTable(TableLens lens, boolean format) {
      // Without a grouped table the plain Table tag is written, with no group attributes.
      writeTable(lens, format, null);
   }

   /**
    * Write a table lens, as a GroupedTable tag with the grouping of its rows
    * and cells when a grouped table is given.
    * @param group the lens itself when it is a grouped table a section
    * reads back, or null.
    */
   private void writeTable(TableLens lens, boolean format,
                           DefaultGroupedTable group)
   {
      // The tag is chosen once so the opening and closing tags match.
      String tag = group == null ? "Table" : "GroupedTable";

      // The counts on the tag come from the lens: row and column totals and the header and trailer
      // sizes.
      writer.print("<" + tag + " Rows=\"" + lens.getRowCount() + "\" Cols=\"" +
         lens.getColCount() + "\" HeaderRow=\"" + lens.getHeaderRowCount() +
         "\" HeaderCol=\"" + lens.getHeaderColCount() + "\" TrailerRow=\"" +
         lens.getTrailerRowCount() + "\" TrailerCol=\"" +
         lens.getTrailerColCount() + "\"");

      // A grouped table adds how many columns are grouped and whether it has a grand summary.
      if(group != null) {
         writer.print(" GroupColCount=\"" + group.getGroupColCount() +
            "\" GrandSummary=\"" + group.hasGrandSummary() + "\"");
      }

      writer.println(">");

      // Rows are iterated with moreRows, so a lens that learns its size while rows are read is
      // still walked to the end.
      for(int r = 0; lens.moreRows(r); r++) {
         writer.print("<TR");

         // Row heights are written only with formats, i.e. only by ReportFormatter.
         if(format) {
            writer.print(" Height=\"" + lens.getRowHeight(r) + "\"");
         }

         // A grouped table marks each row as group header or summary, with its levels and the
         // index of the base row it maps to.
         if(group != null) {
            writer.print(" GroupHeaderRow=\"" + group.isGroupHeaderRow(r) +
               "\" SummaryRow=\"" + group.isSummaryRow(r) + "\" GroupLevel=\"" +
               group.getGroupLevel(r) + "\" SummaryLevel=\"" +
               group.getSummaryLevel(r) + "\" BaseRow=\"" +
               group.getBaseRowIndex(r) + "\"");
         }

         writer.print(">");

         // Each cell becomes one TD; its type decides how the value is written.
         for(int c = 0; c < lens.getColCount(); c++) {
            Object val = lens.getObject(r, c);

            writer.print("<TD");

            if(format) {
               // Formats are added as TD attributes before the value.
               writeCellFormat(lens, r, c);
            }

            if(group != null) {
               writer.print(" GroupHeaderCell=\"" + group.isGroupHeaderCell(r, c) +
                  "\" SummaryCol=\"" + group.isSummaryCol(c) + "\"");
            }

            // Images are embedded as Image tags inside the cell with Type "Image".
            if(val instanceof Image) {
               writer.print(" Type=\"Image\">");
               writeImage((Image) val);
            }
            else if(val instanceof Number || val instanceof Boolean) {
               // Numbers and booleans are tagged with the simple class name and written bare, e.g.
               // Integer 42 gives Type="Integer">42.
               writer.print(" Type=\"" + val.getClass().getSimpleName() +
                  "\">" + val);
            }
            else {
               // Any other value is written as quoted text; a null value writes an empty TD, which
               // differs from an empty string, written as "" inside CDATA.
               writer.print(">");

               if(val != null) {
                  // the reader strips one pair of quotes, so a blank or
                  // quoted string keeps its text
                  writer.print(cdata("\"" + val + "\""));
               }
            }

            // Each cell is closed inside the row line; the row ends its line with println.
            writer.print("</TD>");
         }

         writer.println("</TR>");
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write the format attributes of a table cell, as the report reader of
    * tables reads them.
    */
   private void writeCellFormat(TableLens lens, int r, int c) {
      if(r == 0) {
         // Width is written once per column on row 0, e.g. 120 gives "120"; row 0 also carries the
         // border above the table, read at row index -1.
         int w = lens.getColWidth(c);

         // the reader takes 0 for the widest column and -0 for zero width
         writer.print(" Width=\"" + (w == Integer.MAX_VALUE ? "0" :
            (w == 0 ? "-0" : Integer.toString(w))) + "\" Row0Border=\"" +
            lens.getRowBorder(-1, c) + "\"");
         // The top edge color is likewise read at row -1 and skipped when null.
         writeColor("Row0BorderColor", lens.getRowBorderColor(-1, c));
      }

      // Column 0 carries the left edge border of each row, read at column index -1.
      if(c == 0) {
         writer.print(" Col0Border=\"" + lens.getColBorder(r, -1) + "\"");
         writeColor("Col0BorderColor", lens.getColBorderColor(r, -1));
      }

      // Every cell writes its own right and bottom borders, alignment and line wrap.
      writer.print(" RowBorder=\"" + lens.getRowBorder(r, c) +
         "\" ColBorder=\"" + lens.getColBorder(r, c) + "\" Alignment=\"" +
         lens.getAlignment(r, c) + "\" LineWrap=\"" + lens.isLineWrap(r, c) +
         "\"");
      // Border and text colors are each skipped when null, so the reader keeps its defaults.
      writeColor("RowBorderColor", lens.getRowBorderColor(r, c));
      writeColor("ColBorderColor", lens.getColBorderColor(r, c));
      writeColor("Foreground", lens.getForeground(r, c));
      writeColor("Background", lens.getBackground(r, c));

      // Cell insets use the same top,left,bottom,right form as elsewhere.
      if(lens.getInsets(r, c) != null) {
         writer.print(" Insets=\"" + insets(lens.getInsets(r, c)) + "\"");
      }

      Dimension span = lens.getSpan(r, c);

      if(span != null) {
         // A span is written as widthxheight, e.g. two columns by one row gives "2x1".
         writer.print(" Span=\"" + span.width + "x" + span.height + "\"");
      }

      // The font is written only when set, in StyleFont's text form.
      if(lens.getFont(r, c) != null) {
         writer.print(" Font=\"" + StyleFont.toString(lens.getFont(r, c)) +
            "\"");
      }
   }

   /**
    * Write the attributes of the rows or columns of a table, each row or
    * column under its name.
    */
   private void writeGroup(String tag, String item, Enumeration names,
                           TableXElement elem, boolean row)
   {
      // A table with no named rows or columns writes no group tag at all.
      if(!names.hasMoreElements()) {
         return;
      }

      writer.print("<" + tag + ">");

      while(names.hasMoreElements()) {
         String name = (String) names.nextElement();
         // The attribute set is a Hashtable, so attributes come out in its enumeration order, not
         // the order they were set.
         Hashtable attrs = (Hashtable) (row ? elem.getRowAttribute(name) :
            elem.getColAttribute(name));

         writer.print("<" + item + " name=\"" + escape(name) + "\"");

         for(Enumeration keys = attrs.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            Object val = attrs.get(key);

            // A pair value writes its first entry under the key and its second under key plus
            // "_spec", e.g. key "fmt" with {"Date","yyyy"} gives fmt="Date" fmt_spec="yyyy".
            if(val instanceof String[]) {
               writeAttr(key, ((String[]) val)[0]);
               writeAttr(key + "_spec", ((String[]) val)[1]);
            }
            else {
               // Other values are written as their toString text.
               writeAttr(key, val.toString());
            }
         }

         writer.print("/>");
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write a section lens: its header, content (bands or a nested section)
    * and footer.
    */
   private void writeSectionLens(SectionLens section) throws IOException {
      // A section is written as header bands, content and footer bands inside a Section tag.
      writer.println("<Section>");
      writeBands("SectionHeader", section.getSectionHeader());
      writer.println("<SectionContent>");

      // Content is either a nested section, written by recursion, or an array of bands; any other
      // content leaves SectionContent empty.
      if(section.getSectionContent() instanceof SectionLens) {
         writeSectionLens((SectionLens) section.getSectionContent());
      }
      else if(section.getSectionContent() instanceof SectionBand[]) {
         SectionBand[] bands = (SectionBand[]) section.getSectionContent();

         for(int i = 0; i < bands.length; i++) {
            writeSectionBand(bands[i]);
         }
      }

      writer.println("</SectionContent>");
      writeBands("SectionFooter", section.getSectionFooter());
      writer.println("</Section>");
   }

   /**
    * Header and footer tags are left out when there are no bands.
    */
   private void writeBands(String tag, SectionBand[] bands) throws IOException {
      if(bands == null || bands.length == 0) {
         return;
      }

      writer.println("<" + tag + ">");

      for(int i = 0; i < bands.length; i++) {
         writeSectionBand(bands[i]);
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write the filter, condition filter and data selection of a table or
    * section element.
    */
   private void writeBinding(BaseElement elem, fendato.report.internal.FilterAttr
                             filter, fendato.report.internal.ConditionAttr cond,
                             fendato.uql.XDataSelection sel)
   {
      // Filter and condition are written whenever present; each writes its own XML to the shared
      // writer.
      if(filter != null) {
         filter.writeXML(writer);
      }

      if(cond != null) {
         cond.writeXML(writer);
      }

      // The data selection is written only when there is no query property, so an element bound by
      // query records the query alone.
      if(sel != null && elem.getProperty("query") == null) {
         sel.writeXML(writer);
      }
   }

   /**
    * Check whether a table gets its data from a query or data selection.
    */
   private boolean isBound(BaseElement elem) {
      // A query property binds any element; a data selection counts only for tables and sections
      // of the X kinds.
      if(elem.getProperty("query") != null) {
         return true;
      }

      // && binds tighter than ||, so this reads as the table case or the section case.
      return elem instanceof TableXElement &&
         ((TableXElement) elem).getDataSelection() != null ||
         elem instanceof SectionXElement &&
         ((SectionXElement) elem).getDataSelection() != null;
   }

   /**
    * Write a form field element, its name, form and value from its painter.
    */
   private void writeField(FieldElementDef elem) {
      // The tag is the element's class simple name with "Def" removed, e.g. CheckBoxElementDef
      // gives CheckBoxElement.
      FieldPainter fp = (FieldPainter) elem.getPainter();
      String tag = elem.getClass().getSimpleName().replace("Def", "");

      start(tag, elem);
      writePainterAttributes(elem);
      // Name and form come from the field painter and are each skipped when null.
      writeAttr("Name", fp.getName());
      writeAttr("Form", fp.getForm());

      // The branches are tested in order and only the first match applies; a radio button gets its
      // group only through the check box branch, so it must be a CheckBoxElementDef.
      if(elem instanceof ButtonElementDef) {
         writeAttr("Text", ((ButtonElementDef) elem).getText());
      }
      else if(elem instanceof CheckBoxElementDef) {
         CheckBoxPainter cp = (CheckBoxPainter) fp;

         writeAttr("Text", cp.getText());
         writer.print(" Selected=\"" + cp.isSelected() + "\"");

         if(elem instanceof RadioButtonElementDef) {
            writeAttr("Group", ((RadioButtonElementDef) elem).getGroup());
         }
      }
      else if(elem instanceof ChoiceElementDef) {
         // The selected item is written as its text, or left out when nothing is selected.
         Object sel = ((ChoicePainter) fp).getSelectedItem();

         writeAttr("SelectedItem", sel == null ? null : sel.toString());
      }
      else if(elem instanceof TextFieldElementDef) {
         writeAttr("Text", ((TextFieldPainter) fp).getText());
         writer.print(" Cols=\"" + ((TextFieldPainter) fp).getCols() + "\"");
      }
      else if(elem instanceof TextAreaElementDef) {
         // A text area's size goes on the tag; its text is written later as content.
         writer.print(" Cols=\"" + ((TextAreaPainter) fp).getCols() +
            "\" Rows=\"" + ((TextAreaPainter) fp).getRows() + "\"");
      }
      else if(elem instanceof ImageButtonElementDef) {
         writeAttr("Resource", ((ImageButtonElementDef) elem).getResource());
      }

      writer.print(">");
      writeProperties(elem);
      writePainterLinks(elem);

      // Choices become child tags in array order; a text area's text is the CDATA content of the
      // tag.
      if(elem instanceof ChoiceElementDef) {
         Object[] choices = ((ChoicePainter) fp).getChoices();

         for(int i = 0; choices != null && i < choices.length; i++) {
            writer.print("<Choice>" + cdata(choices[i].toString()) +
               "</Choice>");
         }
      }
      else if(elem instanceof TextAreaElementDef) {
         writer.print(cdata(((TextAreaPainter) fp).getText()));
      }

      writer.println("</" + tag + ">");
   }

   /**
    * Write one bean property in the typed form the bean reader takes.
    */
   private void writeBeanProperty(String name, Object val) {
      // The type defaults to the value's simple class name, e.g. Integer 5 gives Type="Integer"
      // Value="5".
      String type = val.getClass().getSimpleName();
      String str = val.toString();

      // Formats and images use their own tag forms and return early without reaching the generic
      // tag below.
      if(val instanceof java.text.Format) {
         writer.print("<BeanProperty Name=\"" + escape(name) + "\" Type=\"Format\"");
         writeFormat("Format", (java.text.Format) val);
         writer.print("/>");
         return;
      }
      else if(val instanceof MetaImage) {
         // Image properties are written by their location's path type and path, not by their
         // pixels.
         ImageLocation loc = ((MetaImage) val).getImageLocation();

         writer.print("<BeanProperty Name=\"" + escape(name) +
            "\" Type=\"Image\" PathType=\"" + loc.getPathType() + "\">" +
            cdata(loc.getPath()) + "</BeanProperty>");
         return;
      }
      else if(val instanceof Color) {
         // Unlike writeColor, the full getRGB value including alpha is kept, so opaque white is
         // written as -1.
         str = Integer.toString(((Color) val).getRGB());
      }
      else if(val instanceof Dimension) {
         // Dimensions are written as widthxheight, e.g. 100x50.
         str = ((Dimension) val).width + "x" + ((Dimension) val).height;
      }
      else if(val instanceof java.awt.Font) {
         // The type is forced to "Font" so a Font subclass is still written under that type.
         type = "Font";
         str = StyleFont.toString((java.awt.Font) val);
      }
      else if(val instanceof Insets) {
         str = insets((Insets) val);
      }
      else if(val instanceof fendato.report.Position) {
         // A position is written as x,y.
         str = ((fendato.report.Position) val).x + "," +
            ((fendato.report.Position) val).y;
      }
      else if(val instanceof fendato.report.Size) {
         str = ((fendato.report.Size) val).width + "x" +
            ((fendato.report.Size) val).height;
      }
      else if(val instanceof double[]) {
         // A double array is written as a comma list, e.g. {1.0, 2.5} gives "1.0,2.5".
         str = join((double[]) val);
      }
      else if(val instanceof String[]) {
         str = String.join(",", (String[]) val);
      }
      else if(val instanceof Hyperlink) {
         // Only the link text of a hyperlink is kept, not its parameters.
         str = ((Hyperlink) val).getLink();
      }
      else if(!(val instanceof String || val instanceof Number ||
                val instanceof Boolean))
      {
         // Any other type is written as "TOC" with its class name, so none of its state is kept.
         type = "TOC";
         str = val.getClass().getName();
      }

      // The value is escaped since it goes directly into an attribute.
      writer.print("<BeanProperty Name=\"" + escape(name) + "\" Type=\"" +
         type + "\" Value=\"" + escape(str) + "\"/>");
   }

   /**
    * Write a tag made of the common attributes, the given attributes of the
    * element's own and the properties.
    */
   private void writeSimple(String tag, ReportElement elem, String attrs) {
      // The extra attribute text is printed as given, so callers must start it with a space and
      // escape any values in it.
      start(tag, (BaseElement) elem);
      writer.print(attrs + ">");
      writeProperties((BaseElement) elem);
      writer.println("</" + tag + ">");
   }

   /**
    * Open an element tag and write the attributes every element has. The
    * tag is left open for the element's own attributes.
    */
   protected void start(String tag, BaseElement elem) {
      // These attributes are written for every element that goes through start; the ID is escaped,
      // the other values are numbers or flags.
      writer.print("<" + tag + " ID=\"" + escape(elem.getID()) +
         "\" Alignment=\"" + elem.getAlignment() + "\" Indent=\"" +
         elem.getIndent() + "\" Hindent=\"" + elem.getHindent() +
         "\" Spacing=\"" + elem.getSpacing() + "\" Block=\"" + elem.isBlock() +
         "\" Continuation=\"" + elem.isContinuation() + "\" Visible=\"" +
         elem.isVisible() + "\" KeepWithNext=\"" + elem.isKeepWithNext() +
         "\"");

      // The font, colors and target are optional and added only when set.
      if(elem.getFont() != null) {
         writer.print(" Font=\"" + StyleFont.toString(elem.getFont()) + "\"");
      }

      writeColor("Foreground", elem.getForeground());
      writeColor("Background", elem.getBackground());
      writeAttr("Target", elem.getTarget());
   }

   /**
    * Write the properties and scripts of an element as child tags.
    */
   protected void writeProperties(BaseElement elem) {
      // Each property name and value goes into CDATA; a null value becomes an empty value.
      for(Enumeration en = elem.getPropertyNames(); en.hasMoreElements();) {
         String name = (String) en.nextElement();

         writer.print("<property><name>" + cdata(name) + "</name><value>" +
            cdata(elem.getProperty(name)) + "</value></property>");
      }

      // Script and onClick are written after the properties, each only when set.
      if(elem.getScript() != null) {
         writer.print("<script>" + cdata(elem.getScript()) + "</script>");
      }

      if(elem.getOnClick() != null) {
         writer.print("<onClick>" + cdata(elem.getOnClick()) + "</onClick>");
      }
   }

   private void writeTextAttributes(TextElementDef elem) {
      // Fill style, justify, orphan control and text advance are always written; TextID and
      // TabStops only when set.
      writer.print(" FillStyle=\"" + elem.getFillStyle() + "\" Justify=\"" +
         elem.isJustify() + "\" Orphan=\"" + elem.isOrphanControl() +
         "\" TextAdvance=\"" + elem.getTextAdvance() + "\"");
      writeAttr("TextID", elem.getTextID());
      writeAttr("TabStops", elem.getTabStops() == null ? null :
         join(elem.getTabStops()));
   }

   protected void writePainterAttributes(PainterElementDef elem) {
      // Layout, wrapping and rotation are always written; anchor, size and margin follow when set.
      writer.print(" Layout=\"" + elem.getLayout() + "\" Wrapping=\"" +
         elem.getWrapping() + "\" Rotation=\"" + elem.getRotation() + "\"");

      if(elem.getAnchor() != null) {
         // The anchor is written as x,y and the size as widthxheight.
         writer.print(" Anchor=\"" + elem.getAnchor().x + "," +
            elem.getAnchor().y + "\"");
      }

      if(elem.getSize() != null) {
         writer.print(" Size=\"" + elem.getSize().width + "x" +
            elem.getSize().height + "\"");
      }

      if(elem.getMargin() != null) {
         writer.print(" Margin=\"" + insets(elem.getMargin()) + "\"");
      }
   }

   /**
    * Write the hyperlink of a painter element and its hyperlink areas.
    */
   protected void writePainterLinks(PainterElementDef elem) {
      // The element's own hyperlink comes first, then one HyperlinkArea per area shape.
      writeHyperlink(elem.getHyperlink());

      for(Enumeration en = elem.getHyperlinkAreas(); en != null &&
          en.hasMoreElements();)
      {
         Shape shape = (Shape) en.nextElement();
         Rectangle box = shape.getBounds();
         // The bounds text already ends the empty tag, so ellipse and rectangle areas need no
         // further closing.
         String bounds = " x=\"" + box.x + "\" y=\"" + box.y + "\" width=\"" +
            box.width + "\" height=\"" + box.height + "\"/>";

         writer.print("<HyperlinkArea>");

         // Polygons are written point by point, other shapes by their bounding box, with anything
         // other than an ellipse written as a rectangle.
         if(shape instanceof Polygon) {
            Polygon poly = (Polygon) shape;

            writer.print("<Polygon>");

            for(int i = 0; i < poly.npoints; i++) {
               writer.print("<Point x=\"" + poly.xpoints[i] + "\" y=\"" +
                  poly.ypoints[i] + "\"/>");
            }

            writer.print("</Polygon>");
         }
         else if(shape instanceof Ellipse2D) {
            writer.print("<Ellipse" + bounds);
         }
         else {
            writer.print("<Rectangle" + bounds);
         }

         // Each area's own hyperlink follows its shape; an area with no link writes nothing after
         // the shape.
         writeHyperlink(elem.getHyperlink(shape));
         writer.print("</HyperlinkArea>");
      }
   }

   /**
    * Write the highlights of a text. The text of the tag is all its text, so
    * no line end follows them.
    */
   private void writeHighlight(fendato.report.filter.HighlightGroup group) {
      // The group writes into a string first so the result can be trimmed of surrounding
      // whitespace and line ends before it lands in the text content.
      if(group != null) {
         java.io.StringWriter buf = new java.io.StringWriter();

         group.writeXML(new PrintWriter(buf));
         writer.print(buf.toString().trim());
      }
   }

   /**
    * Write a hyperlink tag.
    */
   protected void writeHyperlink(Hyperlink link) {
      // A null link writes nothing, so callers need not check.
      if(link == null) {
         return;
      }

      writer.print("<Hyperlink");
      writeHyperlinkBody(link);
   }

   /**
    * Write the attributes and parameters of a hyperlink tag and end it.
    */
   private void writeHyperlinkBody(Hyperlink link) {
      // The link text is escaped; the two flags are written as true or false.
      writer.print(" Link=\"" + escape(link.getLink()) + "\" ReportLink=\"" +
         link.isReportLink() + "\" SendReportParameters=\"" +
         link.isSendReportParameters() + "\"");
      writeAttr("TargetFrame", link.getTargetFrame());
      writer.print(">");

      // Each parameter is written with the field it takes its value from.
      for(Enumeration en = link.getParameterNames(); en.hasMoreElements();) {
         String name = (String) en.nextElement();

         writer.print("<ParameterField Name=\"" + escape(name) +
            "\" Field=\"" + escape(link.getParameterField(name)) + "\"/>");
      }

      writer.print("</Hyperlink>");
   }

   /**
    * Write an image as an Image tag: the pixels deflated and ascii85
    * encoded, with a backslash before each '>' and backslash.
    */
   protected void writeImage(Image img) {
      // A null image writes nothing, not even an empty Image tag.
      if(img == null) {
         return;
      }

      // The pixels are encoded, then deflated, then ascii85 encoded into printable bytes.
      byte[] data = Encoder.encodeAscii85(Encoder.deflate(
         Encoder.encodeImage(img)));
      ByteArrayOutputStream bout = new ByteArrayOutputStream();

      for(int i = 0; i < data.length; i++) {
         // Each '>' and backslash gets a backslash before it, so "]]>" can never appear inside the
         // CDATA, e.g. the bytes a>b are written as a\>b.
         if(data[i] == '>' || data[i] == '\\') {
            bout.write('\\');
         }

         bout.write(data[i]);
      }

      // ISO-8859-1 maps each byte to one character, so the escaped bytes pass through the UTF-8
      // writer unchanged; getWidth(null) and getHeight(null) return -1 for an image whose size is
      // not yet known.
      writer.print("<Image Width=\"" + img.getWidth(null) + "\" Height=\"" +
         img.getHeight(null) + "\"><![CDATA[" +
         new String(bout.toByteArray(), StandardCharsets.ISO_8859_1) +
         "]]></Image>");
   }

   /**
    * Get the image a painter element shows: the image of an image painter,
    * or the painter drawn at its preferred size.
    */
   protected Image getImage(PainterElementDef elem) {
      // An image painter's image is returned as it is, with no drawing.
      Painter pt = elem.getPainter();

      if(pt instanceof ImagePainter) {
         return ((ImagePainter) pt).getImage();
      }

      // The painter's preferred size is used unless the element has a size, which is scaled by 72,
      // e.g. 2 by 1.5 gives 144 by 108 pixels.
      Dimension size = pt.getPreferredSize();

      if(elem.getSize() != null) {
         size = new Dimension((int) (elem.getSize().width * 72),
                              (int) (elem.getSize().height * 72));
      }

      // Both sides are kept at least 1 because BufferedImage rejects a zero or negative size.
      Image img = new java.awt.image.BufferedImage(Math.max(1, size.width),
         Math.max(1, size.height), java.awt.image.BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics g = img.getGraphics();

      // An RGB image starts black, so it is filled white before the painter draws.
      g.setColor(Color.white);
      g.fillRect(0, 0, size.width, size.height);
      // The painter draws over the full image from the origin.
      pt.paint(g, 0, 0, size.width, size.height);
      g.dispose();

      return img;
   }

   /**
    * A null color writes nothing; alpha is masked off, e.g. Color(255,0,0) gives "16711680".
    */
   private void writeColor(String name, Color color) {
      if(color != null) {
         writer.print(" " + name + "=\"" + (color.getRGB() & 0xffffff) + "\"");
      }
   }

   /**
    * Write name and value pairs as attributes, skipping null values.
    */
   private void writeAttrs(Object[][] attrs) {
      // Null values are dropped and others written as their toString text, escaped by writeAttr.
      for(int i = 0; i < attrs.length; i++) {
         writeAttr((String) attrs[i][0], attrs[i][1] == null ? null :
            attrs[i][1].toString());
      }
   }

   /**
    * A format is written as its type and pattern, from Common, under name plus "Type" and name.
    */
   private void writeFormat(String name, java.text.Format fmt) {
      if(fmt != null) {
         writeAttr(name + "Type", Common.getFormatType(fmt));
         writeAttr(name, Common.getFormatPattern(fmt));
      }
   }

   /**
    * Null values write no attribute, so callers may pass optional values directly.
    */
   private void writeAttr(String name, String val) {
      if(val != null) {
         writer.print(" " + name + "=\"" + escape(val) + "\"");
      }
   }

   /**
    * Insets are written as top,left,bottom,right, the order the other attributes use.
    */
   private static String insets(Insets ins) {
      return ins.top + "," + ins.left + "," + ins.bottom + "," + ins.right;
   }

   /**
    * Values are joined with commas and no spaces, e.g. {72, 144} gives "72,144".
    */
   private static String join(int[] arr) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < arr.length; i++) {
         buf.append(i > 0 ? "," : "").append(arr[i]);
      }

      return buf.toString();
   }

   /**
    * Same as the int version, e.g. {1.0, 2.5} gives "1.0,2.5".
    */
   private static String join(double[] arr) {
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < arr.length; i++) {
         buf.append(i > 0 ? "," : "").append(arr[i]);
      }

      return buf.toString();
   }

   /**
    * Wrap a text in a CDATA section, split where the text holds the end
    * marker; null gives an empty string.
    */
   private static String cdata(String str) {
      // A text holding the end marker is split across two sections, e.g. "a]]>b" becomes
      // "<![CDATA[a]]]]><![CDATA[>b]]>".
      return str == null ? "" : "<![CDATA[" +
         str.replace("]]>", "]]]]><![CDATA[>") + "]]>";
   }

   /**
    * Shared by all writers here and by subclasses such as ReportFormatter, which print their own
    * tags through it.
    */
   protected PrintWriter writer;
   /**
    * Off by default, so bound tables, sections and charts carry only their binding unless
    * setEmbedData turns it on.
    */
   private boolean embed = false;
   /**
    * Set by each startHeader and read by endHeader to close the same tag.
    */
   private String headerTag;
}
