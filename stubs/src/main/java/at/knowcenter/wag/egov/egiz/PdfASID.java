/*
 * Stand-in for the PDF-AS class at.knowcenter.wag.egov.egiz.PdfASID, which no registry serves: the id
 * of a signator (signature algorithm).
 */
package at.knowcenter.wag.egov.egiz;

public class PdfASID {

  private final String id;

  public PdfASID(String id) {
    this.id = id;
  }

  public String toString() {
    return id;
  }
}
