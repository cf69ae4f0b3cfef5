package fendato.report.internal;

import fendato.report.ButtonElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;

/**
 * ButtonElementDef defines attributes for a button.
 *
 */
public class ButtonElementDef extends FieldElementDef implements ButtonElement {
	/**
	 * Set attributes using default styles.
	 */
	public ButtonElementDef() {
	}

	/**
	 * Create button at specified position.
	 * @param id the id of the button.
	 * @param name the name of the button.
	 * @param label text on the button.
	 * @param x x position.
	 * @param y y position.
	 */
	public ButtonElementDef(ReportSheet report, String id, String name,
		String label, double x, double y)
	{
		super(report, id, name, x, y);
		painter.setText(label);
	}

	/**
	 * Create a button at position 0, 0.
	 * @param id the id of the button.
	 * @param name the name of the button.
	 * @param label displayed in the button.
	 */
	public ButtonElementDef(ReportSheet report, String id, String name,
		String label)
	{
		this(report, id, name, label, 0, 0);
	}

	/**
	 * Create the painter for this element.
	 */
	protected FieldPainter createPainter() {
		// The painter is created by the superclass constructor through this hook, so the field is
		// assigned here rather than in a constructor.
		painter = new ButtonPainter(this);
		return painter;
	}

	public String getText() {
		return painter.getText();
	}

	public void setText(String text) {
		painter.setText(text);
	}

	public void setPainter(Painter painter) {
		super.setPainter(painter);
		this.painter = (ButtonPainter) painter;
	}

	public String getType() {
		return "Button";
	}

	/**
	 * Clone the button element.
	 */
	public Object clone() {
		ButtonElementDef elem = (ButtonElementDef) super.clone();
		// The painter is cloned and re-bound to the new element, so the two buttons do not share
		// text or painter state.
		ButtonPainter painter = (ButtonPainter) this.painter.clone();

		painter.setElement(elem);
		elem.setPainter(painter);
		// The text is copied explicitly after setPainter, so the clone shows the same label.
		elem.setText(this.painter.getText());

		return elem;
	}

	ButtonPainter painter;
}
