package fendato.report.design;

import fendato.report.ReportEnv;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The designer's configuration dialog. Only its licence page is written:
 * it shows a message and takes a licence key, which is stored as the
 * license.key property when the dialog is closed with OK.
 */
public class ConfigDialog extends JDialog {
   /**
    * Show the dialog in front of the frame, opened at a page, and wait
    * until it is closed.
    * @param frame the owner frame, may be null.
    * @param page the page to open (4 is the licence page, the only one).
    * @param msg the message shown above the key.
    * @return true if the dialog was closed with OK.
    */
   public static boolean showAtFront(Frame frame, int page, String msg) {
      ConfigDialog dialog = new ConfigDialog(frame, msg);

      dialog.pack();
      // The dialog is modal, so this call blocks until OK or Cancel disposes it; only then is ok
      // read.
      dialog.setVisible(true);
      return dialog.ok;
   }

   private ConfigDialog(Frame frame, String msg) {
      super(frame, Catalog.getString("License"), true);
      JPanel pane = new JPanel(new BorderLayout());
      JPanel buttons = new JPanel();
      JButton okB = new JButton(Catalog.getString("OK"));
      JButton cancelB = new JButton(Catalog.getString("Cancel"));

      // The field starts with the stored key. DesignEnv reads the same ReportEnv properties that
      // OK writes, so a saved key shows here next time.
      keyTF.setText(DesignEnv.getProperty("license.key", ""));
      // The message is read as HTML. The body width makes long text wrap at 300 pixels.
      pane.add(new JLabel("<html><body width=300>" + msg), BorderLayout.NORTH);
      pane.add(keyTF, BorderLayout.CENTER);
      buttons.add(okB);
      buttons.add(cancelB);
      pane.add(buttons, BorderLayout.SOUTH);
      getContentPane().add(pane);

      okB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // The key is saved without surrounding spaces, and an empty key is saved too. Cancel
            // or closing the window leaves both the property and ok unchanged.
            ReportEnv.setProperty("license.key", keyTF.getText().trim());
            ok = true;
            dispose();
         }
      });
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            dispose();
         }
      });
   }

   private JTextField keyTF = new JTextField(30);
   private boolean ok = false;
}
