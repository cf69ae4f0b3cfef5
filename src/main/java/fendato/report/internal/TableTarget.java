package fendato.report.internal;

/**
 * A place in a grouped table a reader can go to: the text of a group
 * header, its group level (1 for the outer group) and the table row where
 * the group starts.
 */
public class TableTarget implements java.io.Serializable {
   /**
    * Create a target.
    * @param text the group header text.
    * @param level the group level, from 1.
    * @param row the table row.
    */
   public TableTarget(String text, short level, short row) {
      // Level and row are kept as shorts, so values passed here must fit in a short, with rows
      // below 32768.
      this.text = text;
      this.level = level;
      this.row = row;
   }

   /**
    * Get the group header text.
    */
   public String getText() {
      return text;
   }

   /**
    * Get the group level, 1 for the outer group.
    */
   public int getLevel() {
      return level;
   }

   /**
    * Get the table row of the target.
    */
   public int getRow() {
      return row;
   }

   private String text;
   private short level;
   private short row;
}
