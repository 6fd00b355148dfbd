package at.iaik.commons.delivery.mail;

import javax.mail.Message;

/**
 * The role of a {@link MailAddress} in a message.
 */
public enum MailAddressType {

  TO(Message.RecipientType.TO),
  CC(Message.RecipientType.CC),
  BCC(Message.RecipientType.BCC),
  FROM(null),
  REPLYTO(null);

  private final Message.RecipientType recipientType;

  private MailAddressType(Message.RecipientType recipientType) {
    this.recipientType = recipientType;
  }

  /**
   * Returns the recipient type of TO, CC and BCC.
   *
   * @return The recipient type, <code>null</code> for FROM and REPLYTO.
   */
  public Message.RecipientType getRecipientType() {
    return recipientType;
  }
}
