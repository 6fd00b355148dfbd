/*
 * A SAXException with a message only, so it passes through methods declaring SAXException, such as
 * XMLUtil.parseXML.
 */
package at.iaik.commons.util;

import org.xml.sax.SAXException;

/**
 * Signals an XML processing problem.
 */
public class XMLException extends SAXException {

  private static final long serialVersionUID = 1L;

  public XMLException(String message) {
    super(message);
  }
}
