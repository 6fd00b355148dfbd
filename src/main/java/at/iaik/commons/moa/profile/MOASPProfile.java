package at.iaik.commons.moa.profile;

import asit.moa.client.verify.VerifySignatureClient;

/**
 * A MOA SP (signature verification) service and the client that sends the requests.
 */
public interface MOASPProfile extends MOAProfile {

  VerifySignatureClient getMOASPClient();
}
