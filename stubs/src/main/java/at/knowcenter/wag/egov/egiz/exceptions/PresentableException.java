/*
 * Stand-in for the PDF-AS exception at.knowcenter.wag.egov.egiz.exceptions.PresentableException, which
 * no registry serves: the failure of any PDF-AS call.
 */
package at.knowcenter.wag.egov.egiz.exceptions;

public class PresentableException extends Exception {

  private static final long serialVersionUID = 1L;

  public PresentableException(String message, Throwable cause) {
    super(message, cause);
  }
}
