package at.iaik.commons.delivery.mail;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;

/**
 * Provides simple delivery client to deliver text and html emails with attachments. The delivery uses
 * JavaMail API. The data has to be provided in order to send emails.
 * At least one recipient has to be set up with {@link #addBCCRecipient(MailAddress...)},
 * {@link #addTORecipient(MailAddress...)}, {@link #addRecipient(MailAddress...)} or
 * {@link #addCCRecipient(MailAddress...)} methods.
 * <p>
 * <strong>NOTE:</strong> Do not mix text and html bodies. Set up either text body with method {@link #setText(String)}
 * or html body with method {@link #setHtmlBody(String)} (possibly with {@link #setHtmlBodyCharset(String)}).
 *
 * @see MailDeliveryException
 * @see SMTPConfiguration
 */
public class MailDeliveryClient implements ValidData {

  private String subject;
  private String text;
  private String htmlBody;
  private String htmlBodyCharset;
  private SMTPConfiguration smtpConfiguration;
  private MailAddress sender;
  private MailAddress replyTo;
  private ArrayList<Attachment> attachments;
  private ArrayList<MailAddress> recipientsTO;
  private ArrayList<MailAddress> recipientsCC;
  private ArrayList<MailAddress> recipientsBCC;
  private ArrayList<MailAddress> recipients;
  private String xmailer;
  private Date sentDate;

  private Logger log = Logger.getLogger(this.getClass());

  /**
   * Returns time stamp the email will be sent out with.
   *
   * @return Time stamp the email will be sent out with. Default is <code>null</code>.
   */
  public Date getSentDate() {
    return sentDate;
  }

  /**
   * Set time stamp the email will be send out with. If set to <code>null</code> no explicit sent date is set.
   *
   * @param sentDate Time stamp to be set.
   */
  public void setSentDate(Date sentDate) {
    this.sentDate = sentDate;
  }

  /**
   * Returns x-mailer header as seen in the sent email.
   *
   * @return x-mailer header value or <code>null</code> if not set.
   * @see #setXmailer(String)
   */
  public String getXmailer() {
    return xmailer;
  }

  /**
   * Sets x-mailer header.
   *
   * @param xmailer x-mailer header to be set.
   * @see #getXmailer()
   */
  public void setXmailer(String xmailer) {
    this.xmailer = xmailer;
  }

  /**
   * Returns html body charset.
   *
   * @return html body charset or <code>null</code> if not set.
   * @see #setHtmlBodyCharset(String)
   */
  public String getHtmlBodyCharset() {
    return htmlBodyCharset;
  }

  /**
   * Sets html body charset.
   *
   * @param htmlBodyCharset html body charset used with {@link #setHtmlBody(String)} if html body is set.
   * @see #getHtmlBodyCharset()
   * @see #setHtmlBody(String)
   */
  public void setHtmlBodyCharset(String htmlBodyCharset) {
    this.htmlBodyCharset = htmlBodyCharset;
  }

  /**
   * Returns html body of the message.
   *
   * @return html body of the message or <code>null</code> if not set.
   * @see #setHtmlBody(String)
   */
  public String getHtmlBody() {
    return htmlBody;
  }

  /**
   * Sets html body of the message.
   *
   * @param htmlBody Html body of the message to be sent.
   * @see #getHtmlBody()
   */
  public void setHtmlBody(String htmlBody) {
    this.htmlBody = htmlBody;
  }

  /**
   * Returns sender (From email header) of the email.
   *
   * @return Sender (From email header) of the email.
   * @see #setSender(MailAddress)
   */
  public MailAddress getSender() {
    return sender;
  }

  /**
   * Sets sender (From email header) of the email.
   *
   * @param sender Sender (From email header) of the email.
   */
  public void setSender(MailAddress sender) {
    this.sender = sender;
    // The passed MailAddress object itself is changed to type FROM, so reusing one object as a
    // recipient afterwards carries that type along. sender must not be null, because it is
    // dereferenced here.
    this.sender.setMailAddressType(MailAddressType.FROM);
  }

  /**
   * Sets Reply-To email header.
   *
   * @param replyTo Reply-To email header.
   * @see #getReplyTo()
   */
  public void setReplyTo(MailAddress replyTo) {
    this.replyTo = replyTo;
    // The passed object is retyped to REPLYTO in place, as with setSender. replyTo must not be
    // null, because it is dereferenced here.
    this.replyTo.setMailAddressType(MailAddressType.REPLYTO);
  }

  /**
   * Returns Reply-To email header.
   *
   * @return Reply-To email header or <code>null</code> if header was not set.
   */
  public MailAddress getReplyTo() {
    return this.replyTo;
  }

  /**
   * Returns SMTP configuration used to send emails.
   *
   * @return SMTP configuration used to send emails.
   */
  public SMTPConfiguration getSMTPConfiguration() {
    return smtpConfiguration;
  }

  /**
   * Sets SMTP configuration used to send emails. Must be provided.
   *
   * @param smtpConfiguration SMTP configuration used to send emails.
   */
  public void setSMTPConfiguration(SMTPConfiguration smtpConfiguration) {
    this.smtpConfiguration = smtpConfiguration;
  }

  /**
   * Returns subject of the email.
   *
   * @return Subject of the email.
   */
  public String getSubject() {
    return subject;
  }

  /**
   * Sets subject of the email.
   *
   * @param subject Subject of the email.
   */
  public void setSubject(String subject) {
    this.subject = subject;
  }

  /**
   * Returns text (plain) of the email.
   *
   * @return Text (plain) of the email.
   */
  public String getText() {
    return text;
  }

  /**
   * Sets text (plain) of the email.
   *
   * @param text Text (plain) of the email.
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * Basic constructor to create <code>MailDeliveryClient</code>.
   */
  public MailDeliveryClient() {
    attachments = new ArrayList<Attachment>();
    recipients = new ArrayList<MailAddress>();
    recipientsTO = new ArrayList<MailAddress>();
    recipientsCC = new ArrayList<MailAddress>();
    recipientsBCC = new ArrayList<MailAddress>();
  }

  /**
   * Adds recipients with TO recipient type.
   *
   * @param recipients Recipients with TO recipient type.
   * @see #deliver()
   */
  public void addTORecipient(MailAddress... recipients) {
    // Adding appends without removing duplicates, so the same address added twice is sent twice. A
    // call with no arguments adds nothing. Null elements are stored as given and only fail later
    // in validateData() or deliver().
    recipientsTO.addAll(Arrays.asList(recipients));
  }

  /**
   * Adds recipients with CC recipient type.
   *
   * @param recipients Recipients with CC recipient type.
   * @see #deliver()
   */
  public void addCCRecipient(MailAddress... recipients) {
    recipientsCC.addAll(Arrays.asList(recipients));
  }

  /**
   * Adds recipients according to recipient type set in {@link MailAddress#setMailAddressType(MailAddressType)}.
   *
   * @param recipients Recipients with according mail address type.
   * @see #deliver()
   */
  public void addRecipient(MailAddress... recipients) {
    // The list keeps each address's own type. That type is read only in deliver(), so changing it
    // after adding still decides whether the address goes to TO, CC or BCC.
    this.recipients.addAll(Arrays.asList(recipients));
  }

  /**
   * Adds recipients with BCC recipient type.
   *
   * @param recipients Recipients with BCC recipient type.
   * @see #deliver()
   */
  public void addBCCRecipient(MailAddress... recipients) {
    recipientsBCC.addAll(Arrays.asList(recipients));
  }

  /**
   * Adds file attachments.
   * <p>
   * <strong>NOTE:</strong> The attached files are not check against virus.
   * </p>
   *
   * @param attachments File attachments.
   */
  public void addAttachment(Attachment... attachments) {
    this.attachments.addAll(Arrays.asList(attachments));
  }

  /**
   * Checks whether the instance of MailDeliveryClient is correctly configured and that all required data is set, such as
   * SMTP configuration and recipients. Specifically,
   *
   * <ul>
   * <li>{@link SMTPConfiguration} instance is provided ({@link #setSMTPConfiguration(SMTPConfiguration)} was called),</li>
   * <li>SMTP {@link SMTPConfiguration#getHost()} is set and port number is correct (within [1..65535] range),</li>
   * <li>at lest one recipient is set (using <code>add(xx)Recipient</code> methods),</li>
   * <li>all recipients are valid,</li>
   * <li>all attachments are valid,</li>
   * <li>not both plain text and html body are set.</li>
   * </ul>
   *
   * @throws InvalidDataException In case of invalid data set.
   * @see SMTPConfiguration
   */
  @Override
  public void validateData() throws InvalidDataException {
    if (smtpConfiguration == null) {
      throw new InvalidDataException("SMTP configuration has to be provided.");
    }

    smtpConfiguration.validateData();

    // One address in any of the four lists is enough.
    if (recipientsBCC.isEmpty() && recipientsTO.isEmpty() && recipientsCC.isEmpty() && recipients.isEmpty()) {
      throw new InvalidDataException("There has to be at least one recipient.");
    }

    for (MailAddress recipient : recipientsBCC) {
      recipient.validateData();
    }

    for (MailAddress recipient : recipientsCC) {
      recipient.validateData();
    }

    for (MailAddress recipient : recipientsTO) {
      recipient.validateData();
    }

    for (MailAddress recipient : recipients) {
      recipient.validateData();
    }

    for (Attachment attachment : attachments) {
      attachment.validateData();
    }

    // A missing subject is only logged. deliver() then sends the message without a Subject header.
    if (MiscUtil.isEmpty(subject)) {
      log.warn("Subject has not been provided.");
    }

    // Only setting both bodies is rejected. Which body is sent is decided in deliver(), where a
    // non-null html body always wins.
    if (MiscUtil.areAllNotEmpty(text, htmlBody)) {
      throw new InvalidDataException("Either plain text or html text are allowed to be set. No both of them.");
    }
  }

  /**
   * Delivers the email with all recipients as set by <code>add(xx)Recipient</code> methods.
   *
   * @throws MailDeliveryException In case of any delivery exception (not being able to connect to the SMTP host,
   *                               not accepting credentials, recipient unknown, invalid host or port,...) and for invalid data being set.
   */
  public void deliver() throws MailDeliveryException {
    try {
      // Validation runs before any session or message is built, so invalid data fails without
      // contacting the server. The cause is wrapped as a MailDeliveryException.
      validateData();
    } catch (InvalidDataException ex) {
      throw new MailDeliveryException(ex);
    }

    // Setup mail server
    Properties props = new Properties();
    props.put("mail.smtp.host", smtpConfiguration.getHost());
    props.put("mail.smtp.port", String.valueOf(smtpConfiguration.getPort()));
    // SMTP AUTH is requested only when the configuration has a username. The same authenticator
    // check is passed to the session below, so the flag and the credentials stay consistent.
    props.put("mail.smtp.auth", String.valueOf(smtpConfiguration.getAuthenticatorInstance() != null));

    // These properties hold only host, port and the auth flag, so the password never reaches this
    // log line.
    log.debug("Session properties = " + props);

    // Get a mail session
    Session session = Session.getInstance(props, smtpConfiguration.getAuthenticatorInstance());

    // Session.getInstance creates a new session on every delivery rather than the shared default
    // session. This lets each client use its own host and credentials.
    Message message = new MimeMessage(session);
    try {
      // Set the FROM field
      log.debug("Setting sender: " + sender.toString(true));

      // With a display name, the name is encoded as UTF-8 in the header, and the three-argument
      // constructor can throw UnsupportedEncodingException. A malformed address makes
      // InternetAddress throw AddressException, a MessagingException. Both end up as
      // MailDeliveryException below.
      if (MiscUtil.isEmpty(sender.getName())) {
        message.setFrom(new InternetAddress(sender.getMailAddress()));
      } else {
        message.setFrom(new InternetAddress(sender.getMailAddress(), sender.getName(), "UTF-8"));
      }

      // Reply-To
      if (replyTo != null) {
        log.debug("Setting reply-to: " + replyTo.toString(true));

        if (MiscUtil.isEmpty(replyTo.getName())) {
          message.setReplyTo(new InternetAddress[] { new InternetAddress(replyTo.getMailAddress()) });
        } else {
          message.setReplyTo(new InternetAddress[] { new InternetAddress(replyTo.getMailAddress(), replyTo.getName(), "UTF-8") });
        }
      }

      // Recipients
      for (MailAddress recipient : recipients) {
        log.debug("Adding recipient: " + recipient.toString(true));
        if (MiscUtil.isEmpty(recipient.getName())) {
          message.addRecipient(recipient.getMailAddressType().getRecipientType(), new InternetAddress(recipient.getMailAddress()));
        } else {
          message.addRecipient(recipient.getMailAddressType().getRecipientType(),
                               new InternetAddress(recipient.getMailAddress(), recipient.getName(), "UTF-8"));
        }
      }

      // TO
      for (MailAddress recipientTO : recipientsTO) {
        log.debug("Adding recipient as TO: " + recipientTO.toString(true));
        if (MiscUtil.isEmpty(recipientTO.getName())) {
          message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipientTO.getMailAddress()));
        } else {
          message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipientTO.getMailAddress(), recipientTO.getName(), "UTF-8"));
        }
      }

      // CC
      for (MailAddress recipientCC : recipientsCC) {
        log.debug("Adding recipient as CC: " + recipientCC.toString(true));
        if (MiscUtil.isEmpty(recipientCC.getName())) {
          message.addRecipient(Message.RecipientType.CC, new InternetAddress(recipientCC.getMailAddress()));
        } else {
          message.addRecipient(Message.RecipientType.CC, new InternetAddress(recipientCC.getMailAddress(), recipientCC.getName(), "UTF-8"));
        }
      }

      // BCC
      for (MailAddress recipientBCC : recipientsBCC) {
        log.debug("Adding recipient as BCC: " + recipientBCC.toString(true));
        if (MiscUtil.isEmpty(recipientBCC.getName())) {
          message.addRecipient(Message.RecipientType.BCC, new InternetAddress(recipientBCC.getMailAddress()));
        } else {
          message.addRecipient(Message.RecipientType.BCC, new InternetAddress(recipientBCC.getMailAddress(), recipientBCC.getName(), "UTF-8"));
        }
      }

      // Message Subject
      if (subject != null) {
        log.debug("Setting subject to \"" + subject + "\".");
        message.setSubject(subject);
      }

      if (MiscUtil.isNotEmpty(xmailer)) {
        // encodeText turns non-ASCII text into an RFC 2047 encoded word, so the header stays
        // ASCII. Plain ASCII is left unchanged.
        message.setHeader("X-Mailer", MimeUtility.encodeText(xmailer));
        log.debug("Setting xmailer = \"" + xmailer + "\"");
      }

      if (sentDate != null) {
        message.setSentDate(sentDate);
        log.debug("Setting sent date = " + DateTimeUtil.formatTimeStamp(sentDate));
      }

      // Set content
      Multipart multipart = new MimeMultipart();
      MimeBodyPart messageBodyPart = new MimeBodyPart();

      // Check for message body (html or text message)
      if ((htmlBody != null) || (text != null)) {
        // Fill the message
        if (htmlBody == null) {
          log.debug("Text body = \"" + text + "\".");
          messageBodyPart.setText((text != null ? text : ""), "UTF-8");
        } else {
          // An empty or null charset falls back to UTF-8. A set value is pasted into the content
          // type unchecked, e.g. "ISO-8859-1" gives "text/html; charset=ISO-8859-1". The string
          // must therefore match how the html was written.
          if (MiscUtil.isEmpty(htmlBodyCharset)) {
            log.debug("HTML body = \"" + htmlBody + "\", charset=\"UTF-8\".");
            messageBodyPart.setContent(htmlBody, "text/html; charset=UTF-8");
          } else {
            log.debug("HTML body = \"" + htmlBody + "\", charset=\"" + htmlBodyCharset + "\".");
            messageBodyPart.setContent(htmlBody, "text/html; charset=" + htmlBodyCharset);
          }
        }

        multipart.addBodyPart(messageBodyPart);
      }

      // Attachments
      for (Attachment attachment : attachments) {
        log.debug("Adding attachment: " + attachment);

        // Each attachment needs a new part. Reusing the body part would overwrite the body already
        // added to the multipart.
        messageBodyPart = new MimeBodyPart();
        // The attachment's MIME type becomes this part's Content-Type.
        messageBodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getData(), attachment.getMimeType())));
        // The file name is carried in the part's Content-Disposition header.
        messageBodyPart.setFileName(attachment.getFileName());
        multipart.addBodyPart(messageBodyPart);
      }

      // Put parts in message
      message.setContent(multipart);

      // Send the message
      Transport.send(message);
    } catch (SendFailedException ex) {
      // In case of sending failure the invalid, sent and unsent addresses are logged.
      String msg = ex.getMessage() + " (invalid addresses = " + Arrays.toString(ex.getInvalidAddresses()) +
                   ", valid sent addresses = " + Arrays.toString(ex.getValidSentAddresses()) +
                   ", valid unsent addresses = " + Arrays.toString(ex.getValidUnsentAddresses()) + ")";

      // Full address detail appears only in this log entry. The thrown exception keeps just the
      // message text, not the original exception.
      log.error(msg);

      throw new MailDeliveryException(ex.getMessage());
    } catch (UnsupportedEncodingException ex) {
      // Raised when a display name cannot be encoded for the header.
      throw new MailDeliveryException(ex.getMessage());
    } catch (MessagingException ex) {
      // SendFailedException is a subclass of MessagingException, so its catch must stay before
      // this one.
      throw new MailDeliveryException(ex.getMessage());
    }
  }
}
