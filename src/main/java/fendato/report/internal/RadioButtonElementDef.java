package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.RadioButtonElement;
import fendato.report.ReportSheet;

/**
 * RadioButton element definition, radio button represents a boolean value.
 */
public class RadioButtonElementDef extends CheckBoxElementDef
	implements RadioButtonElement
{
   /**
    * Constructor.
    */
   public RadioButtonElementDef() {
   }

   /**
    * Constructor.
    * @param report report sheet.
    * @param name element name.
    * @param text text.
    * @param value property value.
    * @param selected selection state.
    * @param group radio button group name.
    * @param x x position.
    * @param y y position.
    */
   public RadioButtonElementDef(ReportSheet report, String name, String text,
			     String value, boolean selected,
				String group, double x, double y) {
      // The superclass constructor creates the painter through createPainter, so rpainter is
      // already set when the group is applied here.
      super(report, name, text, value, selected, x, y);
	  rpainter.setGroup(group);
   }

   /**
    * Constructor.
    * @param report report sheet.
    * @param name element name.
    * @param text text.
    * @param value property value.
    * @param selected selection state.
    * @param group radio button group name.
    */
   public RadioButtonElementDef(ReportSheet report, String name, String text,
			     String value, boolean selected, String group) {
      this(report, name, text, value, selected, group, 0, 0);
   }

   /**
    * Create painter.
    */
   protected FieldPainter createPainter() {
      // Both fields point to the same painter, so text and selection handled by the superclass and
      // the group handled here stay on one object.
      rpainter = new RadioButtonPainter(this);
	  painter = rpainter;
      return rpainter;
   }

   /**
    * Get the group name of this radio button.
    * @return group name of this radio button.
    */
   public String getGroup() {
      return rpainter.getGroup();
   }

   /**
    * Set the group name of this radio button.
    * @param group group name of this radio button.
    */
   public void setGroup(String group) {
	  rpainter.setGroup(group);
   }

   /**
    * Set the painter of this element.
    */
   public void setPainter(Painter painter) {
      super.setPainter(painter);

      // Only a RadioButtonPainter replaces rpainter here.
      if(painter instanceof RadioButtonPainter) {
         rpainter = (RadioButtonPainter) painter;
      }
   }

   /**
    * Return the element type.
    */
   public String getType() {
      return "RadioButton";
   }

   /**
    * Return a clone of this object.
    */
   public Object clone() {
	  RadioButtonElementDef obj = (RadioButtonElementDef) super.clone();
      // The clone gets its own painter, bound to the new element, so changes to the copy do not
      // reach the original.
      FieldPainter painter = (RadioButtonPainter) rpainter.clone();
      painter.setElement(obj);
      obj.setPainter(painter);
      // Text, selection and group are copied after setPainter so that they land on the clone's new
      // painter.
      obj.setText(this.painter.getText());
      obj.setSelected(this.painter.isSelected());
      obj.setGroup(rpainter.getGroup());

      return obj;
   }

   RadioButtonPainter rpainter;
}
