package at.iaik.commons.delivery.mail;

/**
 * Signals invalid delivery data or a failed delivery by {@link MailDeliveryClient}.
 */
public class MailDeliveryException extends Exception {

  private static final long serialVersionUID = 1L;

  public MailDeliveryException(String message) {
    super(message);
  }

  public MailDeliveryException(Throwable cause) {
    super(cause);
  }
}
