package fendato.report.io.excel;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The XF records of the workbook and the STYLE record of the Normal style.
 * XFs 0 to 14 and 16 to 20 are the default style XFs and 15 the default cell
 * XF; added XFs follow. One series exists at a time.
 */
public class XFSeriesBiffElement extends MultiBiffElement {
   private XFSeriesBiffElement() {
      super(0xE0);

      // Positions 0-20 are fixed here, so added XFs start at index 21.
      for(int i = 0; i < 21; i++) {
         // style XFs: type word with the style bit and parent 0xFFF
         add(new XFElem(i == 15 ? XFElem.CELLXF : 0xFFF5).getData());
      }
   }

   /**
    * Create the series; only one may exist until destroy() is called.
    */
   public static XFSeriesBiffElement createXFSeriesBiffElement() {
      // Only one series may exist until destroy() runs.
      if(series != null) {
         throw new ExcelSingletonException("XF Series biff element already exists.");
      }

      series = new XFSeriesBiffElement();
      return series;
   }

   /**
    * Get the series; it must have been created.
    */
   public static XFSeriesBiffElement getXFSeriesBiffElement() {
      if(series == null) {
         throw new NullPointerException("XF Series Biff is NULL");
      }

      return series;
   }

   /**
    * Drop the series so the next export can create its own.
    */
   public static void destroy() {
      series = null;
   }

   /**
    * Add an XF as it is now and return its index; an XF equal to one added
    * before gets that one's index. The XFElem may be changed and added again.
    */
   public int addXF(XFElem xf) {
      // getData builds a new array each call, so the stored bytes do not follow later changes to
      // the XFElem.
      byte[] data = xf.getData();

      // The search starts at 15, so default style XFs 0-14 are never reused for a cell; the search
      // is linear in the XF count.
      for(int i = 15; i < datas.size(); i++) {
         if(Arrays.equals(data, (byte[]) datas.elementAt(i))) {
            return i;
         }
      }

      return add(data);
   }

   /**
    * Write the XF records, then the STYLE record of the built-in Normal
    * style on XF 0.
    */
   public byte[] toBinary() throws IOException {
      byte[] xfs = super.toBinary();
      // The STYLE bytes form a whole record with their own header, so they are appended after the
      // XFs rather than added as an XF.
      byte[] all = Arrays.copyOf(xfs, xfs.length + 8);
      byte[] style = {(byte) 0x93, 0x02, 4, 0, 0, (byte) 0x80, 0, (byte) 0xFF};
      System.arraycopy(style, 0, all, xfs.length, 8);
      return all;
   }

   private int add(byte[] data) {
      // datas and the record list grow together, so an index in datas is the XF's position in the
      // written output.
      datas.addElement(data);
      addElement(new BaseBiffElement(0xE0, data));
      return datas.size() - 1;
   }

   private Vector datas = new Vector();
   private static XFSeriesBiffElement series;
}
