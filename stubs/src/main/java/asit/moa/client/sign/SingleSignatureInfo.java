/*
 * Stand-in for the MOA client class asit.moa.client.sign.SingleSignatureInfo, which no registry
 * serves: the references of one signature and where it is embedded.
 */
package asit.moa.client.sign;

import asit.moa.client.SOAPTransport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Element;

public class SingleSignatureInfo {

  private final List<SignReference> references = new ArrayList<SignReference>();
  private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
  private boolean securityLayerConform;
  private Element document;
  private String xpath;
  private int insertBefore;

  public void addReference(SignReference reference) {
    references.add(reference);
  }

  public void setIsSecurityLayerConform(boolean securityLayerConform) {
    this.securityLayerConform = securityLayerConform;
  }

  /**
   * The signature goes below the node that xpath selects in the document, before its child number
   * insertBefore (after the last one if there is no such child).
   */
  public void setDocumentToEmbed(Element document, String xpath, int insertBefore) {
    this.document = document;
    this.xpath = xpath;
    this.insertBefore = insertBefore;
  }

  /**
   * @param attributeName
   *            the declaration's name, e.g. "xmlns:p"
   */
  public void addDocumentToEmbedNamespace(String attributeName, String uri) {
    namespaces.put(attributeName, uri);
  }

  void appendTo(Element parent) {
    Element info = SOAPTransport.append(parent, "SingleSignatureInfo", null);
    info.setAttribute("SecurityLayerConformity", String.valueOf(securityLayerConform));
    for (SignReference reference : references) {
      reference.appendTo(info);
    }
    Element create = SOAPTransport.append(info, "CreateSignatureInfo", null);
    SOAPTransport.append(create, "CreateSignatureEnvironment", null).appendChild(
        parent.getOwnerDocument().importNode(document, true));
    Element location = SOAPTransport.append(create, "CreateSignatureLocation", xpath);
    location.setAttribute("Index", String.valueOf(insertBefore));
    for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
      location.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, namespace.getKey(), namespace.getValue());
    }
  }
}
