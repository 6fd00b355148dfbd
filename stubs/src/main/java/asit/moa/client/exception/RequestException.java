/*
 * Stand-in for the MOA client class asit.moa.client.exception.RequestException, which no registry
 * serves: the server refused a request with a SOAP fault.
 */
package asit.moa.client.exception;

public class RequestException extends Exception {

  private static final long serialVersionUID = 1L;

  public RequestException(String message) {
    super(message);
  }
}
