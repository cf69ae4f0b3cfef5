package fendato.report.internal;

import fendato.report.Common;
import fendato.report.FormElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.report.lens.AttributeFormLens;
import fendato.report.lens.DefaultFormLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * A form element prints the fields of a form lens as a grid: each row
 * holds the lens' number of label and field pairs. The columns take the
 * fixed widths if they are set, else the width of their widest text, and
 * are stretched to the element's box.
 */
public class FormXElement extends PainterElementDef implements FormElement {
   /**
    * Create an element with an empty form.
    */
   public FormXElement(ReportSheet report) {
      super(report, null);
      setPainter(new FormPainter());
   }

   /**
    * Get the form: an attribute form lens over the form set.
    */
   public Object getForm() {
      return form;
   }

   /**
    * Set the form whose fields are printed.
    */
   public void setForm(DefaultFormLens form) {
      this.form.setForm(form);
   }

   /**
    * Check whether the form's fields are held in the report itself.
    */
   public boolean isEmbedded() {
      return embedded;
   }

   /**
    * Set whether the form's fields are held in the report itself.
    */
   public void setEmbedded(Boolean embedded) {
      this.embedded = embedded.booleanValue();
   }

   /**
    * Set whether the form is as wide as the page body.
    */
   public void setEmbedWidth(Boolean embedWidth) {
      this.embedWidth = embedWidth.booleanValue();
   }

   /**
    * Check whether the form is as wide as the page body.
    */
   public boolean isEmbedWidth() {
      return embedWidth;
   }

   /**
    * Set the column widths in points, a label column then a field column
    * for each pair on a row; null to size the columns to their text.
    */
   public void setFixedWidths(int[] widths) {
      fixedWidths = widths;
   }

   /**
    * Get the column widths in points, null if the columns fit their text.
    */
   public int[] getFixedWidths() {
      return fixedWidths;
   }

   /**
    * Get the text ID a label is localised with.
    */
   public String getTextID(String label) {
      return (String) textIDs.get(label);
   }

   /**
    * Set the text ID a label is localised with.
    */
   public void setTextID(String label, String id) {
      textIDs.put(label, id);
   }

   /**
    * Print the form; a form as wide as the page body takes the body's width.
    */
   public boolean print(StylePage page, ReportSheet report) {
      if(embedWidth) {
         setSize(new Size(report.printBox.width / 72.0,
                          getPainter().getPreferredSize().height / 72.0));
      }

      return super.print(page, report);
   }

   public String getType() {
      return "Form";
   }

   public Object clone() {
      FormXElement elem = (FormXElement) super.clone();
      elem.textIDs = (Hashtable) textIDs.clone();
      elem.form = (AttributeFormLens) form.clone();
      elem.setPainter(elem.new FormPainter());
      return elem;
   }

   /**
    * Draws the form's grid.
    */
   class FormPainter implements Painter {
      public Dimension getPreferredSize() {
         return new Dimension(sum(getWidths()), getRowCount() * getRowHeight());
      }

      public boolean isScalable() {
         return true;
      }

      public void paint(Graphics g, int x, int y, int w, int h) {
         int[] widths = getWidths();
         double scale = w / (double) Math.max(1, sum(widths));
         int per = Math.max(1, form.getFieldPerRow());
         int rh = getRowHeight();

         for(int i = 0; i < form.getFieldCount(); i++) {
            int cx = x;
            int col = (i % per) * 2;
            int cy = y + (i / per) * rh;

            for(int c = 0; c < col; c++) {
               cx += (int) (widths[c] * scale);
            }

            int lw = (int) (widths[col] * scale);
            int fw = (int) (widths[col + 1] * scale);

            paintCell(g, form.getLabel(i), cx, cy, lw, rh, getLabelFont(),
                      form.getLabelForeground(), form.getLabelBackground());
            paintCell(g, form.getField(i), cx + lw, cy, fw, rh, getFieldFont(),
                      form.getForeground(), form.getBackground());

            if(form.getUnderline() != 0) {
               Common.drawHLine(g, cy + rh - Common.getLineWidth(form.getUnderline()),
                                cx + lw, cx + lw + fw, form.getUnderline(), 0, 0);
            }
         }
      }

      // fill the cell's background and draw its text from the left
      private void paintCell(Graphics g, Object text, int x, int y, int w,
                             int h, Font font, Color fg, Color bg) {
         if(bg != null) {
            g.setColor(bg);
            g.fillRect(x, y, w, h);
         }

         if(text != null) {
            g.setColor(fg == null ? getForeground() : fg);
            g.setFont(font);
            g.drawString(text.toString(), x + 2,
                         y + 2 + (int) Common.getAscent(Common.getFontMetrics(font)));
         }
      }

      // widths of the label and field columns of a row
      private int[] getWidths() {
         int per = Math.max(1, form.getFieldPerRow());
         int[] widths = new int[per * 2];

         for(int c = 0; c < widths.length; c++) {
            if(fixedWidths != null) {
               widths[c] = fixedWidths[c % fixedWidths.length];
            }
         }

         for(int i = 0; fixedWidths == null && i < form.getFieldCount(); i++) {
            int col = (i % per) * 2;
            widths[col] = Math.max(widths[col], textWidth(form.getLabel(i), getLabelFont()));
            widths[col + 1] = Math.max(widths[col + 1],
                                       textWidth(form.getField(i), getFieldFont()));
         }

         return widths;
      }

      private int sum(int[] widths) {
         int w = 0;

         for(int i = 0; i < widths.length; i++) {
            w += widths[i];
         }

         return w;
      }

      private int textWidth(Object text, Font font) {
         return (text == null) ? 4 : (int) Common.stringWidth(text.toString(), font) + 4;
      }

      private int getRowCount() {
         int per = Math.max(1, form.getFieldPerRow());
         return (form.getFieldCount() + per - 1) / per;
      }

      private int getRowHeight() {
         return (int) Math.max(Common.getHeight(getLabelFont(), null),
                               Common.getHeight(getFieldFont(), null)) + 4;
      }

      private Font getLabelFont() {
         return form.getLabelFont() == null ? getFont() : form.getLabelFont();
      }

      private Font getFieldFont() {
         return form.getFont() == null ? getFont() : form.getFont();
      }
   }

   private AttributeFormLens form = new AttributeFormLens();
   private boolean embedded = false;
   private boolean embedWidth = false;
   private int[] fixedWidths;
   private Hashtable textIDs = new Hashtable();
}
