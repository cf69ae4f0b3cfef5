/*
 * Variant of the compound file writer that createCOMCompoundFile returns when the BIFF version is
 * 8. It overrides only getEntry, so the sector layout, header, summary streams and allocation
 * table all come from the base class unchanged. The single difference is the name given to the
 * workbook directory entry.
 */
package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Modification on top of COMCompoundFile for the BIFF8 Entry field.
 */
public class COMCompoundFile8 extends COMCompoundFile {

	/**
	 * Constructor
	 * 
	 * @param out
	 *            output stream
	 */
	protected COMCompoundFile8(OutputStream out) {
		super(out);
	}

	/**
	 * <p>
	 * Change the workbook name as suitable, eg: Workbook
	 */
	protected byte[] getEntry() throws IOException {

		// header
		String root = "Root Entry";
		String workbook = "Workbook";
		String summary = "\005SummaryInformation";
		String docsum = "\005DocumentSummaryInformation";

		ByteArrayOutputStream eout = new ByteArrayOutputStream();
		DataOutputStreamLfirst edout = new DataOutputStreamLfirst(eout);

		// output spaces vs unicode
		edout.write(getNames(root));
		edout.writeLong(0xFFFFFFFF01050016L);
		edout.writeLong(0x00000002ffffffffL);
		edout.writeLong(0x0000000000020810L);
		edout.writeLong(0x46000000000000C0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0xFFFFFFFE00000000L);
		edout.writeLong(0L);

		// The workbook entry is named "Workbook" here. The low half of the next value, 0x12 = 18,
		// equals (8 characters + 1) * 2, the same relation 0x0A has to "Book" in the base class
		// and 0x16 to "Root Entry".
		edout.write(getNames(workbook));
		edout.writeLong(0xFFFFFFFF01020012L);
		edout.writeLong(0xFFFFFFFFFFFFFFFFL);
		edout.writeLong(0x0000000000000000L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		// setContent sets binaryLength, sumSector and dsumSector, so getEntry writes correct
		// values only after it runs, which getCompoundFile ensures. binaryLength is at least 4096.
		edout.writeInt(binaryLength);

		edout.writeInt(0);

		edout.write(getNames(summary));
		edout.writeLong(0x0000000101020028L);
		edout.writeLong(0xFFFFFFFF00000003L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeInt(0);
		edout.writeInt(sumSector);
		edout.writeInt(4096);
		edout.writeInt(0);

		edout.write(getNames(docsum));
		edout.writeLong(0xFFFFFFFF01020038L);
		edout.writeLong(0xffffffffffffffffL);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeInt(0);
		edout.writeInt(dsumSector);
		edout.writeInt(4096);
		edout.writeInt(0);

		byte[] entry = eout.toByteArray();

		edout.close();
		edout = null;
		eout.close();
		eout = null;

		return entry;
	}
}
