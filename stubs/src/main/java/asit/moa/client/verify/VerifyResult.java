/*
 * Stand-in for the MOA client class asit.moa.client.verify.VerifyResult, which no registry serves: the
 * answer to a VerifyXMLSignatureRequest.
 */
package asit.moa.client.verify;

import org.w3c.dom.Element;

public class VerifyResult {

  private final Element verifyXMLSignatureResponse;

  VerifyResult(Element verifyXMLSignatureResponse) {
    this.verifyXMLSignatureResponse = verifyXMLSignatureResponse;
  }

  /**
   * The moa:VerifyXMLSignatureResponse element.
   */
  public Element getVerifyXMLSignatureResponse() {
    return verifyXMLSignatureResponse;
  }
}
