package fendato.report.lens;

import static org.junit.Assert.*;

import fendato.report.ReportEnv;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PagedTableLensTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   // a caller's own lens: a header row, then "row r" and r * r
   static class Squares extends PagedTableLens {
      public int getColCount() {
         return 2;
      }

      public int getHeaderRowCount() {
         return 1;
      }
   }

   @Test
   public void rowsPastTheThresholdArePagedToDiskAndReadBack() throws Exception {
      ReportEnv.setProperty("replet.cache.directory", tmp.getRoot().getPath());
      int old = PagedTableLens.threshold;
      PagedTableLens.threshold = 5;

      try {
         final Squares lens = new Squares();
         Thread producer = new Thread() {
            public void run() {
               lens.addRow(new Object[] {"name", "square"});

               for(int r = 1; r <= 40; r++) {
                  lens.addRow(new Object[] {"row " + r, Integer.valueOf(r * r)});
               }

               lens.complete();
            }
         };

         assertEquals(-1, lens.getRowCount());
         producer.start();
         // blocks until the producer adds the row
         assertTrue(lens.moreRows(40));
         assertFalse(lens.moreRows(41));
         assertEquals(41, lens.getRowCount());

         // let the swapper finish writing, so the rows come back from the file
         for(Thread t : Thread.getAllStackTraces().keySet()) {
            if(t instanceof PagedTableLens.Swapper) {
               t.join();
            }
         }

         for(int r = 40; r >= 1; r--) {
            assertEquals("row " + r, lens.getObject(r, 0));
            assertEquals(Integer.valueOf(r * r), lens.getObject(r, 1));
         }

         assertEquals("name", lens.getObject(0, 0));
         File[] files = tmp.getRoot().listFiles();
         assertEquals(1, files.length);
         assertTrue(files[0].getName().startsWith("ptable"));
      }
      finally {
         PagedTableLens.threshold = old;
      }
   }
}
