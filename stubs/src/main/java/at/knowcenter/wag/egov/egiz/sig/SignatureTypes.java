/*
 * Stand-in for the PDF-AS class at.knowcenter.wag.egov.egiz.sig.SignatureTypes, which no registry
 * serves: the profiles listed (comma separated) under "profiles" in the settings last read.
 */
package at.knowcenter.wag.egov.egiz.sig;

import at.knowcenter.wag.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.egov.egiz.exceptions.SignatureTypesException;

import java.util.ArrayList;
import java.util.List;

public class SignatureTypes {

  private final List<SignatureTypeDefinition> definitions = new ArrayList<SignatureTypeDefinition>();

  private SignatureTypes(String profiles) {
    for (String id : profiles.split(",")) {
      if (id.trim().length() > 0) {
        definitions.add(new SignatureTypeDefinition(id.trim()));
      }
    }
  }

  /**
   * @throws SignatureTypesException
   *           if no settings were read.
   */
  public static SignatureTypes getInstance() throws SignatureTypesException {
    return new SignatureTypes(SettingsReader.getSettings().getProperty("profiles", ""));
  }

  public List<SignatureTypeDefinition> getSignatureTypeDefinitions() {
    return definitions;
  }
}
