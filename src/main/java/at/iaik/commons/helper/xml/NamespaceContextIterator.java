/*
 * Hands out the prefixes of a list one by one through that list's own iterator.
 */
package at.iaik.commons.helper.xml;

import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the prefixes that {@link NamespaceContextImpl#getPrefixes(String)} found.
 */
public class NamespaceContextIterator implements Iterator<String> {

  private final Iterator<String> prefixes;

  public NamespaceContextIterator(List<String> prefixes) {
    // No remove() is defined, so Iterator's default remove throws UnsupportedOperationException.
    this.prefixes = prefixes.iterator();
  }

  public boolean hasNext() {
    return prefixes.hasNext();
  }

  public String next() {
    return prefixes.next();
  }
}
