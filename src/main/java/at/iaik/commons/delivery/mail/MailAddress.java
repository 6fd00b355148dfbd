package at.iaik.commons.delivery.mail;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * An email address with an optional display name and its {@link MailAddressType} (TO until set).
 */
public class MailAddress implements ValidData {

  private String mailAddress;
  private String name;
  private MailAddressType mailAddressType = MailAddressType.TO;

  /**
   * @param mailAddress Email address, e.g. <code>user@example.org</code>.
   */
  public MailAddress(String mailAddress) {
    this.mailAddress = mailAddress;
  }

  /**
   * @param mailAddress Email address, e.g. <code>user@example.org</code>.
   * @param name        Display name.
   */
  public MailAddress(String mailAddress, String name) {
    this.mailAddress = mailAddress;
    this.name = name;
  }

  public String getMailAddress() {
    return mailAddress;
  }

  /**
   * @return Display name, may be empty or <code>null</code>.
   */
  public String getName() {
    return name;
  }

  public MailAddressType getMailAddressType() {
    return mailAddressType;
  }

  public void setMailAddressType(MailAddressType mailAddressType) {
    this.mailAddressType = mailAddressType;
  }

  /**
   * Checks that the address is set and well formed (strict RFC 822 parsing).
   *
   * @throws InvalidDataException If the address is missing or malformed.
   */
  @Override
  public void validateData() throws InvalidDataException {
    if (MiscUtil.isEmpty(mailAddress)) {
      throw new InvalidDataException("Mail address is missing.");
    }
    try {
      new InternetAddress(mailAddress, true);
    } catch (AddressException ex) {
      throw new InvalidDataException("Invalid mail address " + TextUtil.q(mailAddress) + ": " + ex.getMessage());
    }
  }

  /**
   * Text for the log.
   *
   * @param withType Whether the mail address type is appended.
   * @return Display name (if any) and address, e.g. <code>"Name" &lt;user@example.org&gt; (CC)</code>.
   */
  public String toString(boolean withType) {
    String s = (MiscUtil.isEmpty(name) ? "" : TextUtil.q(name) + " ") + "<" + mailAddress + ">";
    return withType ? s + " (" + mailAddressType + ")" : s;
  }
}
