/*
 * Part of the stand-in for the MOA client library asit.moa.client, which no registry serves: posts a
 * request element in a SOAP 1.1 envelope over HTTP and reads the answer's body element.
 */
package asit.moa.client;

import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import at.iaik.commons.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class SOAPTransport {

  public static final String MOA_NAMESPACE = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  public static final String DSIG_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
  private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

  private SOAPTransport() {
  }

  /**
   * A new document whose root moa:{localName} declares the moa and dsig prefixes.
   */
  public static Element createRequest(String localName) {
    Document doc = XMLUtil.createEmptyDocument(true);
    Element request = doc.createElementNS(MOA_NAMESPACE, "moa:" + localName);
    request.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:moa", MOA_NAMESPACE);
    request.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:dsig", DSIG_NAMESPACE);
    doc.appendChild(request);
    return request;
  }

  /**
   * Appends a moa:{localName} child, with the text if not null.
   */
  public static Element append(Element parent, String localName, String text) {
    Element child = parent.getOwnerDocument().createElementNS(MOA_NAMESPACE, "moa:" + localName);
    if (text != null) {
      child.setTextContent(text);
    }
    parent.appendChild(child);
    return child;
  }

  /**
   * Posts the request and returns the first element in the answer's SOAP body.
   * 
   * @throws RequestException
   *             if the server answers a SOAP fault
   */
  public static Element send(String address, Element request) throws ClientException, RequestException {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
      connection.setRequestProperty("SOAPAction", "\"\"");
      OutputStream out = connection.getOutputStream();
      out.write(("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NAMESPACE + "\"><soapenv:Body>"
          + XMLUtil.toString(request) + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
      out.close();
      boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
      InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
      if (in == null) {
        throw new IOException("HTTP status " + connection.getResponseCode() + " without answer.");
      }
      Element body = firstElement(XMLUtil.parseXML(in).getDocumentElement().getFirstChild());
      Element answer = body == null ? null : firstElement(body.getFirstChild());
      in.close();
      if (!ok || answer == null || (SOAP_NAMESPACE.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName()))) {
        Node faultString = answer == null ? null : answer.getElementsByTagName("faultstring").item(0);
        throw new RequestException(faultString == null ? "No answer, HTTP status " + connection.getResponseCode()
            : faultString.getTextContent());
      }
      return answer;
    } catch (IOException e) {
      throw new ClientException(e.getMessage(), e);
    } catch (SAXException e) {
      throw new ClientException(e.getMessage(), e);
    }
  }

  /**
   * The node itself or its first following sibling that is an element, or null.
   */
  public static Element firstElement(Node node) {
    while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
      node = node.getNextSibling();
    }
    return (Element) node;
  }
}
