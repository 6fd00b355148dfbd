/*
 * Stand-in for the PDF-AS class at.gv.egiz.pdfas.impl.input.ByteArrayPdfDataSourceImpl, which no
 * registry serves: a PDF document held in memory.
 */
package at.gv.egiz.pdfas.impl.input;

import at.gv.egiz.pdfas.framework.input.PdfDataSource;

public class ByteArrayPdfDataSourceImpl implements PdfDataSource {

  private final byte[] data;

  public ByteArrayPdfDataSourceImpl(byte[] data) {
    this.data = data;
  }

  public byte[] getAsByteArray() {
    return data;
  }
}
