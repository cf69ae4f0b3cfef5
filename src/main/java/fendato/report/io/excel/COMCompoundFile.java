package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class will create Component Object Model Compound File in the stream.
 */
public class COMCompoundFile {
	/**
	 * The stream is held but not opened or checked here; getCompoundFile writes the whole file to
	 * it and closes it at the end.
	 */
	protected COMCompoundFile(OutputStream out) {
		this.out = out;
	}

	/**
	 * Create the compound file writer matching the current BIFF version.
	 * 
	 * @param out
	 *            output stream
	 * @return the compound file writer
	 */
	public static COMCompoundFile createCOMCompoundFile(OutputStream out) {

		// Only BIFF version 8 gets its own writer, which names the workbook stream "Workbook";
		// every other version falls through to this class, which names it "Book".
		switch (BiffConstants.getVersion()) {
		case 8:
			return new COMCompoundFile8(out);
		}

		return new COMCompoundFile(out);
	}

	/**
	 * Lays out the sectors in file order: padded content, 8 summary sectors, 8 document summary
	 * sectors, header overflow sectors, allocation table sectors, then one directory sector. For a
	 * 10000 byte workbook, contentLength is 12288, which is 24 sectors.
	 */
	protected void setContent(byte[] content) {

		// make sure fixed length as 4096
		binaryLength = content.length < 4096 ? 4096 : content.length;

		// content padded to whole 4096 byte blocks
		this.contentLength = getPaddedLength(content.length, 4096);

		/*
		 * Sector allocation table length = (content sectors + 8(summary) +
		 * 8(docsummary)) * 4, plus 4 bytes per table sector
		 */
		int atbLoc = (contentLength / 512 + 8 + 8) * 4;
		// This rounds up to whole 512 byte table sectors. In the 10000 byte example, (24 + 16) * 4
		// = 160 bytes, which fits in one sector, so the total becomes 164.
		int atbSector = ((atbLoc % 512 == 0) ? (atbLoc / 512)
				: (atbLoc / 512 + 1));
		atbLoc += atbSector * 4;
		// When atbLoc is under 512 it is kept, and otherwise it is rounded up one more sector. The
		// outer padding then makes it a whole number of sectors either way, so the example gives
		// 512 bytes, 128 entries and 1 table sector.
		atbLoc = getPaddedLength(
				(atbLoc / 512 == 0) ? atbLoc : (atbLoc / 512 + 1)
						* 512, 512);

		atbSector = atbLoc / 512;

		// Initiallize sector allocation table
		fatTable = new int[atbLoc / 4];

		// By default each sector chains to the next one. The marks written below cut this into
		// separate chains, so they must come after this loop.
		for (int s = 0; s < fatTable.length; s++) {
			// initiallizing the sector allocation table rankly
			fatTable[s] = s + 1;
		}

		// The 512 byte header holds 76 bytes of fields and 109 four-byte table sector numbers.
		// Every sector past the first that this needs becomes an overflow header sector, and there
		// are none until atbSector passes 109.
		headSector = (getPaddedLength(76 + atbSector * 4, 512) - 512)
				/ 512;

		// ***************** Basical Directory Information ******************/
		// An array which designates before and after the sector
		// spaces and marked by 0xFFFFFFFE
		sumSector = this.contentLength / 512;
		// This ends the content chain at its last sector. contentLength is never below 4096, so
		// sumSector is at least 8 and the index is never negative.
		fatTable[sumSector - 1] = -2;

		// ***************** Document SummaryInformite ***********************/
		dsumSector = sumSector + 8;
		// This ends the summary stream chain of 8 sectors.
		fatTable[dsumSector - 1] = -2;

		// ***************** Header Padding ************************/
		// Designating Header input area with 0xFFFFFFFC
		fatHead = dsumSector + 8;
		// This ends the document summary chain. fatHead then points at the first sector after it.
		fatTable[fatHead - 1] = -2;

		// The overflow header sectors are marked -4, and the table sectors that follow them are
		// marked -3.
		for (int h = 0; h < headSector; h++)
			fatTable[fatHead + h] = -4;

		// Sector Allocation Table location
		fatHead = fatHead + headSector;

		// mark the sector allocation table sectors with 0xFFFFFFFD
		for (int i = 0; i < atbSector; i++)
			fatTable[fatHead + i] = -3;

		//Directory location
		this.entrySector = atbSector + fatHead;

		//assign 0xFFFFFFFE
		fatTable[entrySector] = -2;

		//mark the remaining sectors as unused with 0xFFFFFFFF
		for (int t = entrySector + 1; t < fatTable.length; t++)
			fatTable[t] = -1;

		// table entries * 512 bytes, shifted right by 16 bits
		this.fileLength = (fatTable.length * 512) >>> 16;

	}

	/**
	 * The write order must match the sector numbers set in setContent: header, padded content, the
	 * two summary streams, header overflow, allocation table, then directory. Each part lands in
	 * the sector that the table gives for it.
	 */
	public void getCompoundFile(byte[] content) throws IOException {

		// set the content of the cfb file, content of workbook
		setContent(content);

		/** format the output when write output binary */
		DataOutputStreamLfirst dout = new DataOutputStreamLfirst(out);

		/** header part */
		byte[] header = getHeaderPart();

		// first 512byte write to stream
		dout.write(header, 0, 512);

		// real content
		dout.write(content);

		// padding the gap of content and sector
		byte[] padding = new byte[contentLength - content.length];

		// This loop can be dropped without effect, because a new Java byte array is already all
		// zeros.
		for (int i = 0; i < padding.length; i++) {
			padding[i] = 0;
		}

		dout.write(padding);
		padding = null;

		// Write up the SummaryInformite info
		dout.write(getSummaryInformation());

		// Followed by the DocumentSummaryInformite info
		dout.write(getDocumentSummaryInformation());

		// if the header is longer than 512, write the rest of the header
		if (header.length > 512)
			dout.write(header, 512, header.length - 512);

		// fat table
		dout.write(getFatTable());

		// entires
		dout.write(getEntry());
		// Closing dout also ends the caller's stream, so one writer makes exactly one file.
		dout.close();

	}

	/**
	 * This method will create the entire header part of the compound file and
	 * return the byte array which contains the real length of header part
	 * 
	 * @return byte, the byte array of header part
	 * @throws IOException
	 */
	protected byte[] getHeaderPart() throws IOException {

		// Header part
		// Pre-defined array which includes: signatures, Class Id,
		// version numbers, byteOrder, sectorSize, miniSectorSize, reserved
		int[] part = new int[] { 0xE011CFD0, 0xE11AB1A1, 0, 0, 0, 0, 0x3003E,
				0x9FFFE, 6, 0, 0 };

		/*
		 * transaction signature, mini sector cutoff, first mini FAT sector,
		 * mini FAT sector count, first extra FAT sector, extra FAT sector
		 * count
		 */
		int[] part1 = new int[] { 0, 4096, -2, 0, -2, 0 };

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStreamLfirst hout = new DataOutputStreamLfirst(bout);

		for (int i = 0; i < part.length; i++) {
			hout.writeInt(part[i]);
		}

		hout.writeInt(fileLength);
		hout.writeInt(entrySector);

		// correcting the part1 header index if needed
		if (this.headSector > 0) {
			// With overflow, the header records where the overflow sectors start and how many
			// there are; fatHead - headSector is the first of them.
			part1[part1.length - 2] = fatHead - headSector;
			part1[part1.length - 1] = headSector;
		}

		for (int i = 0; i < part1.length; i++) {
			hout.writeInt(part1[i]);
		}

		// First, the table sector numbers that fit before the overflow sectors are written. Then
		// come the overflow sector numbers after the first, and then the rest up to the directory.
		// The order sets which sector each entry in the header list points to.
		int fathd = fatHead;
		// write Fat sector location into the header.
		while (fathd < entrySector - headSector) {
			hout.writeInt(fathd++);
		}

		// writes from FatSector to unused
		for (int d = 1; d < this.headSector; d++) {
			hout.writeInt(fatHead - headSector + d);
		}

		// remaining Fat sector locations up to the directory
		for (int i = fathd; i < entrySector; i++) {
			hout.writeInt(i);
		}

		// padding the rest of Header and output
		byte[] header = padding(bout.toByteArray(), 0xFF, 512);

		hout.close();
		hout = null;
		bout.close();
		bout = null;

		part = null;
		part1 = null;

		return header;
	}

	protected byte[] getSummaryInformation() throws IOException {

		// This is a fixed property set stream with no properties, padded with zeros to 4096 bytes
		// so that it fills exactly the 8 sectors kept for it.
		int[] summary = new int[] { 0xFFFE, 0x20005, 0, 0, 0, 0, 0x1, 0xF29F85E0,
				0x10684FF9, 0x891AB, 0xD9B3272B, 0x30 };

		ByteArrayOutputStream sout = new ByteArrayOutputStream();
		DataOutputStreamLfirst sdout = new DataOutputStreamLfirst(sout);

		for (int i = 0; i < summary.length; i++) {
			sdout.writeInt(summary[i]);
		}

		// output as a special sector(4096)
		byte[] summaryBytes = padding(sout.toByteArray(), 0, 4096);

		sdout.close();
		sdout = null;
		sout.close();
		sout = null;

		return summaryBytes;
	}

	protected byte[] getDocumentSummaryInformation() throws IOException {

		int[] docsum = new int[] { 0xFFFE, 0x20005, 0, 0, 0, 0, 0x1, 0xD5CDD502,
				0x101B2E9C, 0x89793, 0xAEF92C2B, 0x30 };

		ByteArrayOutputStream dout = new ByteArrayOutputStream();
		DataOutputStreamLfirst ddout = new DataOutputStreamLfirst(dout);

		for (int i = 0; i < docsum.length; i++) {
			ddout.writeInt(docsum[i]);
		}

		byte[] summaryBytes = padding(dout.toByteArray(), 0, 4096);

		ddout.close();
		ddout = null;
		dout.close();
		dout = null;

		return summaryBytes;
	}

	protected byte[] getFatTable() throws IOException {

		ByteArrayOutputStream fout = new ByteArrayOutputStream();
		DataOutputStreamLfirst fdout = new DataOutputStreamLfirst(fout);

		for (int i = 0; i < fatTable.length; i++)
			fdout.writeInt(fatTable[i]);

		byte[] fat = fout.toByteArray();

		fdout.close();
		fdout = null;
		fout.close();
		fout = null;

		return fat;
	}

	protected byte[] getEntry() throws IOException {

		// header
		String root = "Root Entry";
		String workbook = "Book";
		String summary = "\005SummaryInformation";
		String docsum = "\005DocumentSummaryInformation";

		ByteArrayOutputStream eout = new ByteArrayOutputStream();
		DataOutputStreamLfirst edout = new DataOutputStreamLfirst(eout);

		// output spaces vs unicode
		edout.write(getNames(root));
		// Each directory entry is 128 bytes: a 64 byte name, then 64 bytes of fields. The four
		// entries fill exactly one 512 byte sector, which is the single sector kept for the
		// directory.
		edout.writeLong(0xFFFFFFFF01050016L);
		edout.writeLong(0x00000002ffffffffL);
		edout.writeLong(0x0000000000020810L);
		edout.writeLong(0x46000000000000C0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0xFFFFFFFE00000000L);
		edout.writeLong(0L);

		edout.write(getNames(workbook));
		edout.writeLong(0xFFFFFFFF0102000AL);
		edout.writeLong(0xFFFFFFFFFFFFFFFFL);
		edout.writeLong(0x0000000000000000L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		edout.writeLong(0L);
		// The stream size is binaryLength, so content under 4096 is reported as 4096 even though
		// fewer bytes are real.
		edout.writeInt(binaryLength);

		edout.writeInt(0);

		// Its start sector is sumSector, and its size of 4096 matches the 8 sectors kept in
		// setContent.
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

	/**
	 * This method will return the byte array of file name
	 * 
	 * @param name
	 *            String
	 * @return byte array
	 * @throws IOException
	 */
	protected byte[] getNames(String name) throws IOException {

		ByteArrayOutputStream nout = new ByteArrayOutputStream();
		DataOutputStreamLfirst ndout = new DataOutputStreamLfirst(nout);

		// output Unicode value for each characters in the string
		ndout.writeChars(name);

		// pad to the size of an entry name
		return padding(nout.toByteArray(), 0, 64);
	}

	/**
	 * This method will return integer which represents the length of each field
	 * when pad to required size
	 * 
	 * @param length
	 *            content length
	 * @param filteredSize
	 *            required size
	 * @return the padded length
	 */
	protected int getPaddedLength(int length, int filteredSize) {

		if (length % filteredSize == 0)
			length = length / filteredSize;
		else
			length = (length / filteredSize) + 1;

		length = length * filteredSize;

		return length;
	}

	/**
	 * This method will return padded array based on fill and the target length
	 * 
	 * @param src
	 *            source byte array
	 * @param pad
	 *            padding value
	 * @param size
	 *            the size to pad to
	 * @return padded byte array
	 */
	protected byte[] padding(byte[] src, int pad, int size) {

		int length = getPaddedLength(src.length, size);

		byte[] retval = new byte[length];

		int i;

		for (i = 0; i < src.length; i++)
			retval[i] = src[i];

		for (int j = i; j < retval.length; j++)
			retval[j] = (byte) pad;

		return retval;
	}

	/**
	 * the header and padding
	 */
	private int[] fatTable;

	private OutputStream out;

	private int contentLength;

	protected int dsumSector;

	protected int sumSector;

	private int headSector;

	private int entrySector;
	
	private int fileLength;
	
	private int fatHead;
	
	/**
	 * Specify the binary size, workbook binary size
	 */
	protected int binaryLength;
}
