package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.moa.sp.multipart.MOAMultipartClientException;

/**
 * Signals that a CMS signature verification request failed or its response could not be read.
 */
public class VerifyCMSSignatureClientException extends MOAMultipartClientException {

  private static final long serialVersionUID = 1L;

  public VerifyCMSSignatureClientException(String message) {
    super(message);
  }

  public VerifyCMSSignatureClientException(Throwable cause) {
    super(cause);
  }
}
