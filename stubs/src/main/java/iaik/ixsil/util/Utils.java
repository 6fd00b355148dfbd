/*
 * Stand-in for the class iaik.ixsil.util.Utils, which no registry serves: base64
 * decoding through the JDK.
 */
package iaik.ixsil.util;

import java.util.Base64;

public final class Utils {

  private Utils() {
  }

  /**
   * Decodes base64 text; line breaks are allowed.
   */
  public static byte[] base64Decode(byte[] base64) {
    return Base64.getMimeDecoder().decode(base64);
  }
}
