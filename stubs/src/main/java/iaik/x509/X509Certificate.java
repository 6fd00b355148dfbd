/*
 * Stand-in for the class iaik.x509.X509Certificate, which no registry serves: decodes a DER
 * certificate through the JDK's CertificateFactory.
 */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509Certificate {

  private final java.security.cert.X509Certificate certificate;

  /**
   * @throws CertificateException if the bytes are no DER encoded X.509 certificate.
   */
  public X509Certificate(byte[] encoded) throws CertificateException {
    certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(encoded));
  }

  public BigInteger getSerialNumber() {
    return certificate.getSerialNumber();
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return certificate.getEncoded();
  }

  @Override
  public String toString() {
    return "subject: " + certificate.getSubjectX500Principal() + ", issuer: " + certificate.getIssuerX500Principal()
        + ", serial: " + certificate.getSerialNumber();
  }
}
