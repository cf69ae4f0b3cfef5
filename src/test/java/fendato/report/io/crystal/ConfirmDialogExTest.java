/*
 * Shows ConfirmDialogEx modally, answers it from another thread, and checks the answer left in its
 * value field and which buttons each option type shows. The helper answer starts a thread before
 * the blocking setVisible call. That thread waits until the dialog is on screen, then on the event
 * thread clicks a button or sends a window-closing event.
 */
package fendato.report.io.crystal;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ConfirmDialogExTest {
   // show the modal dialog and press a button once it is up, or close it if null
   private static int answer(final ConfirmDialogEx dialog, final AbstractButton button) {
      // setVisible(true) blocks the calling thread while the modal dialog is up, so the press has
      // to come from a separate thread started beforehand.
      new Thread() {
         public void run() {
            // The click is queued only once the dialog is showing, so it arrives while the modal
            // dialog is up rather than before it appears.
            while(!dialog.isShowing()) {
               Thread.yield();
            }

            SwingUtilities.invokeLater(() -> {
               if(button != null) {
                  button.doClick();
               }
               else {
                  dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
               }
            });
         }
      }.start();
      dialog.pack();
      dialog.setVisible(true);
      // value is read after setVisible returns, that is after the click or the close has ended the
      // modal dialog.
      return dialog.value;
   }

   @Test
   public void dialogReturnsTheButtonPressed() {
      ConfirmDialogEx all = new ConfirmDialogEx((Frame) null, "Replace", "Replace the file?",
         ConfirmDialogEx.YES_NO_ALL_CANCEL_OPTION);
      assertEquals(ConfirmDialogEx.YESALL_OPTION, answer(all, all.yesAllB));

      ConfirmDialogEx yesNo = new ConfirmDialogEx((Frame) null, "Replace", "Replace the file?",
         ConfirmDialogEx.YES_NO_OPTION);
      assertEquals(ConfirmDialogEx.NO_OPTION, answer(yesNo, yesNo.noB));
      // only the asked buttons are shown
      assertNull(yesNo.cancelB.getParent());
      assertNull(yesNo.yesAllB.getParent());
   }

   @Test
   public void closingTheDialogAnswersNothing() {
      ConfirmDialogEx dialog = new ConfirmDialogEx((Frame) null, "Replace", "Replace?",
         ConfirmDialogEx.YES_NO_CANCEL_OPTION);
      // Disposing on close ends the modal setVisible, and value then holds 0 since no button was
      // pressed.
      dialog.setDefaultCloseOperation(ConfirmDialogEx.DISPOSE_ON_CLOSE);
      assertEquals(0, answer(dialog, null));
   }
}
