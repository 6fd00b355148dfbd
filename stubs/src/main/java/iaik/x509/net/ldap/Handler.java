/*
 * Stand-in for the class iaik.x509.net.ldap.Handler, which no registry serves: the URL stream
 * handler for ldap: URLs, opening an LdapURLConnection.
 */
package iaik.x509.net.ldap;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

  @Override
  protected URLConnection openConnection(URL url) {
    return new LdapURLConnection(url);
  }

  @Override
  protected int getDefaultPort() {
    return 389;
  }
}
