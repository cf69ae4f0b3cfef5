package fendato.report.internal;

import fendato.report.ChoiceElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;
import fendato.util.Catalog;

/**
 * ChoiceElementDef encapsulates properties of a choice element.
 */
public class ChoiceElementDef extends FieldElementDef implements ChoiceElement {
   ChoicePainter painter;

   public ChoiceElementDef() {
   }

   /**
    * Construct a new choice element with reference to
    * a field in the table.
    * @param field the field name or expression.
    */
   public ChoiceElementDef(ReportSheet report, String name, String field,
							 Object selectedItem, Object[] choices,
							 double x, double y) {
	super(report, name, field, x, y);
	// The painter field is assigned by createPainter during super construction, so it is non-null
	// here.
	painter.setSelectedItem(selectedItem);
	painter.setChoices(choices);
    }
    /**
     * Construct a new choice element with reference to
     * a field in the table.
     * @param field the field name or expression.
     */
    public ChoiceElementDef(ReportSheet report, String name, String field,
							 Object selectedItem, Object[] choices) {
	this(report, name, field, selectedItem, choices, 0, 0);
    }

    protected FieldPainter createPainter() {
	// Keeps the typed field in step with the painter handed to the superclass; later accessors
	// read this field.
	return painter = new ChoicePainter(this);
    }

    /**
     * Get the choices for ComboBox.
     * @return the choices for ComboBox.
     */
    public Object[] getChoices() {
	return painter.getChoices();
    }

    /**
     * Set the choices for ComboBox.
     * @param choices the choices for ComboBox.
     */
    public void setChoices(Object [] choices) {
	painter.setChoices(choices);
    }

    /**
     * Get the selected item for ComboBox.
     * @return the selected item for ComboBox.
     */
    public Object getSelectedItem() {
	return painter.getSelectedItem();
    }

    /**
     * Set the selectedItem for ComboBox.
     */
    public void setSelectedItem(Object item) {
		int		found = 0;

		if (this.painter.getChoices() != null) {
			Object[] 	choices = this.painter.getChoices();

			if (item!=null) {
				for (int i = 0; i<choices.length; i++) {
					// Matches against each choice's string form, so a non-string item only counts
					// as found when it equals that string; a null choice throws here.
					if (item.equals(choices[i].toString())) found = 1;
				}
				if (found == 0) {
					ReportLog.print(Catalog.getString("Warning: Selected Item not in Choice List"));
				}
			}
		}
	// An item absent from the list is still stored; the mismatch is only logged.
	painter.setSelectedItem(item);
    }

    /**
     * Set the painter.
     */
    public void setPainter(Painter painter) {
	super.setPainter(painter);
	// Throws ClassCastException for any painter that is not a ChoicePainter.
	this.painter = (ChoicePainter) painter;
    }

    /**
     * Get the type of the element.
     * @return the type of the element.
     */
    public String getType() {
		return "Choice";
    }

    /**
     * Clone this object.
     */
    public Object clone() {
    	ChoiceElementDef v = (ChoiceElementDef) super.clone();

    	// Cloned painter is rebound to the copy so it no longer refers to this element.
    	FieldPainter painter = (ChoicePainter) this.painter.clone();

    	painter.setElement(v);
    	v.setPainter(painter);

    	// Runs before setChoices, so the membership check compares against the choices carried
    	// over by the cloned painter.
    	v.setSelectedItem(this.painter.getSelectedItem());
    	v.setChoices(this.painter.getChoices());

    	return v;
	}
}
