/*
 * Stand-in for the class iaik.utils.RFC2253NameParser, which no registry serves: parses an
 * RFC 2253 distinguished name through the JDK's X500Principal.
 */
package iaik.utils;

import iaik.asn1.structures.Name;

import javax.security.auth.x500.X500Principal;

public class RFC2253NameParser {

  private final String name;

  public RFC2253NameParser(String name) {
    this.name = name;
  }

  public Name parse() throws RFC2253NameParserException {
    try {
      return new Name(new X500Principal(name));
    } catch (IllegalArgumentException e) {
      throw new RFC2253NameParserException("Invalid RFC 2253 name: " + name, e);
    }
  }
}
