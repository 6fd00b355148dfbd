package at.iaik.commons.jconfig;

/**
 * Implemented by objects whose state can be reset to the initial one.
 */
public interface Resettable {

  void reset() throws CannotResetException;
}
