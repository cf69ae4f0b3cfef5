package fendato.report;

/**
 * This interface is implemented by painters that have a size.
 */
public interface ScaledPainter extends Painter {
   /*
    * Get the painter size.
    */
   public Size getSize();
}
