/*
 * Buffers table rows supplied by a subclass through addRow and, once more than threshold rows
 * exist, starts a background Swapper thread that serializes rows from index threshold onward into
 * a temporary file and drops their in-memory copies. Readers call getObject or getRow, which wait
 * on the rows vector until the requested row arrives or complete() runs, and read a dropped row
 * back from the file through a chain of index blocks. The rows vector is the monitor shared by the
 * producer, readers and swapper, and the File object locks the shared RandomAccessFile pointer.
 * Subclasses must call complete() after the last row so waiting readers and the swapper finish.
 */
package fendato.report.lens;

import fendato.report.ReportEnv;
import fendato.report.internal.ImageWrapper;
import fendato.report.internal.ReportLog;
import fendato.util.FastVector;
import fendato.util.GroupedThread;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.Vector;

/**
 * PagedTableLens extends AbstractTableLens to cache table rows into
 * a temporary file (for storing on disk) after a threshold is reached.
 */
public abstract class PagedTableLens extends AbstractTableLens {
    /**
     * Each index block holds IB_ENTRIES int file offsets, one per written row, taking IB_SIZE
     * (81920) bytes, and is followed by 4 bytes holding the next block's offset, so a block spans
     * 81924 bytes.
     */
    private static final int IB_ENTRIES = 20480;
    private static final int IB_SIZE = IB_ENTRIES * 4;

    /**
     * Rows with index below threshold are never written to disk, and a value of 0 or less disables
     * paging because addRow then never starts a swapper.
     */
    static int threshold = 5000;

    /**
     * Get the number of rows in this table lens.
     * @return rowCount or -1 if unknown.
     */
    public int getRowCount() {
        // Stays -1 until complete() has run, even when rows are already readable.
        return completed ? rows.size() : -1;
    }

    /**
     * Check if more rows available in this table.
     * @param row the specified row.
     * @return true if more rows available, false otherwise.
     */
    public boolean moreRows(int row) {
        // Unlocked fast path: once a row is added its slot never leaves the vector, though its
        // element may be nulled.
        if(row < rows.size()) {
            return true;
        }

        synchronized(rows) {
            // Woken by addRow and complete(), which both notifyAll on rows; an interrupted wait is
            // ignored and the condition is checked again.
            while(!completed && row >= rows.size()) {
                try {
                    rows.wait();
                }
                catch(Exception ex) {
                }
            }

            return row < rows.size();
        }
    }

    /**
     * Get the object at the specified cell.
     * @param row the the specified row index.
     * @param col the the specified column index.
     * @return the object at the specified cell.
     */
    public Object getObject(int row, int col) {
        try {
            Object[] arr = getRow(row);

            if(arr == null) {
                return null;
            }

            if(row == rows.size() - 1 && rfile != null && swapper == null) {
                try {
                    rfile.close();
                    rfile = null;
                }
                catch(Exception ex) {
                    ReportLog.print(ex);
                }
            }

           synchronized(rows) {
                // Keeps at most one reloaded row cached: when access moves on, the previous row is
                // nulled again if the swapper had written it, so the next access rereads it from
                // the file.
                if(swapped != null && lastRow > 0 && lastRow != row &&
                    swapped.get(lastRow)) {
                    rows.setElementAt(null, lastRow);
                }
            }

            lastRow = row;
            return arr != null ? arr[col] : null;
        }
        catch(Exception ex) {
            ReportLog.print(ex);
        }

        return null;
    }

    /**
     * Internal method to add a row to the table.
     * @param ary the specified row to be added.
     */
    protected void addRow(Object[] ary) {
        synchronized(rows) {
            rows.addElement(ary);

            // Only one swapper per lens is ever started; with the default threshold of 5000 this
            // happens when the 5001st row is added.
            if(threshold > 0 && rows.size() > threshold && swapper == null) {
                swapper = new Swapper(this);
                swapper.start();
            }

            // Wakes readers blocked in moreRows and the swapper waiting for new rows.
            rows.notifyAll();
        }
    }

    protected void complete() {
        rows.trimToSize();

        synchronized(rows) {
            // Setting the flag under the rows lock, then notifying, releases moreRows callers
            // waiting for rows that will never arrive.
            completed = true;
            rows.notifyAll();
        }

        if(swapper != null) {
            // The swapper still writes rows added before this call before its loop ends.
            swapper.complete();
        }
    }

    protected Object[] getRow(int row) throws Exception {
        if(!moreRows(row)) {
            return null;
        }

        Object[] obj = (Object[]) rows.elementAt(row);

        // A null element at or above threshold means the swapper wrote and dropped the row, so it
        // is read back and cached until getObject drops it again.
        if(obj == null && row >= threshold) {
            obj = readRow(row);
            rows.setElementAt(obj, row);
        }

        return obj;
    }

    /**
     * Clean up temporary file used by this table lens.
     */
    public void finalize() {
        // Releases the file handle and deletes the temporary file when the lens is collected.
        if(rfile != null) {
            try {
                rfile.close();
            }
            catch(Exception ex) {
                ReportLog.print(ex);
            }
        }

        if(file != null) {
            try {
                file.delete();
            }
            catch(Exception ex) {
                ReportLog.print(ex);
            }
        }
    }

    /**
     * Read a row from temp file.
     */
    private Object[] readRow(int row) throws Exception {
        if(rfile == null && file != null) {
            rfile = new RandomAccessFile(file, "rw");
        }

        // The file holds only rows from index threshold onward, so with the default 5000, table
        // row 5003 is file row 3.
        row -= threshold;
        Object[] obj = new Object[getColCount()];

        if(rfile != null) {
            // Locking on file keeps this seek and read from interleaving with the swapper's
            // writes, which move the same file pointer.
            synchronized(file) {
                long off = getRowOffset(row);
                rfile.seek(off);
                RandomFileInputStream is = new RandomFileInputStream(rfile);
                // Each row was written by its own ObjectOutputStream, starting with a stream
                // header, so a fresh ObjectInputStream reads it in column order.
                ObjectInputStream ois = new ObjectInputStream(is);

                for(int i = 0; i < obj.length; i++) {
                    obj[i] = ois.readObject();

                    // The swapper writes images wrapped in ImageWrapper, and they are unwrapped
                    // here.
                    if(obj[i] instanceof ImageWrapper) {
                        obj[i] = ((ImageWrapper) obj[i]).unwrap();
                    }
                }
            }
        }

        return obj;
    }

    private long getRowOffset(int row) throws IOException {
        long off = 0;

        synchronized(file) {
            // Follows the block chain through each block's trailing pointer; for file row 25000,
            // one hop reads the pointer at byte 81920 and leaves row 4520 in the next block.
            while(row >= IB_ENTRIES) {
                rfile.seek(off + IB_SIZE);
                off = rfile.readInt();
                row -= IB_ENTRIES;
            }

            // The entry holds the offset where the row's serialized values begin.
            rfile.seek(off + row * 4);
            return rfile.readInt();
        }
    }

    static {
        String val = ReportEnv.getProperty("table.paging.threshold");

        if(val != null) {
            threshold = Integer.parseInt(val);
        }

        // Any setting other than "memory" (case ignored) turns paging off, overriding
        // table.paging.threshold.
        val = ReportEnv.getProperty("replet.optimize.generation","memory");
        if (val != null && !val.equalsIgnoreCase("memory")) {
            threshold = 0;
        }
    }

    /**
     * Background writer that creates the temporary file, then repeatedly waits for new rows and
     * appends each row past threshold, recording its offset in the current index block.
     */
    static class Swapper extends GroupedThread {
        Swapper(PagedTableLens table) {
            this.owner = table;
            // As a daemon it never keeps the JVM alive; its priority is one below the creating
            // thread's, but never below 1.
            setDaemon(true);
            setPriority(Math.max(Thread.currentThread().getPriority() - 1, 1));
            // Set before start() so a complete() call made before run() begins still ends the
            // loop.
            more = true;
        }

        public void run() {
            if(owner.file == null) {
                String dir = ReportEnv.getProperty("replet.cache.directory", ".");
                File dirFile = new File(dir);

                // On failure the thread ends with no file and swapped left null, so every row
                // stays in memory.
                if(!dirFile.exists() && !dirFile.mkdir()) {
                    ReportLog.print("Cache directory does not exist, table paging "
                            + "disabled: " + dir);
                    return;
                }

                long time = System.currentTimeMillis();
                // The name comes from the current time in milliseconds; each time createNewFile
                // finds the name taken, the time is bumped by one and retried.
                owner.file = new File(dir, "ptable" + (time++) + ".dat");

                // make sure no one else is using this file
                while(true) {
                    try {
                        if(owner.file.createNewFile()) {
                            // right now, we're safe
                            owner.file.deleteOnExit(); // make sure to delete ourselves
                            break;
                        }
                    }
                    catch(IOException ex) {
                        // the file cannot be created in the cache directory
                        ReportLog.print(ex);
                        return;
                    }
                    catch(Exception ex) {
                        // something else goes wrong
                        ReportLog.print(ex);
                        return;
                    }

                    owner.file = new File(dir, "ptable" + (time++) + ".dat");
                }
            }

            if(owner.rfile == null) {
                try {
                    // use read/write mode
                    owner.rfile = new RandomAccessFile(owner.file, "rw");
                }
                catch(Exception ex) {
                    ReportLog.print(ex);
                    return;
                }
            }

            // Created only once the file is ready, so getObject sees null while no row can have
            // been dropped.
            owner.swapped = new BitSet();
            int rowCnt = 0;
            int rcount = 0; // number of rows written in this page
            long indexBlk = 0; // file pointer to start of current index block

            while(more) {
                synchronized(owner.rows) {
                    // Once complete() clears more, rows added before it are still written by the
                    // loop below before the outer loop exits.
                    while(more && rowCnt >= owner.rows.size()) {
                        try {
                            owner.rows.wait();
                        }
                        catch(Exception ex) {
                        }
                    }
                }

                try {
                    for(; rowCnt < owner.rows.size(); rowCnt++) {
                        if(rowCnt < threshold) {
                            continue;
                        }

                        Object[] obj = (Object[]) owner.rows.elementAt(rowCnt);
                        // Becomes false when a value cannot be serialized; that row keeps its
                        // in-memory copy and is never read from the file.
                        boolean stored = true;

                        synchronized(owner.file) {
                            // With all IB_ENTRIES slots used, indexBlk points at the block's
                            // trailing pointer slot, which receives the file length: the start of
                            // the block reserved next.
                            if(rcount == IB_ENTRIES) {
                                // index block full
                                owner.rfile.seek(indexBlk);
                                owner.rfile.writeInt((int) owner.rfile.length());
                            }

                            // For the first row and after a full block, IB_SIZE + 4 bytes are
                            // reserved at the end of the file, so the first row's data starts at
                            // byte 81924.
                            if(rcount % IB_ENTRIES == 0) {
                                indexBlk = owner.rfile.length();
                                rcount = 0;
                                // reserve space for index block
                                owner.rfile.setLength(indexBlk + IB_SIZE + 4);
                            }

                            // The slot gets the current end of file, where this row's values are
                            // appended.
                            owner.rfile.seek(indexBlk);
                            owner.rfile.writeInt((int) owner.rfile.length());
                            indexBlk += 4;
                            rcount++;
                            owner.rfile.seek(owner.rfile.length());

                            try {
                                RandomFileOutputStream bs =
                                    new RandomFileOutputStream(owner.rfile);
                                ObjectOutputStream os = new ObjectOutputStream(bs);

                                for(int i = 0; i < obj.length; i++) {
                                    Object val = obj[i];

                                    // Images are wrapped before writing and unwrapped in readRow.
                                    if(val instanceof Image) {
                                        val = new ImageWrapper((Image) val);
                                    }

                                    os.writeObject(val);
                                }
                            }
                            catch(NotSerializableException nse) {
                                // keep rows with non-serializable objects in memory
                                stored = false;
                            }
                        }

                        // Rows at or below getHeaderRowCount() keep their copy; other written rows
                        // are nulled and marked in swapped.
                        if(stored && rowCnt > owner.getHeaderRowCount()) {
                            // clear the cached object to reclaim space
                            // but leave headers so Table looks ok
                            synchronized(owner.rows) {
                                owner.rows.setElementAt(null, rowCnt);
                                owner.swapped.set(rowCnt);
                            }
                        }
                    }
                }
                catch(Exception ex) {
                    // The error is logged and the outer loop continues.
                    ReportLog.print(ex);
                }
            }
        }

        public void complete() {
            // Changing more under the rows lock keeps the swapper's wait from missing it.
            synchronized(owner.rows) {
                more = false;
                owner.rows.notifyAll();
            }
        }

        boolean more;
        private final PagedTableLens owner;
    }

    /**
     * Reads one byte at a time from the file's current pointer, so an object stream starts
     * wherever the file was last seeked.
     */
    static class RandomFileInputStream extends InputStream {
        public RandomFileInputStream(RandomAccessFile rfile) {
            this.rfile = rfile;
        }

        public int read() throws IOException {
            return rfile.read();
        }

        RandomAccessFile rfile;
    }

    /**
     * Writes one byte at a time at the file's current pointer, which the swapper first moves to
     * the end of the file.
     */
    static class RandomFileOutputStream extends OutputStream {
        public RandomFileOutputStream(RandomAccessFile rfile) {
            this.rfile = rfile;
        }

        public void write(int ch) throws IOException {
            rfile.write(ch);
        }

        RandomAccessFile rfile;
    }

    /**
     * Temporary file made by the swapper; this File object also locks every seek and read or write
     * on rfile.
     */
    private File file = null;
    /**
     * One handle shared by the swapper and readRow, so they also share its file pointer.
     */
    private RandomAccessFile rfile = null;
    private Swapper swapper = null;
    /**
     * Marks each row the swapper wrote and nulled in memory.
     */
    private BitSet swapped = null;
    /**
     * Rows in add order, null for rows held only in the file; also the monitor on which the
     * producer, readers and swapper wait and notify.
     */
    private Vector rows = new FastVector();
    /**
     * Last row served by getObject, -1 before the first call.
     */
    private int lastRow = -1;
    private boolean completed = false;
}
