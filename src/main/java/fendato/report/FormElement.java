package fendato.report;

/**
 * A form of labelled fields.
 */
public interface FormElement extends ReportElement {
   /**
    * Get the form lens holding the fields.
    */
   public Object getForm();

   /**
    * Get the text ID a label is localised with.
    */
   public String getTextID(String label);
}
