/*
 * Stand-in for the MOA SP/SS signature server, which no registry serves: an HTTP server answering
 * SOAP 1.1 requests. It creates and verifies XML signatures through the JDK's XML signature API, with
 * an RSA key and a self-signed certificate (BouncyCastle) made per key identifier on first use, and
 * hands multipart/related CMS verification requests to CMSVerifier.
 */
package moa.server;

import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.XMLUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XSLTTransformParameterSpec;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers CreateXMLSignatureRequest, VerifyXMLSignatureRequest and (multipart/related)
 * VerifyCMSSignatureRequest; anything else gets a SOAP fault with HTTP status 500.
 */
public final class MOAServer {

  static final String MOA = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  static final String DSIG = XMLSignature.XMLNS;
  static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String SECURE_VALIDATION = "org.jcp.xml.dsig.secureValidation";

  private static final Map<String, KeyStore.PrivateKeyEntry> KEYS = new HashMap<String, KeyStore.PrivateKeyEntry>();

  private MOAServer() {
  }

  /**
   * Starts the server on the loopback address; port 0 picks a free port.
   */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", MOAServer::handle);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("MOA server listening on http://localhost:" + server.getAddress().getPort() + "/");
  }

  private static void handle(HttpExchange exchange) throws IOException {
    byte[] body = exchange.getRequestBody().readAllBytes();
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    Document doc = XMLUtil.createEmptyDocument(true);
    Element envelope = doc.createElementNS(SOAP, "soapenv:Envelope");
    envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:soapenv", SOAP);
    envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:moa", MOA);
    envelope.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:dsig", DSIG);
    doc.appendChild(envelope);
    Element soapBody = append(envelope, SOAP, "soapenv:Body", null);
    int status = 200;
    try {
      Element answer;
      if (contentType != null && contentType.startsWith("multipart/related")) {
        answer = CMSVerifier.handle(contentType, body);
      } else {
        Element soap = XMLUtil.parseXML(new ByteArrayInputStream(body)).getDocumentElement();
        Element request = firstChild(firstChild(soap, "Body"), null);
        String name = request.getLocalName();
        if ("CreateXMLSignatureRequest".equals(name)) {
          answer = sign(request);
        } else if ("VerifyXMLSignatureRequest".equals(name)) {
          answer = verify(request);
        } else {
          throw new IllegalArgumentException("Unknown request " + name + ".");
        }
      }
      soapBody.appendChild(doc.importNode(answer, true));
    } catch (Exception e) {
      status = 500;
      Element fault = append(soapBody, SOAP, "soapenv:Fault", null);
      append(fault, null, "faultcode", "soapenv:Server");
      append(fault, null, "faultstring", String.valueOf(e));
    }
    byte[] answer = XMLUtil.toString(envelope).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, answer.length);
    OutputStream out = exchange.getResponseBody();
    out.write(answer);
    out.close();
  }

  /**
   * Signs the document of the request's moa:CreateSignatureEnvironment with an enveloped signature
   * placed at moa:CreateSignatureLocation (XPath text, Index attribute, namespace declarations).
   */
  private static Element sign(Element request) throws Exception {
    KeyStore.PrivateKeyEntry key = key(firstChild(request, "KeyIdentifier").getTextContent());
    Element info = firstChild(request, "SingleSignatureInfo");
    Element create = firstChild(info, "CreateSignatureInfo");
    Document doc = documentOf(firstChild(create, "CreateSignatureEnvironment"));
    Element location = firstChild(create, "CreateSignatureLocation");
    Node parent = select(doc, location);

    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    List<Reference> references = new ArrayList<Reference>();
    for (Element dataObjectInfo = firstChild(info, "DataObjectInfo"); dataObjectInfo != null;
        dataObjectInfo = nextSibling(dataObjectInfo, "DataObjectInfo")) {
      List<Transform> transforms = new ArrayList<Transform>();
      for (Element t = firstChild(firstChild(dataObjectInfo, "Transforms"), "Transform"); t != null;
          t = nextSibling(t, "Transform")) {
        String algorithm = t.getAttribute("Algorithm");
        Element stylesheet = firstChild(t, null);
        transforms.add(factory.newTransform(algorithm, Transform.XSLT.equals(algorithm)
            ? new XSLTTransformParameterSpec(new DOMStructure(stylesheet)) : (TransformParameterSpec) null));
      }
      references.add(factory.newReference(firstChild(dataObjectInfo, "DataObject").getAttribute("Reference"),
          factory.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null));
    }
    SignedInfo signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(
        CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
        factory.newSignatureMethod(SignatureMethod.RSA_SHA256, null), references);
    KeyInfoFactory keyInfos = factory.getKeyInfoFactory();

    Node next = parent.getChildNodes().item(Integer.parseInt(location.getAttribute("Index")));
    DOMSignContext context = next == null ? new DOMSignContext(key.getPrivateKey(), parent)
        : new DOMSignContext(key.getPrivateKey(), parent, next);
    context.putNamespacePrefix(DSIG, "dsig");
    context.setProperty(SECURE_VALIDATION, Boolean.FALSE);
    factory.newXMLSignature(signedInfo, keyInfos.newKeyInfo(Collections.singletonList(
        keyInfos.newX509Data(Collections.singletonList(key.getCertificate()))))).sign(context);

    Element response = XMLUtil.createEmptyDocument(true).createElementNS(MOA, "moa:CreateXMLSignatureResponse");
    append(response, MOA, "moa:SignatureEnvironment", null).appendChild(
        response.getOwnerDocument().importNode(doc.getDocumentElement(), true));
    return response;
  }

  /**
   * Validates the signature that moa:VerifySignatureLocation selects in the document of
   * moa:VerifySignatureEnvironment, at moa:DateTime if given.
   */
  private static Element verify(Element request) throws Exception {
    Element info = firstChild(request, "VerifySignatureInfo");
    Document doc = documentOf(firstChild(info, "VerifySignatureEnvironment"));
    Node signature = select(doc, firstChild(info, "VerifySignatureLocation"));
    // The verifying key comes from the first dsig:X509Certificate below the selected signature,
    // and any trust profile in the request is never read. Real MOA SP judges the signer against
    // such a profile.
    X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
        new ByteArrayInputStream(Base64.getMimeDecoder().decode(((Element) signature)
            .getElementsByTagNameNS(DSIG, "X509Certificate").item(0).getTextContent())));
    DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), signature);
    context.setProperty(SECURE_VALIDATION, Boolean.FALSE);
    context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
    XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
    boolean valid = xmlSignature.validate(context);

    Document out = XMLUtil.createEmptyDocument(true);
    Element response = out.createElementNS(MOA, "moa:VerifyXMLSignatureResponse");
    append(response, MOA, "moa:SignerInfo", null).appendChild(x509Data(out, cert));
    if (firstChild(request, "ReturnHashInputData") != null) {
      for (Iterator<?> i = xmlSignature.getSignedInfo().getReferences().iterator(); i.hasNext();) {
        Reference reference = (Reference) i.next();
        reference.validate(context);
        append(response, MOA, "moa:HashInputData", ConvertUtil.toBase64String(
            reference.getDigestInputStream().readAllBytes()));
      }
    }
    response.appendChild(checkCode(out, "SignatureCheck", valid ? 0 : 1));
    response.appendChild(checkCode(out, "CertificateCheck", certificateCode(cert, dateTime(request))));
    return response;
  }

  /**
   * The time of the request's moa:DateTime, or null if it has none.
   */
  static Date dateTime(Element request) {
    Element dateTime = firstChild(request, "DateTime");
    return dateTime == null ? null : Date.from(OffsetDateTime.parse(dateTime.getTextContent().trim()).toInstant());
  }

  /**
   * A dsig:X509Data with the certificate's subject, issuer and serial number and the certificate.
   */
  static Element x509Data(Document doc, X509Certificate cert) {
    Element data = doc.createElementNS(DSIG, "dsig:X509Data");
    append(data, DSIG, "dsig:X509SubjectName", cert.getSubjectX500Principal().getName());
    Element issuerSerial = append(data, DSIG, "dsig:X509IssuerSerial", null);
    append(issuerSerial, DSIG, "dsig:X509IssuerName", cert.getIssuerX500Principal().getName());
    append(issuerSerial, DSIG, "dsig:X509SerialNumber", cert.getSerialNumber().toString());
    try {
      append(data, DSIG, "dsig:X509Certificate", ConvertUtil.toBase64String(cert.getEncoded()));
    } catch (CertificateException e) {
      throw new IllegalArgumentException(e);
    }
    return data;
  }

  /**
   * A moa:{checkName} element holding moa:Code.
   */
  static Element checkCode(Document doc, String checkName, int code) {
    Element check = doc.createElementNS(MOA, "moa:" + checkName);
    append(check, MOA, "moa:Code", String.valueOf(code));
    return check;
  }

  /**
   * 0 if the certificate is valid at the given time (null: now), else 1.
   */
  static int certificateCode(X509Certificate cert, Date at) {
    // Real MOA SP builds the certificate chain and checks it against the trust profile named in
    // the request, including revocation. This stub checks only the certificate's validity period,
    // so a self-signed or unknown certificate within its dates gets code 0.
    try {
      cert.checkValidity(at == null ? new Date() : at);
      return 0;
    } catch (CertificateException e) {
      return 1;
    }
  }

  /**
   * The key and self-signed certificate of a key identifier, made on first use.
   */
  private static synchronized KeyStore.PrivateKeyEntry key(String keyIdentifier) throws Exception {
    // Real MOA SS signs only with the keys configured in its key groups and answers an unknown key
    // identifier with an error. This stub instead makes a new key for each identifier it has not
    // seen: a 2048-bit RSA key and a self-signed certificate with CN set to the identifier and O
    // set to MOA. The certificate is valid from one minute before creation for 365 days, and the
    // key is held only in memory for the life of the process.
    KeyStore.PrivateKeyEntry key = KEYS.get(keyIdentifier);
    if (key == null) {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      KeyPair pair = generator.generateKeyPair();
      X500Name name = new X500NameBuilder().addRDN(BCStyle.CN, keyIdentifier).addRDN(BCStyle.O, "MOA").build();
      long now = System.currentTimeMillis();
      X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
          BigInteger.valueOf(now), new Date(now - 60000L), new Date(now + 365L * 24 * 3600 * 1000), name,
          pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
      key = new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] { cert });
      KEYS.put(keyIdentifier, key);
    }
    return key;
  }

  /**
   * A new document holding a copy of the element's first child element.
   */
  private static Document documentOf(Element environment) {
    return XMLUtil.createDocumentFromElement(firstChild(environment, null));
  }

  /**
   * Evaluates the location element's XPath text on the document, prefixes resolving through the
   * declarations in scope at the location element.
   */
  private static Node select(Document doc, final Element location) throws Exception {
    javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        String uri = location.lookupNamespaceURI(prefix);
        return uri == null ? XMLConstants.NULL_NS_URI : uri;
      }

      public String getPrefix(String namespaceURI) {
        return location.lookupPrefix(namespaceURI);
      }

      public Iterator<String> getPrefixes(String namespaceURI) {
        return Collections.singletonList(getPrefix(namespaceURI)).iterator();
      }
    });
    Node node = (Node) xpath.evaluate(location.getTextContent().trim(), doc, XPathConstants.NODE);
    if (node == null) {
      throw new IllegalArgumentException("Nothing found at " + location.getTextContent() + ".");
    }
    return node;
  }

  /**
   * The first child element with the local name (any name if null), or null.
   */
  static Element firstChild(Element parent, String localName) {
    return parent == null ? null : next(parent.getFirstChild(), localName);
  }

  private static Element nextSibling(Element element, String localName) {
    return next(element.getNextSibling(), localName);
  }

  private static Element next(Node node, String localName) {
    for (; node != null; node = node.getNextSibling()) {
      if (node.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(node.getLocalName()))) {
        return (Element) node;
      }
    }
    return null;
  }

  private static Element append(Element parent, String namespaceURI, String qualifiedName, String text) {
    Element child = parent.getOwnerDocument().createElementNS(namespaceURI, qualifiedName);
    if (text != null) {
      child.setTextContent(text);
    }
    parent.appendChild(child);
    return child;
  }
}
