package at.iaik.commons.xmlschema;

/**
 * Signals that an {@link AbstractXMLObject} could not be parsed or written.
 */
public class XMLObjectException extends Exception {

  private static final long serialVersionUID = 1L;

  public XMLObjectException(String message) {
    super(message);
  }

  public XMLObjectException(Throwable cause) {
    super(cause);
  }
}
