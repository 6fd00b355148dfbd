package at.iaik.commons.moa.sp.multipart;

/**
 * Signals that a multipart request could not be built, sent or answered.
 */
public class MOAMultipartClientException extends Exception {

  private static final long serialVersionUID = 1L;

  public MOAMultipartClientException(String message) {
    super(message);
  }

  public MOAMultipartClientException(Throwable cause) {
    super(cause);
  }
}
