package at.iaik.commons.moa;

/**
 * Signals a failed request to a MOA server: a client, request or algorithm error.
 */
public class MOAException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public MOAException(String message, Throwable cause) {
    super(message, cause);
  }
}
