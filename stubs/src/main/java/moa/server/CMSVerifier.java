/*
 * Part of the stand-in for the MOA SP/SS signature server (see MOAServer), which no registry serves:
 * verifies the CMS signature of a multipart/related VerifyCMSSignatureRequest with BouncyCastle.
 */
package moa.server;

import at.iaik.commons.util.XMLUtil;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Answers a VerifyCMSSignatureRequest sent as multipart/related: the start part holds the SOAP
 * envelope, a data object reference "formdata:NAME" names the part with Content-ID &lt;NAME&gt;.
 */
public final class CMSVerifier {

  private CMSVerifier() {
  }

  /**
   * Verifies the signers that the Signatories attribute counts from 1 in the order of the
   * SignerInfos (all when absent), at moa:DateTime or now.
   *
   * @return moa:VerifyCMSSignatureResponse with SignerInfo, SignatureCheck and CertificateCheck
   *         for each of them.
   * @throws Exception if the request is no VerifyCMSSignatureRequest or cannot be read.
   */
  public static Element handle(String contentType, byte[] body) throws Exception {
    MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(body, contentType));
    String start = new ContentType(contentType).getParameter("start");
    BodyPart root = start == null ? multipart.getBodyPart(0) : multipart.getBodyPart(start);
    if (root == null) {
      throw new Exception("No start part " + start);
    }
    Element envelope = XMLUtil.parseXML(root.getInputStream()).getDocumentElement();
    Element request = MOAServer.firstChild(MOAServer.firstChild(envelope, "Body"), "VerifyCMSSignatureRequest");
    if (request == null || !MOAServer.MOA.equals(request.getNamespaceURI())) {
      throw new Exception("No VerifyCMSSignatureRequest");
    }
    Date at = MOAServer.dateTime(request);
    byte[] signature = Base64.getMimeDecoder().decode(
        MOAServer.firstChild(request, "CMSSignature").getTextContent().trim());
    Element content = MOAServer.firstChild(MOAServer.firstChild(request, "DataObject"), "Content");
    CMSSignedData signed;
    if (content == null) {
      signed = new CMSSignedData(signature);
    } else {
      String reference = content.getAttribute("Reference");
      BodyPart part = reference.startsWith("formdata:")
          ? multipart.getBodyPart("<" + reference.substring(9) + ">") : null;
      if (part == null) {
        throw new Exception("No part for the data object reference " + reference);
      }
      signed = new CMSSignedData(new CMSProcessableByteArray(part.getInputStream().readAllBytes()),
          signature);
    }
    if (signed.getSignedContent() == null) {
      throw new Exception("Detached signature without data object");
    }
    List<SignerInformation> signers = new ArrayList<SignerInformation>(
        signed.getSignerInfos().getSigners());
    List<SignerInformation> selected = signers;
    String signatories = request.getAttribute("Signatories").trim();
    if (signatories.length() > 0) {
      selected = new ArrayList<SignerInformation>();
      for (String index : signatories.split("\\s+")) {
        int i = Integer.parseInt(index);
        if (i < 1 || i > signers.size()) {
          throw new Exception("No signer " + i + " of " + signers.size());
        }
        selected.add(signers.get(i - 1));
      }
    }
    Document doc = XMLUtil.createEmptyDocument(true);
    Element response = doc.createElementNS(MOAServer.MOA, "moa:VerifyCMSSignatureResponse");
    for (SignerInformation signer : selected) {
      @SuppressWarnings("unchecked")
      Collection<X509CertificateHolder> matches = signed.getCertificates().getMatches(signer.getSID());
      if (matches.isEmpty()) {
        throw new Exception("No certificate of signer " + signer.getSID());
      }
      X509Certificate cert = new JcaX509CertificateConverter().getCertificate(matches.iterator().next());
      int code;
      try {
        code = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)) ? 0 : 1;
      } catch (CMSException e) {
        // a digest that does not match the content
        code = 1;
      }
      Element signerInfo = doc.createElementNS(MOAServer.MOA, "moa:SignerInfo");
      signerInfo.appendChild(MOAServer.x509Data(doc, cert));
      response.appendChild(signerInfo);
      response.appendChild(MOAServer.checkCode(doc, "SignatureCheck", code));
      response.appendChild(MOAServer.checkCode(doc, "CertificateCheck",
          MOAServer.certificateCode(cert, at)));
    }
    return response;
  }
}
