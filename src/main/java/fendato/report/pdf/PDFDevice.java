package fendato.report.pdf;

/**
 * Marks a Graphics that writes PDF. Painting code checks for it to draw
 * what differs in a PDF document, such as the color of links within it.
 */
public interface PDFDevice {
}
