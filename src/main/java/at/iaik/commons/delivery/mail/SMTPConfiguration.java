package at.iaik.commons.delivery.mail;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.util.MiscUtil;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import org.apache.log4j.Logger;

/**
 * Provides necessary SMTP configuration data to send out emails.
 */
public class SMTPConfiguration implements ValidData {

  /**
   * Valid TCP port range; 0 and negative values are rejected.
   */
  private static final int MIN_PORT_NUMBER = 1;
  private static final int MAX_PORT_NUMBER = 65535;
  /**
   * Default port (25) of the outgoing email server.
   */
  public static final int DEFAULT_PORT = 25;

  private Logger log = Logger.getLogger(this.getClass());

  private String host = null;

  /**
   * Every constructor chains to the no-arg constructor first, so the port is 25 unless a
   * constructor or setPort overrides it.
   */
  private int port;

  private String username = null;

  private String password = null;

  /**
   * Returns password of the email account used to send out email.
   *
   * @return Password of the email account used to send out email.
   * @see #setPassword(String)
   */
  public String getPassword() {
    return password;
  }

  /**
   * Sets password of the email account used to send out emails.
   *
   * @param password Password of the email account used to send out emails.
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Returns username of the email account used to send out email.
   *
   * @return Username of the email account used to send out email.
   * @see #setUsername(String)
   */
  public String getUsername() {
    return username;
  }

  /**
   * Sets username of the email account used to send out emails.
   *
   * @param username Username of the email account used to send out emails.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Returns host name of the SMTP server used to send emails.
   *
   * @return Host name of the SMTP server used to send emails.
   * @see #setHost(String)
   */
  public String getHost() {
    return host;
  }

  /**
   * Sets host name of the SMTP server used to send emails.
   *
   * @param host Host name of the SMTP server used to send emails.
   */
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Returns port number of the SMTP server.
   *
   * @return Port number of the SMTP server, default value is 25 unless changed explicitely.
   * @see #setPort(int)
   */
  public int getPort() {
    return port;
  }

  /**
   * Sets port number of the SMTP server.
   *
   * @param port Port number of the SMTP server.
   */
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * SMTP configuration with host address and port.
   *
   * @param address SMTP host address.
   * @param port    SMTP host port.
   */
  public SMTPConfiguration(String address, int port) {
    // this() sets port 25 first; the given port then overwrites it.
    this();
    this.host = address;
    this.port = port;
  }

  /**
   * SMTP configuration where SMTP server requires authentication.
   *
   * @param address  SMTP host address.
   * @param port     Port number.
   * @param username Username to access SMTP server.
   * @param password Password to access SMTP server.
   */
  public SMTPConfiguration(String address, int port, String username, String password) {
    this();
    this.host = address;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  /**
   * SMTP configuration where SMTP server requires authentication, using the default port.
   *
   * @param address  SMTP host address.
   * @param username Username to access SMTP server.
   * @param password Password to access SMTP server.
   */
  public SMTPConfiguration(String address, String username, String password) {
    // No port argument here, so the default of 25 set by this() stays.
    this();
    this.host = address;
    this.username = username;
    this.password = password;
  }

  /**
   * Basic constructor sets default port to 25.
   *
   * @param address SMTP host address.
   */
  public SMTPConfiguration(String address) {
    this();
    this.host = address;
  }

  /**
   * Basic constructor sets default port to 25.
   */
  public SMTPConfiguration() {
    port = DEFAULT_PORT;
  }

  /**
   * Checks correctness of the SMTP configuration values.
   *
   * @throws InvalidDataException In case of wrong data, specifically, empty host defined and port number out
   *                              of the range.
   */
  @Override
  public void validateData() throws InvalidDataException {
    // Host must be non-empty; port range is checked separately.
    if (MiscUtil.isEmpty(host)) {
      throw new InvalidDataException("There is not host set.");
    }

    // Examples: 0 and 65536 fail, while 1, 25 and 65535 pass.
    if ((port < MIN_PORT_NUMBER) || (port > MAX_PORT_NUMBER)) {
      throw new InvalidDataException("Host port is out of range [" + MIN_PORT_NUMBER + ".." + MAX_PORT_NUMBER + "].");
    }
  }

  /**
   * Returns an authenticator using the configured credentials, or <code>null</code> if no username is set.
   */
  Authenticator getAuthenticatorInstance() {
    // Authentication depends only on the username being non-null. An empty username still yields
    // an authenticator, and the password may be null.
    if (username == null) {
      log.trace("Username has not been; returning null authenticator.");

      return null;
    }

    // The anonymous class reads the fields when credentials are requested, so values changed by
    // the setters after this call are the ones sent.
    return new Authenticator() {
      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
      }
    };
  }

  /**
   * The password is shown as "******" when set and as "null" when not, so this string can be
   * logged without exposing it.
   */
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("host=");
    buffer.append(host);
    buffer.append(", port=");
    buffer.append(port);
    buffer.append(", username=");
    buffer.append(username);
    buffer.append(", password=");
    buffer.append(password != null ? "******" : null);

    return buffer.toString();
  }
}
