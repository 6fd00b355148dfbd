/*
 * Sends a SOAP request to an HTTP endpoint as a multipart/related POST and parses the XML reply
 * into a DOM element. Subclasses supply the request XML through generateRequest and the SOAPAction
 * header through getSOAPAction, and sendRequest calls both on every send. Callers first set the
 * endpoint address and an optional binary data object, then call either sendRequest overload. When
 * a data object is set, it travels as a second part after the XML part.
 */
package at.iaik.commons.moa.sp.multipart;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public abstract class MOAMultipartClient {
  
  /**
   * Optional payload; when non-null, sendRequest attaches it as a second, binary part, otherwise
   * only the XML part is sent.
   */
  private byte[] dataObject;
  private String endpointAddress;
  private final Logger log = Logger.getLogger(getClass()); 
  
  public MOAMultipartClient () throws ClientException{
    super();
    endpointAddress = null;
    dataObject = null;
  }
  
  /**
   * Generates the request to send to the server.
   * 
   * @return The SOAPEnvelope containing the request.
   */

  public abstract String generateRequest() throws MOAMultipartClientException;

  /**
   * Any failure after the address check reaches the caller wrapped in MOAMultipartClientException,
   * including request generation, I/O, a non-200 status and XML parsing.
   */
  public Element sendRequest(String address) throws MOAMultipartClientException {
    if (MiscUtil.isEmpty(address)) {
      throw new MOAMultipartClientException("Endpoint address must not be null or empty.");	
    }
    try{
      String request = generateRequest();
      ExtendedStringPart xmlPart = new ExtendedStringPart("xmlPart", request , "UTF-8");
      xmlPart.setContentType("text/xml");
      // This content ID matches the start ID set on the entity below, which marks the XML part as
      // the root of the multipart/related message.
      xmlPart.setContentId("<xmlrequest>");
      Part[] parts;
      if (dataObject != null) {
        PartSource partSource = new ByteArrayPartSource("data.bin", dataObject);
        ExtendedFilePart filePart = new ExtendedFilePart("fileupload", partSource);
        // The CMS subclass refers to this part from its request XML as formdata:fileupload.
        filePart.setContentId("<fileupload>");
        filePart.setContentType("application/octet-stream");
        // The payload is raw bytes, so the part carries no charset parameter.
        filePart.setCharSet(null);      
        parts = new Part[] {xmlPart, filePart };
      } else {
        log.debug("Data object is empty. Skipping second part.");
        parts = new Part[] {xmlPart};
      }
      HttpMethodParams method_params = new HttpMethodParams();
      method_params.setContentCharset("UTF-8");
      PostMethod post_method = new PostMethod(address);
      post_method.setParams(method_params); 
      post_method.addRequestHeader("SOAPAction", getSOAPAction());
      MultipartRelatedEntity mprqe = new MultipartRelatedEntity(parts, post_method.getParams());
      mprqe.setContentType("text/xml");
      mprqe.setStartID("<xmlrequest>");
      post_method.setRequestEntity(mprqe);      
      HttpClient client = new HttpClient();
      int status = client.executeMethod(post_method);
      // Only 200 counts as success; a 500 reply, for example, is not parsed but reported with its
      // status code in the exception message.
      if (status != HttpStatus.SC_OK) {
        throw new VerifyCMSSignatureClientException("Http result state is not OK ("+status+").");
      }
      return XMLUtil.parseXML(post_method.getResponseBodyAsStream()).getDocumentElement(); 
    } catch(Exception e) {
      throw new MOAMultipartClientException(e);
    }
  }
  
  public abstract String getSOAPAction();


  public void setDataObject(byte[] dataObject) {
    this.dataObject = dataObject;
  }

  public void setEndpointAddress(String endpointAddress) {
    this.endpointAddress = endpointAddress;
  }

  /**
   * Uses the address stored by setEndpointAddress; a null or empty address fails before any
   * request is built.
   */
  public Element sendRequest() throws MOAMultipartClientException {
    if (MiscUtil.isEmpty(endpointAddress)) {
      throw new MOAMultipartClientException("Endpoint address must not be null or empty.");
    }
    return sendRequest(endpointAddress);
  }

  public byte[] getDataObject() {
    return dataObject;
  }
  
  public String getEndpointAddress() {
    return endpointAddress;
  } 

}
