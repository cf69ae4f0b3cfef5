package fendato.report;

/**
 * Previewer creates the windows that preview reports.
 */
public class Previewer {
   /**
    * Create a preview window. It shows nothing until a report is given to
    * its print method.
    */
   public static PreviewView createPreviewer() {
      // Each call makes a new window, which stays hidden until the caller shows it.
      return new PreviewView();
   }
}
