/*
 * Extracts the verification result from a MOA VerifyCMSSignatureResponse DOM element into plain
 * fields. These hold the signer's subject and issuer names, serial number and certificate, the
 * public authority and qualified certificate flags, and the signature and certificate check codes.
 * The parsing constructor first resets every field through the no-argument constructor, then reads
 * each value by XPath. A value is stored only when its node exists, so absent data leaves the
 * defaults in place. The setters are protected, so instances are filled by code in this package,
 * such as the client that copies its verification date in after construction.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.util.XMLUtil;

import iaik.asn1.structures.Name;
import iaik.ixsil.util.Utils;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/***
 *  Response to a VerifyCMSSignatureRequest
 */
public final class VerifyCMSSignatureResponse {

	private Date dateOfVerification;
	/**
	 * The raw response element, kept so callers can read data not mapped to fields; it is set only
	 * after parsing succeeds.
	 */
	private Element verifyCMSSignatureResponse;
    private final Logger log = Logger.getLogger(getClass());


	/**
	 * Signing subject of the certificate.
	 */
	private Name subjectName;
	
	/**
	 * Issuer of the certificate.
	 */
	private Name issuerName;
	
	/**
	 * Serial number of the certificate.
	 */
	private BigInteger subjectSerialNumber;
	
	/**
	 * Certificate of the signing subject.
	 */
	private X509Certificate subjectCertificate;
	
	private boolean publicAuthority;
	
	private boolean qualifiedCertificate;
	
	private String publicAuthorityCode;
	
	/**
	 * Left at -1 when the response carries no SignatureCheck code.
	 */
	private int signatureCheckCode;
	
	/**
	 * Left at -1 when the response carries no CertificateCheck code.
	 */
	private int certificateCheckCode;
	
	public Date getDateOfVerification() {
		return dateOfVerification;
	}

	protected void setDateOfVerification(Date dateOfVerification) {
		this.dateOfVerification = dateOfVerification;
	}

	/**
	 * Sets the defaults a response keeps for any value it lacks: null references, false flags and
	 * -1 check codes.
	 */
	protected VerifyCMSSignatureResponse() {
		dateOfVerification = null;
		verifyCMSSignatureResponse = null;
		subjectName = null;
		issuerName = null;
		subjectSerialNumber = null;
		subjectCertificate = null;
		publicAuthority = false ;
		qualifiedCertificate = false;
		publicAuthorityCode = null;
		signatureCheckCode = -1;
		certificateCheckCode = -1;
	}

	protected void setCertificateCheckCode(int certificateCheckCode) {
		this.certificateCheckCode = certificateCheckCode;
	}

	protected void setSignatureCheckCode(int signatureCheckCode) {
		this.signatureCheckCode = signatureCheckCode;
	}

	public int getCertificateCheckCode() {
		return certificateCheckCode;
	}
	
	public int getSignatureCheckCode() {
		return signatureCheckCode;
	}

	public Element getVerifyCMSSignatureResponse() {
		return verifyCMSSignatureResponse;
	}

	public Name getSubjectName() {
		return subjectName;
	}

	protected void setSubjectName(Name subjectName) {
		this.subjectName = subjectName;
	}

	protected void setIssuerName(Name issuerName) {
		this.issuerName = issuerName;
	}

	protected void setSubjectSerialNumber(BigInteger subjectSerialNumber) {
		this.subjectSerialNumber = subjectSerialNumber;
	}

	protected void setPublicAuthority(boolean publicAuthority) {
		this.publicAuthority = publicAuthority;
	}

	public String getPublicAuthorityCode() {
		return publicAuthorityCode;
	}

	protected void setPublicAuthorityCode(String publicAuthorityCode) {
		this.publicAuthorityCode = publicAuthorityCode;
	}

	protected void setQualifiedCertificate(boolean qualifiedCertificate) {
		this.qualifiedCertificate = qualifiedCertificate;
	}

	public boolean isPublicAuthority() {
		return publicAuthority;
	}

	public boolean isQualifiedCertificate() {
		return qualifiedCertificate;
	}

	public X509Certificate getSubjectCertificate() {
		return subjectCertificate;
	}

	protected void setSubjectCertificate(X509Certificate subjectCertificate) {
		this.subjectCertificate = subjectCertificate;
	}

	public Name getIssuerName() {
		return issuerName;
	}

	public BigInteger getSubjectSerialNumber() {
		return subjectSerialNumber;
	}

	protected void setVerifyCMSSignatureResponse(
			Element verifyCMSSignatureResponse) {
		this.verifyCMSSignatureResponse = verifyCMSSignatureResponse;
	}
	
	/**
	 * A null element is rejected with NullPointerException before any parsing. Any failure during
	 * extraction, such as a malformed DN, a non-decimal serial, bad Base64 or certificate bytes,
	 * or a non-integer code, is wrapped in VerifyCMSSignatureClientException and no object
	 * results.
	 */
	protected VerifyCMSSignatureResponse(Element response) throws VerifyCMSSignatureClientException {
		this();
		if (response == null) {
			throw new NullPointerException("Element must not be null.");
		}
		// XPathAPI resolves the moa and dsig prefixes from the namespace declarations on this
		// detached element, so these URIs must match the ones the response uses.
		Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
		nsNode.setAttribute("xmlns:moa","http://reference.e-government.gv.at/namespace/moa/20020822#");
		nsNode.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
		try {
			// The // axis finds the response element anywhere under the given node, for example
			// inside the SOAP Body. If none is found, every field keeps its default but the
			// element is still stored.
			Node responseNode = XPathAPI.selectSingleNode(response, "//moa:VerifyCMSSignatureResponse",nsNode);
			if (responseNode != null) {
				// All certificate data is read relative to SignerInfo/X509Data; when that node is
				// missing, only the two check codes can be set.
				Node x509DataNode = XPathAPI.selectSingleNode(responseNode, "moa:SignerInfo/dsig:X509Data",nsNode);
				if (x509DataNode != null) {
					Node subjectName = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509SubjectName/text()", nsNode);
					if (subjectName != null) {
						log.debug("Found X509 Subject DN: " + subjectName.getNodeValue());
						RFC2253NameParser parser = new RFC2253NameParser(subjectName.getNodeValue());
						setSubjectName(parser.parse());
					}
					Node x509IssuerSerialNode = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509IssuerSerial", nsNode);
					if (x509IssuerSerialNode != null) {
						Node issuerName = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509IssuerName/text()", nsNode);
						if (issuerName != null) {
							log.debug("Found X509 Issuer DN: " + issuerName.getNodeValue());
							RFC2253NameParser parser = new RFC2253NameParser(issuerName.getNodeValue());
							setIssuerName(parser.parse());
						}
						Node serial = XPathAPI.selectSingleNode(x509IssuerSerialNode, "dsig:X509SerialNumber/text()", nsNode);
						if (serial != null) {
							log.debug("Found X509 Serial: " + serial.getNodeValue());
							// BigInteger parses the text as decimal, so "4660" becomes 4660; hex
							// text would throw and abort construction.
							setSubjectSerialNumber(new BigInteger(serial.getNodeValue()));
						}
					}
					Node cert = XPathAPI.selectSingleNode(x509DataNode, "dsig:X509Certificate/text()", nsNode);
					if (cert != null) {
						log.debug("Found X509 Certficate:");
						// The element text is Base64 decoded to bytes, which are then parsed into
						// a certificate object.
						setSubjectCertificate(new X509Certificate(Utils.base64Decode(cert.getNodeValue().getBytes())));
					}
					// The element's presence alone sets the flag; the code is optional and stays
					// null if absent.
					Node publicAuthority = XPathAPI.selectSingleNode(x509DataNode, "./moa:PublicAuthority", nsNode);
					if (publicAuthority != null) {
						log.debug("Found Public Authority");
						setPublicAuthority(true);
						Node authorityCode = XPathAPI.selectSingleNode(publicAuthority, "./moa:Code/text()", nsNode);
						if (authorityCode != null) {
							log.debug("Found authority code: " + authorityCode.getNodeValue());
							setPublicAuthorityCode(authorityCode.getNodeValue());
						}
					}
					Node qualifiedCertificate = XPathAPI.selectSingleNode(x509DataNode, "./moa:QualifiedCertificate", nsNode);
					if (qualifiedCertificate != null) {
						log.debug("Found Qualified Certificate");
						setQualifiedCertificate(true); 
					}
				}
				// The check codes are read relative to the response element rather than X509Data,
				// so they are found even when signer data is missing.
				Node sigCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:SignatureCheck/moa:Code/text()", nsNode);
				if (sigCheckNode != null) {
					log.debug("Found Signature Check code: " + sigCheckNode.getNodeValue());
					setSignatureCheckCode(Integer.parseInt(sigCheckNode.getNodeValue()));
				}
				Node certCheckNode = XPathAPI.selectSingleNode(responseNode, "moa:CertificateCheck/moa:Code/text()", nsNode);
				if (certCheckNode != null) {
					log.debug("Found Certificate Check code: " + certCheckNode.getNodeValue());
					setCertificateCheckCode(Integer.parseInt(certCheckNode.getNodeValue()));
				}	
			}
		} catch (Exception e) {
			throw new VerifyCMSSignatureClientException(e); 
		}
		// This runs only after all extraction has succeeded, because an exception above leaves the
		// constructor first.
		setVerifyCMSSignatureResponse(response);
	}
	
	@Override
	public String toString() {
		// Reflection lists every field, including the full certificate and DOM element, so the
		// output can be long.
		return ToStringBuilder.reflectionToString(this);
	}

	
}
