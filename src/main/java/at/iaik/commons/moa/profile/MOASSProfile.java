package at.iaik.commons.moa.profile;

import asit.moa.client.sign.CreateSignatureClient;

/**
 * A MOA SS (signature creation) service: the key to sign with and the client that sends the requests.
 */
public interface MOASSProfile extends MOAProfile {

  String getKeyIdentifier();

  void setKeyIdentifier(String keyIdentifier);

  CreateSignatureClient getMOASSClient();
}
