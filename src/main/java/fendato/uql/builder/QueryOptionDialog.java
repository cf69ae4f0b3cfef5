package fendato.uql.builder;

import fendato.uql.XQuery;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;
import fendato.util.internal.NumField;
import fendato.util.internal.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** 
 * The class <tt>QueryOptionDialog</tt> contains special options for
 * a query.
 */
public class QueryOptionDialog extends JDialog {
   /**
    * Constructor.
    * @param parent the parent component of this dialog box
    * @param query the updated query, this dialog box will modify
    * this query object directly.
    */
   public QueryOptionDialog(Component parent, XQuery query) {
      // The dialog is owned by the frame found from the parent component, so it stays tied to that
      // window.
      super(Common2D.findFrame(parent));

      this.setTitle(Catalog.getString("Query Options"));
      // Modal, so the caller blocks until OK or Cancel and can then read isOK().
      this.setModal(true);
      this.query = query;

      getContentPane().setLayout(new BorderLayout(2,2));

      Container namePanel = new JPanel();

      namePanel.setLayout(new FlowLayout(FlowLayout.LEFT,8,2));
      namePanel.add(new JLabel(Catalog.getString("Query")+":"));
      namePanel.add(nameTF);
      nameTF.setText(query.getName());
      // The name is shown for reference only; OK never writes it back to the query.
      nameTF.setEditable(false);
      getContentPane().add(namePanel, BorderLayout.NORTH);

      Property2Panel pane = new Property2Panel(); 
      // option pane
      JComponent descTFPane = new JScrollPane(descTF);
      descTFPane.setPreferredSize(new Dimension(300, 100));
      pane.add(Catalog.getString("Option"), new Object[][] { 
	 {Catalog.getString("Maximum Number of Rows")+":", rowlimitTF}, 
	 {Catalog.getString("Query Timeout (seconds)")+":", timeoutTF}
     });
      pane.add(Catalog.getString("Description"), 
	 new Object[][] {{descTFPane}});
      getContentPane().add(pane, BorderLayout.CENTER);

      Container buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 2));
      buttonPanel.add(okB);
      buttonPanel.add(cancelB);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);

      // Without a description the text area stays empty, and OK then stores an empty string rather
      // than null.
      if (query.getDescription() != null) {
	 descTF.setText(query.getDescription());
      }

      rowlimitTF.setValue(query.getMaxRows());
      timeoutTF.setValue(query.getTimeout());
   }

   /**
    * Check if this dialog box is closed by ok.
    */
   public boolean isOK() {
      return ok;
   }

   /**
    * Action performed when the OK button is clicked.
    */
   ActionListener okListener = new ActionListener() {
      // Writes straight into the query passed to the constructor; there is no copy, so changes
      // take effect at once.
      public void actionPerformed(ActionEvent evt) {
	 query.setDescription(descTF.getText());
	 query.setMaxRows(rowlimitTF.intValue());
	 query.setTimeout(timeoutTF.intValue());

         // Set before dispose so that isOK() is already true when the modal call returns.
         ok = true;
	 dispose();
      }
   };

   /**
    * Action performed when the cancel button is clicked.
    */
   ActionListener cancelListener = new ActionListener() {
      // Leaves the query untouched and ok false.
      public void actionPerformed(ActionEvent evt) {
	 dispose();
      }
   };

   XQuery query; // the modified query
   /**
    * Stays false if the dialog is closed by Cancel or the window close box.
    */
   boolean ok = false; // if the dialog closed by OK
   JButton okB = new JButton(Catalog.getString("OK"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));
   JTextField nameTF = new JTextField(25); // query name text field
   JTextArea descTF = new JTextArea(); // query description text field
   NumField rowlimitTF = new NumField(5, true);
   NumField timeoutTF = new NumField(5, true);
}
