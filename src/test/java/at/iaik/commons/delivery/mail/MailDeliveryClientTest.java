package at.iaik.commons.delivery.mail;

import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.delivery.Attachment;

import java.util.Arrays;
import java.util.Date;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class MailDeliveryClientTest {

  private GreenMail greenMail;
  private SMTPConfiguration smtp;

  @BeforeEach
  void startServer() {
    // Port 0 lets the system choose a free port; the real port is read back for SMTPConfiguration.
    greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    greenMail.start();
    smtp = new SMTPConfiguration("127.0.0.1", greenMail.getSmtp().getPort());
  }

  @AfterEach
  void stopServer() {
    greenMail.stop();
  }

  /**
   * Sets configuration, sender and TO recipients; with no addresses none are added, and a null
   * configuration is passed on for the invalid data test.
   */
  private MailDeliveryClient client(SMTPConfiguration configuration, String... to) {
    MailDeliveryClient client = new MailDeliveryClient();
    client.setSMTPConfiguration(configuration);
    client.setSender(new MailAddress("sender@example.org"));
    for (String address : to) {
      client.addTORecipient(new MailAddress(address));
    }
    return client;
  }

  @Test
  void deliversTextMailWithAttachmentToEveryRecipient() throws Exception {
    MailDeliveryClient client = client(smtp);
    // The From checks below expect this display name, so this call must replace the sender set in
    // client().
    client.setSender(new MailAddress("sender@example.org", "Sänder Name"));
    client.setReplyTo(new MailAddress("reply@example.org"));
    client.addTORecipient(new MailAddress("to@example.org", "To Person"));
    client.addCCRecipient(new MailAddress("cc@example.org"));
    client.addBCCRecipient(new MailAddress("bcc@example.org"));
    MailAddress cc2 = new MailAddress("cc2@example.org");
    cc2.setMailAddressType(MailAddressType.CC);
    // addRecipient is given the type through the address, and cc2 is expected among the CC
    // recipients.
    client.addRecipient(cc2);
    client.setSubject("Subject");
    client.setText("Grüße");
    client.setXmailer("Mailer 1.0");
    // 1500000000000 ms is a whole second, so nothing is lost in the second-precision Date header
    // and the sent date can be compared exactly.
    Date sent = new Date(1500000000000L);
    client.setSentDate(sent);
    // Includes 0 and 255 so that binary bytes are checked to survive the transfer.
    byte[] data = { 0, 1, 2, (byte) 255 };
    client.addAttachment(new Attachment("a.bin", "application/octet-stream", data));
    client.deliver();

    // One copy per recipient arrives: to, cc, cc2 and bcc.
    assertEquals(4, greenMail.getReceivedMessages().length);
    for (String to : new String[] { "to", "cc", "cc2", "bcc" }) {
      MimeMessage m = greenMail.getManagers().getImapHostManager()
          .getInbox(greenMail.getUserManager().getUserByEmail(to + "@example.org")).getMessages().get(0).getMimeMessage();
      InternetAddress from = (InternetAddress) m.getFrom()[0];
      assertEquals("sender@example.org", from.getAddress());
      assertEquals("Sänder Name", from.getPersonal());
      assertEquals("[reply@example.org]", Arrays.toString(m.getReplyTo()));
      assertEquals("[To Person <to@example.org>]", Arrays.toString(m.getRecipients(RecipientType.TO)));
      // The test pins cc2 before cc, although cc was added first.
      assertEquals("[cc2@example.org, cc@example.org]", Arrays.toString(m.getRecipients(RecipientType.CC)));
      // No copy shows the BCC recipient in its headers, even though the bcc mailbox got one.
      assertNull(m.getRecipients(RecipientType.BCC));
      assertEquals("Subject", m.getSubject());
      assertEquals("Mailer 1.0", m.getHeader("X-Mailer", null));
      assertEquals(sent, m.getSentDate());
      Multipart multipart = (Multipart) m.getContent();
      // The text part comes first and the attachment second.
      assertEquals(2, multipart.getCount());
      assertTrue(multipart.getBodyPart(0).isMimeType("text/plain"));
      assertEquals("Grüße", multipart.getBodyPart(0).getContent());
      BodyPart attachment = multipart.getBodyPart(1);
      assertEquals("a.bin", attachment.getFileName());
      assertTrue(attachment.isMimeType("application/octet-stream"));
      assertArrayEquals(data, attachment.getInputStream().readAllBytes());
    }
  }

  @Test
  void deliversHtmlBodyWithCharset() throws Exception {
    MailDeliveryClient client = client(smtp, "to@example.org");
    client.setHtmlBody("<p>Grüße</p>");
    // The charset is set apart from the body; the test expects it as the charset parameter and the
    // text to decode unchanged.
    client.setHtmlBodyCharset("ISO-8859-1");
    client.deliver();

    BodyPart body = ((Multipart) greenMail.getReceivedMessages()[0].getContent()).getBodyPart(0);
    assertTrue(body.isMimeType("text/html"));
    assertEquals("ISO-8859-1", new ContentType(body.getContentType()).getParameter("charset"));
    assertEquals("<p>Grüße</p>", body.getContent());
  }

  @Test
  void authenticatesWithUsernameAndPassword() throws Exception {
    // Creates the login user and secret that the configuration below uses.
    greenMail.setUser("user@example.org", "user", "secret");
    SMTPConfiguration auth = new SMTPConfiguration("127.0.0.1", smtp.getPort(), "user", "secret");
    MailDeliveryClient client = client(auth, "to@example.org");
    client.setText("text");
    client.deliver();
    assertEquals(1, greenMail.getReceivedMessages().length);

    // The password changes on the same configuration after the client was built, and the next
    // delivery fails, so the client reads it at delivery; the count stays 1.
    auth.setPassword("wrong");
    assertThrows(MailDeliveryException.class, client::deliver);
    assertEquals(1, greenMail.getReceivedMessages().length);
  }

  @Test
  void refusesInvalidDataBeforeConnecting() {
    MailDeliveryClient bothBodies = client(smtp, "to@example.org");
    bothBodies.setText("text");
    bothBodies.setHtmlBody("<p>html</p>");
    // The five cases are: no SMTP configuration, no recipient, port 65536 (above 65535), an
    // address with a space, and both text and HTML bodies. Each must fail with an
    // InvalidDataException as cause.
    for (MailDeliveryClient client : new MailDeliveryClient[] { client(null, "to@example.org"), client(smtp),
        client(new SMTPConfiguration("127.0.0.1", 65536), "to@example.org"),
        client(smtp, "to@example.org", "to example.org"), bothBodies }) {
      assertInstanceOf(InvalidDataException.class, assertThrows(MailDeliveryException.class, client::deliver).getCause());
    }
    // None of the refused deliveries reached the server.
    assertEquals(0, greenMail.getReceivedMessages().length);
  }
}
