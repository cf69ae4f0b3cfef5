package fendato.report;

import java.text.Format;

/**
 * Interface for report elements that hold a section.
 */
public interface SectionElement extends ReportElement {
   /**
    * Get the section inside the element.
    */
   public abstract SectionLens getSection();

   /**
    * Set the section inside the element.
    */
   public abstract void setSection(SectionLens section);

   /**
    * Get the cell binding.
    */
   public abstract TableLens getTable();

   /**
    * Set the cell binding.
    */
   public abstract void setTable(TableLens table);

   /**
    * Get the element specified by the name.
    */
   public abstract ReportElement getElement(String name);

   /**
    * Get the presenter associated with the specified
    * table model class.
    * @param cls the specified table model class.
    * @return the presenter associated with the specified table model class.
    */
   public abstract Presenter getPresenter(Class cls);

   /**
    * Add a presenter.
    */
   public abstract void addPresenter(Class tableClass, Presenter p);

   /**
    * Get the format associated with the specified table model class.
    * @param cls the specified table model class.
    * @return the format associated with the specified table model class.
    */
   public abstract Format getFormat(Class cls);

   /**
    * Add a format.
    */
   public abstract void addFormat(Class tableClass, Format fmt);
}
