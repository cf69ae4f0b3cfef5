/*
 * Tests the design licence check by answering its Swing dialog from a background thread. answer
 * starts a poller that, every 20 ms, looks for a showing ConfigDialog that holds a text field and
 * the named button, then types the key and clicks. The test calls answer before
 * KeyUtil.checkDesignLicense, so the poller is already running when the dialog appears. The key is
 * kept in the shared ReportEnv property "license.key", and clearKey resets it after each test so
 * that one test's key cannot affect the next.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import fendato.report.ReportEnv;
import fendato.report.design.ConfigDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class KeyUtilTest {
   @After
   public void clearKey() {
      ReportEnv.setProperty("license.key", null);
   }

   // once the licence dialog is up, type a key and press a button
   private static void answer(final String key, final String button) {
      new Thread() {
         public void run() {
            // A one-element array lets the lambda that runs on the event thread end the loop,
            // because a local boolean cannot be assigned from inside it.
            final boolean[] done = {false};

            while(!done[0]) {
               try {
                  Thread.sleep(20);
                  // invokeAndWait runs the search on the event thread, where Swing components are
                  // meant to be touched. Any exception is swallowed and the loop tries again after
                  // the next sleep.
                  SwingUtilities.invokeAndWait(() -> {
                     for(Window win : Window.getWindows()) {
                        Component field = find(win, JTextField.class, null);
                        Component ok = find(win, AbstractButton.class, button);

                        if(win instanceof ConfigDialog && win.isShowing() &&
                           field != null && ok != null)
                        {
                           ((JTextField) field).setText(key);
                           ((AbstractButton) ok).doClick();
                           done[0] = true;
                        }
                     }
                  });
               }
               catch(Exception ex) {
               }
            }
         }
      }.start();
   }

   /**
    * Depth-first search that returns the first component of type cls. When text is given, the
    * component's button label must also match, so text is only passed together with a button
    * class; otherwise the cast would fail.
    */
   private static Component find(Component comp, Class cls, String text) {
      if(cls.isInstance(comp) &&
         (text == null || text.equals(((AbstractButton) comp).getText())))
      {
         return comp;
      }

      for(int i = 0; comp instanceof Container &&
             i < ((Container) comp).getComponentCount(); i++) {
         Component found = find(((Container) comp).getComponent(i), cls, text);

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   @Test(timeout = 60000)
   public void designLicenceAsksForAKeyAndRefusesABadOne() {
      answer("Dxxxxxx-bad", "OK");
      assertFalse(KeyUtil.checkDesignLicense(null));
      // the key typed is kept, and checked again next time
      assertEquals("Dxxxxxx-bad", ReportEnv.getProperty("license.key", ""));

      answer("", "Cancel");
      assertFalse(KeyUtil.checkDesignLicense(null));
   }

   @Test
   public void malformedKeysAreRefused() {
      ReportEnv.setProperty("license.key", "N123");
      assertFalse(KeyUtil.checkDesignLicense(null));
      assertFalse(KeyUtil.verify2("", 'R'));
      assertFalse(KeyUtil.verify("D"));
      assertFalse(KeyUtil.verifyEval("L000000000000", 'R'));
      assertEquals(0, KeyUtil.getLicenseCount("S12", 'S'));
   }
}
