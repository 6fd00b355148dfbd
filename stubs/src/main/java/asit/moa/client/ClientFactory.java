/*
 * Stand-in for the MOA client class asit.moa.client.ClientFactory, which no registry serves: creates
 * the signature client and the parts of a signature request.
 */
package asit.moa.client;

import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;

public final class ClientFactory {

  private ClientFactory() {
  }

  public static CreateSignatureClient getSignatureClient() {
    return new CreateSignatureClient();
  }

  public static SignReference getSignReference() {
    return new SignReference();
  }

  public static SingleSignatureInfo getSingleSignatureInfo() {
    return new SingleSignatureInfo();
  }

  /**
   * @param description
   *            not used
   */
  public static MetaInfo getMetaInfo(String mimeType, String description) {
    return new MetaInfo(mimeType);
  }
}
