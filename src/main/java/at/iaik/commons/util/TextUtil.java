package at.iaik.commons.util;

/**
 * Text helpers for log and toString output.
 */
public final class TextUtil {

  private TextUtil() {
  }

  /**
   * Quotes the values, e.g. q("a", 1) gives "a", "1" (with the quotes).
   */
  public static String q(Object... values) {
    StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      if (i > 0) {
        buffer.append(", ");
      }
      buffer.append('"').append(values[i]).append('"');
    }
    return buffer.toString();
  }
}
