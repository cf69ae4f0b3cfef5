/*
 * Modal confirmation dialog that shows a message above a row of buttons chosen by a bit mask.
 * Pressing a button stores its result code in value and closes the dialog. Callers read value
 * after the modal dialog returns; it stays 0, which matches no result code, when the dialog is
 * closed without pressing a button.
 */
package fendato.report.io.crystal;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmDialogEx extends JDialog {
   public ConfirmDialogEx(Dialog parent, String title, String msg, int options){
      super(parent, title, true);

      // The listener and button fields are already set at this point, because field initializers
      // run before the constructor body, so init can attach them.
      init(msg, options);
   }
   
   public ConfirmDialogEx(Frame parent, String title, String msg, int options){
      super(parent, title, true);

      init(msg, options);
   }

   void init(String msg, int options) {
      Container panel = new JPanel();

      panel.add(new JLabel(msg));
      getContentPane().add(panel, BorderLayout.CENTER);

      // The buttons follow the mask. YES_NO_ALL_CANCEL_OPTION, 7 = 1|2|4, shows all five in the
      // order yes, no, yes to all, no to all, cancel. YES_NO_CANCEL_OPTION, 3, shows yes, no and
      // cancel.
      panel = new JPanel();

      // bit 1: yes/no buttons
      if((options & 1) > 0) {
	 panel.add(yesB);
	 yesB.addActionListener(yesListener);
	 panel.add(noB);
	 noB.addActionListener(noListener);
      }

      // bit 4: yes to all/no to all buttons
      if((options & 4) > 0) {
	 panel.add(yesAllB);
	 yesAllB.addActionListener(yesAllListener);
	 panel.add(noAllB);
	 noAllB.addActionListener(noAllListener);
      }

      // bit 2: cancel button
      if((options & 2) > 0) {
	 panel.add(cancelB);
	 cancelB.addActionListener(cancelListener);
      }

      getContentPane().add(panel, BorderLayout.SOUTH);
   }
   
   ActionListener yesListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) { 
	 // Each listener stores its code and then disposes the dialog, which ends the modal wait.
	 value = YES_OPTION;
	 dispose();
      }
   };

   ActionListener noListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 value = NO_OPTION;
	 dispose();
      }
   };

   ActionListener yesAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 value = YESALL_OPTION;
	 dispose();
      }
   };
   
   ActionListener noAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 value = NOALL_OPTION;
	 dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 value = CANCEL_OPTION;
	 dispose();
      }
   };

   /**
    * Stays zero until a button is pressed; the result codes run from 1 to 5.
    */
   public int value = 0;

   JButton yesB = new JButton(Catalog.getString("Yes"));
   JButton noB = new JButton(Catalog.getString("No"));
   JButton yesAllB = new JButton(Catalog.getString("Yes to All"));
   JButton noAllB = new JButton(Catalog.getString("No to All"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));

   public static final int YES_NO_OPTION = 1;
   public static final int YES_NO_CANCEL_OPTION = 3;
   public static final int YES_NO_ALL_OPTION = 5;
   public static final int YES_NO_ALL_CANCEL_OPTION = 7;

   public static final int YES_OPTION = 1;
   public static final int NO_OPTION = 2;
   public static final int YESALL_OPTION = 3;
   public static final int NOALL_OPTION = 4;
   public static final int CANCEL_OPTION = 5;
}
