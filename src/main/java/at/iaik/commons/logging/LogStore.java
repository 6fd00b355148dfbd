/*
 * Stores LogMessage objects in an ArrayList in the order they arrive. Each query walks the whole
 * list and returns a new list, so callers may change a result without touching the store.
 */
package at.iaik.commons.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Keeps log messages in the order they were stored, for later queries by level.
 */
public class LogStore {

  private final List<LogMessage> messages = new ArrayList<LogMessage>();

  public void storeLogMessage(Level level, String message) {
    messages.add(new LogMessage(level, message));
  }

  /**
   * Matches the exact level only, e.g. a stored ERROR does not make containsLevel(WARN) true.
   */
  public boolean containsLevel(Level level) {
    return !getStoredMessages(level).isEmpty();
  }

  public List<LogMessage> getStoredMessages(Level level) {
    List<LogMessage> result = new ArrayList<LogMessage>();
    for (LogMessage message : messages) {
      if (message.getLevel().equals(level)) {
        result.add(message);
      }
    }
    return result;
  }

  public List<LogMessage> getStoredMessagesGreaterOrEqual(Level level) {
    List<LogMessage> result = new ArrayList<LogMessage>();
    for (LogMessage message : messages) {
      // isGreaterOrEqual compares the log4j levels, so for WARN the result holds WARN, ERROR and
      // FATAL messages in stored order.
      if (message.getLevel().isGreaterOrEqual(level)) {
        result.add(message);
      }
    }
    return result;
  }

  /**
   * @return the highest level stored, or <code>null</code> if nothing was stored.
   */
  public Level getHighestLevel() {
    Level highest = null;
    for (LogMessage message : messages) {
      // Because the test is greater or equal, a later equal level replaces the current one; an
      // empty store returns null.
      if (highest == null || message.getLevel().isGreaterOrEqual(highest)) {
        highest = message.getLevel();
      }
    }
    return highest;
  }

  @Override
  public String toString() {
    return messages.toString();
  }
}
