package moa.server;

/**
 * Placeholder: to be written (CMS verification part of the MOA stand-in server).
 */
public final class CMSVerifier {

  public static String handle(String contentType, byte[] body) throws Exception {
    throw new Exception("not yet written");
  }
}
