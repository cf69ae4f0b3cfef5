/*
 * Builds the two BIFF8 record streams of a one-sheet workbook from a PaintableContainer.
 * writeGlobalHead assembles fixed workbook records, the shared font, format, XF and palette
 * series, and a sheet record whose offset points just past that stream. writeBookHead builds the
 * sheet stream, measuring a fresh global head to turn BlockElement indexes into absolute offsets.
 * Merge ranges collected by addMergeCell sit in mergeVector as flat groups of four Integers, which
 * ajustMergeSpans clips or drops page by page before they are packed into a 0xe5 record. The font
 * and format series must be created before either head is built, since their getters throw
 * NullPointerException otherwise.
 */
package fendato.report.io.excel;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * PURPOSE :transfer <code>PageLayout</code> to Excel File. Based on BIFF8.
 *
 */
public class ExcelBuilder8 extends ExcelBuilder {

	protected ExcelBuilder8(PaintableContainer c) {
	    super(c);
	}

	/**
	 * Flat list read in groups of four: group k occupies indexes 4k to 4k+3, so every lookup or
	 * removal moves in steps of four.
	 */
	protected Vector mergeVector = new Vector();
	/**
	 * two coordinate of leftup cell of rectangle ,next is other two coordinate
	 */
	protected void addMergeCell(int startRow, int startColumn, int endRow, int endColumn) {
		mergeVector.addElement(new Integer(startRow));
		mergeVector.addElement(new Integer(startColumn));
		mergeVector.addElement(new Integer(endRow));
		mergeVector.addElement(new Integer(endColumn));
	}
    /**
     * Get the method that new basic biff element and combine them.
     */
	protected MultiBiffElement writeGlobalHead() {
		// Each data[i] is paired with type[i] below, so both arrays must keep 21 entries in the
		// same order.
		byte[][] data = new byte[21][];

		// baletype :0x0006
		data[0] = new byte[] { 0x00, 0x06, 0x05, 0x00, (byte) 0xbb, 0x0d,
		        (byte) 0xcc, 0x07, 0x00, 0x00, 0x00, 0x00, 0x06, 0x00, 0x00,
		        0x00 };

		data[1] = new byte[] { (byte) 0xB0, 0x04 };
		data[2] = new byte[] { 0x00, 0x00 };
		data[3] = new byte[] {};

		data[4] = new byte[112];
		data[4][0] = 0x01;
		data[4][1] = 0x00;
		data[4][2] = 0x00;
		data[4][3] = 0x31;
		// Overwrites bytes 4 to 111 with 0x20 and leaves the four bytes set above intact.
		for (int i = 4; i < data[4].length; i++) {
			data[4][i] = 0x20;
		}

		data[5] = new byte[] { (byte) 0xb0, 0x04 };
		data[6] = new byte[] { 0x00, 0x00 };
		data[7] = new byte[] { 0x01, 0x00 };
		data[8] = new byte[] { 0x0e, 0x00 };

		data[9] = new byte[] { 0x00, 0x00 };
		data[10] = new byte[] { 0x00, 0x00 };
		data[11] = new byte[] { 0x00, 0x00 };
		data[12] = new byte[] { 0x00, 0x00 };
		data[13] = new byte[] { 0x00, 0x00 };
		data[14] = new byte[] { 0x68, 0x01, 0x0f, 0x00, 0x4c, 0x2c, (byte) 0xd6,
		        0x1a, 0x38, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x58,
		        0x02 };
		data[15] = new byte[] { 0x00, 0x00 };
		data[16] = new byte[] { 0x00, 0x00 };
		data[17] = new byte[] { 0x00, 0x00 };
		data[18] = new byte[] { 0x00, 0x00 };
		data[19] = new byte[] { 0x01, 0x00 };
		data[20] = new byte[] { 0x00, 0x00 };

		int[] type = new int[] {
		        0x0809,
		        0xe1,
		        0xc1,
		        0xe2,
		        0x5c,
		        0x42,
		        0x0161,
		        0x013d,
		        0x009c,
		        0x19,
		        0x12,
		        0x13,
		        0x01af, 0x01bc, 0x3d, 0x40, 0x8d, 0x22, 0x01b7, 0x0e, 0xda,
		};

		MultiBiffElement head = new MultiBiffElement(0);
		for (int i = 0; i < data.length; i++) {
			head.addElement(new BaseBiffElement(type[i], data[i]));
		}

		//Add font
		head.addElement(FontSeriesBiffElement.getFontSeriesBiffElement());

		//add format
		head.addElement(FormatSeriesBiffElement.getFormatSeriesBiffElement());

		//add XF
		head
		        .addElement(XFSeriesBiffElement.getXFSeriesBiffElement());

		//add palette
		head
		        .addElement(PaletteBiffElement.getPaletteBiffElement());

		//add useselrange
		byte[] text = new byte[] { 0x01, 0x00 };
		head.addElement(new BaseBiffElement(0x0160, text));

		//sheet named StyleSheet, offset points past the head written so far
		int len1 = 0;
		// If toBinary fails, len1 stays 0 and the sheet offset below becomes just 34.
		try {
			len1 = head.toBinary().length;
		} catch (IOException ignore) {
		}
		String name = "StyleSheet";
		byte[] sheetUsed = new byte[8 + name.length()];
		// 34 is the size of everything appended after this point, counting a 4-byte header per
		// record as writeBookHead does: this record is 4 + 8 + 10 bytes for "StyleSheet", the
		// country record 4 + 4 and the end record 4, so 22 + 8 + 4 = 34 and len2 is the position
		// right after the global stream.
		int len2 = 34 + len1;
		// The offset is stored low byte first in bytes 0 and 1, and bytes 2 to 5 stay zero.
		sheetUsed[0] = (byte) (len2);
		sheetUsed[1] = (byte) (len2 >>> 8);
		sheetUsed[2] = 0;
		sheetUsed[3] = 0;
		sheetUsed[4] = 0;
		sheetUsed[5] = 0;
		// Name length as two bytes, low byte first, then one byte per character that keeps only
		// the character's low 8 bits.
		sheetUsed[6] = (byte) (name.length());
		sheetUsed[7] = (byte) (name.length() >>> 8);
		for (int i = 0; i < name.length(); i++) {
			sheetUsed[i + 8] = (byte) (name.charAt(i));
		}
		head.addElement(new BaseBiffElement(0x85, sheetUsed));

		byte[] country = new byte[] { 0x01, 0x00, 0x56, 0x00 };
		head.addElement(new BaseBiffElement(0x8c, country));

		// end
		head.addElement(new BaseBiffElement(0x000a, new byte[] {}));
		return head;
	}
	/**
	 * Construct sheet defintion.
	 */
	protected MultiBiffElement writeBookHead() {
		// Each data[i] is written with record type cc[i]; both arrays hold 25 entries in matching
		// order, and the offset sum below walks all of them.
		byte[][] data = new byte[25][];

		// sheetdef
		data[0] = new byte[] { 0x00, 0x06, 0x10, 0x00, (byte) 0xbb, 0x0d,
		        (byte) 0xcc, 0x07, 0x00, 0x00, 0x00, 0x00, 0x06, 0x00, 0x00,
		        0x00 };
		int[] bes = BlockElement.getBlockElement().getIndexArray();
		// Sized for 16 leading bytes, left zero, plus one 4-byte offset per BlockElement index;
		// the offsets are filled in once the stream position is known.
		data[1] = new byte[((bes.length + 4) * 4)];
		data[2] = new byte[] { 0x01, 0x00 };
		data[3] = new byte[] { 0x64, 0x00 };
		data[4] = new byte[] { 0x01, 0x00 };
		data[5] = new byte[] { 0x00, 0x00 };
		data[6] = new byte[] { (byte) 0xfc, (byte) 0xa9, (byte) 0xf1, (byte) 0xd2,
		        0x4d, 0x62, 0x50, 0x3f };
		data[7] = new byte[] { (byte) 0x01, 0x00 };
		data[8] = new byte[] { 0x00, 0x00 };
		data[9] = new byte[] { 0x00, 0x00 };
		data[10] = new byte[] { 0x00, 0x00 };
		data[11] = new byte[8];
		data[12] = new byte[] { 0x00, 0x00, (byte) 0xFF, 0x00 };
		data[13] = new byte[] { (byte) 0xC1, 0x04 };
		data[14] = new byte[] {};
		data[15] = new byte[] {};

		// margins - 4 rows sharing the same data
		data[16] = new byte[8];
		// All four records share one array object, so a change to any of them changes all four.
		data[17] = data[16];
		data[18] = data[16];
		data[19] = data[16];

		data[20] = new byte[] { 0x00, 0x00 };
		data[21] = new byte[] { 0x00, 0x00 };

		// pagebreak
		data[22] = pageBreak;

		// globalsetup
		data[23] = new byte[] { 0x01, 0x00, 0x64, 0x00, 0x01, 0x00, 0x01, 0x00,
		        0x01, 0x00, 0x02, 0x00, (byte) 0xFE, (byte) 0xFF, 0x00, 0x00,
		        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xE0, (byte) 0x3F, 0x00,
		        0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xE0, (byte) 0x3F, 0x01, 0x00, };

	    // For landscape, byte 10 of this record is switched from 0x02 to 0x00.
	    if (isLandscape()) {
		    data[23][10] = 0x00;
	    }

		// globalsetup2
		data[24] = new byte[] { 0x08, 0x00 };

		int[] cc = new int[] {
		        0x0809,
		        0x20b,
		        0x0d,
		        0x0c,
		        0x0f,
		        0x11,
		        0x10,
		        0x5f,
		        0x2a,
		        0x2b,
		        0x82,
		        0x80,
		        0x0225,
		        0x81,
		        0x14,
		        0x15,
		        0x29,
		        0x26,
		        0x27,
		        0x28,
		        0x83,
		        0x84,
		        0x1b,
		        0xa1,
		        0x55,
		};

		// Built only to measure: its length is the position where this sheet stream starts, so the
		// global head the caller writes first must come out the same length.
		MultiBiffElement head = writeGlobalHead();
		/**
		 * Add global defintion before add sheet defintions.
		 */
		int len1 = 0;
		try {
			len1 = head.toBinary().length;
		} catch (IOException ignore) {
		}
		//the start address of blockelement
		int ttl = len1;
		// Adds each of the 25 records plus its 4-byte header, giving the position of the
		// BlockElement that follows them.
		for (int i = 0; i < cc.length; i++) {
			ttl += data[i].length + 4;
		}

		int bi = 0;
		int addr;
		byte[] snd = data[1]; // shortcut

		// Walks the slots after the first 16 bytes, and there are exactly bes.length of them, so
		// bi stays in range. Example: with ttl 1600 and index 20, addr 1620 (0x654) is stored as
		// 0x54, 0x06, 0x00, 0x00.
		for (int i = 16; i < snd.length; i += 4) {
			addr = bes[bi++] + ttl;
			snd[i] = (byte) (addr);
			snd[i + 1] = (byte) (addr >>> 8);
			snd[i + 2] = (byte) (addr >>> 16);
			snd[i + 3] = (byte) (addr >>> 24);
		}
		// Starts a fresh container, so the measured global head is not part of the returned
		// stream.
		head = new MultiBiffElement(0);
		for (int i = 0; i < cc.length; i++) {
			head.addElement(new BaseBiffElement(cc[i], data[i]));
		}

		//add block element
		head.addElement(BlockElement.getBlockElement());

		//add pic element
		head.addElement(picBiff);
		//add chart element
		head.addElement(chartBiff);

		//add window2
		byte[] window2 = new byte[] { (byte) 0xb4, 0x06, 0x00, 0x00, 0x00, 0x00,
		        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		        0x00 };
		head.addElement(new BaseBiffElement(0x23e, window2));

		//selection
		byte[] selection = new byte[] { 0x03, 0x00, 0x00, 0x00, 0x00, 0x00,
		        0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		head.addElement(new BaseBiffElement(0x1d, selection));

		byte[] mergeD;
		// The merge record is written only when at least one range was added.
		if (mergeVector.size() > 0) {
		    ajustMergeSpans();
			mergeD = new byte[mergeVector.size() * 2];
			for (int i = 0; i < mergeVector.size(); i++) {
				// Each Integer is narrowed to 16 bits and stored low byte first, two bytes per
				// value.
				short a = ((Integer) mergeVector.elementAt(i)).shortValue();
				mergeD[i * 2] = (byte) (a & 0xFF);
				mergeD[i * 2 + 1] = (byte) ((a & 0xFF00) >> 8);
			}
			head.addElement(new MergeBiffElement(0xe5, mergeD));
		}
		// end
		byte[] eof = new byte[] {};
		head.addElement(new BaseBiffElement(0xa, eof));
		return head;
	}

    /**
     * Counts removed group indices that lie before the given index.
     */
    private static int removedBefore(HashSet removed, int idx) {
	    int n = 0;
	    for (Iterator it = removed.iterator(); it.hasNext();) {
		    // Entries in removed are group starts in the original merges snapshot; each one below
		    // idx has shifted idx down by four in mergeVector.
		    if (((Integer) it.next()).intValue() < idx) {
			    n++;
		    }
	    }
	    return n;
    }

    /**
     * Clips or removes merge ranges that overlap an earlier range on the same page.
     */
    private void ajustMergeSpans() {
	    // Page boundaries come from getHPages, and each entry's getInExcel is the value that group
	    // starts in slot 0 are compared against.
	    Vector vec = pcontainer.getHPages();
	    int pcnt = vec.size(), len = mergeVector.size();
	    // Segment j scans group starts from pagerows[j] + 4 up to but not including pagerows[j +
	    // 1], so -4 at index 0 makes the first segment begin at 0.
	    int[] pagerows = new int[pcnt + 2];
	    int j = 0;

	    // break down the merge cells into page segments so we can locate them without
	    // iterating every cell later on
	    pagerows[0] = -4;
	    if (pcnt > 0) {
		    for (int i = 0; i < len; i += 4) {
			    // Example: if the group at index 12 is the first whose slot 0 reaches page 0's
			    // getInExcel, pagerows[1] becomes 8, so segment 0 scans starts 0 and 4 and segment
			    // 1 begins at 12. Each group advances j by at most one.
			    if (((Integer) mergeVector.get(i)).intValue() >= ((CoordInfo) vec.get(j)).getInExcel()) {
				    pagerows[++j] = i - 4;

				    if (j >= pcnt) {
					    break;
				    }
			    }
		    }
	    }

	    // if not all pages covered, put remaining merge flags at page border
	    for (int i = j + 1; i < pagerows.length; i++) {
		    pagerows[i] = len;
	    }

	    // Snapshot of the original values whose indexes never shift while mergeVector shrinks, so
	    // reads use merges and writes to mergeVector subtract four per earlier removed group.
	    int[] merges = new int[mergeVector.size()];

	    for (int i = 0; i < merges.length; i++) {
		    merges[i] = ((Integer) mergeVector.get(i)).intValue();
	    }

	    int removecnt = 0;
	    HashSet removed = new HashSet();

	    for (j = 0; j <= pcnt; j++) {
		    int s = pagerows[j] + 4;
		    int e = pagerows[j + 1];

		    // Groups are compared only with later groups inside the same segment.
		    for (int i = s; i < e; i += 4) {
		        if (!removed.contains(new Integer(i))) {
    			    int x1 = merges[i], y1 = merges[i + 1];
    			    int x2 = merges[i + 2], y2 = merges[i + 3];

    			    for (int i2 = i + 4; i2 < e; i2 += 4) {
    					int cx2 = merges[i2 + 2], cy2 = merges[i2 + 3];
    					int cx1 = merges[i2], cy1 = merges[i2 + 1];

    					// a range already removed is no longer in mergeVector
    					if (removed.contains(new Integer(i2))) {
    					    continue;
    					}

    					// Converts i2 into its current position in mergeVector.
    					removecnt = removedBefore(removed, i2);

    					// The scan for group i ends at the first later group whose slot 0 exceeds
    					// y1.
    					if (cx1 > y1) {
    					    break;
    					}

    					// A later group whose slot 2 exceeds y2 or whose slot 3 is below x2 is
    					// left unchanged.
    					if (cx2 > y2 || cy2 < x2) {
    					    continue;
    					}

    					if (cx1 >= x1 && cx2 >= x2) {
    						if (cy1 <= y1) {
    							// fully contained, remove the later range
    							if (cy2 <= y2) {
    								// Removing four times at one index drops the whole group, as
    								// each removal shifts the rest left. Example: with groups at 0
    								// and 4 and the second inside the first, removecnt is 0 and
    								// entries 4 to 7 go; a group originally at 8 is then found at
    								// 8 - 4 = 4.
    								int idx = i2 - removecnt * 4;
    								mergeVector.remove(idx);
    								mergeVector.remove(idx);
    								mergeVector.remove(idx);
    								mergeVector.remove(idx);
    								removed.add(new Integer(i2));
    							}
    							else {
    								// Otherwise slot 2 moves to y2 + 1; merges is updated too so
    								// later comparisons see the clipped value.
    								mergeVector.set(i2 + 2 - removecnt * 4, // set row end
    										new Integer(y2 + 1));
    								merges[i2 + 2] = y2 + 1;
    							}
    						}
    						else {
    							// When slot 1 of the later group exceeds y1, its slot 0 moves to
    							// y1 + 1, and slot 2 moves to y2 + 1 if slot 3 exceeds y2.
    							mergeVector.set(i2 - removecnt * 4, // set column
    									new Integer(y1 + 1));
    							merges[i2] = y1 + 1;

    							if (cy2 > y2) {
    								mergeVector.set(i2 + 2 - removecnt * 4, // set row end
    										new Integer(y2 + 1));
    								merges[i2 + 2] = y2 + 1;
    							}
    						}
    					}
    					else {
    						// When slot 0 is below x1 or slot 2 is below x2, slot 3 is cut to x2 -
    						// 1, and slot 0 moves to y1 + 1 if the original slot 3 lay outside x2
    						// to y2.
    						mergeVector.set(i2 + 3 - removecnt * 4, // set row
    								new Integer(x2 - 1));
    						merges[i2 + 3] = x2 - 1;

    						if (cy2 < x2 || cy2 > y2) {
    							mergeVector.set(i2 - removecnt * 4, // set column
    									new Integer(y1 + 1));
    							merges[i2] = y1 + 1;
    						}
    					}
    			    }
		        }
		    }
	    }
	}
}
