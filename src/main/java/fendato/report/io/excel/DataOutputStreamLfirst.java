package fendato.report.io.excel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes numbers to a stream low byte first, as the BIFF and compound file
 * formats store them.
 */
public class DataOutputStreamLfirst {
   /**
    * Create a writer on a stream.
    */
   public DataOutputStreamLfirst(OutputStream out) {
      this.out = out;
   }

   /**
    * Write bytes.
    */
   public void write(byte[] b) throws IOException {
      out.write(b);
   }

   /**
    * Write one byte.
    */
   public void write(byte b) throws IOException {
      out.write(b);
   }

   /**
    * Write len bytes of b from off.
    */
   public void write(byte[] b, int off, int len) throws IOException {
      out.write(b, off, len);
   }

   /**
    * Write the low 8 bits of v.
    */
   public void writeByte(int v) throws IOException {
      out.write(v);
   }

   /**
    * Write each char as two bytes, low byte first.
    */
   public void writeChars(String s) throws IOException {
      for(int i = 0; i < s.length(); i++) {
         // These are UTF-16 code units with no length or terminator, so callers write the count
         // first.
         writeShort(s.charAt(i));
      }
   }

   /**
    * Write the low 16 bits of v, low byte first.
    */
   public void writeShort(int v) throws IOException {
      // OutputStream.write(int) keeps the low 8 bits, so 0x1234 is written as 0x34, 0x12.
      out.write(v);
      out.write(v >> 8);
   }

   /**
    * Write an int, low byte first.
    */
   public void writeInt(int v) throws IOException {
      writeShort(v);
      writeShort(v >> 16);
   }

   /**
    * Write a long, low byte first.
    */
   public void writeLong(long v) throws IOException {
      writeInt((int) v);
      // The low int goes first: 0x0102030405060708 is written as 08 07 06 05 04 03 02 01.
      writeInt((int) (v >> 32));
   }

   /**
    * Close the stream.
    */
   public void close() throws IOException {
      // Closes the wrapped stream as well.
      out.close();
   }

   private OutputStream out;
}
