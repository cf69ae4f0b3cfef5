package fendato.report.lens;

import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionLens;

/**
 * This class represents a default implementation for Crystal style lens,
 * a collection of elements.
 */
public class DefaultSectionLens implements SectionLens {
   /**
    * Create a section lens.
    */
   public DefaultSectionLens() {
      super();
   }

   /**
    * Create a section lens from a report.
    * @param report the specified report.
    */
   public DefaultSectionLens(ReportSheet report) {
      this(new SectionBand(report),
           new SectionBand(report),
           new SectionBand(report));
      // Only the header band made here repeats; the content and footer bands keep their defaults.
      header[0].setRepeatHeader(true);
   }

   /**
    * Creates a lens with single elements.
    */
   public DefaultSectionLens(SectionBand header, SectionBand content,
                             SectionBand footer) {
      this.header = new SectionBand[] {header};
      this.content = new SectionBand[] {content};
      this.footer = new SectionBand[] {footer};
   }

   /**
    * Creates a lens with single elements.
    */
   public DefaultSectionLens(SectionBand header, SectionLens content,
                             SectionBand footer)
   {
      this.header = new SectionBand[] {header};
      // Content holds either a SectionBand array or a SectionLens, so getSectionContent returns
      // Object and callers must check the type.
      this.content = content;
      this.footer = new SectionBand[] {footer};
   }

   /**
    * Get the header band of a repeat group.
    * @return the header band array of a repeat group.
    */
   public SectionBand[] getSectionHeader() {
      return header;
   }

   /**
    * Set the header band of a repeat group.
    * @param header the header band array of a repeat group.
    */
   public void setSectionHeader(SectionBand header) {
      this.header = new SectionBand[] {header};
   }

   /**
    * Set the header band of a repeat group.
    * @param header the header band array of a repeat group.
    */
   public void setSectionHeader(SectionBand[] header) {
      this.header = header;
   }

   /**
    * Get the content of a repeat group.
    * @return the band content of a repeat group.
    */
   public Object getSectionContent() {
      return content;
   }

   /**
    * Set the band content of a repeat group.
    * @param content the band content of a repeat group.
    */
   public void setSectionContent(SectionBand content) {
      this.content = new SectionBand[] {content};
   }

   /**
    * Set the band content of a repeat group.
    * @param content the band array content of a repeat group.
    */
   public void setSectionContent(SectionBand[] content) {
      this.content = content;
   }

   /**
    * Set the band content of a repeat group.
    * @param content the band content of a repeat group.
    */
   public void setSectionContent(SectionLens content) {
      this.content = content;
   }

   /**
    * Get the footer of a repeat group.
    * @return the band footer of a repeat group.
    */
   public SectionBand[] getSectionFooter() {
      return footer;
   }

   /**
    * Set the footer of a repeat group.
    * @param footer the band footer of a repeat group.
    */
   public void setSectionFooter(SectionBand footer) {
      this.footer = new SectionBand[] {footer};
   }

   /**
    * Set the footer of a repeat group.
    * @param footer the band array footer of a repeat group.
    */
   public void setSectionFooter(SectionBand[] footer) {
      this.footer = footer;
   }

   /**
    * Return a clone of this object.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      // The shallow copy shares the arrays with this lens, so each one is replaced below to keep
      // edits to the clone from reaching the original.
      DefaultSectionLens lens = (DefaultSectionLens) super.clone();

      if(header != null) {
         lens.header = cloneBands(header);
      }

      if(footer != null) {
         lens.footer = cloneBands(footer);
      }

      // A nested lens is cloned as a whole; any other content type stays shared between the two
      // lenses.
      if(content instanceof SectionLens) {
         lens.content = ((SectionLens) content).clone();
      }
      else if(content instanceof SectionBand[]) {
         lens.content = cloneBands((SectionBand[]) content);
      }

      return lens;
   }

   /**
    * Each band is cloned one by one, so a null entry in the array throws NullPointerException.
    */
   private SectionBand[] cloneBands(SectionBand[] bands)
         throws CloneNotSupportedException
   {
      SectionBand[] nbands = new SectionBand[bands.length];

      for(int i = 0; i < nbands.length; i++) {
         nbands[i] = (SectionBand) bands[i].clone();
      }

      return nbands;
   }

   /**
    * Output as a string.
    */
   @Override
   public String toString() {
      StringBuffer obuf = new StringBuffer();

      // Arrays do not override toString, so this prints type and identity text rather than band
      // contents, and a null header, content or footer throws NullPointerException.
      obuf.append(header.toString());
      obuf.append(content.toString());
      obuf.append(footer.toString());

      return obuf.toString();
   }

   // header.
   SectionBand[] header;
   // footer.
   SectionBand[] footer;
   // content.
   Object content;
}
