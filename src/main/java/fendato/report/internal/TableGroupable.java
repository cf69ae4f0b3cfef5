/*
 * Groupable holding a filter and a table lens, plus its root table.
 */
package fendato.report.internal;

import fendato.report.TableLens;

public interface TableGroupable extends Groupable {
   FilterAttr getFilter();
   void setFilter(FilterAttr filter);
   void setTable(TableLens table);
   TableLens getTable();
   TableLens getRootTable();
}
