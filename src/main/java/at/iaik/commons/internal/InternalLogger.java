package at.iaik.commons.internal;

/**
 * Switch for costly debug output of the library (such as whole requests); off unless turned on.
 */
public final class InternalLogger {

  private static volatile boolean enabled = false;

  private InternalLogger() {
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setEnabled(boolean enabled) {
    InternalLogger.enabled = enabled;
  }
}
