package fendato.report;

/**
 * A section lens gives the bands of a section: header bands, content
 * (a SectionBand array, or a nested SectionLens for a group level) and
 * footer bands.
 */
public interface SectionLens extends Cloneable {
   /**
    * Get the header bands.
    */
   public SectionBand[] getSectionHeader();

   /**
    * Get the content, a SectionBand[] or a nested SectionLens.
    */
   public Object getSectionContent();

   /**
    * Get the footer bands.
    */
   public SectionBand[] getSectionFooter();

   /**
    * Clone the lens and its bands.
    */
   public Object clone() throws CloneNotSupportedException;
}
