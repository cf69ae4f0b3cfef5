/*
 * Converts one laid-out report page into HTML, using tables to place each paintable at its
 * position. layoutPage turns the edges of every paintable into sorted column and row cut lines
 * (xv, yv) and fills matrix, spans and spanmap, recording paintables inside a section or grid
 * under that container in sectionVec. writeStyles emits one CSS rule per paintable plus TD.sizeN
 * font classes, and may replace pagebg with a rendered background image. writePage then reads
 * pagebg and matrix, so it needs layoutPage first and writeStyles before it if any background is
 * to appear. Each occupied cell goes through writePaintable, which dispatches by paintable type to
 * the text, text box, table, form field, image, section and grid writers. Subclasses store images
 * and supply their URIs.
 */
package fendato.report.internal;

import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.PageLayout;
import fendato.report.Paintable;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.StylePage;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.report.painter.ComponentPainter;
import fendato.report.painter.HTMLSource;
import fendato.report.painter.ImagePainter;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * HTML ReportSheet writer.
 */
public abstract class HTMLWriter {
   /**
    * Sets built-in defaults and then lets ReportEnv properties override them. A malformed number
    * in any of these properties throws a NumberFormatException out of the constructor.
    */
   public HTMLWriter(StylePage page, int pn) {
      // fontnames is static, so every construction puts the same entries again into the one shared
      // table. Keys are lowercase, to match the lowercased lookup in getFontName.
      fontnames.put("dialog", "Helvetica");
      fontnames.put("dialoginput", "Courier");
      fontnames.put("serif", "Times");
      fontnames.put("sansserif", "Helvetica");
      fontnames.put("monospaced", "Courier");
      fontnames.put("timesroman", "Times");
      fontnames.put("courier", "Courier");
      fontnames.put("helvetica", "Helvetica");

      // Page coordinates are multiplied by these ratios to get HTML pixel sizes; for example a 100
      // by 50 element becomes 135 by 60 with the defaults.
      xratio = 1.35;
      yratio = 1.2;
      fontratio = 0.9;
      tableratio = 1.35;
      yoffset = 0;
      xoffset = 0;
      fontPt = "pt";

      this.page = page;
      this.pn = pn;
      String ratio = ReportEnv.getProperty("html.ratio.x");

      if(ratio != null) {
	 xratio = Double.valueOf(ratio).doubleValue();
      }

      ratio = ReportEnv.getProperty("html.ratio.y");

      if(ratio != null) {
	 yratio = Double.valueOf(ratio).doubleValue();
      }

      ratio = ReportEnv.getProperty("html.ratio.table");

      if(ratio != null) {
	 tableratio = Double.valueOf(ratio).doubleValue();
      }

      String offset = ReportEnv.getProperty("html.offset.x");

      if(offset != null) {
	 xoffset = Integer.parseInt(offset);
      }

      offset = ReportEnv.getProperty("html.offset.y");

      if(offset != null) {
	 yoffset = Integer.parseInt(offset);
      }

      String fontSize = ReportEnv.getProperty("font.size.logical");

      // When logical font sizes are disabled, sizes are written in px and not scaled, but
      // html.ratio.font below is read afterwards and still wins if it is set.
      if(fontSize != null && fontSize.equalsIgnoreCase("false")) {
	 fontPt = "px";
	 fontratio = 1;
      }

      ratio = ReportEnv.getProperty("html.ratio.font");

      if(ratio != null) {
	 fontratio = Double.valueOf(ratio).doubleValue();
      }
   }

   /**
    * When true (the default), borders are written as inline CSS on cells; when false they become
    * table BORDER attributes, and grid borders are painted into the page background image instead.
    */
   public void setTableCSS(boolean b) {
      this.cssTable = b;
   }

   public boolean isTableCSS() {
      return cssTable;
   }

   /**
    * Lay out the paintables of the page into a grid of cells. Paintables
    * inside a section or grid are recorded with their container instead.
    */
   protected void layoutPage() {
      // find all the containers (SectionPaintable and GridPaintable)
      for(int i = 0; i < page.getPaintableCount(); i++) {
	 // First pass: each section or grid paintable becomes the head of its own Vector in
	 // sectionVec, and findContainer later appends the indexes of the paintables inside it. Shapes
	 // are skipped here and in the later passes because writeStyles paints them into the
	 // background image.
	 if(page.getPaintable(i) instanceof ShapePaintable) {
	    continue;
	 }

	 if(!(page.getPaintable(i) instanceof SectionPaintable) &&
	    !(page.getPaintable(i) instanceof GridPaintable))
	 {
	    continue;
	 }

	 Vector v = new Vector();
	 v.add(page.getPaintable(i));
	 sectionVec.add(v);
      }

      // Seeding 0 makes the grid start at the page origin, so an element at x=50 leaves a spacer
      // column from 0 to 50 in front of it.
      xv.addElement(new Integer(0));
      yv.addElement(new Integer(0));

      // find all the x/y coordinates
      for(int i = 0; i < page.getPaintableCount(); i++) {
	 if(page.getPaintable(i) instanceof ShapePaintable) {
	    continue;
	 }

	 Rectangle bounds = page.getPaintable(i).getBounds();

	 // Zero-sized paintables add no cut lines and get no cell.
	 if(bounds.width == 0 || bounds.height == 0) {
	    continue;
	 }

	 // With add=true, a paintable inside a section or grid is recorded under that container and
	 // left out of the page grid; the container places it later through writeContainer. The third
	 // pass uses add=false so the index is not recorded twice.
	 if(findContainer(i, true) != null) {
	    continue;
	 }

	 // Both edges go through adjust, which merges an x edge within 3 units of an existing cut but
	 // keeps every distinct y edge.
	 int[] sx = {bounds.x, bounds.x + bounds.width};
	 int[] sy = {bounds.y, bounds.y + bounds.height};
	 adjust(xv, yv, sx, sy);
      }

      // split wide columns into several columns
      breakCells(xv, yv);

      // initialize a 2D table to record the index of each entry
      matrix = new int[yv.size() - 1][xv.size() - 1];
      // There is one cell fewer than cut lines on each axis, and -1 marks a cell holding no
      // paintable.
      spans = new Dimension[yv.size() - 1][xv.size() - 1];

      for(int i = 0; i < matrix.length; i++) {
	 for(int j = 0; j < matrix[i].length; j++) {
	    matrix[i][j] = -1;
	 }
      }

      // generate the 2D table
      for(int i = 0; i < page.getPaintableCount(); i++) {
	 if(page.getPaintable(i) instanceof ShapePaintable) {
	    continue;
	 }

	 Rectangle bounds = page.getPaintable(i).getBounds();

	 if(bounds.width == 0 || bounds.height == 0) {
	    continue;
	 }

	 if(findContainer(i, false) != null) {
	    continue;
	 }

	 // Rows are found with an exact indexOf because every y edge was stored exactly, while columns
	 // use the nearest cut because x edges may have been merged, and the column is clamped to the
	 // last cell. Example: xv=[0,50,120] and bounds x=48, width 72 give c=1 (50 is nearest to 48),
	 // the right edge 120 is index 2, so colspan=1.
	 int r = yv.indexOf(new Integer(bounds.y));
	 int c = Math.min(find(xv, bounds.x, 0), xv.size() - 2);
	 int rowspan = yv.indexOf(new Integer(bounds.y + bounds.height),
				  r) - r;
	 int colspan = Math.max(find(xv, bounds.x + bounds.width, c) - c, 1);

	 matrix[r][c] = i;

	 // Every cell under the span except its top-left anchor goes into spanmap, so writePage emits
	 // neither a spacer nor a paintable there.
	 if(rowspan > 0 || colspan > 0) {
	    spans[r][c] = new Dimension(colspan, rowspan);

	    for(int j = 0; j < rowspan; j++) {
	       for(int k = 0; k < colspan; k++) {
		  if(j > 0 || k > 0) {
		     spanmap.put(new Point(c + k, r + j), "");
		  }
	       }
	    }
	 }
      }
   }

   /**
    * Generate HTML for a paintable.
    * @param writer the HTML destination.
    * @param index the index of the reportlet.
    */
   protected void writePaintable(PrintWriter writer, int index) {
      // The caller leaves the opening TD tag unterminated, so this method can add attributes such
      // as align before printing '>'. Only BasePaintable instances are written.
      if(!(page.getPaintable(index) instanceof BasePaintable)) {
	 return;
      }

      BasePaintable paintable = (BasePaintable) page.getPaintable(index);
      ReportElement elem = paintable.getElement();
      String anchor = null;
      boolean textbox = false;
      Hyperlink.Ref href = null;
      Enumeration areas = null;

      // A paintable with no element only closes the tag; a grid writes its nested table, and other
      // element-less paintables stay empty.
      if(elem == null) {
	 writer.print(">");

	 if(paintable instanceof GridPaintable) {
	    writeGrid(writer, (GridPaintable) paintable);
	 }

	 return;
      }

      if(paintable instanceof PainterPaintable) {
	 Painter p = ((PainterPaintable) paintable).getPainter();

	 // A text painter with shape 1 and no rotation is written as an HTML text box table; every
	 // other painter ends up in writePainter.
	 if(p instanceof TextPainter &&
	    ((TextPainter) p).getShape() == 1 &&
	    ((PainterPaintable) paintable).getRotation() == 0) {
	    textbox = true;
	 }

	 href = ((PainterPaintable) paintable).getHyperlink();
	 areas = ((PainterPaintable) paintable).getHyperlinkAreas();
      }
      else if(paintable instanceof TextPaintable) {
	 href = ((TextPaintable) paintable).getHyperlink();
	 int align = ((TextPaintable) paintable).getAlignment();

	 // Alignment bit 2 gives center, and bit 4 or 0x80 gives right. With none of them no align
	 // attribute is written.
	 if((align & 2) != 0) {
	    writer.print(" align=center");
	 } else if((align & 4) != 0 ||
		   (align & 0x80) != 0) {
	    writer.print(" align=right");
	 }
      }

      writer.print(">");

      // output anchor before textbox so it can be searched
      if(!(paintable instanceof TablePaintable)) {
	 if(((paintable instanceof TextPaintable) &&
	     ((TextPaintable) paintable).getGroupLevel() >= 0) ||
	    ((paintable instanceof PainterPaintable) &&
	     ((PainterPaintable) paintable).getGroupLevel() >= 0)) {
	    writer.println("<a name=\"target" + index + "_0\">");

	 }
      }

      if(paintable.getTarget() != null) {
	 // A named target becomes an anchor name, escaped for the single-quoted attribute.
	 writer.print("<a name='" + escapeHTML(paintable.getTarget()) + "'>");
      }

      if(href != null) {
	 // The anchor string is kept so the text box writer can also place it inside its cell, and so
	 // the link is closed after the content.
	 anchor = "<a href=\"" + escapeHTML(createURL(href)) + "\">";
	 writer.print(anchor);
      }

      // A map name is made only when the painter has at least one hyperlink area. currmap is
      // incremented only after the MAP is written, so the IMG usemap and the MAP name share the
      // same number.
      String mapname = (areas == null || !areas.hasMoreElements()) ?
	 null : ("#map" + currmap);

      if(paintable instanceof PainterPaintable) {
	 Painter p = ((PainterPaintable) paintable).getPainter();

	 if(textbox) {
	    writeTextBox(writer, (PainterPaintable) paintable,
			 (TextPainter) p, elem, anchor);
	 }
	 else {
	    writePainter(writer, (PainterPaintable) paintable, index, mapname);
	 }
      }
      else if(paintable instanceof SectionPaintable) {
	 writeSection(writer, (SectionPaintable) paintable);
      }
      else if(paintable instanceof SeparatorPaintable) {
	 writeSeparator(writer, (SeparatorPaintable) paintable);
      }
      else if(paintable instanceof TablePaintable) {
	 TableLens table = ((TablePaintable) paintable).getTable();
	 writeTable(writer, (TablePaintable) paintable, table, index, -1);
      }
      else if(paintable instanceof TabPaintable) {
	 // A tab with fill 0 writes nothing. Otherwise TabPainter draws the tab line as an image at
	 // the paintable's size; align 36 sets bits 0x20 and 4, which writePainter turns into
	 // ALIGN=BOTTOM.
	 int fill = ((TabPaintable) paintable).getFill();

	 if(fill != 0) {
	    Painter p = new TabPainter((TabPaintable) paintable);
	    writePainter(writer, p, elem.getForeground(),
			 elem.getBackground(), 36,
			 null, p.getPreferredSize());
	 }
      }
      else if(paintable instanceof TextPaintable) {
	 String text = ((TextPaintable) paintable).getText();

	 // Font style bit 0x400 uppercases the text before it is written.
	 if((elem.getFont().getStyle() & 0x400) != 0) {
	    text = text.toUpperCase();
	 }

	 writeText(writer, text, elem.getFont(), elem.getForeground());
         writer.println("<table border=0 width=100% " +
               "cellpadding=0 cellspacing=0><tr><td></td></tr></table>");
      }

      if(anchor != null) {
	 writer.print("</a>");
      }

      // After the content and link are closed, the MAP gets one AREA per shape, each with that
      // shape's own hyperlink.
      if(mapname != null) {
	 writer.flush();
	 writer.println("<MAP name=\"map" + currmap + "\">");

	 while(areas.hasMoreElements()) {
	    Shape shape = (Shape) areas.nextElement();
	    href = ((PainterPaintable) paintable).getHyperlink(shape);
	    writeMap(writer, shape, createURL(href), null);
	 }

	 writer.println("</MAP>");
	 currmap++;
      }
   }

   /**
    * Write the AREA tag for image map.
    */
   protected void writeMap(PrintWriter writer, Shape shape,
			   String href, String title)
   {
      // A null link still yields an AREA, with a javascript placeholder href.
      if(href != null) {
	 writer.print("<AREA href='" + escapeHTML(href) + "' ");
      }
      else {
	 writer.print("<AREA href='javascript: void()' ");
      }

      if(title != null) {
	 writer.print("alt='" + escapeHTML(title) + "' ");
      }

      // Coordinates are scaled and printed as doubles; a rectangle (10,20,100,40) gives coords
      // 13.5,24.0,148.5,72.0 with the default ratios. Only rectangles, polygons and ellipses get a
      // shape and coords.
      if(shape instanceof Rectangle) {
	 Rectangle rect = (Rectangle) shape;
	 writer.println("shape=\"rect\" coords=\"" +
			rect.x*xratio + "," + rect.y*yratio + "," +
			(rect.x+rect.width)*xratio + "," +
			(rect.y+rect.height)*yratio + "\">");
      }
      else if(shape instanceof Polygon) {
	 Polygon polygon = (Polygon) shape;
	 writer.print("shape=\"poly\" coords=\"");

	 for(int i = 0; i < polygon.npoints; i++) {
	    if(i > 0) {
	       writer.print(",");
            }

	    writer.print(polygon.xpoints[i]*xratio + "," +
			 polygon.ypoints[i]*yratio);
	 }

	 writer.println("\">");
      }
      else if(shape instanceof Ellipse2D) {
	 // An ellipse becomes a circle centred in its bounds, with a radius of half the larger side
	 // scaled by xratio; bounds (0,0,40,20) give 27.0,12.0,27.0.
	 Rectangle bounds = shape.getBounds();
	 writer.println("shape=\"circle\" coords=\"" +
			((bounds.x+bounds.width / 2) * xratio) + "," +
			((bounds.y+bounds.height / 2) * yratio) + "," +
			(Math.max(bounds.width, bounds.height) * xratio) / 2 +
			"\">");
      }
   }

   /**
    * Generate style tags.
    */
   protected void writeStyles(PrintWriter writer) {
      // global style tags here
      String bg = ReportEnv.getProperty("html.background", "FFFFFF");
      // The background image covers the scaled page plus the configured offsets.
      int pwidth = (int) (page.getPageDimension().width * xratio) + xoffset;
      int pheight = (int) (page.getPageDimension().height * yratio) +
	 yoffset;
      Vector images = new Vector();
      GridPaintable grid = null;

      // html.background is a hex color with an optional leading '#', and is parsed in radix 16, so
      // FFFFFF gives white; invalid hex throws.
      if(bg.startsWith("#")) {
	 bg = bg.substring(1);
      }

      // bset collects every scaled font size used on the page; each set bit later becomes a
      // TD.sizeN class that getCellFontSpec refers to.
      BitSet bset = new BitSet();
      pagebg = new Color(Integer.parseInt(bg, 16));

      // local style tags
      for(int i = 0; i < page.getPaintableCount(); i++) {
	 Paintable p = page.getPaintable(i);
	 int zidx = 1;
	 // startPaintableStyle opens the rule, each branch below adds declarations, and the println
	 // after the table block closes it with a z-index. Shapes are queued for painting, and the
	 // grid variable keeps the last grid seen.
	 startPaintableStyle(writer, i, p);

	 if(p instanceof ShapePaintable) {
	    images.addElement(p);
	 }
	 else if(p instanceof GridPaintable) {
	    grid = (GridPaintable) p;
	 }
	 else if(p instanceof TextPaintable ||
         p instanceof TablePaintable)
         {
	    Font font = p.getElement().getFont();
	    Color bkg = p.getElement().getBackground();

	    if(font != null) {
	       writer.print(" Font-Family: " + getFontName(font) + ";");
	       writer.print(" Font-Size: " + getFontSize(font.getSize()) +
			    fontPt + ";");

	       // Style bit 0x200 adds small caps.
	       if((font.getStyle() & 0x200) != 0) {
		  writer.print(" Font-Variant: small-caps;");
	       }

	       bset.set(getFontSize(font.getSize()));
	    }

	    if(bkg != null) {
	       writer.print(" Background-Color: #" +
			    Tool.colorToHTMLString(bkg) + ";");
	    }
	 }
	 else if(p instanceof SeparatorPaintable) {
	    // Separators get z-index 2, so they sit above the other paintables at 1.
	    zidx = 2;
	 }

         // Cell fonts of the rows and columns that writeTable will emit add their sizes too:
         // header rows and columns, then the visible region; rows and columns between the headers
         // and the region start are skipped.
         if(p instanceof TablePaintable) {
            TableLens table = ((TablePaintable) p).getTable();
            Rectangle region = ((TablePaintable) p).getTableRegion();

            for(int r = 0; r < region.y + region.height; r++) {
               if(r > table.getHeaderRowCount() && r < region.y) {
                  continue;
               }

               for(int c = 0; c < region.x + region.width; c++) {
                  if(c > table.getHeaderColCount() && c < region.x) {
                     continue;
                  }

                  Font font = table.getFont(r, c);

                  if(font != null) {
                     bset.set(getFontSize(font.getSize()));
                  }
               }
            }
         }

	 writer.println("; z-index: " + zidx + "}");
      }

      // Only sizes 1 to 99 get a class.
      for(int i = 1; i < 100; i++) {
	 if(bset.get(i)) {
	    writer.println("TD.size" + i + " { Font-Size: " + i +
			   fontPt + "}");
	 }
      }

      // With no shapes, no page background and no grid borders to paint, pagebg stays a Color and
      // writePage uses it as BGCOLOR.
      if(images.size() == 0 && page.getBackground() == null &&
	 (cssTable || grid == null || grid.isEmpty()))
      {
	 return;
      }

      // Otherwise a page image is built: filled with the page color, shifted by the offsets, then
      // the page background and each shape are painted at the HTML scale.
      Image image = Common.createImage(pwidth, pheight);
      Graphics pg = image.getGraphics();

      if(pagebg instanceof Color) {
	 pg.setColor((Color) pagebg);
	 pg.fillRect(0, 0, pwidth, pheight);
      }
      else if(pagebg instanceof Image) {
	 Image bgimg = (Image) pagebg;
	 Common.waitForImage(bgimg);
	 int iw = bgimg.getWidth(null);
	 int ih = bgimg.getHeight(null);

	 if(iw > 0 && ih > 0) {
	    for(int x = 0; x < pwidth; x += iw) {
	       for(int y = 0; y < pheight; y += ih) {
		  pg.drawImage(bgimg, x, y, null);
	       }
	    }
	 }
      }
      else {
	 Color bgcolor = null;

	 try {
	    bgcolor = new Color(Integer.parseInt(bg));
	 }
	 catch(Throwable ex) {
	    bgcolor = Color.white;
	 }

	 pg.setColor(bgcolor);
	 pg.fillRect(0, 0, pwidth, pheight);
      }

      pg.translate(xoffset, yoffset);
      page.paintBg(pg, xratio, yratio);

      for(int i = 0; i < images.size(); i++) {
	 ShapePaintable shape = (ShapePaintable) images.elementAt(i);
	 PageLayout.Shape s = shape.getShape();
	 // The shape's scale is set to the HTML ratios only for this paint and then reset to 1, so
	 // later painting of the same shape is unaffected.
	 s.setScale(xratio, yratio);
	 shape.paint(pg);
	 s.setScale(1, 1);
      }

      // paint the grid borders into the page background
      if(!cssTable && grid != null) {
         GridPaintable gridc = (GridPaintable) grid.clone();
         gridc.scale(xratio, yratio);
         gridc.paint(pg);
      }

      pg.dispose();
      // pagebg now holds the image, which writePage stores through writeImage and uses as the
      // outer table background.
      pagebg = image;
   }

   /**
    * Start generating a style tag for the specified paintable.
    * @param writer the tag destination.
    * @param index the index of the specified reportlet.
    * @param paintable the specified reportlet.
    */
   protected void startPaintableStyle(PrintWriter writer, int index,
				      Paintable paintable)
   {
      // The selector divArea<pn>_<index> matches the ID that writePage and writeContainer give
      // each cell; pn keeps ids distinct across pages. The rule is left open for writeStyles to
      // fill and close.
      writer.print("#divArea" + pn + "_" + index + " {");
   }

   /**
    * Generate HTML for a HR element.
    */
   protected void writeSeparator(PrintWriter writer, SeparatorPaintable sep) {
      int style = sep.getStyle();
      // HR thickness is the style's line width rounded up.
      int width = (int) Math.ceil(Common.getLineWidth(style));
      String css = "";

      // Java line style are out of sync with css lines
      if(style == 4145) {
	 css = " style=\"BORDER-BOTTOM-COLOR: black; " +
	    "BORDER-BOTTOM-STYLE: dashed; \"";
      }
      else if(style == 4193)
      {
	 css = " style=\"BORDER-BOTTOM-COLOR: black; " +
	    "BORDER-BOTTOM-STYLE: dashed; \"";
      }
      else if(style == 4241) {
	 css = " style=\"BORDER-BOTTOM-COLOR: black; " +
	    "BORDER-BOTTOM-STYLE: dashed; \"";
      }
      else if(style == 4113)
      {
	 css = " style=\"BORDER-BOTTOM-COLOR: black; " +
	    "BORDER-BOTTOM-STYLE: dotted; \"";
      }
      else if(style == 8195)
      {
	 css = " style=\"BORDER-BOTTOM-COLOR: black; " +
	    "BORDER-BOTTOM-STYLE: double; \"";
      }

      // Style bits 0x4000 or 0x8000 keep the shaded HR; any other style is written with NOSHADE.
      boolean shade = (style & 0x4000) != 0 ||
	 (style & 0x8000) != 0;

      if(shade) {
	 writer.print("<HR SIZE=\"" + width + "\" WIDTH=\"100%\"" + css + ">");
      }
      else {
	 writer.print("<HR NOSHADE SIZE=\"" + width + "\" WIDTH=\"100%\"" +
		      css + " >");
      }
   }

   /**
    * Generate HTML for a Painter object.
    * @param writer the HTML destination.
    * @param paintable the paintable to generate HTML for.
    * @param index the index of the paintable.
    * @param mapname the image map name, or null if none.
    */
   protected void writePainter(PrintWriter writer, PainterPaintable paintable,
			       int index, String mapname)
   {
      // The prepared painter takes one of three paths: form field painters become HTML input
      // controls, HTMLSource painters emit their markup as it is, and all others become an IMG of
      // a rendered image.
      Painter p = paintable.preparePainter();

      if(p instanceof FieldPainter) {
	 ReportElement elem = paintable.getElement();
	 // The CSS font shorthand uses the scaled size followed by a fixed family list, and the
	 // element's colors are added when set.
	 String css = "font: " + getFontSize(elem.getFont().getSize()) +
	    " verdana, arial, helvetica, sans-serif; ";

	 if(elem.getBackground() != null) {
	    css += " background-color: #" +
	       Tool.colorToHTMLString(elem.getBackground()) + ";";
	 }

	 if(elem.getForeground() != null) {
	    css += " color: #" +
	       Tool.colorToHTMLString(elem.getForeground()) + ";";
	 }

	 if(p instanceof ButtonPainter) {
	    ButtonPainter button = (ButtonPainter) p;

	    // At compose time the button is a plain button, which browsers do not use to submit the
	    // form; otherwise it is a submit button. isComposeTime returns false unless a subclass
	    // overrides it.
	    if(isComposeTime()) {
	       writer.println("<INPUT type=\"button\" name=\"" +
			      escapeHTML(button.getName()) + "\" style=\"" + css +
			      "\" value=\"" + escapeHTML(button.getText()) + "\">");
	    }
	    else {
	       writer.println("<INPUT type=\"submit\" name=\"" +
			      escapeHTML(button.getName()) + "\" style=\"" + css +
			      "\" value=\"" + escapeHTML(button.getText()) + "\">");
	    }
	 }
	 else if(p instanceof ImageButtonPainter) {
	    ImageButtonPainter button = (ImageButtonPainter) p;
	       writer.println("<INPUT type=\"image\" name=\"" +
			      escapeHTML(button.getName()) + "\" value=\"" +
			      escapeHTML(button.getName()) + "\" src=\"" +
			      escapeHTML(getResourceURI(button.getResource())) +
			      "\" border=0>");
	 }
	 else if(p instanceof RadioButtonPainter) {
	    RadioButtonPainter button = (RadioButtonPainter) p;
	    String checked = button.isSelected() ? "checked" : "";
	    writer.println("<INPUT type=\"radio\" name=\"" +
			   escapeHTML(button.getGroup()) +
			   "\" style=\"" + css + "\" value=\"" +
			   escapeHTML(button.getName()) + "\" " + checked +
			   "><span style=\"" + css + "\">" +
			   escapeHTML(button.getText()) + "</span>");
	 }
	 else if(p instanceof CheckBoxPainter) {
	    CheckBoxPainter button = (CheckBoxPainter) p;
	    String checked = button.isSelected() ? "checked" : "";
	    writer.println("<INPUT type=\"checkbox\" name=\"" +
			   escapeHTML(button.getName()) +
			   "\" style=\"" + css + "\" value=\"" +
			   escapeHTML(button.getName()) + "\" " + checked +
			   "><span style=\"" + css + "\">" +
			   escapeHTML(button.getText()) + "</span>");
	 }
	 else if(p instanceof ChoicePainter) {
	    ChoicePainter choice = (ChoicePainter) p;
	    writer.println("<SELECT name=\"" + escapeHTML(choice.getName()) +
			   "\" style=\"" + css + "\">");
	    Object[] vals = choice.getChoices();

	    for(int i = 0; i < vals.length; i++) {
	       // An option is marked selected when it equals the painter's selected item; each value
	       // is escaped both as the attribute and as the visible text.
	       String selected = (choice.getSelectedItem() != null &&
				  choice.getSelectedItem().equals(vals[i])) ?
		  "selected" : "";

	       writer.println("<OPTION " + selected + " value=\"" +
			      escapeHTML(vals[i]) + "\">" + escapeHTML(vals[i]) +
			      "</OPTION>");
	    }

	    writer.println("</SELECT>");
	 }
	 else if(p instanceof TextFieldPainter) {
	    TextFieldPainter field = (TextFieldPainter) p;
	    writer.println("<INPUT type=\"text\" name=\"" +
			   escapeHTML(field.getName()) +
			   "\" style=\"" + css + "\" value=\"" +
			   escapeHTML(field.getText()) + "\" size=\"" +
			   field.getCols() + "\">");
	 }
	 else if(p instanceof TextAreaPainter) {
	    TextAreaPainter area = (TextAreaPainter) p;
	    writer.println("<TEXTAREA name=\"" + escapeHTML(area.getName()) +
			   "\" style=\"" + css + "\" rows=" +
			   area.getRows() + " cols=" +
			   area.getCols() + ">");
	    writer.println(escapeHTML(area.getText()));
	    writer.println("</TEXTAREA>");
	 }
      }
      else if(p instanceof HTMLSource) {
	 writer.println(((HTMLSource) p).getHTML());
      }
      else {
	 // writeImage renders the paintable and returns a name, and getImageURI turns it into the SRC.
	 // A painter that is not scalable is sized with html.image.xratio/yratio (default 1.0) instead
	 // of the page ratios; these locals only affect WIDTH and HEIGHT.
	 Rectangle bounds = paintable.getBounds();
	 String uri = writeImage(paintable);
         double xratio = this.xratio;
         double yratio = this.yratio;

	 if(!paintable.getPainter().isScalable()) {
	    xratio = Double.valueOf(
               ReportEnv.getProperty("html.image.xratio", "1.0")).doubleValue();
	    yratio = Double.valueOf(
               ReportEnv.getProperty("html.image.yratio", "1.0")).doubleValue();
	 }

	 String preurl, posurl;

         String url = null;

         // Chart painters may get an element tag in front of the painter tag. Both hooks return
         // null by default, which leaves the image unlinked and without alt text.
         if(paintable.getPainter() instanceof ChartPainter) {
            url = getElementSpecialTag(paintable);
         }

         if(url != null) {
            url += getPainterSpecialTag(paintable);
         }
         else {
            url = getPainterSpecialTag(paintable);
         }

	 // When a tag is present, the IMG is followed by </A>, so a non-null tag is paired with that
	 // anchor close, and the element id becomes the alt text.
	 if(url != null) {
	    preurl = url;
	    posurl = "</A>";
	 }
	 else {
	    preurl = "";
	    posurl = "";
	 }

         String alt = (url == null) ? "" :
            (" alt=\"" + escapeHTML(paintable.getElement().getID()) + "\"");

         if(url != null) {
            writer.print(preurl);
         }

         // WIDTH and HEIGHT are printed as doubles, for example 100*1.35 gives WIDTH=135.0.
         writer.print("<IMG SRC=\"" + getImageURI(uri) + "\" WIDTH=" +
               (bounds.width * xratio) + " HEIGHT=" + (bounds.height * yratio) +
               " BORDER=0" + alt);

	 if(mapname != null) {
	    writer.print(" usemap=\"" + mapname + "\">");
	 }
	 else {
	    writer.print(">");
	 }

	 writer.println(posurl);
      }
   }

   /**
    * Generate HTML for a Painter object.
    * @param writer the HTML destination.
    * @param painter the painter to generate HTML for.
    * @param fg the foreground color.
    * @param bg the background color.
    * @param align the alignment parameter.
    * @param bounds the spacing around the image.
    * @param size the image size, or null to use the preferred size unscaled.
    */
   protected void writePainter(PrintWriter writer, Painter painter,
			       Color fg, Color bg, int align, Insets bounds,
			       Dimension size)
   {
      // Used for table cell content and tabs. With a size, the image is rendered at the scaled
      // preferred size and WIDTH/HEIGHT are the scaled size truncated (40 by 20 gives 54 by 24);
      // with a null size the image keeps its preferred size and no dimensions are written.
      String uri = writeImage(painter, painter.getPreferredSize(), fg, bg,
			      size != null);
      writer.print("<IMG SRC=\"" + getImageURI(uri) + "\"");

      if(size != null) {
	 writer.print(" WIDTH=" + (int)(size.width * xratio) +
	      " HEIGHT=" + (int)(size.height * yratio));
      }

      // Vertical alignment bits are tested in order 8, 0x10, 0x20, so only the first one set is
      // written.
      if((align & 8) != 0) {
	 writer.print(" ALIGN=TOP");
      }
      else if((align & 0x10) != 0) {
	 writer.print(" ALIGN=MIDDLE");
      }
      else if((align & 0x20) != 0) {
	 writer.print(" ALIGN=BOTTOM");
      }

      // HTML has one spacing value per axis, so the larger of each pair of insets is used.
      if(bounds != null) {
	 writer.print(" HSPACE=" + Math.max(bounds.left, bounds.right) +
	      " VSPACE=" + Math.max(bounds.top, bounds.bottom));
      }

      writer.println(" BORDER=0>");
   }

   /**
    * Generate an image for a painter.
    * @param painter the painter to generate image for.
    * @param psize the preferred painter size.
    * @return the name of the generated image.
    */
   protected String writeImage(Painter painter, Dimension psize, Color fg,
			       Color bg, boolean scale)
   {
      // A MetaImage held by an ImagePainter is passed directly to writeImage(Image) without being
      // rasterized, and so keeps its own size.
      if((painter instanceof ImagePainter) &&
	 (((ImagePainter) painter).getImage() instanceof MetaImage)) {
	 return writeImage(((ImagePainter) painter).getImage());
      }

      // When scaling, the bitmap takes the HTML size; 100 by 50 becomes 135 by 60 with the default
      // ratios.
      if(scale) {
	 psize = new Dimension((int)(psize.width * xratio),
			       (int)(psize.height * yratio));
      }

      Image image = Common.createImage(psize.width, psize.height);
      Graphics g = image.getGraphics();

      // Missing colors default to black text on a white fill, and the painter then paints over the
      // whole image.
      if(fg == null) {
	 fg = Color.black;
      }

      if(bg == null) {
	 bg = new Color(0xFF, 0xFF, 0xFF);
      }

      g.setColor(bg);
      g.fillRect(0, 0, psize.width, psize.height);
      g.setColor(fg);
      painter.paint(g, 0, 0, psize.width, psize.height);
      g.dispose();

      return writeImage(image);
   }

   /**
    * Generate an image for a Paintable object.
    * @param paintable the paintable to generate the image for.
    */
   protected String writeImage(Paintable paintable) {
      // A painter paintable with an identity transform is rendered through its painter at the
      // scaled size, so the image matches the scaled HTML box. Any other paintable is painted at
      // its unscaled bounds, translated so that its page position lands at the image origin.
      Rectangle bounds;

      // paint into image will scale font using rotated width/heights so
      // paintable should scale to same size
      if(paintable instanceof PainterPaintable) {
	 PainterPaintable ppaintable = (PainterPaintable) paintable;

	 if(ppaintable.isIdentityTransform()) {
	    bounds = ppaintable.getBounds();
	    return writeImage(ppaintable.preparePainter(),
			      new Dimension(bounds.width, bounds.height),
			      ppaintable.getElement().getForeground(),
			      ppaintable.getElement().getBackground(), true);
	 }
      }

      bounds = paintable.getBounds();

      Image image = Common.createImage(bounds.width, bounds.height);
      Graphics pg = image.getGraphics();

      pg.setColor(Color.white);
      pg.fillRect(0, 0, bounds.width, bounds.height);
      pg.setColor(Color.black);
      pg.translate(-bounds.x, -bounds.y);
      paintable.paint(pg);
      pg.dispose();

      return writeImage(image);
   }

   /**
    * Generate HTML for a TextBox element (TextPainter).
    * @param writer the HTML destination.
    * @param painter the painter to generate HTML for.
    * @param elem the report element containing the painter.
    */
   protected void writeTextBox(PrintWriter writer, PainterPaintable paintable,
			       TextPainter painter, ReportElement elem,
			       String anchor)
   {
      // processText wraps the text to the paintable's bounds, and the result is written as a
      // one-cell table sized to the scaled bounds.
      Rectangle bounds = paintable.getBounds();
      Insets borders = painter.getBorders();
      boolean shadow = painter.isShadow();
      String[] lines = painter.processText(bounds.width, bounds.height,
                                           paintable.getYOffset());

      // print text
      boolean justify = ((TextBoxElement) elem).isJustify();
      Color tforeground = painter.getForeground();
      Color nforeground = paintable.getBackground();
      int align = painter.getTextAlignment();
      int indent = elem.getIndent();
      int spacing = painter.getSpacing();
      Font font = painter.getFont();
      Insets padding = painter.getPadding();

      Color bcolor = painter.getBorderColor();
      bcolor = bcolor == null ? tforeground : bcolor;
      int width = painter.getBorder();
      Insets binsets;

      // If no per-side border is set, the single border width applies to all four sides; in both
      // cases -1 counts as 0.
      if(borders == null || (borders.top == 0 && borders.left == 0 &&
			     borders.bottom == 0 && borders.right == 0))
      {
	 width = width == -1 ? 0 : width;
	 binsets = new Insets(width, width, width, width);
      }
      else {
	 int top = borders.top == -1 ? 0 : borders.top;
	 int left = borders.left == -1 ? 0 : borders.left;
	 int bottom = borders.bottom == -1 ? 0 : borders.bottom;
	 int right = borders.right == -1 ? 0 : borders.right;
	 binsets = new Insets(top, left, bottom, right);
      }

      String border = "";

      // In non-CSS mode there is only an on/off BORDER attribute, 1 when any side has a width; CSS
      // mode writes each side separately below, in the border color or the text color when none is
      // set.
      if(!cssTable) {
	 boolean isborder = binsets.top == 0 && binsets.left == 0 &&
	    binsets.bottom == 0 && binsets.right == 0;
	 border = " BORDER=" + (isborder ? 0 : 1) + " ";
      }

      // kludge to avoid italic clipping, by default is has no right
      // side bearing
      int extra = justify && font != null && font.isItalic() ? 3 : 0;

      writer.println("\n<TABLE " + border + " CELLSPACING=" + extra +
	   " CELLPADDING=0" + " WIDTH=" + (bounds.width * xratio) +
		     " HEIGHT=" + (bounds.height * yratio) + ">\n<TR>");

      String style = "";

      if(cssTable) {
	 String align1 = "";
	 String top = getBorderStyle2(binsets.top, "top", bcolor);
	 String left = getBorderStyle2(binsets.left, "left", bcolor);
	 String bottom = getBorderStyle2(binsets.bottom, "bottom", bcolor);
	 String right = getBorderStyle2(binsets.right, "right", bcolor);
	 String align2 = "";
	 String align3 = "";

	 if(justify) {
	    align1 = "text-align:justify; ";
	 }

         if(padding != null) {
            align2 = "padding-top: " + padding.top + ";" +
                     "padding-bottom: " + padding.bottom + ";" +
                     "padding-left: " + padding.left + ";" +
                     "padding-right: " + padding.right + ";";
         }

	 if(spacing != 0) {
	    // Line spacing becomes line-height as spacing times 1.6 truncated, in pt; a spacing of 5
	    // gives 8pt.
	    int spc = new Double((spacing * 1.6)).intValue();
	    align3 = "line-height:" + spc + "pt";
	 }

	 style = " Style=\"" + align1 + top + left + bottom + right +
	    align2 + align3 + "\" ";
      }

      // this generates a 1-cell table
      writer.print("\n<TD " + style + getCellFontSpec(font, font));

      // Only null or the Color.white constant itself, compared by reference, suppresses BGCOLOR.
      if(nforeground != null && nforeground != Color.white) {
	 writer.print(" BGCOLOR=\"#" +
		      Tool.colorToHTMLString(nforeground) + "\"");
      }

      if((align & 8) != 0) {
	 writer.print(" VALIGN=TOP");
      }
      else if((align & 0x10) != 0) {
	 writer.print(" VALIGN=MIDDLE");
      }
      else if((align & 0x20) != 0) {
	 writer.print(" VALIGN=BOTTOM");
      }

      if((align & 2) != 0) {
	 writer.print(" align=center");
      } else if((align & 4) != 0 ||
		(align & 0x80) != 0) {
	 writer.print(" align=right");
      }

      writer.print(" WIDTH=\"100%\" Height=" + bounds.height + ">");

      // The link is repeated inside the cell so that the text itself is clickable.
      if(anchor != null && anchor.length() > 0) {
	 writer.print(anchor);
      }

      StringBuffer buf = new StringBuffer();

      // Lines are joined with newlines unless justified, in which case they are concatenated
      // directly.
      for(int i = 0; i < lines.length; i++) {
	 if(i > 0 && !justify) {
	    buf.append("\n");
	 }

	 buf.append(lines[i]);
      }

      writeText(writer, buf.toString(), font, tforeground);

      if(anchor != null && anchor.length() > 0) {
	 writer.print("</a>");
      }

      writer.println("</TD>");
      writer.println("</TR></TABLE>");
   }

   /**
    * Generate HTML for a table.
    * @param writer the HTML destination.
    * @param paintable the paintable to generate HTML for.
    * @param table the table lens of the specified report element.
    */
   protected void writeTable(PrintWriter writer, TablePaintable paintable,
			     TableLens table, int index, int findrow)
   {
      // region is the visible block of the table lens. Header rows and columns are always written,
      // and rows or columns between the headers and the region start are jumped over. findrow
      // names the row that gets a findTarget anchor; writePaintable passes -1, which matches no
      // row.
      Rectangle region = paintable.getTableRegion();
      boolean formfield = paintable.getElement().getType().equals("Form");
      int bgc = 0;
      int area = 0;
      boolean bottom = false;
      int spanning = 0;
      Hashtable spans = new Hashtable();
      int border = 0;

      // in css table mode, the border of table is no actual use to its cells,
      // otherwise the cell borders are enclosed within one voluminous table.
      if(!cssTable) {
         // In non-CSS mode a table with any row or column border on the written cells gets
         // BORDER=1.
         for(int r = 0; r < region.y+region.height; r++) {
            if(r >= table.getHeaderRowCount() && r < region.y) {
               r = region.y;
            }

            for(int c = 0; c < region.x+region.width; c++) {
               if(c >= table.getHeaderColCount() && c < region.x) {
                  c = region.x;
               }

               if(table.getRowBorder(r, c) != 0 ||
                     table.getColBorder(r, c) != 0)
               {
                  border = 1;
                  break;
               }
            }
         }
      }

      // mark rows with targets
      BitSet indent = new BitSet(region.height);

      // Rows with a table target get a named anchor target<index>_<row> when they are written.
      TableTarget[] targets = paintable.getTableTargets();

      if(targets != null) {
	 for(int i = 0; i < targets.length; i++) {
	    indent.set(targets[i].getRow());
	 }
      }

      // forms with borders underline the cells of alternate columns
      if(formfield) {
	 // In forms with borders, area is set so that cells in odd columns are underlined instead of
	 // boxed.
	 area = border != 0 ? 3 : 0;
      }

      Rectangle bounds = paintable.getBounds();

      // Table widths use tableratio instead of xratio.
      if(formfield) {
	 writer.println("<TABLE BORDER=0 CELLSPACING=3 " +
            "CELLPADDING=0 WIDTH=" + (bounds.width * tableratio) + ">");
      }
      else if(cssTable) {
	 writer.println("<TABLE CELLSPACING=0 " +
            "CELLPADDING=0 WIDTH=" + (bounds.width * tableratio) + ">");
      }
      else {
	 writer.println("<TABLE BORDER=" + border + " CELLSPACING=0 " +
            "CELLPADDING=0 WIDTH=" + (bounds.width * tableratio) + ">");
      }

      String special = getElementSpecialTag(paintable);

      if(special != null) {
         writer.println(special);
      }

      boolean top = true;

      for(int r = 0; r < region.y + region.height; r++) {
	 bottom = false;

	 // anchor for the row to find
	 if(findrow == r) {
	    writer.println("<a name='findTarget'></a>");
	 }

	 writer.println("<TR>");

	 // Example: with 1 header row and region rows 10 to 14, the rows written are 0 and then 10
	 // through 14.
	 if(r >= table.getHeaderRowCount() && r < region.y) {
	    r = region.y;
	 }

	 // add named table target so we can
	 // make <a href=#target0_7>doit</a>
	 if(indent.get(r)) {
	    writer.println("<a name='target" + index + "_" + r + "'></a>");
	 }

	 // bottom marks the last region row. right becomes true at the last column and, together with
	 // top and first, tells the CSS cell writer which outer edges to draw.
	 if(region.y + region.height == r + 1) {
	    bottom = true;
	 }

	 boolean first = true; // first cell on a row
	 boolean right = false;

	 for(int c = 0; c < region.x + region.width; c++) {
	    if(c >= table.getHeaderColCount() && c < region.x) {
	       c = region.x;
	    }

	    if(region.x + region.width == c + 1) {
	       right = true;
	    }

	    // don't print zero sized cells
	    Rectangle tbounds = paintable.getBounds();
	    Bounds tbounds2 = paintable.getPrintBounds(r, c, false);
	    // A cell narrower than 1% of the table is skipped; a 3-wide cell in a 400-wide table gives
	    // (int)0.75 = 0.
	    int pwidth = (int) (tbounds2.width * 100 / (tbounds.width));

	    if(pwidth == 0) {
		continue;
	    }

            if(!cssTable) {
               writeCell(writer, paintable, table, r, c, spans, c % 2 == 1 &&
                  area != 0);
            }
            else {
               writeCell(writer, paintable, table, r, c, spans, c % 2 == 1 &&
                  area != 0, top, first, bottom, right);
            }

	    first = false;
	 }

	 writer.println("</TR>");

	 top = false;
      }

      writer.println("</TABLE>");
   }

   /**
    * Write an individual table cell.
    * @param writer the HTML destination.
    * @param paintable the paintable to generate HTML for.
    * @param table the table lens of the specified report element.
    * @param r row inside the table lens.
    * @param c column inside the table lens.
    * @param spans record table cells that are at the spanning area. Key is point,
    * value is dimension.
    * @param underline whether to underline the cell content.
    */
   protected void writeCell(PrintWriter writer, TablePaintable paintable,
			    TableLens table, int r, int c, Hashtable spans,
			    boolean underline)
   {
      // The table's span map entry is kept only at its origin, or at the first visible row or
      // column, where a span that starts before the region is cut off; it is then clipped to the
      // region end. A span 4 columns wide with 2 columns left becomes 2.
      Font font = table.getFont(r, c);
      ReportElement elem = paintable.getElement();
      Rectangle span = paintable.getSpanMap().get(r, c);
      Rectangle region = paintable.getTableRegion();

      int rstart = 0, cstart = 0;

      if(span == null || (span.x != 0 && c != region.x) ||
	 (span.y != 0 && r != region.y))
      {
	 span = null;
      }
      else {
	 span.width = Math.min(span.width, region.x + region.width - c);
	 span.height = Math.min(span.height, region.y + region.height - r);
      }

      // When the region does not follow the headers directly, the keys of the spans table are
      // shifted by the header count.
      if(region.x != table.getHeaderColCount()) {
	 cstart = table.getHeaderColCount();
      }

      if(region.y != table.getHeaderRowCount()) {
	 rstart = table.getHeaderRowCount();
      }

      // if span > 1, move the marked back to previous one for width calculation
      if(span != null && (span.width > 1 || span.height > 1)) {
	 // Every cell under a multi-cell span, the origin included, is recorded, so later covered
	 // cells find their key and return without writing a TD.
	 for(int i = 0; i < span.height; i++) {
	    for(int j = 0; j < span.width; j++) {
	       spans.put(new Point(c - cstart + j, r - rstart + i),
			 new Dimension(span.width - j, span.height - i));
	    }
	 }

	 writer.print("<TD ROWSPAN=" + span.height +
		      " COLSPAN=" + span.width + " " +
		      getCellFontSpec(font, elem.getFont()));
      }
      else {
	 if(spans.get(new Point(c - cstart, r - rstart)) != null) {
	    return;
	 }

	 writer.print("<TD " + getCellFontSpec(font, elem.getFont()));
      }

      Color background = table.getBackground(r, c);

      // BGCOLOR is skipped for null or the Color.white constant itself.
      if(background != null && background != Color.white) {
	 writer.print(" BGCOLOR=\"#" +
		      Tool.colorToHTMLString(background) + "\"");
      }

      int align = table.getAlignment(r, c);

      if((align & 8) != 0) {
	 writer.print(" VALIGN=TOP");
      }
      else if((align & 0x10) != 0) {
	 writer.print(" VALIGN=MIDDLE");
      }
      else if((align & 0x20) != 0) {
	 writer.print(" VALIGN=BOTTOM");
      }

      if((align & 2) != 0) {
	 writer.print(" align=center");
      } else if((align & 4) != 0 ||
		(align & 0x80) != 0) {
	 writer.print(" align=right");
      }

      // Cells without line wrap get nowrap.
      if(!table.isLineWrap(r, c)) {
	 writer.print(" nowrap");
      }

      Rectangle tbounds = paintable.getBounds();
      Bounds tbounds2 = paintable.getPrintBounds(r, c, false);
      // WIDTH is the cell's print width as a truncated percentage of the table width (100 of 400
      // gives 25%), while Height is the unscaled print height.
      float pwidth = ((tbounds2.width * 100) / tbounds.width);
      int aheight = (int) tbounds2.height;

      writer.print(" WIDTH=\"" + (int) pwidth + "%\"" +
		   " Height=" + aheight + ">");

      if(underline) {
	 writer.print("<U>");
      }

      writeCellContent(writer, paintable, table, r, c);

      if(underline) {
	 writer.print("</U>");
      }

      writer.println("</TD>");
   }

   /**
    * Write an individual table cell enclosed with style sheet definitions.
    * @param writer the HTML destination.
    * @param paintable the paintable to generate HTML for.
    * @param table the table lens of the specified report element.
    * @param r row loc inside the table lens.
    * @param c column loc inside the table lens.
    * @param spans record table cells that are at the spanning area. Key is
    * point, value is dimension.
    * @param underline whether to underline the cell content.
    * @param top whether the cell is at the top row.
    * @param left whether the cell is at the left column.
    * @param bottom whether the cell is at the bottom row.
    * @param right whether the cell is at the right column.
    */
   protected void writeCell(PrintWriter writer, TablePaintable paintable,
			    TableLens table, int r, int c, Hashtable spans,
			    boolean underline, boolean top, boolean left,
			    boolean bottom, boolean right)
   {
       Font font = table.getFont(r, c);
       ReportElement elem = paintable.getElement();
       Rectangle span = paintable.getSpanMap().get(r, c);
       Rectangle region = paintable.getTableRegion();

       if(span == null || (span.x != 0 && c != region.x) ||
           (span.y != 0 && r != region.y))
       {
           span = null;
       }
       else {
           span.width = Math.min(span.width, region.x + region.width - c);
           span.height = Math.min(span.height, region.y + region.height - r);
       }

       String toptag = "";
       String bottomtag = "";
       String lefttag = "";
       String righttag = "";
       String spacingtag = "";

       // Only the top row draws the border above row 0 (row -1), and only the first cell draws the
       // left border of column -1. Every cell then draws its own bottom and right border, except
       // that the last row and column use the table's last row and column borders, so each shared
       // edge is drawn once.
       if(top) {
           toptag = getBorderStyle2(table.getRowBorder(-1, c), "top",
              table.getRowBorderColor(-1, c));
       }

       if(left) {
           lefttag = getBorderStyle2(table.getColBorder(r, -1), "left",
              table.getColBorderColor(r, -1));
       }

       if(bottom) {
           bottomtag = getBorderStyle2(table.getRowBorder(table.getRowCount() - 1,c),
              "bottom", table.getRowBorderColor(table.getRowCount() - 1, c));
       }
       else {
           bottomtag = getBorderStyle2(table.getRowBorder(r, c), "bottom",
              table.getRowBorderColor(r, c));
       }

       if(right) {
           righttag = getBorderStyle2(table.getColBorder(r, table.getColCount() - 1),
               "right", table.getColBorderColor(r, table.getColCount() - 1));
       }
       else {
           righttag = getBorderStyle2(table.getColBorder(r, c), "right",
              table.getColBorderColor(r, c));
       }

       // Padding comes from the paintable and applies to every cell of the table.
       Insets insets = paintable.getPadding();
       spacingtag = "";

       if(insets != null) {
           spacingtag= "padding-top: " + insets.top + ";" +
                       "padding-bottom: " + insets.bottom + ";" +
                       "padding-left: " + insets.left + ";" +
                       "padding-right: " + insets.right + ";";
       }

       String style = " Style=\"" + toptag + lefttag + bottomtag + righttag
           + spacingtag + "\" ";
       int rstart = 0;
       int cstart = 0;
       // if span > 1, move the marked back to previous one for width calculation
       if(region.x != table.getHeaderColCount()) {
           cstart = table.getHeaderColCount();
       }

       if(region.y != table.getHeaderRowCount()) {
           rstart = table.getHeaderRowCount();
       }

       if(span != null && (span.width > 1 || span.height > 1)) {
           for(int i = 0; i < span.height; i++) {
               for(int j = 0; j < span.width; j++) {
                   spans.put(new Point(c - cstart + j, r - rstart + i),
                       new Dimension(span.width - j, span.height - i));
               }
           }

           writer.print("<TD " + style + "ROWSPAN=" + span.height +
               " COLSPAN=" + span.width + " " + getCellFontSpec(font,
                   elem.getFont()));
       }
       else {
           if(spans.get(new Point(c - cstart, r - rstart)) != null) {
               return;
           }

           writer.print("<TD " + style + getCellFontSpec(font, elem.getFont()));
       }

       Color background = table.getBackground(r, c);

       if(background != null && background != Color.white) {
           writer.print(" BGCOLOR=\"#" + Tool.colorToHTMLString(background) +
               "\"");
       }

       int align = table.getAlignment(r, c);

       if((align & 8) != 0) {
           writer.print(" VALIGN=TOP");
       }
       else if((align & 0x10) != 0) {
           writer.print(" VALIGN=MIDDLE");
       }
       else if((align & 0x20) != 0) {
           writer.print(" VALIGN=BOTTOM");
       }

       if((align & 2) != 0) {
           writer.print(" align=center");
       }
       else if((align & 4) != 0 ||
           (align & 0x80) != 0)
       {
           writer.print(" align=right");
       }

       if(!table.isLineWrap(r, c)) {
           writer.print(" nowrap");
       }

       Rectangle tbounds = paintable.getBounds();
       Bounds tbounds2 = paintable.getPrintBounds(r, c, false);
       float pwidth = ((tbounds2.width * 100) / tbounds.width);
       int aheight = (int) tbounds2.height;

       writer.print(" WIDTH=\"" + (int)pwidth + "%\"" + " Height=" + aheight +
           ">");

       if(underline) {
           writer.print("<U>");
       }

       writeCellContent(writer, paintable, table, r, c);

       if(underline) {
           writer.print("</U>");
       }

       writer.println("</TD>");
    }


   /**
    * Write the content of an individual table cell.
    * @param writer the HTML destination.
    * @param paintable the paintable to generate HTML for.
    * @param table the table lens of the specified report element.
    * @param r row loc inside the table lens.
    * @param c column loc inside the table lens.
    */
   protected void writeCellContent(PrintWriter writer,
				   TablePaintable paintable,
				   TableLens table, int r, int c)
   {
      // Any cell hyperlink is opened first, and its closing tag is printed after the content.
      String posturl = writeCellSpecialTag(writer, paintable, r, c);
      Object obj = table.getObject(r, c);
      Color fg = table.getForeground(r, c);
      Color bg = table.getBackground(r, c);
      int align = table.getAlignment(r, c);
      Font font = table.getFont(r, c);

      if(font == null) {
	 font = paintable.getElement().getFont();
      }

      // Alignment bits 1, 2 and 4 open a span with class left, center or right.
      if((align & 1) != 0) {
         writer.print("<span class=left>");
      } else if((align & 2) != 0) {
         writer.print("<span class=center>");
      } else if((align & 4) != 0) {
         writer.print("<span class=right>");
      }

      // Components, images and painters are rasterized through writePainter with no size, so they
      // keep their natural size; other objects are formatted by the paintable, and null becomes
      // &nbsp;.
      if(obj instanceof Component) { // render a painter
	 writePainter(writer, new ComponentPainter((Component) obj),
		      fg, bg, align, null, null);
      }
      else if(obj instanceof Image) { // render a painter
	 writePainter(writer, new ImagePainter((Image) obj),
		      fg, bg, align, null, null);
      }
      else if(obj instanceof Painter) { // render a painter
	 writePainter(writer, (Painter) obj, fg, bg, align, null, null);
      }
      else if(obj != null) {
	 writeText(writer, paintable.formatObject(obj), font, fg);
      }
      else {
	 writer.print("&nbsp;");
      }

      writer.println("</span>");

      if(posturl != null) {
	 writer.println(posturl);
      }
   }

   /**
    * Generate HTML for a text value.
    * @param writer the HTML destination.
    * @param value the value to generate HTML for.
    * @param font the default font of the specified report element.
    */
   protected void writeText(PrintWriter writer, Object value, Font font,
			    Color fg)
   {
      // Each tag opened is prepended to end, so closings nest in reverse order; bold italic text
      // gives <FONT ...><B><I>text</I></B></FONT>.
      if(value == null) {
	 return;
      }

      String end = "";
      String txt = value.toString();

      // With neither font nor color the text is written bare, encoded by Tool.encodeHTML.
      if(font != null || fg != null) {
         writer.print("<FONT ");

	 if(fg != null) {
	    writer.print("COLOR=\"#" +
			 Tool.colorToHTMLString(fg) + "\" ");
	 }

	 if(font != null) {
	    writer.print("FACE=\"" + getFontName(font) + "\">");
	    end =  "</FONT>" + end;

	    if((font.getStyle() & Font.BOLD) != 0) {
	       writer.print("<B>");
	       end = "</B>" + end;
	    }

	    if((font.getStyle() & Font.ITALIC) != 0) {
	       writer.print("<I>");
	       end = "</I>" + end;
	    }

	    // Style bits 0x10, 0x20, 0x40 and 0x80 add underline, strike, superscript and subscript.
	    if((font.getStyle() & 0x10) != 0) {
	       writer.print("<U>");
	       end = "</U>" + end;
	    }

	    if((font.getStyle() & 0x20) != 0) {
	       writer.print("<STRIKE>");
	       end = "</STRIKE>" + end;
	    }

	    if((font.getStyle() & 0x40) != 0) {
	       writer.print("<SUP>");
	       end = "</SUP>" + end;
	    }

	    if((font.getStyle() & 0x80) != 0) {
	       writer.print("<SUB>");
	       end = "</SUB>" + end;
	    }

	    // Style bit 0x200 or 0x400 uppercases the text.
	    if((font.getStyle() & 0x200) != 0 ||
	       (font.getStyle() & 0x400) != 0)
	    {
	       txt = txt.toUpperCase();
	    }
	 }
	 else {
	    writer.print(">");
	    end = "</FONT>" + end;
	 }
      }

      // Empty text becomes &nbsp;.
      writer.println((txt.length() == 0 ? "&nbsp;" : Tool.encodeHTML(txt)) +
		   end);
   }

   /**
    * Get the font spec for the cell.
    */
   protected String getCellFontSpec(Font font1, Font font2) {
       // Uses the cell font, else the element font, else size 10. The class only has a rule if
       // writeStyles set that size in its bitset; a 12 point font gives class=size10.
       if(font1 != null) {
           return "class=size" + getFontSize(font1.getSize());
       }
       else if(font2 != null) {
           return "class=size" + getFontSize(font2.getSize());
       }
       else {
           return "class=size10";
       }
   }

   /**
    * Get the size for font size.
    */
   protected int getFontSize(int size) {
      // Sizes of 7 and above are scaled and truncated (12 becomes 10 with the default 0.9), while
      // smaller sizes are kept.
      return size >= 7 ? (int) ((size)*fontratio) : size;
   }

   /**
    * Get font name for the browser.
    */
   protected String getFontName(Font font) {
      // The lookup ignores case and unknown names pass through: Serif becomes Times and Arial
      // stays Arial.
      String name = font.getName();
      Object fname = fontnames.get(name.toLowerCase());
      return fname == null ? name : (String) fname;
   }

   /**
    * Get border style.
    */
   protected String getBorderStyle2(int pstyle, String align,
				    java.awt.Color bcolor)
   {
      StringBuffer buff;
      String sbuff;
      String fpn;

      // The cache key joins the style, the side and the color's RGB value, so each combination is
      // built once per writer.
      if(bcolor == null) {
	  fpn = pstyle + align;
      }
      else {
	  fpn = pstyle + align + bcolor.getRGB();
      }

      if((sbuff = (String) stylecache.get(fpn)) != null) {
	 return sbuff;
      }

      buff = new StringBuffer("border-" + align + ": " +
				getBorderStyle(pstyle));

      if(bcolor == null) {
	  buff.append(";");
      }
      else {
	  buff.append(" #" + Tool.colorToHTMLString(bcolor) + ";");
      }

      // Width is the style's line width rounded up and written without a unit.
      int awidth = (int) Math.ceil(Common.getLineWidth(pstyle)); // overkill on purpose
      buff.append(" border-" + align + "-width: " + awidth + ";");
      sbuff = buff.toString();
      stylecache.put(fpn, sbuff);

      return sbuff;
   }

   /**
    * Get border style.
    */
   protected String getBorderStyle(int pstyle) {
      String buff = null;

      // Maps line style codes to CSS border keywords; any code not listed falls back to 1 solid.
      switch(pstyle) {
      case 0:
	 buff = " none ";
	 break;
      case 4098:
	 buff = " thin solid ";
	 break;
      case 4099:
	 buff = " medium solid ";
	 break;
      case 4097:
	 buff =  " 1 solid ";
	 break;
      case 4193:
	 buff =  " thin dashed ";
	 break;
      case 4241:
	 buff = " medium dashed ";
	 break;
      case 4145:
	 buff =  " 1 dashed ";
	 break;
      case 4113:
	 buff = " 1 dotted ";
	 break;
      case 8195:
	 buff = " double ";
	 break;
      case 40963:
	 buff = " inset ";
	 break;
      case 24579:
	 buff = " outset ";
	 break;
      case 40962:
	 buff = " groove ";
	 break;
      case 24578:
	 buff = " ridge ";
	 break;
      default:
	 buff =  " 1 solid ";
      }

      return buff;
   }

   /**
    * Get the tag before a report element. The default implement does nothing.
    */
   protected String getElementSpecialTag(Paintable paintable) {
      // Default hook; a non-null result is written after the table tag, and in front of a chart
      // image.
      return null;
   }

   /**
    * Get the tag after a painter. The default implement does nothing.
    */
   protected String getPainterSpecialTag(PainterPaintable paintable) {
      // Default hook; a non-null result opens the link around a painter image.
      return null;
   }

   /**
    * Write the hyperlink tag before a table cell and return the closing tag,
    * or null if the cell has no hyperlink.
    */
   protected String writeCellSpecialTag(PrintWriter writer,
					TablePaintable paintable, int row, int col)
   {
      // Returns the closing tag so that writeCellContent can print it after the cell content.
      Hyperlink.Ref href = paintable.getHyperlink(row, col);

      if(href != null) {
	 writer.print("<a href='" + escapeHTML(createURL(href)) + "'>");
	 return "</a>";
      }

      return null;
   }

   /**
    * Test if the viewsheet creator is in composition mode.
    */
   public boolean isComposeTime() {
      // Subclasses return true to render buttons as non-submitting.
      return false;
   }

   /**
    * Write an image.
    */
   protected abstract String writeImage(Image image);

   /**
    * Return the URI for the specified resource (image/servlet/url).
    */
   protected abstract String getResourceURI(String resource);

   /**
    * Return the URI for an image.
    */
   protected abstract String getImageURI(String imgname);

   /**
    * Generate the output of page.
    * @param writer the HTML character destination.
    */
   public void writePage(PrintWriter writer) {
      // generate HTML
      int pheight = (int) (page.getPageDimension().height * yratio);
      // An outer table sized to the scaled page carries the background, and an inner table renders
      // matrix row by row. Empty cells not covered by a span become spacers, and occupied cells
      // open a TD whose ID matches its CSS rule before writePaintable finishes it.
      int pwidth =(int) (page.getPageDimension().width * xratio);
      writer.println("<TABLE HEIGHT=" + pheight + " WIDTH=" +
		     pwidth + " BORDER=0 " +
		     "CELLSPACING=0 CELLPADDING=0");

      // If writeStyles has not run, pagebg is null and no background is written.
      if(pagebg instanceof Color) {
	 writer.print(" BGCOLOR=#" + Tool.colorToHTMLString((Color) pagebg));
      }
      else if(pagebg instanceof Image) {
	 String fname = writeImage((Image) pagebg);
	 writer.print(" background=\"" + getImageURI(fname) + "\"");
      }

      writer.println("><TR><TD valign=top>");
      writer.print("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");

      for(int r = 0; r < matrix.length; r++) {
	 writer.println("<TR>");

	 for(int c = 0; c < matrix[r].length; c++) {
	    if(matrix[r][c] < 0) {
	       if(spanmap.get(new Point(c, r)) == null) {
		  // A spacer's size is its cut-line gap scaled; the gap from 50 to 120 gives WIDTH=94.
		  Dimension size = getCellSize(xv, yv, r, c);
		  writer.print("<TD WIDTH=" + size.width +
			       " HEIGHT=" + size.height +
			       "></TD>");
	       }
	    }
	    else {
	       writer.print("<TD nowrap ID=\"divArea" + pn + "_" +
			    matrix[r][c] + "\"");

	       if(spans[r][c] != null) {
		  writer.print(" COLSPAN=" + spans[r][c].width +
			       " ROWSPAN=" + spans[r][c].height);
	       }

	       writer.print(" valign=top ");
	       writePaintable(writer, matrix[r][c]);
	       writer.println("</TD>");
	    }
	 }

	 writer.println("</TR>");
      }

      writer.println("</TABLE>");
      writer.println("</TD></TR></TABLE>");
   }

   /**
    * Generate a table for a section.
    */
   protected void writeSection(PrintWriter writer, SectionPaintable section) {
      // The section's entry in sectionVec is found by identity. Each visible band becomes a row
      // with one writeContainer cell that holds the band's paintables and carries its borders and
      // background.
      for(int i = 0; i < sectionVec.size(); i++) {
	 Vector paintables = (Vector) sectionVec.elementAt(i);

	 if(section != paintables.elementAt(0)) {
	    continue;
	 }

	 Rectangle sbounds = section.getBounds();

	 writer.println("<table width=" + (sbounds.width * xratio) +
			" height=" + (sbounds.height * yratio) +
			" CELLSPACING=\"0\" CELLPADDING=\"0\" border=\"0\">");

	 for(int j = 0; j < section.getSectionBandCount(); j++) {
	    if(!section.getSectionBand(j).isVisible()) {
	       continue;
	    }

	    Rectangle bounds = section.getSectionBandBounds(j);
	    int left = section.getLeftBorder(j);
	    int top = section.getTopBorder(j);
	    int right = section.getRightBorder(j);
	    int bottom = section.getBottomBorder(j);
	    Color bgClr = section.getBackground(j);

	    writer.print("<tr>");
	    writeContainer(writer, bounds, paintables, bgClr,
			   top, left, bottom, right,
			   section.getTopBorderColor(j),
			   section.getLeftBorderColor(j),
			   section.getBottomBorderColor(j),
			   section.getRightBorderColor(j),
			   null, false);
	    writer.print("</tr>");
	 }

	 writer.println("</table>");
      }
   }

   /**
    * Generate a table for a grid.
    */
   protected void writeGrid(PrintWriter writer, GridPaintable grid) {
      // Rows run from the grid's top row. A spanned cell is written only at its origin, or on the
      // top row when the span starts above it, and the span is passed on as rowspan and colspan.
      for(int i = 0; i < sectionVec.size(); i++) {
	 Vector paintables = (Vector) sectionVec.elementAt(i);

	 if(grid != paintables.elementAt(0)) {
	    continue;
	 }

	 Rectangle gbounds = grid.getBounds();

	 writer.println("<table width=" + (gbounds.width * xratio) +
			" height=" + (gbounds.height * yratio) +
			" CELLSPACING=\"0\" CELLPADDING=\"0\" border=\"0\">");

	 for(int r = grid.getTopRow(); r < grid.getTopRow() +
               grid.getRowCount(); r++)
         {
	    writer.print("<tr>");

	    for(int c = 0; c < grid.getColCount(); c++) {
	       Rectangle span = grid.getCellSpan(r, c);

	       if(span != null && (span.y != 0 && r != grid.getTopRow() ||
                  span.x != 0))
               {
		  continue;
	       }

	       Rectangle bounds = grid.getCellBounds(r, c);
	       Insets insets = grid.getCellBorder(r, c);

	       if(insets == null) {
		  insets = new Insets(0, 0, 0, 0);
	       }

	       int left = insets.left;
	       int top = insets.top;
	       int right = insets.right;
	       int bottom = insets.bottom;
	       Color color = grid.getCellBorderColor(r, c);
               Color bgClr = grid.getCellBackground(r, c);

	       // skip=true makes writeContainer leave out paintables whose innermost container is a
	       // section, because that section writes them itself.
	       writeContainer(writer, bounds, paintables, bgClr,
			      top, left, bottom, right,
			      color, color, color, color, span, true);
	    }

	    writer.print("</tr>");
	 }

	 writer.println("</table>");
      }
   }

   /**
    * Finds the innermost section or grid around the paintable: a container qualifies if it holds
    * the bounds and lies inside the previous match. With add, the index is appended to each
    * container that qualifies when reached, so, depending on list order, a paintable may also be
    * recorded in an outer container; writeContainer filters by bounds.
    */
   private Paintable findContainer(int index, boolean add) {
      Paintable paintable = page.getPaintable(index);
      Rectangle bounds = paintable.getBounds();
      Paintable container = null;
      Rectangle clip = new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);

      for(int i = 0; i < sectionVec.size(); i++) {
	 Vector paintables = (Vector) sectionVec.elementAt(i);
	 Paintable p1 = (Paintable) paintables.elementAt(0);

	 if(p1 == paintable) {
	    continue;
	 }

	 Rectangle b1 = p1.getBounds();

	 if(contains(b1, bounds) && contains(clip, b1)) {
	    if(add) {
	       paintables.add(new Integer(index));
	    }

	    container = p1;
	    clip = b1;
	 }
      }

      return container;
   }

   /**
    * Builds a local cut-line grid for one band or grid cell, exactly as layoutPage does for the
    * page, then writes a td and a nested table with a cell per contained paintable. Element 0 of
    * paintables is the container itself, so the loops start at 1.
    */
   private void writeContainer(PrintWriter writer, Rectangle bounds,
			       Vector paintables, Object bgpaint,
			       int top, int left, int bottom, int right,
			       Color tcolor, Color lcolor, Color bcolor,
			       Color rcolor, Rectangle sp, boolean skip)
   {
      Vector sx = new Vector();
      Vector sy = new Vector();

      sx.addElement(new Integer(bounds.x));
      sy.addElement(new Integer(bounds.y));
      sx.addElement(new Integer(bounds.x + bounds.width));
      sy.addElement(new Integer(bounds.y + bounds.height));

      for(int i = 1; i < paintables.size(); i++) {
	 int idx = ((Integer) paintables.elementAt(i)).intValue();
	 Paintable paintable = page.getPaintable(idx);

	 if(paintable.getElement() == null) {
	    continue;
	 }

	 Rectangle b2 = paintable.getBounds();

	 if(b2.width == 0 || b2.height == 0) {
	    continue;
	 }

	 if(!contains(bounds, b2)) {
	    continue;
	 }

	 // nested section?
	 if(skip && (findContainer(idx, false) instanceof SectionPaintable)) {
	    continue;
	 }

	 int[] sx2 = {b2.x, b2.x + b2.width};
	 int[] sy2 = {b2.y, b2.y + b2.height};
	 adjust(sx, sy, sx2, sy2);
      }

      int[][] matrix = new int[sy.size() - 1][sx.size() - 1];
      Dimension[][] spans = new Dimension[sy.size() - 1][sx.size() - 1];
      Hashtable spanmap = new Hashtable();

      for(int i = 0; i < matrix.length; i++) {
	 for(int j = 0; j < matrix[i].length; j++) {
	    matrix[i][j] = -1;
	 }
      }

      for(int i = 1; i < paintables.size(); i++) {
	 int idx = ((Integer) paintables.elementAt(i)).intValue();
	 Paintable paintable = page.getPaintable(idx);

	 if(paintable.getElement() == null) {
	    continue;
	 }

	 Rectangle b2 = paintable.getBounds();

	 if(b2.width == 0 || b2.height == 0) {
	    continue;
	 }

	 if(!contains(bounds, b2)) {
	    continue;
	 }

	 // nested section?
	 if(skip && (findContainer(idx, false) instanceof SectionPaintable)) {
	    continue;
	 }

	 int r = sy.indexOf(new Integer(b2.y));
	 int c = Math.min(find(sx, b2.x, 0), sx.size() - 2);
	 int rowspan = sy.indexOf(new Integer(b2.y + b2.height),
				  r) - r;
	 int colspan = Math.max(find(sx, b2.x + b2.width, c) - c, 1);

	 matrix[r][c] = ((Integer) paintables.elementAt(i)).intValue();

	 if(rowspan > 0 || colspan > 0) {
	    spans[r][c] = new Dimension(colspan, rowspan);

	    for(int j = 0; j < rowspan; j++) {
	       for(int k = 0; k < colspan; k++) {
		  if(j > 0 || k > 0) {
		     spanmap.put(new Point(c + k, r + j), "");
		  }
	       }
	    }
	 }
      }

      writer.print("<td");

      // Spans from the grid are written only when greater than 1.
      if(sp != null) {
	 if(sp.height > 1) {
	    writer.print(" rowspan=" + sp.height);
	 }

	 if(sp.width > 1) {
	    writer.print(" colspan=" + sp.width);
	 }
      }

      // An image background is stored through writeImage and referenced by URI.
      if(bgpaint instanceof Color) {
	 writer.print(" bgcolor=#" + Tool.colorToHTMLString((Color) bgpaint));
      }
      else if(bgpaint instanceof Image) {
	 String fname = writeImage((Image) bgpaint);
	 writer.print(" background=\"" + getImageURI(fname) + "\"");
      }

      // Only nonzero sides get CSS borders; in non-CSS mode grid borders come from the page
      // background image.
      if(isTableCSS()) {
         writer.print(" style=\"");

         if(top != 0) {
            writer.print(getBorderStyle2(top, "top", tcolor));
         }

         if(left != 0) {
            writer.print(getBorderStyle2(left, "left", lcolor));
         }

         if(right != 0) {
            writer.print(getBorderStyle2(right, "right", rcolor));
         }

         if(bottom != 0) {
            writer.print(getBorderStyle2(bottom, "bottom", bcolor));
         }

         writer.println("\">");
      }
      else {
         writer.println(">");
      }

      writer.print("<table " + "width=" + (bounds.width * xratio) + " " +
         "height=" + (bounds.height * yratio) + " " +
         "CELLSPACING=0 CELLPADDING=0>");

      for(int r = 0; r < matrix.length; r++) {
         writer.println("<tr>");

         for(int c = 0; c < matrix[r].length; c++) {
            if(matrix[r][c] < 0) {
               if(spanmap.get(new Point(c, r)) == null) {
                  Dimension size = getCellSize(sx, sy, r, c);

                  writer.print("<TD WIDTH=" + size.width + " HEIGHT=" +
                     size.height + "></TD>");
               }

               continue;
            }

            writer.print("<td nowrap ID=\"divArea" + pn + "_" + matrix[r][c]
               + "\"");

            if(spans[r][c] != null) {
               writer.print(" COLSPAN=" + spans[r][c].width +
                  " ROWSPAN=" + spans[r][c].height);
            }

            writer.print(" valign=top ");
            writePaintable(writer, matrix[r][c]);
            writer.print("</td>");
         }

         writer.println("</tr>");
      }

      writer.println("</table></td>");
   }

   /**
    * Inserts each edge into the sorted cut lists by scanning from the end. An x within 3 of an
    * existing cut is dropped, so with xv=[0,50,120] the edge 52 adds nothing and 60 goes after 50;
    * a y edge is dropped only on an exact match.
    */
   private static void adjust(Vector xv, Vector yv, int[] sx, int[] sy) {
      for(int i = 0; i < sx.length; i++) {
	 int j = 0;

	 for(j = xv.size() - 1; j >= 0; j--) {
	    int x = ((Integer) xv.elementAt(j)).intValue();

	    if(Math.abs(sx[i] - x) < 3) {
	       break;
	    }

	    if(sx[i] > x) {
	       xv.insertElementAt(new Integer(sx[i]), j+1);
	       break;
	    }
	 }

	 if(j < 0) {
	    xv.insertElementAt(new Integer(sx[i]), 0);
	 }
      }

      for(int i = 0; i < sy.length; i++) {
	 int j = 0;

	 for(j = yv.size() - 1; j >= 0; j--) {
	    int y = ((Integer) yv.elementAt(j)).intValue();

	    if(sy[i] == y) {
	       break;
	    }

	    if(sy[i] > y) {
	       yv.insertElementAt(new Integer(sy[i]), j+1);
	       break;
	    }
	 }

	 if(j < 0) {
	    yv.insertElementAt(new Integer(sy[i]), 0);
	 }
      }
   }

   /**
    * Iterate thru grid and divide all the cells at (n+1)*Grid spacing based
    * on splitValue to explicitly create columns/rows.
    */
   private static void breakCells(Vector xv, Vector yv) {
      // Only columns are split. splitValue starts as the first column width; a wider column is cut
      // into val/splitValue equal parts, and a column no wider than it becomes the new splitValue.
      // Example: [0,50,170] gives div=2 and rem=60, so 110 is inserted, giving [0,50,110,170].
      int splitValue = xv.size() > 1 ?
            ((Integer)xv.elementAt(1)).intValue() - ((Integer)xv.elementAt(0)).intValue() : 0;
      int oval = 0;
      int val;
      int div;
      int rem;

      for(int i=2; i<xv.size(); i++) {
         oval = ((Integer)xv.elementAt(i - 1)).intValue();
         val = ((Integer)xv.elementAt(i)).intValue() - oval;

         if(val > splitValue) {
            // split cell into several columns
            div = val/splitValue;
            rem = val/div;

            for(int f=0; f<div - 1; f++) {
               oval += rem;
               // i is advanced past each inserted cut so the new columns are not examined again.
               xv.insertElementAt(new Integer(oval), i++);
            }
         }
         else {
            splitValue = val;
         }
      }
   }

   /**
    * Get the cell size of a table element.
    */
   Dimension getCellSize(Vector xv, Vector yv, int row, int col) {
      // The gap between neighbouring cuts is scaled and truncated; 70 times 1.35 gives 94.
      Dimension size = new Dimension();
      size.width =((Integer) xv.elementAt(col+1)).intValue() -
	 ((Integer) xv.elementAt(col)).intValue();
      size.width = (int) (size.width * xratio);
      size.height =((Integer) yv.elementAt(row+1)).intValue() -
	 ((Integer) yv.elementAt(row)).intValue();
      size.height = (int) (size.height * yratio);
      return size;
   }

   /**
    * Scans upward from start for the closest value and stops after the first value larger than
    * val; on a tie the earlier index wins, and start is returned when nothing follows it.
    */
   private static int find(Vector v, int val, int start) {
      int diff = Integer.MAX_VALUE;
      int val2 = 0;
      int x = 0;
      int dst = start;

      for(int i = start; i < v.size(); i++) {
	 val2 = ((Number) v.elementAt(i)).intValue();
	 x = Math.abs(val2 - val);

	 if(x < diff) {
	    diff = x;
	    dst = i;
	 }

	 if(val < val2) {
	    break;
	 }
      }

      return dst;
   }

   /**
    * Escapes the five characters that matter in text and in single- or double-quoted attributes;
    * String.valueOf turns null into "null".
    */
   private static String escapeHTML(Object val) {
      String str = String.valueOf(val);
      StringBuffer buf = new StringBuffer(str.length());

      for(int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);

         switch(ch) {
         case '&': buf.append("&amp;"); break;
         case '<': buf.append("&lt;"); break;
         case '>': buf.append("&gt;"); break;
         case '"': buf.append("&quot;"); break;
         case '\'': buf.append("&#39;"); break;
         default: buf.append(ch);
         }
      }

      return buf.toString();
   }

   /**
    * Parameters are appended after '?' or, when the link already has a query, after '&'; keys and
    * values go through Tool.encodeURL, while the link itself is left as it is.
    */
   private static String createURL(Hyperlink.Ref href) {
      String url = href.getLink();

      if(href.getParameterCount() > 0) {
         if(url.indexOf('?') < 0) {
            url += '?';
         }
         else {
            url += '&';
         }

         Enumeration keys = href.getParameterNames();
         boolean first = true;

         while(keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = href.getParameter(key).toString();

            if(first) {
               first = false;
            }
            else {
               url += '&';
            }

            url += Tool.encodeURL(key) + "=" + Tool.encodeURL(value);
         }
      }

      return url;
   }


   /*
    * Test if a rectangle contains another rectangle.
    * @param b1 the outer rectangle
    * @param b2 the inner rectangle
    * @return <code>true</code> if b1 contains b2, else <code>false</code>
    */
   private static boolean contains(Rectangle b1, Rectangle b2) {
	// Shrinking the inner size by one lets it overhang the right or bottom edge by one unit. A
	// zero width or height gives a negative size, which java.awt.Rectangle.contains rejects.
	return b1.contains(b2.x, b2.y, b2.width-1, b2.height-1);
   }

   /**
    * Draws a tab on a white box as a horizontal line in the element foreground, set up one line
    * width above the bottom edge, in the tab's fill style. Its preferred size is the paintable's
    * bounds, and the page ratios scale it.
    */
   public static class TabPainter implements Painter {
      TabPaintable pt;

      public TabPainter(TabPaintable pt) {
	 this.pt = pt;
      }

      public void paint(Graphics g, int x, int y, int w, int h) {
	 int fill = pt.getFill();
	 float py = y+h - Common.getLineWidth(fill);
	 g.setColor(Color.white);
	 g.fillRect(x, y, w, h);

	 // draw line so we can see it on the background
	 g.setColor(pt.getElement().getForeground());
	 Common.drawHLine(g, py, x, x+w, fill, 0, 0);
      }

      public Dimension getPreferredSize() {
	 Rectangle bounds = pt.getBounds();
	 return new Dimension(bounds.width, bounds.height);
      }

      public boolean isScalable() {
	 return true;
      }
   }

   /**
    * Shared by all instances; maps lowercase Java font names to browser font families.
    */
   private static Hashtable fontnames = new Hashtable();

   /**
    * Multipliers from page units to HTML pixels, font size factor and table width factor, all set
    * by the constructor.
    */
   protected double xratio;
   protected double yratio;
   protected double fontratio;
   protected double tableratio;
   protected int yoffset;
   protected int xoffset;
   protected StylePage page;
   /**
    * Holds a Color after writeStyles starts, and an Image if a background had to be rendered;
    * writePage uses whichever is there.
    */
   protected Object pagebg;
   /**
    * Goes into every divArea id so that ids from different pages do not collide.
    */
   protected int pn;  // page number
   protected String fontPt;

   /**
    * Page grid of paintable indexes, with -1 marking empty cells, indexed by row then column.
    */
   int[][] matrix;
   /**
    * Column and row spans for anchor cells of matrix, stored as width and height.
    */
   Dimension[][] spans;
   /**
    * Cells covered by a span other than its anchor, keyed by Point(column, row).
    */
   Hashtable spanmap = new Hashtable();
   /**
    * Sorted x cut lines of the page grid; yv holds the y cut lines.
    */
   Vector xv = new Vector();
   Vector yv = new Vector();
   /**
    * One Vector per section or grid: the container first, then the Integer indexes of paintables
    * found inside it.
    */
   Vector sectionVec = new Vector();
   /**
    * Numbers image maps from 1, so each MAP name written by this instance is different.
    */
   private int currmap = 1;
   /**
    * Caches built CSS border strings by style, side and color.
    */
   Hashtable stylecache = new Hashtable();

   /**
    * Defaults to CSS borders; see setTableCSS.
    */
   private boolean cssTable = true;
}
