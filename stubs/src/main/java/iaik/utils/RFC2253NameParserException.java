/*
 * Stand-in for the exception iaik.utils.RFC2253NameParserException, which no registry serves.
 */
package iaik.utils;

public class RFC2253NameParserException extends Exception {

  private static final long serialVersionUID = 1L;

  public RFC2253NameParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
