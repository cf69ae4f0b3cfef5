package fendato.report.internal;

import fendato.report.CheckBoxElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;

/**
 * A boolean value field.
 */
public class CheckBoxElementDef extends FieldElementDef
   implements CheckBoxElement
{
   public CheckBoxElementDef() {
   }

   /**
    * Create a check box element.
    */
   public CheckBoxElementDef(ReportSheet page, String name, String field, String text,
                             boolean selected, double x, double y) {
      super(page, name, field, x, y);
      painter.setText(text);
      painter.setSelected(selected);
   }

   /**
    * Create a check box element.
    */
   public CheckBoxElementDef(ReportSheet page, String name, String field, String text,
                             boolean selected) {
      this(page, name, field, text, selected, 0, 0);
   }

   protected FieldPainter createPainter() {
      return painter = new CheckBoxPainter(this);
   }

   /**
    * Get the text.
    */
   public String getText() {
      return painter.getText();
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      painter.setText(text);
   }

   /**
    * Check if the check box is selected.
    */
   public boolean isSelected() {
      return painter.isSelected();
   }

   /**
    * Set if the check box is selected.
    */
   public void setSelected(boolean selected) {
      painter.setSelected(selected);
   }

   /**
    * Set the painter used by this element.
    */
   @Override
   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // Keeps the typed field in step with the superclass. A painter that is not a CheckBoxPainter
      // throws ClassCastException after the superclass has already stored it.
      this.painter = (CheckBoxPainter) painter;
   }

   /**
    * Get the element type.
    */
   @Override
   public String getType() {
      return "CheckBox";
   }

   /**
    * Make a copy of the object.
    */
   @Override
   public Object clone() {
      CheckBoxElementDef obj = (CheckBoxElementDef) super.clone();

      // The cloned painter is pointed at the copy instead of this element.
      CheckBoxPainter painter = (CheckBoxPainter) this.painter.clone();
      painter.setElement(obj);
      obj.setPainter(painter);
      obj.setText(this.painter.getText());
      obj.setSelected(this.painter.isSelected());

      return obj;
   }

   /**
    * The constructors read this right after super(...), so it is filled while the superclass
    * constructor runs. An initializer here would run afterwards and reset it to null.
    */
   CheckBoxPainter painter;
}
