/*
 * Stand-in for the PDF-AS interface at.gv.egiz.pdfas.framework.input.PdfDataSource, which no registry
 * serves: the PDF document to sign.
 */
package at.gv.egiz.pdfas.framework.input;

public interface PdfDataSource {

  byte[] getAsByteArray();
}
