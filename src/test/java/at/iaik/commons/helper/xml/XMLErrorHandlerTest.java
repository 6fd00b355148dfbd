/*
 * Feeds XMLErrorHandler the reports of a validating SAX parse of the inline document, which yields
 * one warning and one validation error. With the default handler, the error ends the parse in an
 * XMLException while both messages stay stored. With a FATAL threshold, the same error is only
 * recorded and the parse runs to its end.
 */
package at.iaik.commons.helper.xml;

import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.util.XMLException;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLErrorHandlerTest {

  /** The doubled attribute declaration gives a warning, the undeclared element u an error. */
  private static final String XML = "<!DOCTYPE r [<!ELEMENT r ANY><!ATTLIST r x CDATA #IMPLIED>"
      + "<!ATTLIST r x CDATA #IMPLIED>]><r><u/></r>";

  private void parse(XMLErrorHandler handler) throws Exception {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(true);
    // This Xerces feature turns the doubled attribute declaration into a warning; without it, no
    // WARN message would reach the handler and the first test would fail.
    factory.setFeature("http://apache.org/xml/features/validation/warn-on-duplicate-attdef", true);
    XMLReader reader = factory.newSAXParser().getXMLReader();
    reader.setErrorHandler(handler);
    reader.parse(new InputSource(new StringReader(XML)));
  }

  @Test
  public void keepsWarningAndStopsOnError() throws Exception {
    XMLErrorHandler handler = new XMLErrorHandler();
    assertThrows(XMLException.class, () -> parse(handler));
    assertTrue(handler.containsLevel(Level.WARN));
    assertTrue(handler.containsLevel(Level.ERROR));
    assertEquals(Level.ERROR, handler.getHighestLevel());
    // A query level collects the stored messages at that level and above, so WARN gives both
    // messages and ERROR gives only the error.
    assertEquals(2, handler.getStoredMessagesGreaterOrEqual(Level.WARN).size());
    assertEquals(1, handler.getStoredMessagesGreaterOrEqual(Level.ERROR).size());
  }

  @Test
  public void higherThresholdKeepsErrorAndGoesOn() throws Exception {
    XMLErrorHandler handler = new XMLErrorHandler(Level.FATAL);
    parse(handler);
    assertEquals(Level.ERROR, handler.getHighestLevel());
  }
}
