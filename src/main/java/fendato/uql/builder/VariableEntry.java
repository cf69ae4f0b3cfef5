package fendato.uql.builder;

import fendato.uql.VariableTable;
import fendato.uql.XNode;
import fendato.uql.schema.UserVariable;
import fendato.util.Catalog;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * VariableEntry asks the user for the values of query parameters.
 */
public class VariableEntry {
   /**
    * Show a modal dialog with a text field for each variable, filled with
    * the variable's current value if it has one.
    * @param parent the parent frame, may be null.
    * @param vars the variables to ask for.
    * @return the entered values by variable name, or null if the dialog is
    * cancelled.
    */
   public static VariableTable show(Frame parent, UserVariable[] vars) {
      // Zero rows means as many rows as needed, and each row holds a label and its field.
      JPanel pane = new JPanel(new GridLayout(0, 2, 8, 2));
      // fields[i] belongs to vars[i]; the result loop reads them back by the same index.
      JTextField[] fields = new JTextField[vars.length];

      for(int i = 0; i < vars.length; i++) {
         XNode node = vars[i].getValueNode();

         fields[i] = new JTextField(15);

         if(node != null && node.getValue() != null) {
            fields[i].setText("" + node.getValue());
         }

         pane.add(new JLabel(vars[i].getName() + ":"));
         pane.add(fields[i]);
      }

      if(JOptionPane.showConfirmDialog(parent, pane,
         Catalog.getString("Parameters"), JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
      {
         return null;
      }

      VariableTable table = new VariableTable();

      for(int i = 0; i < vars.length; i++) {
         // Every variable gets an entry, and an untouched empty field gives an empty string.
         table.put(vars[i].getName(), fields[i].getText());
      }

      return table;
   }
}
