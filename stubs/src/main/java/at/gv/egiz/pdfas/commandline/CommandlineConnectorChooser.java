/*
 * Stand-in for the PDF-AS class at.gv.egiz.pdfas.commandline.CommandlineConnectorChooser, which no
 * registry serves: picks the connector that signs.
 */
package at.gv.egiz.pdfas.commandline;

public class CommandlineConnectorChooser {

  /**
   * @param connectorType
   *          the kind of connector, e.g. "moa".
   * @return the id of the signing connector; here one connector per kind, named like it.
   */
  public static String chooseCommandlineConnectorForSign(String connectorType) {
    return connectorType;
  }
}
