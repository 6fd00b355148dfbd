package at.iaik.commons.helper.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A namespace declaration parsed from its attribute text, xmlns:prefix="uri" or xmlns="uri" (empty
 * prefix).
 */
public class Namespace {

  private static final Pattern DECLARATION = Pattern.compile("xmlns(?::([^=\\s]+))?\\s*=\\s*\"([^\"]*)\"");

  private final String prefix;
  private final String uri;

  /**
   * @throws IllegalArgumentException if the text is no namespace declaration.
   */
  public Namespace(String declaration) {
    Matcher matcher = DECLARATION.matcher(declaration.trim());
    if (!matcher.matches()) {
      throw new IllegalArgumentException("No namespace declaration: " + declaration);
    }
    prefix = matcher.group(1) != null ? matcher.group(1) : "";
    uri = matcher.group(2);
  }

  public String getPrefix() {
    return prefix;
  }

  public String getUri() {
    return uri;
  }
}
