/*
 * Generates placeholder text fields in a section element's bands from the element's table lens,
 * using row 0 for column names and row 1 for sample values that set each field's width.
 * generateFields reads gen.* settings from the element or from "section."-prefixed properties, may
 * replace the section lens with fresh header, content and footer bands, then lays out fields with
 * addFields, or with addForm for the form layout. For group filters it also nests one lens per
 * group level, each with header labels and summary footer fields. The static hgap, vgap and
 * suppressBlank fields are set by generateFields and read by every helper, so a helper uses the
 * values from the latest generateFields call.
 */
package fendato.report.internal;

import fendato.report.Common;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.SubreportElement;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.lens.DefaultSectionLens;
import fendato.util.Catalog;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Properties;

public class SectionUtil {
	public static void generateFields(SectionXElement xelem, Properties props)
				throws Exception {
		// Substituting empty properties lets getSectionProperty look up defaults without a null
		// check.
		if(props == null) props = new Properties();
		
		String prop = getSectionProperty(xelem, props, "gen.notGen", "false");

		// don't generate if gen.notGen is true
		if(prop.equalsIgnoreCase("true"))
			return;

		SectionLens section = xelem.getSection();
		boolean removeAll = getSectionProperty(xelem, props, "gen.removeAll", "false")
			.equalsIgnoreCase("true");
		String layout = getSectionProperty(xelem, props, "gen.layout", "1");

		String vgaps = getSectionProperty(xelem, props, "gen.vgap", null);

		// A non-numeric gen.vgap or gen.hgap makes Integer.parseInt throw out of this method; the
		// parsed value stays in the static field for later calls.
		if(vgaps != null) vgap = Integer.parseInt(vgaps);

		String hgaps = getSectionProperty(xelem, props, "gen.hgap", null);

		if(hgaps != null) hgap = Integer.parseInt(hgaps);
		
		suppressBlank = getSectionProperty(xelem, props, "suppress.blank", "false")
			.equalsIgnoreCase("true");

		// Checks that the lens nesting matches the group count. Counting starts at -1, so a lens
		// holding a lens holding a lens holding bands gives 2, which matches two group column
		// sets. With no filter, any nested lens forces a rebuild.
		if(!removeAll) {
			// rebuild section if group count mismatch the section depth
			FilterAttr attr = xelem.getFilter();

			if(attr == null) {
				if(section.getSectionContent() instanceof SectionLens) {
					removeAll = true;
				}
			}
			else if(attr instanceof GroupAttr) {
				int cnt1 = ((GroupAttr) attr).getGroupCols().length;
				int cnt2 = -1;
				Object sec = section;

				while(sec instanceof SectionLens) {
					cnt2++;
					sec = ((SectionLens) sec).getSectionContent();
				}

				if(cnt1 != cnt2) {
					removeAll = true;
				}
			}
		}

		if(removeAll) {
			ReportSheet report = xelem.getReport();
			SectionBand header = new SectionBand(report);
			SectionBand content = new SectionBand(report);
			SectionBand footer = new SectionBand(report);
			header.setRepeatHeader(true);
			header.setSuppressBlank(suppressBlank);
			content.setSuppressBlank(suppressBlank);
			footer.setSuppressBlank(suppressBlank);
			// The rebuilt lens has one header, content and footer band each, and the header
			// repeats.
			xelem.setSection(section = new DefaultSectionLens(header, content, footer));
		}

		TableLens table = xelem.getTable();

		if(table == null)
			return;

		Hashtable cols= new Hashtable();
		Hashtable bounds = new Hashtable();

		// Makes sure row 1 is available before the sample values are read from it.
		table.moreRows(1);

		// Maps each non-null header to its row-1 value. A null value becomes a five-character
		// string, so its field is still sized by a five-letter width.
		for(int i= 0; i < table.getColCount(); i++) {
			Object obj= table.getObject(0, i);
			Object val = table.getObject(1, i);

			if(obj != null)
				cols.put(obj, val == null ? "XXXXX" : val);
		}

		SectionBand sh = null;
		SectionBand sf = null;
		Object content = section.getSectionContent();
		SectionBand shs[] = section.getSectionHeader();

		if(shs != null && shs.length > 0) {
			sh = shs[0];
		}

		SectionBand sfs[] = section.getSectionFooter();

		if(sfs != null && sfs.length > 0) {
			sf = sfs[0];
		}

		// The form layout applies only without a filter and when the content is a band array
		// directly. Header and footer are hidden, and addForm fills the first content band.
		if(layout.equals("F") && xelem.getFilter() == null &&
			content instanceof SectionBand[]) {
			if(sh != null) {
				sh.setVisible(false);
			}

			if(sf != null) {
				sf.setVisible(false);
			}

			addForm(xelem, ((SectionBand[]) content)[0], cols, props);
			return;
		}

		SectionBand sc = null;

		// Descends through nested lenses to the innermost band array and uses its first band.
		while(content != null) {
			if(content instanceof SectionBand[]) {
				sc = ((SectionBand[]) content)[0];
				break;
			}
			else {
				content = ((SectionLens) content).getSectionContent();
			}
		}

		GroupAttr attr = null;
		String[] sums = null;
		Hashtable extsums = new Hashtable();

		if(xelem.getFilter() instanceof GroupAttr) {
			attr = (GroupAttr) xelem.getFilter();
			sums = attr.getSummaryCols();
			Hashtable map = new Hashtable();

			// Strips the function prefix and renames repeated columns. For
			// "sum::Amount","avg::Amount" this gives "Amount" and "Amount.1", and "Amount.1" goes
			// into extsums. addFields then creates no field for it, and footers place it one text
			// row below Amount's bounds.
			for(int i = 0; i < sums.length; i++) {
				// remove the function prefix
				sums[i] = sums[i].indexOf("::") >= 0 ?
					sums[i].substring(sums[i].indexOf("::") + 2) : sums[i];

				Integer occurs = (Integer) map.get(sums[i]);

				if(occurs == null) {
					map.put(sums[i], occurs = new Integer(0));
				}
				else {
					map.put(sums[i], occurs = new Integer(occurs.intValue() + 1));
				}

				if(occurs.intValue() > 0) {
					sums[i] += "." + occurs;
					extsums.put(sums[i], sums[i]);
				}
			}
		}

		// add column fields
		addFields(xelem, sh, cols, bounds, extsums, props);
		// The header pass records each column's rectangle in bounds, which later places summary
		// fields under their columns. The content pass passes null bounds, so its fields are tied
		// to columns by band bindings instead of the __column__ property.
		addFields(xelem, sc, cols, null, extsums, props);

		if(attr != null) {
			// add group fields
			SectionBand sh2, sf2;
			DefaultSectionLens dlen = (DefaultSectionLens) section;
			Font font = xelem.getFont();
			FontMetrics fm = Common.getFontMetrics(font);
			int h = (int) Common.getHeight(font, fm);
			String[][] gcols = attr.getGroupCols();

			// remove function prefix
			for(int i = 0; i < gcols.length; i++) {
				for(int j = 0; j < gcols[i].length; j++) {
					gcols[i][j] = gcols[i][j].indexOf("::") >= 0 ?
						gcols[i][j].substring(gcols[i][j].indexOf("::") + 2) :
						gcols[i][j];
				}
			}

			// Each group level moves one lens deeper. Where the content is not yet a lens, a new
			// lens wrapping sc with fresh header and footer bands is inserted. Otherwise missing
			// header or footer bands are created.
			for(int i = 0; gcols.length > i; i++) {
				if(!(dlen.getSectionContent() instanceof SectionLens)) {
					sh2 = new SectionBand(sc.getReport());
					sf2 = new SectionBand(sc.getReport());
					DefaultSectionLens dlen2 = new DefaultSectionLens(sh2, sc, sf2);
					dlen.setSectionContent(dlen2);
					dlen = dlen2;
				}
				else {
					dlen = (DefaultSectionLens) dlen.getSectionContent();

					if(dlen.getSectionHeader() == null ||
						dlen.getSectionHeader().length == 0) {
						dlen.setSectionHeader(new SectionBand(sc.getReport()));
					}

					if(dlen.getSectionFooter() == null ||
						dlen.getSectionFooter().length == 0) {
						dlen.setSectionFooter(new SectionBand(sc.getReport()));
					}

					sh2 = dlen.getSectionHeader()[0];
					sf2 = dlen.getSectionFooter()[0];
				}

				sh2.setSuppressBlank(suppressBlank);
				sf2.setSuppressBlank(suppressBlank);
				// cleanBand drops bound elements whose column is not in this level's group columns
				// or summaries, and returns the names it kept so they are not added twice.
				Hashtable c1 = cleanBand(sh2, gcols[i]);
				Hashtable c2 = cleanBand(sf2, sums);

				// New group labels start to the right of the rightmost existing element in the
				// group header.
				int x = hgap / 2;
				int y = 0;

				// find current one row width
				for(int k = 0; k < sh2.getElementCount(); k++) {
					Rectangle bnd = sh2.getBounds(k);
					x = Math.max(x, bnd.x + bnd.width + hgap / 2);
				}

				// for each col header, if not already added, add
				for(int k = 0; k < gcols[i].length; k++) {
					if(c1.get(gcols[i][k]) == null) {
						float wd = Common.stringWidth(gcols[i][k], font, fm);
						Rectangle b = new Rectangle(x, y, (int) wd, h);
						addText(xelem, sh2, gcols[i][k], gcols[i][k], b, props);
						x += wd + hgap;
					}
				}

				// resize the band to fit its elements
				fitBand(sh2);

				// Summary fields reuse the column rectangles recorded from the header pass.
				// Summaries with no recorded column are skipped.
				for(int k = 0; k < sums.length; k++) {
					if(c2.get(sums[k]) == null) {
						Rectangle b = null;

						if(extsums.get(sums[k]) == null) {
							b = (Rectangle) bounds.get(sums[k]);
						}
						else {
							int dot = sums[k].lastIndexOf('.');
							String col = sums[k].substring(0, dot);
							int row = Integer.parseInt(sums[k].substring(dot + 1));
							b = (Rectangle) bounds.get(col);
							if(b != null) {
								b = (Rectangle) b.clone();
								b.y += (h * row);
							}
						}

						if(b != null) {
							addText(xelem, sf2, sums[k], "999.99", b, props);
						}
					}
				}

				fitBand(sf2);
			}

			// The outer lens's first footer holds grand totals. It is filled only when it is empty
			// and grand totals are on, and it is hidden otherwise.
			SectionBand gf = section.getSectionFooter()[0];

			if(attr.isGrandTotal() && gf.getElementCount() == 0) {
				for(int k = 0; k < sums.length; k++) {
					Rectangle b = null;

					if(extsums.get(sums[k]) == null) {
						b = (Rectangle) bounds.get(sums[k]);
					}
					else {
						int dot = sums[k].lastIndexOf('.');
						String col = sums[k].substring(0, dot);
						int row = Integer.parseInt(sums[k].substring(dot + 1));
						b = (Rectangle) bounds.get(col);

						if(b != null) {
							b = (Rectangle) b.clone();
							b.y += (h * row);
						}
					}

					if(b != null) {
						addText(xelem, gf, sums[k], "999.99", b, props);
					}
				}

				fitBand(gf);
			}

			gf.setVisible(attr.isGrandTotal());
		}

		// After the group branch this is the same footer band. It is hidden when empty; otherwise
		// its bound summaries are cleaned and any missing ones are placed. Without a group filter
		// sums is null, so only the hiding step can apply.
		SectionBand sf2 = section.getSectionFooter()[0];

		if(sf2.getElementCount() == 0) {
			sf2.setVisible(false);
		}
		else if(sums != null) {
			Hashtable cnames = cleanBand(sf2, sums);

			for(int i= 0; i < sums.length; i++)	{
				if(cnames.get(sums[i]) == null) {
					Rectangle r = (Rectangle) bounds.get(sums[i]);
					if (r != null) {
						addText(xelem, sf2, sums[i], "999.99", r, props);
					}
				}
			}

			fitBand(sf2);
		}
	}

    /**
     * Appends a field for each table column not yet represented in the band, below the existing
     * elements, and removes elements whose column has disappeared. With non-null bounds (header)
     * columns are tracked by the __column__ property and their rectangles are recorded; with null
     * bounds (content) band bindings are used.
     */
    private static void addFields(SectionElement xelem, SectionBand sc,
				  Hashtable cols, Hashtable bounds,
				  Hashtable extsums, Properties props) {
		String layout = getSectionProperty((SectionElementDef) xelem, props,
                                               "gen.layout", "1");
		TableLens table = xelem.getTable();
		Hashtable toadd = (Hashtable) cols.clone();
		int y = 0;
		int eh = 0;
		// Rows wrap at the frame width, or at 468 when the element has no frame.
		int mh = ((SectionElementDef) xelem).getFrame() != null ?
			((SectionElementDef) xelem).getFrame().width : 468;
		boolean empty = (sc.getElementCount() == 0);
	
		for(int k = 0; k < sc.getElementCount(); k++) {
			ReportElement elem = sc.getElement(k);
			Rectangle b = sc.getBounds(k);

			if(bounds != null) {
				String col = elem.getProperty("__column__");

				if(col != null) {
					Object val = cols.get(col);

					if(val == null) {
						// Decrementing k after removal keeps the element that shifts into slot k
						// from being skipped.
						sc.removeElement(k);
						k--;
						continue;
					}
					else {
						toadd.remove(col);
						bounds.put(col, b);
					}
				}
			}
			else {
				String col = sc.getBinding(elem.getID());

				if(col != null) {
					Object val = cols.get(col);

					if(val == null) {
						sc.removeElement(k);
						k--;
						continue;
					}
					else {
						toadd.remove(col);
					}
				}
			}

			// y ends at the bottom of the lowest kept element, so new fields start below
			// everything present.
			y = Math.max(y, b.y + b.height); 
		}

		eh = y;

		Font font = xelem.getFont();
		FontMetrics fm = Common.getFontMetrics(font);
		int h = (int) Common.getHeight(font, fm);
		int x = hgap / 2;

		for(int i= 0; i < table.getColCount(); i++) {
			Object col = table.getObject(0, i);

			if(col == null || toadd.get(col) == null) {
				continue;
			}

			String val = toadd.get(col).toString();
			// The width is the larger of the X-string width of the sample value and the header
			// width. A value "12.5" is sized as "XXXX", but a wider header like "Amount" wins.
			Rectangle b = new Rectangle(x, y, xWidth(val, font, fm), h);
			b.width = Math.max(b.width, (int) Common.stringWidth(col.toString(),
															    font, fm));

			// Wraps only when the field is not first in its row, so a field wider than mh still
			// gets a row of its own.
			if(x + b.width > mh && x > hgap / 2) {
				b.y = (y += h);
				b.x = (x = hgap / 2);
			}

			eh = Math.max(eh, y + h);

			// Renamed duplicate summaries get no element, but their rectangle is still recorded.
			if(extsums.get(col) == null) {
				String id = addText(xelem, sc, null, col.toString(), b, props);

				if(bounds != null) {
					sc.getElement(id).setProperty("__column__", col.toString());
				}
				else {
					sc.setBinding(id, col.toString());
				}
			}

			if(bounds != null) 
				bounds.put(col, b);

			x += (b.width + hgap);
		}

		// "Fit on one row" applies only to layout "1" on a band that started empty. Widths are
		// scaled to fill mh. For mh 468, hgap 4 and widths 100,50,50: all=200, av=460, giving
		// 230,115,115. Any result under 5 abandons the scaling.
		if(layout.equals("1") && empty) {
			int[] ws = new int[sc.getElementCount()];
			int all = 0;

			for(int i = 0; i < ws.length; i++) {
				ws[i] = sc.getBounds(i).width;
				all += ws[i];
			}

			int av = mh - (ws.length - 1) * hgap;
			boolean fail = false;

			for(int i = 0; i < ws.length; i++) {
				ws[i] = ws[i] * av / all;

				if(ws[i] < 5) {
					fail = true;
					break;
				}
			}

			if(!fail) {
				x = hgap / 2;

				for(int i = 0; i < ws.length; i++) {
					Rectangle b = sc.getBounds(i);
					Rectangle b2 = new Rectangle(x, 0, ws[i], b.height);
					sc.setBounds(i, b2);

					if(bounds != null) {
						String col = sc.getElement(i).getProperty("__column__");

						if(col != null)
							bounds.put(col, b2);
					}

					x += hgap + ws[i];
				}

				// After scaling every field sits on row 0, so the band needs one text row.
				eh = h;
			}
			else {
				ReportLog.print(Catalog.getString(
						"Fields can't fit on one row. 'Fit on One Row' " +
						"option ignored!"));
			}
		}

		// Band height is the pixel extent plus vgap, divided by 72.
		sc.setHeight((eh + vgap) / 72f);
	}

    /**
     * Adds a label and value pair per unbound column, one pair per row below the existing
     * elements, then aligns the value fields to a common x. The label carries the __column__
     * property, and the value text is named after the column.
     */
    private static void addForm(SectionElement xelem,
				SectionBand sc, Hashtable cols,
				Properties props) {
		Hashtable toadd = (Hashtable) cols.clone();
		ReportElement elem;
		int y = 0;
		int mh = ((SectionElementDef) xelem).getFrame() != null ?
			((SectionElementDef) xelem).getFrame().width : 468;

		for(int k = 0; k < sc.getElementCount(); k++) {
			elem = sc.getElement(k);
			Rectangle b = sc.getBounds(k);
			String col = sc.getBinding(elem.getID());

			if(col != null) {
				toadd.remove(col);
			}

			y = Math.max(y, b.y + b.height); 
		}

		TableLens table = xelem.getTable();
		Font font = (xelem).getFont();
		FontMetrics fm = Common.getFontMetrics(font);
		int h = (int) Common.getHeight(font, fm);
		toadd.keys();
		int x = hgap / 2;
		int mw = 0;
		Object val;
		int bc = sc.getElementCount();

		for(int i = 0; i < table.getColCount(); i++) {
			Object obj= table.getObject(0, i);

			if(obj == null || (val = toadd.get(obj)) == null) {
				continue;
			}

			String str = val.toString();
			Rectangle b1 = new Rectangle(x, y, (int) Common.stringWidth(obj.toString(), font, fm), h);
			Rectangle b2 = new Rectangle(x + b1.width + hgap, y, xWidth(str, font, fm), h);

			String id1 = addText(xelem, sc, null, obj.toString(), b1, props);
			addText(xelem, sc, obj.toString(), str, b2, props);

			elem = sc.getElement(id1);
			elem.setProperty("__column__", obj.toString());
			mw = Math.max(mw, b2.x);
			y += h;
			x = hgap / 2;
		}

		// Walks the new elements as label/value pairs starting at bc and moves each pair right so
		// its value starts at mw, if the value still ends before mh. With label widths 30 and 60
		// and hgap 4, the values start at 36 and 66, so the first pair moves 30.
		for(int i = bc; i < sc.getElementCount() - 1; i += 2) {
			Rectangle b1 = sc.getBounds(i);
			Rectangle b2 = sc.getBounds(i + 1);

			if(mw + b2.width < mh) {
				int diff = mw - b2.x;
				b1.x += diff;
				b2.x += diff;
				sc.setBounds(i, b1);
				sc.setBounds(i + 1, b2);
			}
		}

		sc.setHeight((y + vgap) / 72f);
	}

    /**
     * Adds one text element, or a text box with zero padding and margin when gen.textbox is true.
     * It applies the section font, makes the band visible, and returns the new element's ID.
     */
    public static String addText(SectionElement xelem, SectionBand sc,
				 String name, String str, Rectangle b,
				 Properties props) {
		boolean isTextbox = getSectionProperty((SectionElementDef) xelem, props, 
			"gen.textbox", "false").equalsIgnoreCase("true");

		Font font = (xelem).getFont();
		String id;
		sc.setVisible(true);

		if (isTextbox) {
			id = sc.addTextBox(name, str, 0, 65, b);
			TextBoxElement textboxelem = (TextBoxElement) sc.getElement(id);
			textboxelem.setPadding(new Insets(0, 0, 0, 0));
			textboxelem.setMargin(new Insets(0, 0, 0, 0));
			textboxelem.setFont(font);
		} else {
			id = sc.addText(name, str, b);
			TextElement elem = (TextElement) sc.getElement(id);
			elem.setFont(font);
		}

		return id;
	}

    /**
     * Sets the band height to the bottom of its lowest element plus vgap, over 72. A band with no
     * vertical extent is hidden instead.
     */
    public static void fitBand(SectionBand band) {
		float y = 0;

		for(int k = 0; k < band.getElementCount(); k++) {
			Rectangle b = band.getBounds(k);
			y = Math.max(y, b.y + b.height);
		}

		if(y == 0) {
			band.setVisible(false);
		}
		else {
			band.setHeight((y + vgap) / 72f);
		}
	}

        /**
         * Places the subreport below all existing elements at width rw and height SUB_H. It only
         * grows the band height and returns true in every case.
         */
        public static boolean insert(SectionBand band, SubreportElement si, int rw) {
	    int y = 0;

	    for(int k= 0; k < band.getElementCount(); k++) {
	        Rectangle b = band.getBounds(k);
		y = Math.max(y, b.y + b.height);
	    }

	    Rectangle nb = new Rectangle(0, y, rw, SUB_H);
	    band.addElement(si, nb);
	    band.setHeight(Math.max(band.getHeight(),
				    (y + SUB_H) / 72f));
	    return true;
	}

    /**
     * Unbound elements are left alone and not reported. With null names, every bound element is
     * removed.
     */
    public static Hashtable cleanBand(SectionBand band, String names[]) {
		Hashtable table = new Hashtable();

		for(int i= 0; i < band.getElementCount(); i++) {
			String col = band.getBinding(band.getElement(i).getID());

			if(col != null) {
				boolean exist = false;
			
				if(names != null) {
					for(int j = 0; j < names.length; j++) {
						if(names[j].equals(col)) {
							exist = true;
						}
					}
				}

				if(!exist) {
					band.removeElement(i);
					i--;
				}
				else {
					table.put(col, col);
				}
			}
		}

		return table;
	}

    public static String getString(int len, char ch) {
		StringBuffer buf = new StringBuffer();
		// Lengths are capped at 300 characters, which caps the width estimates from xWidth.
		len = Math.min(len, 300);

		for(int i = 0; i < len; i++) {
			buf.append(ch);
		}

		return buf.toString();
	}

    public static String getSectionProperty(SectionElementDef xelem,
						Properties props,
						String name,
						String deft)
	{
		// A property on the element wins over the "section."-prefixed entry in props, which wins
		// over deft.
		String val = xelem.getProperty(name);

		if(val == null) {
			val = deft == null ? props.getProperty("section." + name) :
				props.getProperty("section." + name, deft);
		}

		return val;
	}

	// return an approximate width given a length of the string
    private static int xWidth(String str, Font font, FontMetrics fm) {
		// The width of as many X characters as str has stands in for a width estimate that does
		// not depend on the actual text.
		return (int) Common.stringWidth(getString(str.length(), 'X'), font, fm);
	}

	/**
	 * See if the bindings in the section have columns that don't exist in
	 * the table any more.
	 */
    public static boolean rebindingNeeded(SectionBand[] bands, TableLens table) {
		if(bands == null) {
			return false;
		}

		for(int i = 0 ; i < bands.length; i++) {
			SectionBand band = bands[i];

			for(int j = 0; j < band.getElementCount(); j++) {
				String col = band.getBinding(band.getElement(j).getID());

				// Empty bindings are ignored.
				if(col != null && !col.equals("")) {
					int m = 0;

					// Compares the binding with each header's toString. m reaching the column
					// count means no column matched.
					while(m < table.getColCount()) {
						Object hdr = table.getObject(0, m);

						if(hdr != null && col.equals(hdr.toString())) {
							break;
						}

						m++;
					}

					// binding column is not in table any more
					if(m == table.getColCount()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Horizontal spacing between fields; rows start at hgap/2. Shared by every call.
	 */
	static int hgap = 4;
	/**
	 * Vertical padding added below the lowest element when band heights are set.
	 */
	static int vgap = 2;
	/**
	 * Height in pixels given to each subreport inserted by insert.
	 */
	static final int SUB_H = 16;
	/**
	 * Copied to every band generateFields creates or revisits.
	 */
	static boolean suppressBlank = false;
}
