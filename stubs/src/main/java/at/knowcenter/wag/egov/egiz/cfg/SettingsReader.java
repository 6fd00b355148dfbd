/*
 * Stand-in for the PDF-AS class at.knowcenter.wag.egov.egiz.cfg.SettingsReader, which no registry
 * serves: reads the properties file settings.properties in the folder that "user.dir" names, e.g.
 *   profiles = SIGNATURBLOCK_DE, SIGNATURBLOCK_EN
 *   default.profile = SIGNATURBLOCK_DE
 */
package at.knowcenter.wag.egov.egiz.cfg;

import at.knowcenter.wag.egov.egiz.exceptions.SignatureTypesException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsReader {

  private static final String SETTINGS_FILE = "settings.properties";

  private static Properties settings;

  private static IOException failure;

  /**
   * Reads the settings file; a failure is reported by {@link #getSettings()}.
   */
  public static synchronized void initializeForCommandLine() {
    settings = null;
    failure = null;
    File file = new File(System.getProperty("user.dir"), SETTINGS_FILE);
    try {
      InputStream in = new FileInputStream(file);
      try {
        Properties read = new Properties();
        read.load(in);
        settings = read;
      } finally {
        in.close();
      }
    } catch (IOException e) {
      failure = e;
    }
  }

  /**
   * @return the settings last read.
   * @throws SignatureTypesException
   *           if they were not read or could not be read.
   */
  public static synchronized Properties getSettings() throws SignatureTypesException {
    if (settings == null) {
      throw new SignatureTypesException("No PDF-AS settings read.", failure);
    }
    return settings;
  }
}
