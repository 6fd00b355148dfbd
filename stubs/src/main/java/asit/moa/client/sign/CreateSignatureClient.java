/*
 * Stand-in for the MOA client class asit.moa.client.sign.CreateSignatureClient, which no registry
 * serves: sends a CreateXMLSignatureRequest to a MOA SS server.
 */
package asit.moa.client.sign;

import asit.moa.client.SOAPTransport;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Element;

public class CreateSignatureClient {

  private String keyIdentifier;
  private String defaultAddress;
  private SingleSignatureInfo[] singleSignatureInfos = new SingleSignatureInfo[0];

  public void setKeyIdentifier(String keyIdentifier) {
    this.keyIdentifier = keyIdentifier;
  }

  /**
   * @throws ClientException
   *             if the address is no URL
   */
  public void setDefaultAddress(String defaultAddress) throws ClientException {
    try {
      new URL(defaultAddress);
    } catch (MalformedURLException e) {
      throw new ClientException(e.getMessage(), e);
    }
    this.defaultAddress = defaultAddress;
  }

  public void setSingleSignatureInfos(SingleSignatureInfo[] singleSignatureInfos) {
    this.singleSignatureInfos = singleSignatureInfos;
  }

  public Element getRequest() {
    Element request = SOAPTransport.createRequest("CreateXMLSignatureRequest");
    SOAPTransport.append(request, "KeyIdentifier", keyIdentifier);
    for (SingleSignatureInfo info : singleSignatureInfos) {
      info.appendTo(request);
    }
    return request;
  }

  /**
   * Posts the request to the default address.
   * 
   * @return the root element of the signed document
   */
  public Element sendSignatureRequest() throws ClientException, RequestException {
    Element response = SOAPTransport.send(defaultAddress, getRequest());
    Element environment = (Element) response.getElementsByTagNameNS(SOAPTransport.MOA_NAMESPACE,
        "SignatureEnvironment").item(0);
    if (environment == null) {
      throw new RequestException("Answer without signature: " + response.getNodeName());
    }
    return SOAPTransport.firstElement(environment.getFirstChild());
  }
}
