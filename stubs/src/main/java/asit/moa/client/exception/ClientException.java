/*
 * Stand-in for the MOA client class asit.moa.client.exception.ClientException, which no registry
 * serves: a request could not be sent or its answer not read.
 */
package asit.moa.client.exception;

public class ClientException extends Exception {

  private static final long serialVersionUID = 1L;

  public ClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
