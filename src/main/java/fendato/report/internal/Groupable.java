/*
 * Declares getter and setter pairs through which a groupable element holds a filter attribute, a
 * condition filter and a data selection.
 */
package fendato.report.internal;

import fendato.uql.XDataSelection;

public interface Groupable {
   public FilterAttr getFilter();
   
   public void setFilter(FilterAttr filter);

   public ConditionAttr getConditionFilter();

   public void setConditionFilter(ConditionAttr cond);

   /**
    * Get the data selection.
    */
   public XDataSelection getDataSelection();
   
   /**
    * Set the data selection.
    */
   public void setDataSelection(XDataSelection sel);
}
