package at.iaik.commons.util;

/**
 * Signals a failure while creating or signing a PDF document.
 */
public class PDFException extends Exception {

  private static final long serialVersionUID = 1L;

  public PDFException(Throwable cause) {
    super(cause);
  }
}
