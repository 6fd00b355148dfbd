/*
 * Stand-in for the PDF-AS exception at.knowcenter.wag.egov.egiz.exceptions.SignatureTypesException,
 * which no registry serves: settings not read or a signature profile they do not define.
 */
package at.knowcenter.wag.egov.egiz.exceptions;

public class SignatureTypesException extends PresentableException {

  private static final long serialVersionUID = 1L;

  public SignatureTypesException(String message, Throwable cause) {
    super(message, cause);
  }
}
