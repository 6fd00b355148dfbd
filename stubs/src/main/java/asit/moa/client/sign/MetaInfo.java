/*
 * Stand-in for the MOA client class asit.moa.client.sign.MetaInfo, which no registry serves: the MIME
 * type of the signed data.
 */
package asit.moa.client.sign;

public class MetaInfo {

  final String mimeType;

  public MetaInfo(String mimeType) {
    this.mimeType = mimeType;
  }
}
