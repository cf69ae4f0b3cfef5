package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A single BIFF record holding its content as bytes.
 */
public class BaseBiffElement extends AbstractBiffElement {
   /**
    * Create a record of the given type holding the given content.
    */
   public BaseBiffElement(int type, byte[] data) {
      super(type, data.length);
      this.data = data;
   }

   /**
    * Create a record of the given type and content length; a subclass writes
    * the content.
    */
   public BaseBiffElement(int type, int length) {
      super(type, length);
   }

   /**
    * Write the record header and the content.
    */
   public byte[] toBinary() throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStreamLfirst out = new DataOutputStreamLfirst(bos);
      out.writeShort(getType());
      // Only the low 16 bits of the length are written, so the content must stay below 65536
      // bytes.
      out.writeShort(getLength());
      writeContent(out);
      // Closing a ByteArrayOutputStream keeps its bytes, so toByteArray still returns them.
      out.close();
      return bos.toByteArray();
   }

   /**
    * Write the content after the header: the bytes given, or what a
    * subclass writes.
    */
   protected void writeContent(DataOutputStreamLfirst out) throws IOException {
      // The (type, length) constructor leaves data null, so a subclass using it must override this
      // method.
      out.write(data);
   }

   private byte[] data;
}
