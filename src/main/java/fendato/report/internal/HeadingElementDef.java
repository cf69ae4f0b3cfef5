package fendato.report.internal;

import fendato.report.HeadingElement;
import fendato.report.HeadingLens;
import fendato.report.ReportSheet;
import fendato.report.lens.DefaultHeadingLens;

/**
 * Report heading element.
 */
public class HeadingElementDef extends TextElementDef
   implements TextContext, HeadingElement
{
   /**
    * Constructor.
    */
   public HeadingElementDef(ReportSheet report, HeadingLens header) {
      super(report, header);
      heading = header;
   }

   /**
    * Set the text content for this element.
    */
   public void setText(String text) {
      // The new lens keeps the current level, and since it is a DefaultHeadingLens, later setLevel
      // calls take effect.
      super.setTextLens(heading = new DefaultHeadingLens(text, heading.getLevel()));
   }

   /**
    * Get the display text.
    */
   public String getDisplayText() {
      if(!checkVisible()) {
	 return "";
      }

      // The number is fetched once per print pass, even when numbering is hidden; resetPrint
      // clears it for the next pass.
      if(number == null) {
	 number = getReport().getNextHeadingNumber(getLevel());
      }
      
      if(numbering) {
	 return heading.format(number) + " " + super.getDisplayText();
      }
      else {
	 return super.getDisplayText();
      }
   }

   /**
    * Get the target for table of contents.
    */
   public String getTarget() {
      String targ = super.getTarget();

      // if already has target, use it
      if(targ != null && !targ.equals("")) {
	 return targ;
      }

      // create target
      targ = "TOC_TARGET_" + Math.abs(hashCode());
      setTarget(targ);
      return targ;
   }

   public String getType() {
      return "Heading";
   }

   /**
    * Reset the element for printing.
    */
   public void resetPrint() {
      super.resetPrint();
      number = null;
   }

   /**
    * Get the level of the heading.
    */
   public int getLevel() {
      return heading.getLevel();
   }

   /**
    * Set the level of the heading.
    */
   public void setLevel(int level) {
      // The level of any other lens type cannot be changed here, so the call is then ignored.
      if(heading instanceof DefaultHeadingLens) {
	 ((DefaultHeadingLens) heading).setLevel(level);
      }
   }

   /**
    * Check if display the numbering label.
    * @return <tt>true</tt> if to display the numbering, <tt>false</tt> otherwise.
    */
   public boolean isShowNumber() {
      return numbering;
   }

   /**
    * Set the flag to display the numbering label.
    * @param numbering true to display the numbering, false otherwise.
    */
   public void setShowNumber(boolean numbering) {
      this.numbering = numbering;
   }

   private HeadingLens heading;
   private String number = null; // heading number
   private boolean numbering = true;
}
