/*
 * Tests the MOAUtil helpers for signing and verifying XML and for sending raw requests, all
 * against one MOAServer shared by the class. sign returns a signed copy of a small invoice
 * document. profile builds a minimal MOASPProfile whose client posts straight to the given URL.
 * value reads one response field by its local name in the MOA namespace. A reflective test fills
 * every setter of an MOAIDPrincipal and compares each getter of its converted copy.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import asit.moa.client.id.MOAIDPrincipal;
import asit.moa.client.verify.VerifySignatureClient;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOASPProfile;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;
import java.util.Date;

import moa.server.MOAServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MOAUtilTest {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
  /**
   * The root has one child, so a signed copy is expected to hold two: the Amount element plus the
   * enveloped dsig Signature.
   */
  private static final String DOC = "<doc:Invoice xmlns:doc=\"urn:invoice\"><doc:Amount>100</doc:Amount></doc:Invoice>";

  private static HttpServer server;
  private static String url;

  @BeforeAll
  static void start() throws Exception {
    server = MOAServer.start(0);
    url = "http://localhost:" + server.getAddress().getPort();
  }

  @AfterAll
  static void stop() {
    server.stop(0);
  }

  private static Document parse(String xml) throws Exception {
    return XMLUtil.parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  private static Document sign() throws Exception {
    return MOAUtil.signDocumentByMOA(parse(DOC), url + "/", "moa/services/SignatureCreation", "KG_test");
  }

  /** A profile whose client posts to its connection URL. */
  private static MOASPProfile profile(final String connectionUrl) {
    return new MOASPProfile() {
      public VerifySignatureClient getMOASPClient() {
        return new VerifySignatureClient(connectionUrl);
      }

      public String getConnectionUrl() {
        return connectionUrl;
      }

      public String getServiceUri() {
        return "SignatureVerification";
      }

      // Both setters are empty, so the URL and the service URI always stay as passed to profile.
      public void setConnectionUrl(String connectionUrl) {
      }

      public void setServiceUri(String serviceUri) {
      }
    };
  }

  /** The text of the answer's first element with this local name in the MOA namespace. */
  private static String value(Node answer, String localName) {
    // A Document is searched directly, and any other node through its owner document, so the
    // search covers the whole response rather than just the node's subtree.
    Document doc = answer instanceof Document ? (Document) answer : answer.getOwnerDocument();
    Node node = doc.getElementsByTagNameNS(MOAUtil.MOA_NAMESPACE_URI, localName).item(0);
    // Null marks an absent element, which verifyDocument expects for HashInputData.
    return node == null ? null : node.getTextContent();
  }

  @Test
  void signDocument() throws Exception {
    Element root = sign().getDocumentElement();
    // The signature is expected as the last child, after the original Amount element.
    Node signature = root.getLastChild();
    assertEquals(DSIG, signature.getNamespaceURI());
    assertEquals("Signature", signature.getLocalName());
    assertEquals(2, root.getChildNodes().getLength());

    Document stylesheet = parse("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"xml\"/><xsl:template match=\"/\"><html><body><xsl:value-of select=\".\"/></body></html>"
        + "</xsl:template></xsl:stylesheet>");
    // With a stylesheet, the second Transform element of the signature is expected to be the XSLT
    // transform, with the stylesheet element embedded as its first child.
    Element signed = MOAUtil.signDocumentByMOA(parse(DOC), stylesheet, url, "moa", "KG_test").getDocumentElement();
    Element xslt = (Element) ((Element) signed.getLastChild()).getElementsByTagNameNS(DSIG, "Transform").item(1);
    assertEquals("http://www.w3.org/TR/1999/REC-xslt-19991116", xslt.getAttribute("Algorithm"));
    assertEquals("stylesheet", xslt.getFirstChild().getLocalName());

    // A document whose root is not an XSLT stylesheet is refused with MOAException.
    assertThrows(MOAException.class, () -> MOAUtil.signDocumentByMOA(parse(DOC), parse("<html/>"), url, "moa", "KG_test"));
  }

  @Test
  void verifyDocument() throws Exception {
    Document signed = sign();
    // This profile URL already names the full verification service path, while the later location
    // test passes only the bare server URL.
    MOASPProfile profile = profile(url + "/moa/services/SignatureVerification");
    Element response = MOAUtil.verifyDocumentByMOA(signed, profile).getVerifyXMLSignatureResponse();
    assertEquals("0", value(response, "SignatureCheck"));
    assertEquals("0", value(response, "CertificateCheck"));
    // This call does not ask for hash input and none comes back; the location test passes true and
    // receives it.
    assertNull(value(response, "HashInputData"));

    // Changing the signed Amount from 100 to 999 makes the reference digest no longer match, so
    // the signature check turns to 1.
    signed.getDocumentElement().getFirstChild().setTextContent("999");
    assertEquals("1", value(MOAUtil.verifyDocumentByMOA(signed, profile).getVerifyXMLSignatureResponse(),
        "SignatureCheck"));

    // no signature to find
    assertThrows(MOAException.class, () -> MOAUtil.verifyDocumentByMOA(parse(DOC), profile));
  }

  @Test
  void verifySignatureAtLocationAndDate() throws Exception {
    // The XPath prefixes i and sig are bound here on their own, independent of the prefix doc used
    // in the document.
    NamespaceContextImpl ctx = new NamespaceContextImpl("i", "urn:invoice");
    ctx.addNamespace("sig", DSIG);
    // The true flag asks for hash input data, which comes back Base64 encoded.
    Element response = MOAUtil.verifySignatureByMOA(sign(), "/i:Invoice/sig:Signature", new Date(946684800000L), true,
        ctx, profile(url)).getVerifyXMLSignatureResponse();
    assertEquals("0", value(response, "SignatureCheck"));
    // the certificate was not yet valid in 2000
    assertEquals("1", value(response, "CertificateCheck"));
    // The decoded hash input is the signed invoice XML, so it must contain the Amount element
    // exactly as written.
    String hashInput = new String(Base64.getDecoder().decode(value(response, "HashInputData")), StandardCharsets.UTF_8);
    assertTrue(hashInput.contains("<doc:Amount>100</doc:Amount>"), hashInput);
  }

  @Test
  void sendRequest() throws Exception {
    // The request element is built by the MOA client library alone, with the dsig prefix bound for
    // the signature XPath; MOAUtil then sends it in two ways.
    VerifySignatureClient client = new VerifySignatureClient(url);
    client.setContent(sign().getDocumentElement());
    client.addAdditionalNamespace("dsig", DSIG);
    client.setSignatureLocation("//dsig:Signature");
    Element request = client.getRequest();

    // Without configuration, the caller supplies the base URL and the service name; sendMOARequest
    // takes both from the profile instead.
    Document answer = MOAUtil.sendMOARequestWithoutConfiguration(request, url + "/moa", "SignatureVerification");
    assertEquals("VerifyXMLSignatureResponse", answer.getDocumentElement().getLocalName());
    assertEquals("0", value(answer, "SignatureCheck"));
    answer = MOAUtil.sendMOARequest(profile(url), request);
    assertEquals("VerifyXMLSignatureResponse", answer.getDocumentElement().getLocalName());

    Element unknown = parse("<moa:UnknownRequest xmlns:moa=\"" + MOAUtil.MOA_NAMESPACE_URI + "\"/>").getDocumentElement();
    // An unknown request type sent without a service name is expected to fail with MOAException.
    assertThrows(MOAException.class, () -> MOAUtil.sendMOARequestWithoutConfiguration(unknown, url, null));
  }

  @Test
  void convertToMOAIDPrincipal() throws Exception {
    // All three constructor arguments are null, and every value is then set through its setter.
    MOAIDPrincipal source = new MOAIDPrincipal(null, null, null);
    int n = 0;
    for (Method setter : MOAIDPrincipal.class.getMethods()) {
      Class<?> type = setter.getParameterTypes().length == 1 ? setter.getParameterTypes()[0] : null;
      if (setter.getName().startsWith("set")) {
        n++;
        // Each value follows the parameter type: a Date of n milliseconds, a one-element role
        // array, a new element named a plus n, or otherwise the string value plus n. The counter n
        // keeps all values distinct, so a swapped field in the copy would show.
        setter.invoke(source, type == Date.class ? new Date(n) : type == String[].class ? new String[] { "role" + n }
            : type == Element.class ? parse("<a" + n + "/>").getDocumentElement() : "value" + n);
      }
    }
    // The count pins the number of set methods at 14, so the getter comparison below covers a
    // known set of fields.
    assertEquals(14, n);
    MOAIDPrincipal copy = MOAUtil.convertToMOAIDPrincipal(source);
    for (Method getter : MOAIDPrincipal.class.getMethods()) {
      // Every no-argument getter must agree between source and copy; arrays are compared element
      // by element because array equals compares identity.
      if (getter.getName().startsWith("get") && getter.getParameterTypes().length == 0) {
        Object expected = getter.invoke(source);
        if (expected instanceof String[]) {
          assertArrayEquals((String[]) expected, (String[]) getter.invoke(copy));
        } else {
          assertEquals(expected, getter.invoke(copy), getter.getName());
        }
      }
    }

    // A lambda principal is not an MOAIDPrincipal and is refused, while null is converted to null.
    Principal plain = () -> "plain";
    assertThrows(MOAException.class, () -> MOAUtil.convertToMOAIDPrincipal(plain));
    assertNull(MOAUtil.convertToMOAIDPrincipal(null));
  }
}
