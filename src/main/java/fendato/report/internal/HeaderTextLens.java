package fendato.report.internal;

import fendato.report.TextLens;

/**
 * A text lens of a page header or footer whose shown text is known only
 * when the report has been laid out (such as a page count). getText
 * returns the text as written, getDisplayText the text to show now.
 */
public abstract class HeaderTextLens implements TextLens {
   /**
    * Get the text to show, with what the report knows now put in.
    */
   public abstract String getDisplayText();
}
