/*
 * Tests PDF creation and detection in PDFUtil, and the Adobe signature queries that both PDFUtil
 * and PDFASUtil offer. createPDF renders a doc element through an XSL-FO stylesheet, and text
 * reads back the last page; PDFASUtilTest reuses both helpers. adobeSignatures first checks an
 * unsigned PDF. It then adds one signature field with the com.lowagie PdfStamper and a Bouncy
 * Castle CMS signature, and expects that field name from every query.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

public class PDFUtilTest {

  /**
   * The stylesheet declares versionParam without a default, yet the createPDF test expects the
   * text "version 2.0", so PDFUtil is expected to pass that value in.
   */
  private static final String XSLFO = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
      + " xmlns:fo='http://www.w3.org/1999/XSL/Format'><xsl:param name='versionParam'/><xsl:template match='/'>"
      + "<fo:root><fo:layout-master-set><fo:simple-page-master master-name='A4' page-width='21cm' page-height='29.7cm'"
      + " margin='2cm'><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference='A4'><fo:flow flow-name='xsl-region-body'><fo:block>"
      + "<xsl:value-of select='doc'/>, version <xsl:value-of select='$versionParam'/>"
      + "</fo:block></fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

  /** A PDF made by PDFUtil that shows the text. */
  static byte[] createPDF(String text) throws PDFException {
    return PDFUtil.createPDF(("<doc>" + text + "</doc>").getBytes(), XSLFO.getBytes());
  }

  /** The text of the last page. */
  static String text(byte[] pdf) throws IOException {
    PdfReader reader = new PdfReader(pdf);
    // Page numbers start at 1, so the page count is also the number of the last page.
    return new PdfTextExtractor(reader).getTextFromPage(reader.getNumberOfPages());
  }

  @Test
  public void createPDF() throws Exception {
    byte[] pdf = createPDF("Hello");
    assertTrue(PDFUtil.isPDF(pdf));
    assertTrue(text(pdf).contains("Hello, version 2.0"), text(pdf));
    // A cut-off stylesheet is not well-formed XML and must end in PDFException.
    assertThrows(PDFException.class, () -> PDFUtil.createPDF("<doc/>".getBytes(), "<xsl:stylesheet".getBytes()));
  }

  @Test
  public void isPDF() {
    // The bare %PDF marker is not enough to count as a PDF, and a PostScript header is rejected
    // too.
    assertFalse(PDFUtil.isPDF("%PDF".getBytes()));
    assertFalse(PDFUtil.isPDF("%!PS-Adobe-3.0".getBytes()));
  }

  @Test
  public void adobeSignatures() throws Exception {
    byte[] pdf = createPDF("Hello");
    assertSignatures(pdf);

    KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    JcaContentSignerBuilder signer = new JcaContentSignerBuilder("SHA256withRSA");
    X500Name name = new X500Name("CN=Signer");
    X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
        BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
        .build(signer.build(keys.getPrivate())));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The null character as the version keeps the source PDF version; the signed document is
    // written to out.
    PdfSignatureAppearance sap = PdfStamper.createSignature(new PdfReader(pdf), out, '\0').getSignatureAppearance();
    // A zero-sized rectangle on page 1 creates the signature field named sig with no visible area.
    sap.setVisibleSignature(new Rectangle(0, 0, 0, 0), 1, "sig");
    sap.setCryptoDictionary(new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED));
    HashMap<PdfName, Integer> space = new HashMap<PdfName, Integer>();
    // The Contents entry is reserved as 8192 hex digits plus 2 for the enclosing angle brackets,
    // which leaves room for 4096 signature bytes.
    space.put(PdfName.CONTENTS, 8192 + 2);
    // preClose writes the whole file except the reserved Contents, so getRangeStream then yields
    // exactly the bytes the signature must cover.
    sap.preClose(space);
    CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
    cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .build(signer.build(keys.getPrivate()), cert));
    // generate without the encapsulate flag produces a detached CMS signature, which matches the
    // adbe.pkcs7.detached subfilter set above.
    byte[] signature = cms.generate(new CMSProcessableByteArray(sap.getRangeStream().readAllBytes())).getEncoded();
    PdfDictionary contents = new PdfDictionary();
    // Arrays.copyOf pads the signature with zero bytes to the 4096 reserved, which hex writing
    // turns into the 8192 digits reserved earlier.
    contents.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(signature, 4096)).setHexWriting(true));
    sap.close(contents);
    assertSignatures(out.toByteArray(), "sig");
  }

  /** Checks the Adobe signatures that PDFUtil and PDFASUtil find. */
  private static void assertSignatures(byte[] pdf, String... names) throws IOException {
    // Each query gets a fresh stream, because a stream read once by one call would be empty for
    // the next.
    assertArrayEquals(names, PDFUtil.getAdobeSignatureNames(new ByteArrayInputStream(pdf)));
    assertEquals(names.length, PDFUtil.getNumberOfAdobeSignatures(new ByteArrayInputStream(pdf)));
    assertEquals(names.length > 0, PDFUtil.isAdobeSigned(new ByteArrayInputStream(pdf)));
    assertArrayEquals(names, PDFASUtil.getAdobeSignatureNames(new ByteArrayInputStream(pdf)));
    assertEquals(names.length, PDFASUtil.getNumberOfAdobeSignatures(new ByteArrayInputStream(pdf)));
    assertEquals(names.length > 0, PDFASUtil.isAdobeSigned(new ByteArrayInputStream(pdf)));
  }
}
