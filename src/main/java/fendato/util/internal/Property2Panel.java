package fendato.util.internal;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Property2Panel lays out groups of properties, one below the other. Each
 * group has a titled border and holds rows of labels and components.
 */
public class Property2Panel extends JPanel {
   /**
    * Create an empty panel.
    */
   public Property2Panel() {
      // Groups are stacked top to bottom in the order they are added.
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
   }

   /**
    * Add a group of properties.
    * @param title the title of the group.
    * @param rows the rows of the group. A string in a row is shown as a
    * label, other items must be components. The last item of a row takes
    * the rest of the width; a row with one component grows in both ways.
    */
   public void add(String title, Object[][] rows) {
      JPanel group = new JPanel(new GridBagLayout());
      group.setBorder(BorderFactory.createTitledBorder(title));

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < rows[r].length; c++) {
            Object item = rows[r][c];
            GridBagConstraints cons = new GridBagConstraints();

            // The column is the item's position in its row, so rows of different lengths share the
            // same grid columns.
            cons.gridx = c;
            cons.gridy = r;
            cons.insets = new Insets(2, 4, 2, 4);
            cons.anchor = GridBagConstraints.WEST;

            if(c == rows[r].length - 1) {
               // REMAINDER ends the grid row, and weightx 1 gives the spare width to the last
               // item.
               cons.gridwidth = GridBagConstraints.REMAINDER;
               cons.weightx = 1;
               cons.fill = GridBagConstraints.HORIZONTAL;
            }

            // A lone component also takes the spare height; a lone label only stretches across.
            if(rows[r].length == 1 && !(item instanceof String)) {
               cons.weighty = 1;
               cons.fill = GridBagConstraints.BOTH;
            }

            // An item that is neither a String nor a Component throws ClassCastException here.
            group.add(item instanceof String ? new JLabel((String) item)
               : (Component) item, cons);
         }
      }

      add(group);
   }
}
