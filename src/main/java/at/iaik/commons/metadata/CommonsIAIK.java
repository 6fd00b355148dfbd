package at.iaik.commons.metadata;

/**
 * Library-wide state: whether the library has been initialised by its user.
 */
public final class CommonsIAIK {

  private static boolean inited = false;

  private CommonsIAIK() {
  }

  /**
   * Initialises the library; to be called once before it is used.
   */
  public static synchronized void init() {
    inited = true;
  }

  public static synchronized boolean isInited() {
    return inited;
  }
}
