/*
 * Builds a MOA VerifyCMSSignatureRequest SOAP envelope, sends it through the inherited multipart
 * sender and wraps the reply in a VerifyCMSSignatureResponse. Callers must set the CMS signature
 * and trust profile ID, both required by validateData. They may also set a verification time,
 * signatory indices and the signed data object before sending. generateRequest fills the five
 * template slots from this state, and the verification date is also copied onto the returned
 * response.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import asit.moa.client.exception.ClientException;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClient;
import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;
import at.iaik.commons.util.ConvertUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;

public class VerifyCMSSignatureClient extends MOAMultipartClient implements ValidData{
	private static final String TEMPLATE_0_SIGNATORIES = " Signatories=\"{0}\"";
	private static final String TEMPLATE_1_SIGNING_TIME = "<moa:DateTime>{0}</moa:DateTime>";
	private static final String TEMPLATE_3_DATA_OBJECT = "<moa:DataObject><moa:Content Reference=\"formdata:fileupload\"/></moa:DataObject>";
	/**
	 * Slot {0} sits inside the start tag so it can add an attribute, and {1} and {3} are optional
	 * elements that become empty strings when unused. {2} holds the Base64 signature and {4} the
	 * trust profile ID.
	 */
	private static final String TEMPLATE_VERIFY_CMS_SIGNATURE_REQUEST_TEMPLATE = 
		 "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
		 "<soapenv:Body>" +
		 "<moa:VerifyCMSSignatureRequest{0} " +
		 "xmlns:moa=\"http://reference.e-government.gv.at/namespace/moa/20020822#\">" +
		 "{1}" +
		 "<moa:CMSSignature>{2}</moa:CMSSignature>" +
		 "{3}" +
		 "<moa:TrustProfileID>{4}</moa:TrustProfileID>" +
		 "</moa:VerifyCMSSignatureRequest>" +
		 "</soapenv:Body>" +
		 "</soapenv:Envelope>";
		
		private Date dateOfVerification;
		private String trustProfileID;
		private byte[] cmsSignature;
		/**
		 * A TreeSet keeps the indices sorted and unique, which fixes their order in the
		 * Signatories attribute.
		 */
		private TreeSet<Integer> signatories = new TreeSet<Integer>();
		
	    public VerifyCMSSignatureClient() throws ClientException {
	      super();  
	      dateOfVerification = null;
	      cmsSignature = null;
	      trustProfileID = null;
	    }
	
	@Override
	public String generateRequest() throws MOAMultipartClientException {
		try {
			// Validation runs first, so the signature and trust profile slots below are never
			// filled from null or empty values.
			validateData();
		} catch (InvalidDataException e) {
			throw new MOAMultipartClientException(e);
		}
		MessageFormat request = new MessageFormat(TEMPLATE_VERIFY_CMS_SIGNATURE_REQUEST_TEMPLATE);
		Object[] args = new Object[5];
        // 0. Signatories inclusive attribute name.
		if (!signatories.isEmpty()) {
			StringBuffer buffer = new StringBuffer();
			Iterator<Integer> it = signatories.iterator();
			while (it.hasNext()) {
				Integer index = it.next();
				buffer.append(index);
				if (it.hasNext()) {
					buffer.append(" ");
				}
			}
			// Indices 3, 1 and 3, for example, give the set [1, 3], the buffer "1 3" and the
			// attribute Signatories="1 3" with a leading space, placed directly after the element
			// name.
			args[0] = MessageFormat.format(TEMPLATE_0_SIGNATORIES, buffer.toString()); 
		} else {
			args[0] = "";
		}
		// 1. Verification time.
		if (dateOfVerification != null) {
			args[1] = MessageFormat.format(TEMPLATE_1_SIGNING_TIME, DateTimeUtil.formatXMLDateTimeString(dateOfVerification));
		} else {
			args[1] = "";
		}
		// 2. CMS Signature.
		args[2] = ConvertUtil.toBase64String(cmsSignature);
		// 3. Document.
		if (MiscUtil.isNotEmpty(getDataObject())) {
			args[3] = TEMPLATE_3_DATA_OBJECT;
		} else {
			args[3] = "";
		}
		// 4. ID of trust profile to reference.
		args[4] = trustProfileID;
		return request.format(args);
	}
	
	/**
	 * Every failure is rethrown as VerifyCMSSignatureClientException, including validation,
	 * transport and response parsing errors.
	 */
	public VerifyCMSSignatureResponse sendVerifyCMSSignatureRequest(String address) throws VerifyCMSSignatureClientException {
		try {
			VerifyCMSSignatureResponse result = new VerifyCMSSignatureResponse(sendRequest(address));
			// The response does not read a time from the reply; it carries the date this client
			// sent, which is null if none was set.
			result.setDateOfVerification(dateOfVerification);
			return result;
		} catch (Exception e) {
			throw new VerifyCMSSignatureClientException(e);
		}
	}

	public void setDateOfVerification(Date dateOfVerification) {
		this.dateOfVerification = dateOfVerification;
	}

	/**
	 * Adds to the indices already collected, whereas setSignator replaces them.
	 */
	public void addSignator(int... signatorIndices) {
		signatories.addAll(Arrays.asList(ArrayUtils.toObject(signatorIndices)));
	}

	public void setTrustProfileID(String id) {
		this.trustProfileID = id;
	}

	public void setCMSSignature(byte[] cmsSignature) {
		this.cmsSignature = cmsSignature;
	}
	
    /**
     * Validates, whether the data has been specified correctly.
     * @throws InvalidDataException Thrown if the data has not been set up correctly.
     */
    public void validateData() throws InvalidDataException {
        if (MiscUtil.isEmpty(cmsSignature)) {
            throw new InvalidDataException("CMS signature data must not be null or empty.");
        }
        if (MiscUtil.isEmpty(trustProfileID)) {
        	throw new InvalidDataException("Trustprofile id must not be null or empty.");
        }
    }

	/**
	 * Discards any previously added indices first. Called with no arguments, it leaves the set
	 * empty, so the Signatories attribute is omitted.
	 */
	public void setSignator(int... signatorIndices) {
		signatories = new TreeSet<Integer>();
		signatories.addAll(Arrays.asList(ArrayUtils.toObject(signatorIndices)));
	}

	/**
	 * @see at.iaik.commons.moa.sp.multipart.MOAMultipartClient#getSOAPAction()
	 */
	@Override
	public String getSOAPAction() {
		return "VerifyCMSSignatureAction";
	}
	
	public VerifyCMSSignatureResponse sendVerifyCMSSignatureRequest() throws VerifyCMSSignatureClientException {
		return sendVerifyCMSSignatureRequest(getEndpointAddress());
	}
}
