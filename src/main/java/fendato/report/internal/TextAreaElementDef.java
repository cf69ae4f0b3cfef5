package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.ReportSheet;

/**
 * A text entry area of several lines of a form.
 */
public class TextAreaElementDef extends FieldElementDef {
   /**
    * Create a text area that belongs to no report.
    */
   public TextAreaElementDef() {
   }

   /**
    * Create a text area.
    * @param id the element ID, or null for a generated one.
    * @param name the name the text is submitted under.
    * @param text the initial text.
    */
   public TextAreaElementDef(ReportSheet report, String id, String name,
                             String text)
   {
      // The superclass constructor calls createPainter, so the painter already exists when the
      // text is set.
      super(report, id, name, 0, 0);
      painter.setText(text);
   }

   protected FieldPainter createPainter() {
      // Stores and returns the same painter, so the superclass and this typed field share one
      // object.
      return painter = new TextAreaPainter(this);
   }

   /**
    * Set the text in the area.
    */
   public void setText(String text) {
      painter.setText(text);
   }

   /**
    * Set the number of lines of the area.
    */
   public void setRows(int rows) {
      painter.setRows(rows);
   }

   /**
    * Set the width of the area in characters.
    */
   public void setCols(int cols) {
      painter.setCols(cols);
   }

   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // Keeps the typed field in step with the superclass; a painter that is not a TextAreaPainter
      // fails this cast.
      this.painter = (TextAreaPainter) painter;
   }

   public String getType() {
      return "TextArea";
   }

   /**
    * Copy the element; the copy has its own painter.
    */
   public Object clone() {
      // super.clone leaves the copy sharing this painter, so the painter is cloned and pointed at
      // the copy before it is installed.
      TextAreaElementDef elem = (TextAreaElementDef) super.clone();
      TextAreaPainter painter = (TextAreaPainter) this.painter.clone();

      painter.setElement(elem);
      elem.setPainter(painter);
      return elem;
   }

   /**
    * Set by createPainter while the superclass constructor runs, so it has
    * no initializer.
    */
   TextAreaPainter painter;
}
