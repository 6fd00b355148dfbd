package at.iaik.commons.ldap;

/**
 * Signals a failure while configuring LDAP mappings or retrieving certificates over LDAP.
 */
public class LDAPException extends Exception {

  private static final long serialVersionUID = 1L;

  public LDAPException(String message) {
    super(message);
  }

  public LDAPException(Throwable cause) {
    super(cause);
  }
}
