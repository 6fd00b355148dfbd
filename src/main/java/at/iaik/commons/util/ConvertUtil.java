package at.iaik.commons.util;

import java.util.Base64;

/**
 * Conversions between binary data and text.
 */
public final class ConvertUtil {

  private ConvertUtil() {
  }

  public static String toBase64String(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }
}
