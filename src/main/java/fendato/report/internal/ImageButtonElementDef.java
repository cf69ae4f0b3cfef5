/*
 * Defines the report element for an image button, with its image resource held by an
 * ImageButtonPainter. The element keeps its own typed reference to that painter. Resource reads
 * and writes delegate to it, and cloning gives the copy its own painter bound to the copy.
 */
package fendato.report.internal;

import fendato.report.ImageButtonElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;

public class ImageButtonElementDef extends FieldElementDef implements ImageButtonElement {
   public ImageButtonElementDef() {
   }

   public ImageButtonElementDef(ReportSheet r, String col, String c, double x,
                                double y)
   {
      super(r, col, c, x, y);
   }

   public ImageButtonElementDef(ReportSheet r, String col, String c) {
      this(r, col, c, 0, 0);
   }

   protected FieldPainter createPainter() {
      // The painter is stored in the typed field as well as returned, so the resource accessors
      // have a target.
      return painter = new ImageButtonPainter(this);
   }

   public String getResource() {
     return painter.getResource();
   }

   public void setResource(String res) {
      painter.setResource(res);
   }

   public void setPainter(Painter p) {
      super.setPainter(p);
      // Any painter passed here must be an ImageButtonPainter, or the cast throws
      // ClassCastException.
      painter = (ImageButtonPainter) p;
   }

   public String getType() {
      return "ImageButton";
   }

   @Override
   public Object clone() {
      // The painter copy is rebound to the new element. Setting the resource again clears the
      // copy's cached icon.
      ImageButtonElementDef def = (ImageButtonElementDef) super.clone();
      FieldPainter fp = (ImageButtonPainter) painter.clone();
      fp.setElement(def);
      def.setPainter(fp);
      def.setResource(painter.getResource());
      return def;
   }

   ImageButtonPainter painter;
}
