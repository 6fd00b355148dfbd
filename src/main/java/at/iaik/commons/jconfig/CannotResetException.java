package at.iaik.commons.jconfig;

/**
 * Thrown by {@link Resettable#reset()} when an instance cannot be reset.
 */
public class CannotResetException extends Exception {

  private static final long serialVersionUID = 1L;

  public CannotResetException() {
    super();
  }
}
