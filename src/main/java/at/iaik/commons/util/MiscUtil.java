/*
 * Static helpers where null and zero length both count as empty. The multi-string checks build on
 * isEmpty and on each other. The assert methods turn a failed check into a NullPointerException or
 * IllegalArgumentException whose message names the argument.
 */
package at.iaik.commons.util;

import java.util.Arrays;

/**
 * Small checks on strings and byte arrays, and argument assertions that throw unchecked exceptions.
 */
public final class MiscUtil {

  private MiscUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(byte[] data) {
    return data == null || data.length == 0;
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean isNotEmpty(byte[] data) {
    return !isEmpty(data);
  }

  /**
   * With no arguments the loop does not run, so areAllEmpty() and areAllNotEmpty() both return
   * true and isAnyEmpty() returns false.
   */
  public static boolean areAllEmpty(String... strings) {
    for (String s : strings) {
      if (isNotEmpty(s)) {
        return false;
      }
    }
    return true;
  }

  public static boolean areAllNotEmpty(String... strings) {
    for (String s : strings) {
      if (isEmpty(s)) {
        return false;
      }
    }
    return true;
  }

  /**
   * E.g. isAnyEmpty("a", ""): areAllNotEmpty returns false at "", so the result is true.
   */
  public static boolean isAnyEmpty(String... strings) {
    return !areAllNotEmpty(strings);
  }

  /**
   * Removes one trailing slash, e.g. "http://host/moa/" gives "http://host/moa".
   */
  public static String removeSucceedingSlash(String s) {
    // Only one slash goes: "a//" gives "a/"; null comes back unchanged.
    if (s != null && s.endsWith("/")) {
      return s.substring(0, s.length() - 1);
    }
    return s;
  }

  public static void assertNotNull(Object o, String name) {
    if (o == null) {
      throw new NullPointerException(name + " must not be null.");
    }
  }

  public static void assertNotEmpty(String s, String name) {
    if (isEmpty(s)) {
      throw new IllegalArgumentException(name + " must not be null or empty.");
    }
  }

  public static void assertIn(String s, String[] allowed) {
    // Matching uses equals through List.contains, so case counts; the message reads e.g. "x" is
    // none of "a", "b".
    if (!Arrays.asList(allowed).contains(s)) {
      throw new IllegalArgumentException(TextUtil.q(s) + " is none of " + TextUtil.q((Object[]) allowed) + ".");
    }
  }
}
