/*
 * Exercises LDAPMapping parsing and the per-name instances of LDAPClientFactory against an
 * in-memory UnboundID directory on the loopback interface. startServer fills the directory once
 * with four person entries whose certificates share one issuer, and stopServer shuts it down after
 * all tests. The certificates test maps that issuer to the live port and looks certificates up by
 * serial number or by filter. The certificates and failures tests both register on the default
 * factory instance, which nothing here resets.
 */
package at.iaik.commons.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.iaik.commons.metadata.CommonsIAIK;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class LDAPClientFactoryTest {

  private static final String ISSUER = "CN=Test CA,O=Example";
  private static InMemoryDirectoryServer server;

  @BeforeAll
  public static void startServer() throws Exception {
    CommonsIAIK.init();
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
    // A null schema turns off schema checking, so the custom serial attribute and the binary
    // certificate attribute are stored without definitions.
    config.setSchema(null);
    // Port 0 lets the listener take any free port; the certificates test reads the real one back
    // with getListenPort.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    server = new InMemoryDirectoryServer(config);
    server.add(new Entry("dc=example,dc=com", new Attribute("objectClass", "domain")));
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    KeyPair keys = generator.generateKeyPair();
    // Serial 3 is given to two entries, user2 and user3, so a lookup by serial 3 matches two
    // entries, which the certificates test expects to fail; serials 1 and 2 each match one entry.
    int[] serials = { 1, 2, 3, 3 };
    for (int i = 0; i < serials.length; i++) {
      String cn = "user" + i;
      // All four certificates name ISSUER as issuer and are signed with one EC key pair; 86400000
      // ms makes each valid for one day from now.
      byte[] cert = new JcaX509v3CertificateBuilder(new X500Name(ISSUER), BigInteger.valueOf(serials[i]),
          new Date(), new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=" + cn), keys.getPublic())
          .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())).getEncoded();
      server.add(new Entry("cn=" + cn + ",dc=example,dc=com", new Attribute("objectClass", "person"),
          new Attribute("cn", cn), new Attribute("userCertificate;binary", cert),
          new Attribute("eidCertificateSerialNumber", String.valueOf(serials[i]))));
    }
    server.startListening();
  }

  @AfterAll
  public static void stopServer() {
    server.shutDown(true);
  }

  private static Name name(String name) throws Exception {
    return new RFC2253NameParser(name).parse();
  }

  @Test
  public void mappings() throws Exception {
    // The issuer string starts with a space and the URL has no port; the serial attribute name
    // falls back to eidCertificateSerialNumber when none is given.
    LDAPMapping mapping = new LDAPMapping(" " + ISSUER, "ldap://localhost/dc=example,dc=com");
    assertEquals("eidCertificateSerialNumber", mapping.getSerialNumberAttrName());
    Properties properties = new Properties();
    properties.setProperty("issuer.name", ISSUER);
    properties.setProperty("serialnumber.attrname", "serial");
    // Properties with an issuer and an attribute name but no ldap.url are rejected. Once the URL
    // is added they build a mapping, and without issuer.name they fail again.
    assertThrows(LDAPException.class, () -> new LDAPMapping(properties));
    properties.setProperty("ldap.url", "ldap://localhost:10389/o=other");
    LDAPMapping second = new LDAPMapping(properties);
    assertEquals("serial", second.getSerialNumberAttrName());
    assertEquals(10389, second.getLdapURL().getPort());
    properties.remove("issuer.name");
    assertThrows(LDAPException.class, () -> new LDAPMapping(properties));

    // Named instances are separate: "mappings" gets configured here, "other" stays empty, and
    // asking for "mappings" again returns the same object until reset.
    LDAPClientFactory factory = LDAPClientFactory.getInstance("mappings");
    assertFalse(factory.hasBeenConfigured());
    factory.registerMapping(mapping);
    factory.registerMapping(second);
    assertTrue(factory.hasBeenConfigured());
    // Both mappings name the same issuer, yet the first one registered is expected back, found
    // through a name written with extra spaces and lower-case attribute types.
    assertSame(mapping, factory.getMapping(name("cn = Test CA , o = Example")));
    assertSame(factory, LDAPClientFactory.getInstance("mappings"));
    assertFalse(LDAPClientFactory.getInstance("other").hasBeenConfigured());

    // After reset, the instance holds no mappings and getInstance hands out a new object for the
    // same name.
    factory.reset();
    assertFalse(factory.hasBeenConfigured());
    assertNull(factory.getMapping(name(ISSUER)));
    assertNotSame(factory, LDAPClientFactory.getInstance("mappings"));
  }

  @Test
  public void certificates() throws Exception {
    // The mapping points at the in-memory server's real port and base entry, so the client
    // searches the four entries added in startServer.
    LDAPClientFactory.getInstance().registerMapping(
        new LDAPMapping(ISSUER, "ldap://localhost:" + server.getListenPort() + "/dc=example,dc=com"));
    LDAPClient client = LDAPClientFactory.getInstance().createClient(name(ISSUER));
    // Serial 2 matches one entry and returns its certificate, serial 10 matches none and returns
    // null, and serial 3 matches two entries and raises LDAPException.
    assertEquals(BigInteger.TWO, client.retrieveCertificate(BigInteger.TWO).getSerialNumber());
    assertNull(client.retrieveCertificate(BigInteger.TEN));
    assertThrows(LDAPException.class, () -> client.retrieveCertificate(BigInteger.valueOf(3)));

    Set<BigInteger> serials = new TreeSet<BigInteger>();
    // The filter selects user0 and user2, whose serials are 1 and 3; the TreeSet makes the
    // comparison independent of result order.
    for (X509Certificate cert : client.retrieveCertificates("(|(cn=user0)(cn=user2))")) {
      serials.add(cert.getSerialNumber());
    }
    assertEquals(Set.of(BigInteger.ONE, BigInteger.valueOf(3)), serials);
  }

  @Test
  public void failures() throws Exception {
    // An issuer with no registered mapping is refused as soon as a client is requested.
    assertThrows(LDAPException.class, () -> LDAPClientFactory.getInstance().createClient(name("CN=Unknown CA")));
    int port;
    // The socket is bound to a free port and closed again at the end of the block, so the mapping
    // below points at a port the test itself no longer listens on, and retrieval is expected to
    // end in LDAPException.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
    LDAPClientFactory.getInstance().registerMapping(new LDAPMapping("CN=Silent CA", "ldap://localhost:" + port + "/o=x"));
    LDAPClient client = LDAPClientFactory.getInstance().createClient(name("CN=Silent CA"));
    assertThrows(LDAPException.class, () -> client.retrieveCertificate(BigInteger.ONE));
  }
}
