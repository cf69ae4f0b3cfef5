package fendato.report.lens;

import fendato.report.TableLens;

import java.text.Format;

/**
 * TableChartLens takes chart data from a table's columns. The first column
 * holds the point labels and each other column is a dataset; the last
 * header row holds the dataset labels, and each row below the header rows
 * is a point. The attributes are the defaults of a DefaultChartLens until
 * set here.
 */
public class TableChartLens extends AttributeChartLens {
   /**
    * Create a chart over a table.
    */
   public TableChartLens(TableLens table) {
      super(new DefaultChartLens());
      this.table = table;
   }

   /**
    * Get the number of datasets: the columns after the label column.
    */
   public int getDatasetCount() {
      // With no columns this gives 0, not -1; a table with only the label column also has no
      // datasets.
      return Math.max(0, table.getColCount() - 1);
   }

   /**
    * Get the number of points: the rows below the header rows.
    */
   public int getDatasetSize() {
      int n = 0;

      // the table may load its rows on demand
      while(table.moreRows(table.getHeaderRowCount() + n)) {
         n++;
      }

      return n;
   }

   /**
    * Get a data value; a value that is not a number is read as a number if
    * its text is one, else null.
    */
   public Object getData(int index, int j) {
      // Point j is table row headerRowCount + j and dataset i is column i + 1; e.g. with 2 header
      // rows, getData(0, 3) reads row 5, column 1.
      Object val = table.getObject(table.getHeaderRowCount() + j, index + 1);

      if(val == null || val instanceof Number) {
         return val;
      }

      try {
         // The text is trimmed first, so " 12.5 " gives 12.5; a Boolean or other non-numeric text
         // gives null.
         return Double.valueOf(val.toString().trim());
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }

   /**
    * Get the label of a dataset, formatted by the dataset label format.
    */
   public Object getDatasetLabel(int index) {
      return format(getDatasetLabelObject(index), dlabelFmt);
   }

   /**
    * Get the label of a point, formatted by the label format.
    */
   public Object getLabel(int j) {
      return format(getLabelObject(j), labelFmt);
   }

   /**
    * Get the unformatted label of a dataset: its header cell, or null when
    * the table has no header row.
    */
   public Object getDatasetLabelObject(int index) {
      int hrow = table.getHeaderRowCount();
      // The labels come from the last header row, e.g. row 1 when there are 2 header rows.
      return hrow > 0 ? table.getObject(hrow - 1, index + 1) : null;
   }

   /**
    * Get the unformatted label of a point: its label column cell.
    */
   public Object getLabelObject(int j) {
      return table.getObject(table.getHeaderRowCount() + j, 0);
   }

   /**
    * Set the format of the point labels, a java.text.Format or null.
    */
   public void setLabelFormat(Object fmt) {
      labelFmt = fmt;
   }

   /**
    * Set the format of the dataset labels, a java.text.Format or null.
    */
   public void setDatasetLabelFormat(Object fmt) {
      dlabelFmt = fmt;
   }

   private static Object format(Object val, Object fmt) {
      // A null value, or a format that is not a java.text.Format, leaves the value unchanged.
      return (val != null && fmt instanceof Format) ?
         ((Format) fmt).format(val) : val;
   }

   private TableLens table;
   private Object labelFmt, dlabelFmt;
}
