/*
 * Stand-in for the class iaik.ixsil.exceptions.AlgorithmException, which no
 * registry serves: signals an unusable algorithm parameter.
 */
package iaik.ixsil.exceptions;

public class AlgorithmException extends Exception {

  private static final long serialVersionUID = 1L;

  public AlgorithmException(String message) {
    super(message);
  }
}
