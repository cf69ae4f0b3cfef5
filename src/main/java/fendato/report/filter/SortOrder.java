package fendato.report.filter;

import fendato.uql.Condition;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The sort order of a group column: the order (0 none, 1 ascending,
 * 2 descending), an interval with its unit option that puts values into
 * ranges, and named groups, each a list of columns with a condition on
 * each, with what to do with the values no named group takes (others).
 */
public class SortOrder {
   /**
    * Create a sort order.
    * @param order 0 none, 1 ascending, 2 descending.
    */
   public SortOrder(int order) {
      this.order = order;
   }

   /**
    * Get the order: 0 none, 1 ascending, 2 descending.
    */
   public int getOrder() {
      return order;
   }

   /**
    * Set the order: 0 none, 1 ascending, 2 descending.
    */
   public void setOrder(int order) {
      this.order = order;
   }

   /**
    * Set the interval of the ranges values are put in, and its unit option.
    */
   public void setInterval(double interval, int option) {
      this.interval = interval;
      this.option = option;
   }

   /**
    * Get the interval of the ranges, 0 for none.
    */
   public double getInterval() {
      return interval;
   }

   /**
    * Get the unit option of the interval.
    */
   public int getOption() {
      return option;
   }

   /**
    * Get what is done with the values no named group takes.
    */
   public int getOthers() {
      return others;
   }

   /**
    * Set what is done with the values no named group takes.
    */
   public void setOthers(int others) {
      this.others = others;
   }

   /**
    * Add a named group; adding a name again changes nothing.
    */
   public void addGroupName(String name) {
      // Names are matched by equals. A repeated name keeps its existing columns and conditions.
      if(!names.contains(name)) {
         names.addElement(name);
         // Index 0 holds the columns and index 1 the conditions. The two lists stay the same
         // length because addGroupCondition always adds to both.
         groups.put(name, new Vector[] {new Vector(), new Vector()});
      }
   }

   /**
    * Add a column and the condition its values must meet to a named group,
    * adding the group if it is not there.
    */
   public void addGroupCondition(String name, String col, Condition cond) {
      // Ensures the group exists, so the get below never returns null.
      addGroupName(name);
      Vector[] group = (Vector[]) groups.get(name);
      group[0].addElement(col);
      group[1].addElement(cond);
   }

   /**
    * Get the names of the named groups, in the order they were added.
    */
   public Vector getGroupNames() {
      // This is the live list. A name added to it directly gets no entry in groups, and
      // getGroupColumns then returns null for it.
      return names;
   }

   /**
    * Get the columns of a named group, null for an unknown name.
    */
   public Vector getGroupColumns(String name) {
      Vector[] group = (Vector[]) groups.get(name);
      // This is the live list of columns. It must stay the same length as the conditions list,
      // since the two pair up by index.
      return group == null ? null : group[0];
   }

   /**
    * Get the conditions of a named group, one for each of its columns;
    * null for an unknown name.
    */
   public Vector getGroupConditions(String name) {
      Vector[] group = (Vector[]) groups.get(name);
      return group == null ? null : group[1];
   }

   private int order;
   /**
    * 0 means values are not put into ranges.
    */
   private double interval = 0;
   private int option = 0;
   private int others = 0;
   private Vector names = new Vector();
   private Hashtable groups = new Hashtable(); // name -> {columns, conditions}
}
