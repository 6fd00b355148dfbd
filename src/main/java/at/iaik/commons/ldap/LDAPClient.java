package at.iaik.commons.ldap;

import iaik.x509.X509Certificate;

import java.math.BigInteger;

/**
 * Retrieves X.509 certificates from an LDAP directory.
 */
public interface LDAPClient {

  /**
   * @return all certificates of the entries matching the given LDAP search filter.
   */
  X509Certificate[] retrieveCertificates(String filter) throws LDAPException;

  /**
   * @return the certificate with the given serial number, or null if there is none.
   * @throws LDAPException If the search fails or more than one certificate has that serial number.
   */
  X509Certificate retrieveCertificate(BigInteger serialNumber) throws LDAPException;
}
