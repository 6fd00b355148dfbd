/*
 * Stand-in for the MOA client class asit.moa.client.verify.VerifySignatureClient, which no registry
 * serves: sends a VerifyXMLSignatureRequest to a MOA SP server.
 */
package asit.moa.client.verify;

import asit.moa.client.SOAPTransport;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import at.iaik.commons.util.DateTimeUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Element;

public class VerifySignatureClient {

  private final String address;
  private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
  private Element content;
  private String signatureLocation;
  private boolean returnHashInputData;
  private Date date;

  /**
   * @param address
   *            the URL of the server's verification service
   */
  public VerifySignatureClient(String address) {
    this.address = address;
  }

  /**
   * @param content
   *            the root element of the signed document
   */
  public void setContent(Element content) {
    this.content = content;
  }

  /**
   * Declares a prefix for the signature location.
   */
  public void addAdditionalNamespace(String prefix, String uri) {
    namespaces.put(prefix, uri);
  }

  /**
   * @param signatureLocation
   *            XPath to the dsig:Signature element
   */
  public void setSignatureLocation(String signatureLocation) {
    this.signatureLocation = signatureLocation;
  }

  public void setReturnHashInputData(boolean returnHashInputData) {
    this.returnHashInputData = returnHashInputData;
  }

  /**
   * @param date
   *            the time the certificate is checked at (now if not set)
   */
  public void setDate(Date date) {
    this.date = date;
  }

  public Element getRequest() {
    Element request = SOAPTransport.createRequest("VerifyXMLSignatureRequest");
    if (date != null) {
      SOAPTransport.append(request, "DateTime", DateTimeUtil.formatXMLDateTimeString(date));
    }
    Element info = SOAPTransport.append(request, "VerifySignatureInfo", null);
    SOAPTransport.append(info, "VerifySignatureEnvironment", null).appendChild(
        request.getOwnerDocument().importNode(content, true));
    Element location = SOAPTransport.append(info, "VerifySignatureLocation", signatureLocation);
    for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
      location.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + namespace.getKey(), namespace.getValue());
    }
    if (returnHashInputData) {
      SOAPTransport.append(request, "ReturnHashInputData", null);
    }
    return request;
  }

  public VerifyResult sendVerifyRequest() throws ClientException {
    try {
      return new VerifyResult(SOAPTransport.send(address, getRequest()));
    } catch (RequestException e) {
      throw new ClientException(e.getMessage(), e);
    }
  }
}
