/*
 * Stand-in for the PDF-AS class at.knowcenter.wag.egov.egiz.PdfAS, which no registry serves. It makes
 * no real signature: signing stamps a visible block onto the last page (iText) that names the profile
 * and the signator and gives the SHA-256 digest of the input.
 */
package at.knowcenter.wag.egov.egiz;

import at.gv.egiz.pdfas.framework.input.PdfDataSource;
import at.gv.egiz.pdfas.impl.output.ByteArrayDataSink;
import at.knowcenter.wag.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.egov.egiz.exceptions.PresentableException;
import at.knowcenter.wag.egov.egiz.exceptions.SignatureTypesException;
import at.knowcenter.wag.egov.egiz.sig.SignatureTypeDefinition;
import at.knowcenter.wag.egov.egiz.sig.SignatureTypes;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PdfAS {

  /**
   * @throws PresentableException
   *           if the data is no PDF document.
   */
  public static void applyStrictMode(PdfDataSource dataSource) throws PresentableException {
    read(dataSource).close();
  }

  /**
   * Writes the signed document to the sink.
   * 
   * @param profile
   *          the profile, <code>null</code> for the default one of the settings.
   * @param position
   *          where to place the block; not evaluated, the block is put at the foot of the last page.
   * @throws PresentableException
   *           if the data is no PDF document or the settings define no such profile.
   */
  public static void signCommandline(PdfDataSource dataSource, ByteArrayDataSink dataSink, PdfASID signatorId,
      String connectorId, String profile, String position) throws PresentableException {
    if (profile == null) {
      profile = SettingsReader.getSettings().getProperty("default.profile");
    }
    boolean defined = false;
    for (SignatureTypeDefinition definition : SignatureTypes.getInstance().getSignatureTypeDefinitions()) {
      defined |= definition.toString().equals(profile);
    }
    if (!defined) {
      throw new SignatureTypesException("The settings define no signature profile \"" + profile + "\".", null);
    }
    PdfReader reader = read(dataSource);
    try {
      String digest = String.format("%064x",
          new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(dataSource.getAsByteArray())));
      PdfStamper stamper = new PdfStamper(reader, dataSink);
      int page = reader.getNumberOfPages();
      Rectangle box = reader.getCropBox(page);
      PdfContentByte over = stamper.getOverContent(page);
      over.rectangle(box.getLeft() + 36, box.getBottom() + 36, box.getWidth() - 72, 44);
      over.stroke();
      over.beginText();
      over.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 8);
      String[] lines = { "Signature profile: " + profile, "Signator: " + signatorId + " (" + connectorId + ")",
          "SHA-256: " + digest };
      for (int i = 0; i < lines.length; i++) {
        over.showTextAligned(PdfContentByte.ALIGN_LEFT, lines[i], box.getLeft() + 42, box.getBottom() + 68 - 12 * i, 0);
      }
      over.endText();
      stamper.close();
    } catch (IOException e) {
      throw new PresentableException("The signature block could not be written.", e);
    } catch (DocumentException e) {
      throw new PresentableException("The signature block could not be written.", e);
    } catch (NoSuchAlgorithmException e) {
      throw new PresentableException("No SHA-256 digest.", e);
    }
  }

  private static PdfReader read(PdfDataSource dataSource) throws PresentableException {
    try {
      return new PdfReader(dataSource.getAsByteArray());
    } catch (IOException e) {
      throw new PresentableException("The data is no PDF document.", e);
    }
  }
}
