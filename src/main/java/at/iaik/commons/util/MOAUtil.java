package at.iaik.commons.util;

import asit.moa.client.ClientFactory;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;
import asit.moa.client.id.MOAIDPrincipal;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.internal.InternalLogger;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOAProfile;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.moa.profile.MOASSProfile;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.ixsil.algorithms.TransformImplXSLT;
import iaik.ixsil.exceptions.AlgorithmException;

import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

import org.apache.axis.message.SOAPBodyElement;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers around the MOA signature creation and verification clients and plain SOAP calls.
 * Client, request and algorithm errors reach callers as MOAException.
 */
public final class MOAUtil {

	private static Logger log = Logger.getLogger(MOAUtil.class);

	public static final String MOA_NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/moa/20020822#";

	/**
	 * Signs the Document doc by MOA defined by moaSSProfile
	 * 
	 * @param doc
	 *            Document to be signed
	 * @param moaSSProfile
	 *            MOASSProfile containing the MOASS Client to sign the Document
	 * @return Document with XML Signature
	 */
	public static Document signDocumentByMOA(Document doc, MOASSProfile moaSSProfile) {
		return signDocumentByMOA(doc, null, moaSSProfile);
	}

	/**
	 * Signs the Document doc by MOA with given parameters
	 * 
	 * @param doc
	 * @param moaURL
	 * @param serviceURI
	 * @param keyIdentifier
	 * @return Document with XML Signature
	 */
	public static Document signDocumentByMOA(Document doc, String moaURL, String serviceURI, String keyIdentifier) {
		return signDocumentByMOA(doc, null, moaURL, serviceURI, keyIdentifier);
	}

	/**
	 * Signs the Document doc with the stylesheet stylesheet by MOA with given parameters
	 * 
	 * @param doc
	 * @param stylesheet
	 * @param moaURL
	 * @param serviceURI
	 * @param keyIdentifier
	 * @return Document with XML Signature
	 */
	public static Document signDocumentByMOA(Document doc, Document stylesheet, final String moaURL,
			final String serviceURI, final String keyIdentifier) {
		// Fixed profile built from the three arguments. Its setters do nothing, so the values stay
		// as passed. Every getMOASSClient call builds a new client.
		MOASSProfile moassProfile = new MOASSProfile() {

			public String getKeyIdentifier() {
				return keyIdentifier;
			}

			public CreateSignatureClient getMOASSClient() {
				CreateSignatureClient client = null;
				try {
					client = ClientFactory.getSignatureClient();
					client.setKeyIdentifier(getKeyIdentifier());
					// The address is the connection URL passed through
					// MiscUtil.removeSucceedingSlash, then "/", then serviceURI.
					client.setDefaultAddress(new StringBuffer().append(MiscUtil.removeSucceedingSlash(moaURL))
							.append("/").append(serviceURI).toString());
				} catch (ClientException e) {
					throw new MOAException(e.getMessage(), e);
				}
				return client;
			}

			public void setKeyIdentifier(String keyIdentifier) {

			}

			public String getConnectionUrl() {
				return moaURL;
			}

			public String getServiceUri() {
				return serviceURI;
			}

			public void setConnectionUrl(String connectionUrl) {
			}

			public void setServiceUri(String serviceUri) {
			}

		};

		return signDocumentByMOA(doc, stylesheet, moassProfile);
	}

	/**
	 * Signs the Document doc with the stylesheet stylesheet by MOA defined by moaSSProfile
	 * 
	 * @param doc
	 * @param stylesheet
	 * @param moaSSProfile
	 * @return Document with XML Signature
	 */
	public static Document signDocumentByMOA(Document doc, Document stylesheet, MOASSProfile moaSSProfile) {

		Element element = doc.getDocumentElement();
		// XPath to the root element by its qualified name. For example, a root "doc:Invoice" gives
		// "/doc:Invoice". Its prefix is declared to MOA further down so that this path resolves.
		String xpath = new StringBuffer().append("/").append(element.getNodeName()).toString();
		// Inserting at an index equal to the child count places the signature after the last
		// existing child of the root.
		int insertBefore = element.getChildNodes().getLength();
		String namespaceURI = element.getNamespaceURI();
		String namespacePrefix = element.getPrefix();

		log.debug(new StringBuffer().append("preparing MOA signature request: ").append("xpath = \"").append(xpath)
				.append("\", ").append("insert at node #").append(insertBefore).append(", ")
				.append((namespaceURI != null && namespacePrefix != null) ? (new StringBuffer()
						.append("namespace=xmlns:").append(namespacePrefix).append("=\"").append(namespaceURI).append(
								"\"").toString()) : "").append(", ").append("Stylesheet ").append(
				stylesheet != null ? "present" : "n/a").toString());
		Element signedDocument = null;
		Document docSigned = null;

		try {
			// The signature is embedded in the document it signs. This transform keeps the
			// signature element out of its own digest.
			Transform envelopedSigTrafo = new TransformImplEnvelopedSignature();
			Transform[] trafos = null;
			MetaInfo metaInfo = null;

			// With a stylesheet, the signed data is the XSLT output in canonical form, declared as
			// text/html. Transform order matters: the enveloped signature is removed first, then
			// XSLT runs, then canonicalisation.
			if (stylesheet != null) {
				Transform c14nTrafo = new TransformImplCanonicalXML();
				TransformImplXSLT xsltTrafo = new TransformImplXSLT();
				xsltTrafo.setStyleSheet(stylesheet.getDocumentElement(), null);
				trafos = new Transform[] { envelopedSigTrafo, xsltTrafo, c14nTrafo };
				metaInfo = ClientFactory.getMetaInfo("text/html", null);
			} else {
				trafos = new Transform[] { envelopedSigTrafo };
				metaInfo = ClientFactory.getMetaInfo("text/xml", null);
			}

			SignReference signRef = ClientFactory.getSignReference();
			signRef.setMetaInfo(metaInfo);
			// In XML Signature an empty reference URI denotes the whole enclosing document, which
			// the enveloped transform above expects.
			signRef.setReference("");
			signRef.setStructure(0);
			signRef.setTransformations(trafos);

			SingleSignatureInfo sig = ClientFactory.getSingleSignatureInfo();
			sig.addReference(signRef);
			sig.setIsSecurityLayerConform(true);
			sig.setDocumentToEmbed(element, xpath, insertBefore);
			// The prefix declaration is passed only when the root has both a prefix and a
			// namespace. An unprefixed root needs no declaration for the XPath.
			if (namespaceURI != null && namespacePrefix != null) {
				sig.addDocumentToEmbedNamespace(new StringBuffer().append("xmlns:").append(namespacePrefix).toString(),
						namespaceURI);
			}

			CreateSignatureClient moassClient = moaSSProfile.getMOASSClient();
			moassClient.setSingleSignatureInfos(new SingleSignatureInfo[] { sig });
			// The full request is serialised only when internal logging and debug are both on,
			// since this is expensive.
			if (InternalLogger.isEnabled() && log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("MOASS request = ").append(
						XMLUtil.toString(moassClient.getRequest())).toString());
			}
			log.debug("sending MOASS request...");
			signedDocument = moassClient.sendSignatureRequest();
			log.debug("successfully sent");

			if (InternalLogger.isEnabled() && log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("signed Document = ").append(XMLUtil.toString(signedDocument))
						.toString());
			}

			// A null element from the client yields a null return value rather than an exception.
			if (signedDocument != null) {
				docSigned = XMLUtil.createDocumentFromElement(signedDocument);
			}

		} catch (AlgorithmException e) {
			throw new MOAException(e.getMessage(), e);
		} catch (ClientException e) {
			throw new MOAException(e.getMessage(), e);
		} catch (RequestException e) {
			throw new MOAException(e.getMessage(), e);
		}

		return docSigned;

	}

	/**
	 * Verifys the document doc by MOA using moaspProfile
	 * 
	 * @param doc
	 * @param moaspProfile
	 * @return VerifyResult from MOA
	 */
	public static VerifyResult verifyDocumentByMOA(Document doc, MOASPProfile moaspProfile) {
		return verifySignatureByMOA(doc, null, null, moaspProfile);
	}

	/**
	 * Verifys the document doc by MOA at location signLocation and with specific namespaces using moaspProfile
	 * 
	 * @param doc
	 * @param signLocation
	 * @param ctx
	 * @param moaspProfile
	 * @return VerifyResult from MOA
	 */
	public static VerifyResult verifySignatureByMOA(Document doc, String signLocation, NamespaceContextImpl ctx,
			MOASPProfile moaspProfile) {
		return verifySignatureByMOA(doc, signLocation, null, ctx, moaspProfile);
	}

	/**
	 * Verifys the document doc by MOA at location signLocation and with specific namespaces using moaspProfile, verify date
	 * can be specified
	 * 
	 * @param doc
	 * @param signLocation
	 * @param date
	 * @param ctx
	 * @param moaspProfile
	 * @return VerifyResult from MOA
	 */
	public static VerifyResult verifySignatureByMOA(Document doc, String signLocation, Date date, NamespaceContextImpl ctx,
			MOASPProfile moaspProfile) {
		return verifySignatureByMOA(doc, signLocation, date, false, ctx, moaspProfile);
	}

	/**
	 * Verifys the document doc by MOA at location signLocation and with specific namespaces using moaspProfile, verify date
	 * can be specified, the hash input flag sets whether the verified hashvalues are send back by MOA
	 * 
	 * @param doc
	 * @param signLocation
	 * @param date
	 * @param returnHashInput
	 * @param ctx
	 * @param moaspProfile
	 * @return VerifyResult from MOA
	 */
	public static VerifyResult verifySignatureByMOA(Document doc, String signLocation, Date date,
			boolean returnHashInput, NamespaceContextImpl ctx, MOASPProfile moaspProfile) {

		VerifyResult result = null;

		try {
			VerifySignatureClient moaspClient = moaspProfile.getMOASPClient();
			moaspClient.setContent(doc.getDocumentElement());

			// The namespace context is read only when a signature location is given. Without a
			// location, ctx is ignored.
			if (MiscUtil.isNotEmpty(signLocation)) {
				if (ctx != null) {
					Enumeration<String> prefixes = ctx.getRegisteredPrefixes();
					while (prefixes.hasMoreElements()) {
						String prefix = prefixes.nextElement();
						String namespace = ctx.getNamespaceURI(prefix);
						log.debug(new StringBuffer().append("Adding namespace ").append(
								XMLUtil.formatNamespace(prefix, namespace)).append(".").toString());
						moaspClient.addAdditionalNamespace(prefix, namespace);
					}
				}

				log.debug(new StringBuffer().append("Setting signature location to \"").append(signLocation).append(
						"\".").toString());
				moaspClient.setSignatureLocation(signLocation);
			} else {
				// Fallback location "//dsig:Signature" matches signature elements anywhere in the
				// document. The "dsig" prefix is bound to the XML Signature namespace here, so the
				// document's own prefix for it does not matter.
				String dsNamespacePrefix = "dsig";
				String dsNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
				String xPath = "//".concat(dsNamespacePrefix).concat(":").concat("Signature");
				moaspClient.addAdditionalNamespace(dsNamespacePrefix, dsNamespaceURI);

				log.warn(new StringBuffer().append("No signature location provided. Assuming location ").append("\"")
						.append(xPath).append("\".").toString());
				moaspClient.setSignatureLocation(xPath);
			}

			log.debug(new StringBuffer().append("Return of hash input data is turned ").append(
					returnHashInput ? "ON" : "OFF").append(".").toString());
			moaspClient.setReturnHashInputData(returnHashInput);

			// When date is null, no verification date is set on the client.
			if (date != null) {
				moaspClient.setDate(date);
			}

			if (InternalLogger.isEnabled() && log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("MOASP request = ").append(
						XMLUtil.toString(moaspClient.getRequest())).toString());
			}

			result = moaspClient.sendVerifyRequest();

			if (InternalLogger.isEnabled() && log.isDebugEnabled()) {
				log.debug(new StringBuffer().append("MOASP response = ").append(
						XMLUtil.toString(result.getVerifyXMLSignatureResponse())).toString());
			}

		} catch (ClientException e) {
			throw new MOAException(e.getMessage(), e);
		}

		return result;

	}

	/**
	 * Sends SOAP-Request to the MOA Service using the connection parameters url and service
	 * 
	 * @param request
	 * @param url
	 * @param service
	 * @return SOAP-Response from the MOA
	 */
	public static Document sendMOARequestWithoutConfiguration(Element request, String url, String service) {
		Document responseAsDocument = null;

		// A null or empty service name falls back to the service QName "MOARequest".
		String qname = MiscUtil.isEmpty(service) ? "MOARequest" : service;

		try {
			ServiceFactory factory = ServiceFactory.newInstance();
			Service ss = factory.createService(new QName(qname));
			Call call = ss.createCall();

			SOAPBodyElement reqSOAPElement = new SOAPBodyElement(request);
			SOAPBodyElement[] reqBodyEntries = new SOAPBodyElement[] { reqSOAPElement };

			// The request is sent to url as given. No slash handling is done here, unlike the
			// signing path.
			call.setTargetEndpointAddress(url);
			long startTime = System.currentTimeMillis();

			log.debug("Sending MOA-Request to " + url + "...");
			Vector response = (Vector) call.invoke(reqBodyEntries);
			// Only the first body element of the response is used. Any further entries are
			// dropped.
			SOAPBodyElement resBody = (SOAPBodyElement) response.get(0);

			responseAsDocument = resBody.getAsDocument();
			log.debug(new StringBuffer().append("MOA-Request finished after ").append(
					System.currentTimeMillis() - startTime).append(" ms.").toString());
		} catch (Exception e) {
			throw new MOAException(e.getMessage(), e);
		}

		return responseAsDocument;
	}

	public static Document sendMOARequest(MOAProfile moaProfile, Element request) {
		return sendMOARequestWithoutConfiguration(request, moaProfile.getConnectionUrl(), moaProfile.getServiceUri());
	}

	/**
	 * Converts a custom Principal implementation into a MOAID Principal, using reflection.
	 * 
	 * @param p
	 * @return a MOAIDPrincipal instance, or <b>null</b>, if <code>p == null</code>
	 */
	public static MOAIDPrincipal convertToMOAIDPrincipal(Principal p) {
		if (p == null) {
			return null;
		}

		// Fields are copied by reflection. p must have all fourteen getters below as public
		// no-argument methods, because getMethod finds only public ones. Their results must also
		// fit the casts. Otherwise the first failure aborts the copy with MOAException.
		MOAIDPrincipal principal = new MOAIDPrincipal(null, null, null);

		try {
			principal.setPseudonym((String) p.getClass().getMethod("getPseudonym").invoke(p));
			principal.setPassword((String) p.getClass().getMethod("getPassword").invoke(p));
			principal.setNameIdentifier((String) p.getClass().getMethod("getNameIdentifier").invoke(p));
			principal.setAuthority((String) p.getClass().getMethod("getAuthority").invoke(p));
			principal.setLoginTime((Date) p.getClass().getMethod("getLoginTime").invoke(p));
			principal.setFamilyName((String) p.getClass().getMethod("getFamilyName").invoke(p));
			principal.setGivenName((String) p.getClass().getMethod("getGivenName").invoke(p));
			principal.setNameQualifier((String) p.getClass().getMethod("getNameQualifier").invoke(p));
			principal.setDateOfBirth((String) p.getClass().getMethod("getDateOfBirth").invoke(p));
			principal.setRoles((String[]) p.getClass().getMethod("getRoles").invoke(p));
			principal.setStatusCode((String) p.getClass().getMethod("getStatusCode").invoke(p));
			principal.setBaseId((String) p.getClass().getMethod("getBaseId").invoke(p));
			principal.setSamlAssertion((Element) p.getClass().getMethod("getSamlAssertion").invoke(p));
			principal.setBkuURL((String) p.getClass().getMethod("getBkuURL").invoke(p));

		} catch (Exception e) {
			throw new MOAException(e.getMessage(), e);
		}

		return principal;
	}

	// no constructor for utility class
	private MOAUtil() {
	}

}
