package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.ReportSheet;

/**
 * A one-line text entry field of a form.
 */
public class TextFieldElementDef extends FieldElementDef {
   /**
    * Create a text field that belongs to no report.
    */
   public TextFieldElementDef() {
   }

   /**
    * Create a text field.
    * @param id the element ID, or null for a generated one.
    * @param name the name the text is submitted under.
    * @param text the initial text.
    */
   public TextFieldElementDef(ReportSheet report, String id, String name,
                              String text)
   {
      super(report, id, name, 0, 0);
      // The superclass constructor calls createPainter, so the painter already exists when the
      // text is set.
      painter.setText(text);
   }

   protected FieldPainter createPainter() {
      // Stores and returns the same painter, so the superclass and this typed field share one
      // object.
      return painter = new TextFieldPainter(this);
   }

   /**
    * Set the text in the field.
    */
   public void setText(String text) {
      painter.setText(text);
   }

   /**
    * Set the width of the field in characters.
    */
   public void setCols(int cols) {
      painter.setCols(cols);
   }

   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // Keeps the typed field in step with the superclass; a painter that is not a
      // TextFieldPainter fails this cast.
      this.painter = (TextFieldPainter) painter;
   }

   public String getType() {
      return "TextField";
   }

   /**
    * Copy the element; the copy has its own painter.
    */
   public Object clone() {
      // super.clone leaves the copy sharing this painter, so the painter is cloned and pointed at
      // the copy before it is installed.
      TextFieldElementDef elem = (TextFieldElementDef) super.clone();
      TextFieldPainter painter = (TextFieldPainter) this.painter.clone();

      painter.setElement(elem);
      elem.setPainter(painter);
      return elem;
   }

   /**
    * Set by createPainter while the superclass constructor runs, so it has
    * no initializer.
    */
   TextFieldPainter painter;
}
