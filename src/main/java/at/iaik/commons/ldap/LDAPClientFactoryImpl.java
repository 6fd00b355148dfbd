package at.iaik.commons.ldap;

import iaik.asn1.structures.Name;

/**
 * Creates clients from the mappings registered with this factory.
 */
public class LDAPClientFactoryImpl extends LDAPClientFactory {

  /**
   * @return a client for the LDAP URL and serial number attribute mapped to the issuer.
   * @throws LDAPException If no mapping has been registered for the issuer.
   */
  public LDAPClient createClient(Name issuerName) throws LDAPException {
    LDAPMapping mapping = getMapping(issuerName);
    if (mapping == null) {
      throw new LDAPException("There is no ldap mapping for issuer \"" + issuerName + "\".");
    }
    return new LDAPClientImpl(mapping);
  }
}
