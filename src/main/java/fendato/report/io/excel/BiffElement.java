package fendato.report.io.excel;

import java.io.IOException;

/**
 * A record, or a run of records, of a BIFF workbook stream.
 */
public interface BiffElement {
   /**
    * Get the bytes of the record(s), headers included.
    */
   public byte[] toBinary() throws IOException;
}
