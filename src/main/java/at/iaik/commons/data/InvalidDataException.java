package at.iaik.commons.data;

/**
 * Thrown by {@link ValidData#validateData()} for missing or invalid data.
 */
public class InvalidDataException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidDataException(String message) {
    super(message);
  }
}
