/*
 * Stand-in for the PDF-AS class at.knowcenter.wag.egov.egiz.sig.SignatureTypeDefinition, which no
 * registry serves: one signature profile of the settings.
 */
package at.knowcenter.wag.egov.egiz.sig;

public class SignatureTypeDefinition {

  private final String id;

  public SignatureTypeDefinition(String id) {
    this.id = id;
  }

  /**
   * @return the profile id.
   */
  public String toString() {
    return id;
  }
}
