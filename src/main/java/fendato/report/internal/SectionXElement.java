/*
 * A section element that pairs a section lens with a body table and works out the table it draws
 * from a base table set by the caller. getRootTable applies the filter's formulas and then the
 * condition filter, taken either from the ConditionAttr or built from a data selection; getTable
 * then wraps that result with the filter's own createFilter. Both results are cached in roottable
 * and toptable. Every setter and resetPrint clears the caches, so the chain is rebuilt on the next
 * read. The equals helpers compare the query property, the data selection and the grouping of two
 * elements.
 */
package fendato.report.internal;

import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.DefaultSectionLens;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.XDataSelection;

/**
 * This element part of Section.
 */
public class SectionXElement extends SectionElementDef implements TableGroupable {
   /**
    * Create a section element.
    */
   public SectionXElement(ReportSheet report) {
      // Builds a default lens from three new SectionBand objects, then marks the first header band
      // as repeating and sets the first content band's height to 0.6.
      this(report, new DefaultSectionLens(new SectionBand(report),
										new SectionBand(report), new SectionBand(report)));

      getSection().getSectionHeader()[0].setRepeatHeader(true);
      ((SectionBand[]) getSection().getSectionContent())[0].setHeight(0.6f);
   }

   /**
    * Create a section element.
    */
   public SectionXElement(ReportSheet report, DefaultSectionLens table) {
      // The lens goes to the superclass with a 1x1 placeholder table, which is then replaced by a
      // DefaultTableLens(2, 15) whose first row is its header.
      super(report, table, new DefaultTableLens(1,1));
      DefaultTableLens body = new DefaultTableLens(2, 15);
      body.setHeaderRowCount(1);
      setTable(body);
   }

   public void resetPrint() {
      super.resetPrint();
      // Clears the cached tables so each print pass rebuilds the filter chain from the current
      // data.
      resetFilter();
   }

   /**
    * Reset filter and toptable.
    */
   private void resetFilter() {
      // getTable and getRootTable rebuild these two caches lazily on their next call.
      toptable = null;
      roottable = null;
   }

   /**
    * Get the filter.
    */
   public FilterAttr getFilter() {
      return filter;
   }

   /**
    * Set the filter.
    */
   public void setFilter(FilterAttr filter) {
      this.filter = filter;
      resetFilter();
   }

   /**
    * Get the condition filter.
    */
   public ConditionAttr getConditionFilter() {
      return conditions;
   }

   /**
    * Set the condition filter.
    */
   public void setConditionFilter(ConditionAttr filter) {
      this.conditions = filter;
      resetFilter();
   }

   /**
    * Get the dataselection.
    */
   public XDataSelection getDataSelection() {
      return selection;
   }

   /**
    * Set the dataselection.
    */
   public void setDataSelection(XDataSelection selection) {
      this.selection = selection;
      resetFilter();

      if(selection != null) {
		 // Dropping the conditions lets getRootTable build them from this selection instead.
		 conditions = null;

		 // remove the old query name so the data selection is used
		 setProperty("query", null);
      }
   }

   /**
    * Set the top level table to draw.
    */
   public void setTable(TableLens table) {
      // Kept here as the unfiltered base that getRootTable starts from.
      this.table = table;
      super.setTable(table);
      resetFilter();
   }

   /**
    * Set the top level table to draw.
    */
   public void setTopTable(TableLens table) {
      // setTable clears toptable, so the assignment below must come after it or the given table
      // would be lost.
      setTable(table);
      this.toptable = table;
   }

   /**
    * Get the top table.
    */
   public TableLens getTable() {
      if(toptable != null) {
		 return toptable;
      }
      
      TableLens table = getRootTable();

      if(filter != null) {
		 try {
			// If createFilter throws, the error is logged and the root table is used and cached
			// unfiltered.
			table = filter.createFilter(table, getReport());
		 }
		 catch(Exception e) {
			ReportLog.print(e);
		 }
      }

      toptable = table;
      return table;
   }

   /**
    * Get the true root table.
    */
   public TableLens getRootTable() {
      if(roottable != null) {
		 return roottable;
      }
      
      TableLens table = this.table;
      
      // Formulas are applied first, so the condition filter works on the table that applyFormula
      // returns.
      if(filter != null && filter.getFormulaCount() > 0) {
		 table = filter.applyFormula(table, getReport());
      }

      // Explicit conditions win over the selection, and a null filter leaves the table unchanged.
      if(conditions != null) {
		 TableFilter filter = conditions.createFilter(table, getReport());
	     
		 if(filter != null) {
			table = filter;
		 }
      }
      else if(conditions == null && selection != null && selection.getSource() != null &&
			  !selection.isFromModel()) {
		 // Only a selection with a source that is not from a model gets a temporary ConditionAttr.
		 TableFilter filter = new ConditionAttr(selection).createFilter(table, getReport());
		 
		 if(filter != null) {
			table = filter;
		 }
      }
		 
      roottable = table;
      return table;
   }

   /**
    * Check the query.
    */
   public boolean equalsQuery(SectionXElement obj) {
      String query2 = obj.getProperty("query");
      // A missing query is replaced by a fixed marker string, so two elements with no query
      // compare equal and equals is never called on null.
      query2 = (query2 == null) ? "%#@(*&^$~!-1" : query2;
      String query = getProperty("query");
      query = (query == null) ? "%#@(*&^$~!-1" : query;

      return query2.equals(query);
   }

   /**
    * Check if the dataselection are the same.
    */
   public boolean equalsSelection(SectionXElement obj) {
      XDataSelection sel = getSelection();
      XDataSelection sel2 = obj.getSelection();

      // Selections are compared by their toString text, with the same marker standing in for null.
      String str2 = (sel2 == null) ? "%#@(*&^$~!-1" : sel2.toString();
      String str = (sel == null) ? "%#@(*&^$~!-1" : sel.toString();

      return str2.equals(str);
   }

   /**
    * Get the dataselection.
    */
   private XDataSelection getSelection() {
      XDataSelection selection = getDataSelection();

      // When the element names a query and has conditions, the selection comes from those
      // conditions.
      if(getProperty("query") != null && conditions != null) {
		 selection = conditions.getSelection();
      }

      return selection;
   }

   /**
    * Compare the filter of two section elements.
    */
   public boolean equalsFilter(SectionXElement obj) {
      boolean result = false;

      // Two GroupAttr filters must match in both summary and group lists, a GroupAttr on only one
      // side never matches, and any other pair counts as equal.
      if(obj.getFilter() instanceof GroupAttr && getFilter() instanceof GroupAttr) {
		 GroupAttr elem = (GroupAttr) obj.getFilter();
		 GroupAttr elem2 = (GroupAttr) getFilter();

		 result = elem.equalsSummaryList(elem2) &&
			elem.equalsGroupList(elem2);
      }
      else if(obj.getFilter() instanceof GroupAttr || getFilter() instanceof GroupAttr) {
		 result = false;
      }
      else {
		 result = true;
      }

      return result;
   }

   /**
    * Clone.
    */
   public Object clone() {
      // Selection, conditions and filter are cloned, so editing the copy's filter settings does
      // not change this element.
      SectionXElement sec = (SectionXElement) super.clone();

      if(selection != null) {
		 sec.selection = (XDataSelection) selection.clone();
      }

      if(conditions != null) {
		 sec.conditions = (ConditionAttr) conditions.clone();
      }

      if(filter != null) {
		 sec.filter = (FilterAttr) filter.clone();
      }

      return sec;
   }

   /**
    * Caches are null until getTable or getRootTable fills them.
    */
   TableLens toptable;    // top level table
   TableLens roottable;   // root table
   TableLens table;       // table set by user
   FilterAttr filter;  // top table filter
   ConditionAttr  conditions;
   XDataSelection selection;
}
