package fendato.report.internal;

import fendato.report.Position;
import fendato.report.ReportSheet;

/**
 * Base of the form field elements. Each field is drawn by its own field
 * painter, which the subclass creates, and belongs to a form under a name.
 */
public abstract class FieldElementDef extends PainterElementDef {
   /**
    * Create a field that belongs to no report, to be filled in later.
    */
   public FieldElementDef() {
      // The painter is set before anything else because setName and setForm cast getPainter() to
      // FieldPainter.
      setPainter(createPainter());
   }

   /**
    * Create a field at a position.
    * @param id the element ID, or null for a generated one.
    * @param name the name the field's value is submitted under.
    * A field at 0, 0 flows at the print head like other elements; any
    * other position anchors it.
    * @param x the left, in inches from the print head.
    * @param y the top, in inches from the print head.
    */
   public FieldElementDef(ReportSheet report, String id, String name,
                          double x, double y)
   {
      // The superclass gets no painter, and the subclass's field painter replaces it on the next
      // line.
      super(report, null);
      setPainter(createPainter());

      // 0, 0 means no anchor, so a field can't be anchored exactly at the print head.
      if(x != 0 || y != 0) {
         setAnchor(new Position(x, y));
      }

      if(id != null) {
         setID(id);
      }

      // The name is stored in the painter, so it can only be set once the painter exists.
      setName(name);
   }

   /**
    * Create the painter of the field.
    */
   protected abstract FieldPainter createPainter();

   /**
    * Set the name the field's value is submitted under.
    */
   public void setName(String name) {
      ((FieldPainter) getPainter()).setName(name);
   }

   /**
    * Set the name of the form the field belongs to.
    */
   public void setForm(String form) {
      ((FieldPainter) getPainter()).setForm(form);
   }
}
