/*
 * Stand-in for the class iaik.asn1.structures.Name (an X.500 distinguished name), which no
 * registry serves: the members that the project calls, backed by the JDK's X500Principal.
 */
package iaik.asn1.structures;

import iaik.utils.RFC2253NameParserException;

import javax.security.auth.x500.X500Principal;

public class Name {

  private final X500Principal principal;

  public Name(X500Principal principal) {
    this.principal = principal;
  }

  /**
   * @return the name in RFC 2253 form; one name written with other spacing gives the same text.
   */
  public String getRFC2253String() throws RFC2253NameParserException {
    return principal.getName(X500Principal.RFC2253);
  }

  public String getName() {
    return principal.getName(X500Principal.RFC2253);
  }

  @Override
  public String toString() {
    return getName();
  }
}
