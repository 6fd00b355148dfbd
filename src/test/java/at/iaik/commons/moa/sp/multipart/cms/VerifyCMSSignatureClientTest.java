/*
 * Runs VerifyCMSSignatureClient against a MOAServer started for the test class, with CMS
 * signatures made by Bouncy Castle. setUp issues a certificate for a signer key from a separate CA
 * key; sign wraps data in a SignedData with that signer and certificate, either detached or
 * encapsulated. The client helper builds a request carrying the signature, the data object and the
 * trust profile "Test". The tests read the check codes, the signer details and the verification
 * time from the response, and provoke failures both before and after sending.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.iaik.commons.data.InvalidDataException;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import moa.server.MOAServer;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VerifyCMSSignatureClientTest {

  /**
   * Milliseconds in one day; this sets the certificate's validity window and a verification time
   * beyond it.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;
  /**
   * The serial has 21 digits, which is beyond the range of long, so the response has to carry it
   * intact as a BigInteger.
   */
  private static final BigInteger SERIAL = new BigInteger("123456789012345678901");
  private static final byte[] DATA = "Data to sign".getBytes();

  private static HttpServer server;
  private static String address;
  private static KeyPair keys;
  private static X509CertificateHolder holder;
  private static X509Certificate cert;

  @BeforeAll
  static void setUp() throws Exception {
    server = MOAServer.start(0);
    // The port is read back from the running server, so the tests do not depend on a fixed port.
    address = "http://localhost:" + server.getAddress().getPort() + "/";
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(256);
    // The CA key only signs the certificate, while keys holds the signer's pair that signs the CMS
    // content.
    KeyPair ca = generator.generateKeyPair();
    keys = generator.generateKeyPair();
    long now = System.currentTimeMillis();
    // The certificate is valid from one day before setup to one day after, so a verification time
    // two days ahead falls past its end.
    holder = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA,O=Test"), SERIAL,
        new Date(now - DAY), new Date(now + DAY), new X500Name("CN=Signer,O=Test"),
        keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(ca.getPrivate()));
    cert = new JcaX509CertificateConverter().getCertificate(holder);
  }

  @AfterAll
  static void tearDown() {
    server.stop(0);
  }

  private static byte[] sign(byte[] data, boolean encapsulate) throws Exception {
    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
        new JcaDigestCalculatorProviderBuilder().build()).build(
        new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate()), holder));
    generator.addCertificate(holder);
    // With encapsulate false the content is left out, so the request must carry it as the data
    // object; with true the content travels inside the signature.
    return generator.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded();
  }

  private static VerifyCMSSignatureClient client(byte[] signature, byte[] data) throws Exception {
    VerifyCMSSignatureClient client = new VerifyCMSSignatureClient();
    client.setCMSSignature(signature);
    client.setTrustProfileID("Test");
    client.setDataObject(data);
    return client;
  }

  @Test
  void verifiesDetachedSignatureOverDataObject() throws Exception {
    VerifyCMSSignatureClient client = client(sign(DATA, false), DATA);
    // The signature holds one signer info; the failures test shows that naming signer 2 instead
    // leads to a server fault.
    client.addSignator(1);
    Date at = new Date();
    client.setDateOfVerification(at);
    VerifyCMSSignatureResponse response = client.sendVerifyCMSSignatureRequest(address);
    // Subject and issuer are compared in the RFC 2253 string form that X500Principal.getName
    // returns.
    assertEquals(cert.getSubjectX500Principal().getName(), response.getSubjectName().getName());
    assertEquals(cert.getIssuerX500Principal().getName(), response.getIssuerName().getName());
    assertEquals(SERIAL, response.getSubjectSerialNumber());
    assertArrayEquals(cert.getEncoded(), response.getSubjectCertificate().getEncoded());
    // A code of 0 is the passing result for both checks; the next test expects 1 when the data or
    // the time is wrong.
    assertEquals(0, response.getSignatureCheckCode());
    assertEquals(0, response.getCertificateCheckCode());
    assertEquals(at, response.getDateOfVerification());
  }

  @Test
  void checkCodesFollowDataAndVerificationTime() throws Exception {
    // signature over other data, at a time after the certificate expired
    VerifyCMSSignatureClient client = client(sign("Other data".getBytes(), false), DATA);
    // Two days from now lies one day past the certificate's end date set in setUp.
    client.setDateOfVerification(new Date(System.currentTimeMillis() + 2 * DAY));
    VerifyCMSSignatureResponse response = client.sendVerifyCMSSignatureRequest(address);
    assertEquals(1, response.getSignatureCheckCode());
    assertEquals(1, response.getCertificateCheckCode());
    // encapsulated content, no data object: one part only
    response = client(sign(DATA, true), null).sendVerifyCMSSignatureRequest(address);
    assertEquals(0, response.getSignatureCheckCode());
    assertEquals(0, response.getCertificateCheckCode());
  }

  @Test
  void failures() throws Exception {
    // no trust profile: refused while the request is generated, before it is sent
    VerifyCMSSignatureClient client = client(sign(DATA, false), DATA);
    client.setTrustProfileID(null);
    VerifyCMSSignatureClientException e = assertThrows(VerifyCMSSignatureClientException.class,
        () -> client.sendVerifyCMSSignatureRequest(address));
    // The root cause shows that the missing profile was caught by data validation on the client
    // side, not by the server.
    assertInstanceOf(InvalidDataException.class, ExceptionUtils.getRootCause(e));
    // a signer the signature lacks: the server answers a fault
    VerifyCMSSignatureClient second = client(sign(DATA, false), DATA);
    second.addSignator(2);
    assertThrows(VerifyCMSSignatureClientException.class,
        () -> second.sendVerifyCMSSignatureRequest(address));
  }
}
