/*
 * Checks that a NamespaceContextImpl built from a parsed root element resolves its declared
 * prefixes in both directions. It also checks that a JAXP XPath query can use those prefixes on
 * the same document, and that the string form lists both declarations.
 */
package at.iaik.commons.helper.xml;

import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.util.XMLUtil;

import java.io.ByteArrayInputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

public class NamespaceContextImplTest {

  @Test
  public void contextFromElementServesXPath() throws Exception {
    String xml = "<a:root xmlns:a=\"urn:a\" xmlns:b=\"urn:b\" id=\"1\"><b:item>x</b:item></a:root>";
    Element root = XMLUtil.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    NamespaceContextImpl context = new NamespaceContextImpl(root);
    assertEquals("urn:a", context.getNamespaceURI("a"));
    assertEquals("b", context.getPrefix("urn:b"));
    NamespaceContextIterator prefixes = context.getPrefixes("urn:a");
    assertEquals("a", prefixes.next());
    assertFalse(prefixes.hasNext());
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(context);
    assertEquals("x", xpath.evaluate("/a:root/b:item", root.getOwnerDocument()));
    String text = context.toString();
    assertTrue(text.contains("xmlns:a=\"urn:a\"") && text.contains("xmlns:b=\"urn:b\""), text);
    // Exactly two comma-separated parts shows that the ordinary id attribute was not taken as a
    // namespace binding.
    assertEquals(2, text.split(", ").length, text);
  }
}
