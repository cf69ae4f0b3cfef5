/*
 * Exercises PagedTableLens through Squares, which fixes two columns and one header row. Each test
 * lowers the static threshold to 5, so a few rows are enough to page, and points the cache
 * directory at a temporary folder. Rows are added with addRow and finished with complete. Swapper
 * threads write rows out, and the tests join them before reading, so values come from the paged
 * rows. The threshold is static, so every test restores it in a finally block.
 */
package fendato.report.lens;

import static org.junit.Assert.*;

import fendato.report.ReportEnv;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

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

         // Before any row is added the count is -1. moreRows(40) waits on the producer thread
         // until row 40 exists. After complete no row 41 comes, and the count is the header plus
         // 40 rows, 41.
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

         // Rows are read from the last back to the first, the reverse of the order they were
         // added.
         for(int r = 40; r >= 1; r--) {
            assertEquals("row " + r, lens.getObject(r, 0));
            assertEquals(Integer.valueOf(r * r), lens.getObject(r, 1));
         }

         assertEquals("name", lens.getObject(0, 0));
         // All paged rows went into one file in the cache folder, whose name starts with ptable.
         File[] files = tmp.getRoot().listFiles();
         assertEquals(1, files.length);
         assertTrue(files[0].getName().startsWith("ptable"));
      }
      finally {
         PagedTableLens.threshold = old;
      }
   }

   /**
    * Wait up to 10 seconds for each swapper to end.
    */
   private static void joinSwappers() throws Exception {
      for(Thread t : Thread.getAllStackTraces().keySet()) {
         if(t instanceof PagedTableLens.Swapper) {
            // A swapper still alive after the wait fails the test instead of hanging it.
            t.join(10000);
            assertFalse(t.isAlive());
         }
      }
   }

   @Test
   public void rowsThatCannotBePagedStayInMemory() throws Exception {
      ReportEnv.setProperty("replet.cache.directory", tmp.getRoot().getPath());
      int old = PagedTableLens.threshold;
      PagedTableLens.threshold = 5;

      try {
         final AtomicBoolean paging = new AtomicBoolean();
         Squares lens = new Squares() {
            public int getHeaderRowCount() {
               // The flag turns true the first time this runs on a Swapper thread, and
               // compareAndSet with an expected false keeps it true after that.
               paging.compareAndSet(false, Thread.currentThread() instanceof Swapper);
               return 1;
            }
         };
         Object odd = new Object(); // not serializable
         lens.addRow(new Object[] {"name", "square"});

         for(int r = 1; r <= 10; r++) {
            // Row 7's value cannot be serialized, so that row has to stay in memory while the
            // others may be written out.
            lens.addRow(new Object[] {"row " + r, r == 7 ? odd : Integer.valueOf(r * r)});
         }

         // complete once the swapper pages, so that it pages every row
         for(int i = 0; i < 1000 && !paging.get(); i++) {
            // At most 1000 sleeps of 10 ms, about 10 seconds, before completing anyway.
            Thread.sleep(10);
         }

         lens.complete();
         joinSwappers();
         // Row 7 comes back as the very same object, and the row after it still reads its value,
         // 64.
         assertEquals("row 7", lens.getObject(7, 0));
         assertSame(odd, lens.getObject(7, 1));
         assertEquals(Integer.valueOf(64), lens.getObject(8, 1));
      }
      finally {
         PagedTableLens.threshold = old;
      }
   }

   @Test
   public void aCacheDirectoryWithoutRoomForFilesTurnsPagingOff() throws Exception {
      // a plain file stands where the cache directory is expected
      ReportEnv.setProperty("replet.cache.directory", tmp.newFile().getPath());
      int old = PagedTableLens.threshold;
      PagedTableLens.threshold = 5;

      try {
         Squares lens = new Squares();
         lens.addRow(new Object[] {"name", "square"});

         for(int r = 1; r <= 10; r++) {
            lens.addRow(new Object[] {"row " + r, Integer.valueOf(r * r)});
         }

         lens.complete();
         joinSwappers();
         // With no room for files the rows stay in memory, and the last row, 10, still reads 100.
         assertEquals(Integer.valueOf(100), lens.getObject(10, 1));
      }
      finally {
         PagedTableLens.threshold = old;
      }
   }
}
