/*
 * Checks PDFASUtil against a settings.properties file, written into a JUnit temporary directory,
 * that lists two signature profiles. Each test records user.dir first and compares it after the
 * calls, including calls that throw, so PDFASUtil must leave that system property as it found it.
 */
package at.iaik.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.knowcenter.wag.egov.egiz.exceptions.SignatureTypesException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PDFASUtilTest {

  @TempDir
  static Path config;

  @BeforeAll
  static void writeSettings() throws Exception {
    Files.write(config.resolve("settings.properties"),
        "profiles = SIGNATURBLOCK_DE, SIGNATURBLOCK_EN\ndefault.profile = SIGNATURBLOCK_DE\n".getBytes());
  }

  @Test
  public void getProfiles() throws Exception {
    String dir = System.getProperty("user.dir");
    // A directory path ending in a slash is accepted and yields both profiles in file order; a
    // directory that does not exist raises SignatureTypesException.
    assertEquals("[SIGNATURBLOCK_DE, SIGNATURBLOCK_EN]", PDFASUtil.getProfiles(config + "/").toString());
    assertEquals(dir, System.getProperty("user.dir"));
    assertThrows(SignatureTypesException.class, () -> PDFASUtil.getProfiles(config.resolve("missing").toString()));
    assertEquals(dir, System.getProperty("user.dir"));
  }

  @Test
  public void applyPDFAS() throws Exception {
    String dir = System.getProperty("user.dir");
    byte[] pdf = PDFUtilTest.createPDF("Hello");
    // The last page of the signed PDF is expected to show the original text, the chosen profile
    // and the signature type.
    String text = PDFUtilTest.text(PDFASUtil.applyPDFAS(pdf, config.toString(), "textual", "SIGNATURBLOCK_EN"));
    assertTrue(text.contains("Hello") && text.contains("profile: SIGNATURBLOCK_EN")
        && text.contains("Signator: textual"), text);
    assertEquals(dir, System.getProperty("user.dir"));

    // The type detachedtextual is refused with IllegalArgumentException, and bytes that are not a
    // PDF are refused with PDFException.
    assertThrows(IllegalArgumentException.class,
        () -> PDFASUtil.applyPDFAS(pdf, config.toString(), "detachedtextual", null));
    assertThrows(PDFException.class, () -> PDFASUtil.applyPDFAS("no PDF".getBytes(), config.toString(), "textual", null));
    assertEquals(dir, System.getProperty("user.dir"));
  }
}
