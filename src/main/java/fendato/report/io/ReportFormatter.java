package fendato.report.io;

import fendato.report.ChartElement;
import fendato.report.PainterElement;
import fendato.report.TableElement;
import fendato.report.internal.FieldElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.painter.BulletPainter;

import java.io.OutputStream;

/**
 * ReportFormatter writes a report in the REPORT format: the template with
 * the data held in the file. Tables are written with the data and cell
 * formats they show, and painters and charts as the images they draw.
 */
public class ReportFormatter extends TemplateFormatter {
   /**
    * Create a formatter writing the report to a stream.
    */
   public ReportFormatter(OutputStream output) {
      super(output);
      setEmbedData(true);
   }

   /**
    * Write a table element with the data and formats of its table.
    */
   public void write(TableElement table) {
      TableElementDef elem = (TableElementDef) table;

      start("TableElement", elem);
      writeTableDefAttributes(elem);
      writer.println(">");
      writeProperties(elem);
      writeClickRanges(elem);

      if(elem.getTable() != null) {
         // True writes each cell's format along with its value.
         writeTable(elem.getTable(), true);
      }

      writer.println("</TableElement>");
   }

   /**
    * Write a painter element with the image its painter draws.
    */
   public void write(PainterElement painter) {
      PainterElementDef elem = (PainterElementDef) painter;

      // Form fields and bullets keep the template's tags. Every other painter, images included, is
      // written as a PainterElement with the image it draws.
      if(elem instanceof FieldElementDef ||
         elem.getPainter() instanceof BulletPainter)
      {
         super.write(painter);
         return;
      }

      start("PainterElement", elem);
      writePainterAttributes(elem);
      writer.print(">");
      writeProperties(elem);
      writePainterLinks(elem);
      writeImage(getImage(elem));
      writer.println("</PainterElement>");
   }

   /**
    * Write a chart as a painter element holding the drawn chart.
    */
   public void write(ChartElement chart) {
      // The cast picks write(PainterElement), which this class overrides, so a chart is written as
      // its drawn image and not as a ChartElement tag with its lens. Calling write(chart) here
      // would recurse.
      write((PainterElement) chart);
   }
}
