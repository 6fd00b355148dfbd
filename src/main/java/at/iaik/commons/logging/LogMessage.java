package at.iaik.commons.logging;

import org.apache.log4j.Level;

/**
 * One message stored in a {@link LogStore} with its level.
 */
public class LogMessage {

  private final Level level;
  private final String message;

  public LogMessage(Level level, String message) {
    this.level = level;
    this.message = message;
  }

  public Level getLevel() {
    return level;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return level + ": " + message;
  }
}
