/*
 * Stand-in for the PDF-AS class at.gv.egiz.pdfas.impl.output.ByteArrayDataSink, which no registry
 * serves: collects the signed document in memory.
 */
package at.gv.egiz.pdfas.impl.output;

import java.io.ByteArrayOutputStream;

public class ByteArrayDataSink extends ByteArrayOutputStream {

  public byte[] getByteArray() {
    return toByteArray();
  }
}
