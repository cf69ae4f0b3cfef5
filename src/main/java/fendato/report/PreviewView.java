package fendato.report;

import fendato.report.internal.ReportGenerator;
import fendato.report.internal.ReportLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A window showing the pages of a report, one below the other, which can
 * also send them to the printer.
 */
public class PreviewView extends JFrame implements Printable {
   /**
    * Create an empty preview window.
    */
   public PreviewView() {
      super("Preview");
      scroll = new JScrollPane(pane);
      scroll.setPreferredSize(new Dimension(700, 850));
      getContentPane().add(scroll, BorderLayout.CENTER);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
   }

   /**
    * Set whether closing the window ends the program.
    */
   public void setExitOnClose(boolean exit) {
      setDefaultCloseOperation(exit ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
   }

   /**
    * Set the scale of the pages: 1 shows them at their size, -1 fits a
    * whole page into the window.
    */
   public void zoom(double zoom) {
      this.zoom = zoom;
      // The preferred size depends on the scale, so the pane must be laid out again.
      pane.revalidate();
      pane.repaint();
   }

   /**
    * Lay out a report into pages and show them.
    */
   public void print(StyleSheet sheet) {
      // Earlier pages are dropped before the report is generated again.
      pages.removeAllElements();
      Enumeration e = ReportGenerator.generate(sheet);

      while(e.hasMoreElements()) {
         pages.addElement(e.nextElement());
      }

      pane.revalidate();
      pane.repaint();
   }

   /**
    * Print the pages shown on the default printer of the Java print
    * service. Failures are logged.
    */
   public void printAction() {
      if(pages.isEmpty()) {
         return;
      }

      try {
         PrinterJob job = PrinterJob.getPrinterJob();
         // Every page prints on paper the size of the first page. The imageable area is the whole
         // sheet, so page coordinates are not shifted by the default page's margins.
         Dimension size = ((StylePage) pages.elementAt(0)).getPageDimension();
         PageFormat format = job.defaultPage();
         Paper paper = new Paper();
         paper.setSize(size.width, size.height);
         paper.setImageableArea(0, 0, size.width, size.height);
         format.setOrientation(PageFormat.PORTRAIT);
         format.setPaper(paper);
         job.setPrintable(this, format);
         job.print();
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }
   }

   /**
    * Print one page of the report; the page is in points, the printer's
    * unit.
    */
   public int print(Graphics g, PageFormat format, int idx) {
      // The print job asks for indices from 0 upward; returning NO_SUCH_PAGE ends the job.
      if(idx >= pages.size()) {
         return NO_SUCH_PAGE;
      }

      ((StylePage) pages.elementAt(idx)).print(g);
      return PAGE_EXISTS;
   }

   /**
    * The scale the pages are shown at.
    */
   private double scale() {
      // A positive zoom is used as it is. Zero or a negative zoom fits the window, and with no
      // pages the scale is 1.
      if(zoom > 0 || pages.isEmpty()) {
         return zoom > 0 ? zoom : 1;
      }

      Dimension page = ((StylePage) pages.elementAt(0)).getPageDimension();
      Dimension view = scroll.getViewport().getExtentSize();
      // Fit mode scales the first page's size into the viewport, less a GAP on each side. For
      // example, a 612x792 page in a 700x850 view gives min(680/612, 830/792), about 1.048.
      return Math.min((view.width - 2.0 * GAP) / page.width,
                      (view.height - 2.0 * GAP) / page.height);
   }

   /**
    * The pages stacked from top to bottom.
    */
   private class PagePane extends JComponent {
      public Dimension getPreferredSize() {
         double s = scale();
         int w = 0;
         int h = GAP;

         for(int i = 0; i < pages.size(); i++) {
            Dimension page = ((StylePage) pages.elementAt(i)).getPageDimension();
            w = Math.max(w, (int) (page.width * s));
            h += (int) (page.height * s) + GAP;
         }

         // Pages stack with a GAP above, between and below them, and a GAP on either side of the
         // widest page. For example, two 612x792 pages at scale 1 give 632x1614.
         return new Dimension(w + 2 * GAP, h);
      }

      protected void paintComponent(Graphics g) {
         g.setColor(Color.gray);
         g.fillRect(0, 0, getWidth(), getHeight());
         double s = scale();
         int y = GAP;

         for(int i = 0; i < pages.size(); i++) {
            StylePage page = (StylePage) pages.elementAt(i);
            Dimension size = page.getPageDimension();
            int w = (int) (size.width * s);
            int h = (int) (size.height * s);
            // create translates and clips to the page. The white fill runs before scale, so it is
            // in screen pixels while the page itself draws in points.
            Graphics2D g2 = (Graphics2D) g.create(GAP, y, w, h);
            g2.setColor(Color.white);
            g2.fillRect(0, 0, w, h);
            g2.scale(s, s);
            g2.setColor(Color.black);
            page.print(g2);
            g2.dispose();
            y += h + GAP;
         }
      }
   }

   private static final int GAP = 10;
   private double zoom = 1;
   private Vector pages = new Vector();
   private PagePane pane = new PagePane();
   private JScrollPane scroll;
}
