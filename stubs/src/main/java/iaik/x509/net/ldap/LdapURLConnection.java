/*
 * Stand-in for the class iaik.x509.net.ldap.LdapURLConnection, which no registry serves:
 * searches below the URL's DN through the JDK's JNDI LDAP provider and gives the values of one
 * attribute as certificates. Request properties: "attributeDescription", "scope" (base, one, sub)
 * and "filter".
 */
package iaik.x509.net.ldap;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

public class LdapURLConnection extends URLConnection {

  private DirContext context;

  public LdapURLConnection(URL url) {
    super(url);
  }

  @Override
  public void connect() throws IOException {
    if (connected) {
      return;
    }
    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    env.put(Context.PROVIDER_URL, "ldap://" + url.getHost() + ":" + port);
    if (getConnectTimeout() > 0) {
      env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(getConnectTimeout()));
    }
    if (getReadTimeout() > 0) {
      env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(getReadTimeout()));
    }
    try {
      context = new InitialDirContext(env);
    } catch (NamingException e) {
      throw new IOException("Cannot connect to " + url + ": " + e, e);
    }
    connected = true;
  }

  /**
   * @return the values of the requested attribute of all matching entries, as X509Certificate[].
   */
  @Override
  public Object getContent() throws IOException {
    String scope = getRequestProperty("scope");
    SearchControls controls = new SearchControls();
    controls.setSearchScope("sub".equals(scope) ? SearchControls.SUBTREE_SCOPE
        : "one".equals(scope) ? SearchControls.ONELEVEL_SCOPE : SearchControls.OBJECT_SCOPE);
    controls.setReturningAttributes(new String[] { getRequestProperty("attributeDescription") });
    String filter = getRequestProperty("filter");
    connect();
    // the DN is the URL's path, percent-encoded; '+' separates RDN values and stays as it is
    String dn = URLDecoder.decode(url.getPath().replaceFirst("^/", "").replace("+", "%2B"), "UTF-8");
    List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    try {
      NamingEnumeration<SearchResult> results = context.search(new LdapName(dn),
          filter != null ? filter : "(objectClass=*)", controls);
      while (results.hasMore()) {
        // only the requested attribute is returned
        NamingEnumeration<? extends Attribute> attributes = results.next().getAttributes().getAll();
        while (attributes.hasMore()) {
          NamingEnumeration<?> values = attributes.next().getAll();
          while (values.hasMore()) {
            certificates.add(new X509Certificate((byte[]) values.next()));
          }
        }
      }
    } catch (NamingException e) {
      throw new IOException("LDAP search at " + url + " failed: " + e, e);
    } catch (CertificateException e) {
      throw new IOException("Invalid certificate at " + url + ": " + e, e);
    }
    return certificates.toArray(new X509Certificate[certificates.size()]);
  }

  public void disconnect() {
    if (context != null) {
      try {
        context.close();
      } catch (NamingException e) {
        // nothing left to release
      }
      context = null;
    }
    connected = false;
  }
}
