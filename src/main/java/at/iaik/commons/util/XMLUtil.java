/*
 * Every builder comes from newDocumentBuilder, which takes a fresh DocumentBuilderFactory on each
 * call and wraps a configuration failure in IllegalStateException. Parsing is always namespace
 * aware and reports through XMLErrorHandler. toString and createDocumentFromElement take a DOM
 * element back to text or into a document of its own, and transformer failures become unchecked as
 * well.
 */
package at.iaik.commons.util;

import at.iaik.commons.helper.xml.XMLErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Creates, parses and serialises DOM documents.
 */
public final class XMLUtil {

  private XMLUtil() {
  }

  /**
   * Formats a namespace declaration, e.g. xmlns:pd="uri", or xmlns="uri" for the empty prefix.
   */
  public static String formatNamespace(String prefix, String uri) {
    // E.g. ("pd", "u") gives xmlns:pd="u", while null or "" as prefix gives xmlns="u".
    return (MiscUtil.isEmpty(prefix) ? "xmlns" : "xmlns:" + prefix) + "=\"" + uri + "\"";
  }

  private static DocumentBuilder newDocumentBuilder(boolean namespaceAware) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(namespaceAware);
    try {
      return factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static Document createEmptyDocument(boolean namespaceAware) {
    return newDocumentBuilder(namespaceAware).newDocument();
  }

  /**
   * Parses namespace aware; errors and fatal errors end in {@link XMLException}.
   */
  public static Document parseXML(InputStream in) throws IOException, SAXException {
    DocumentBuilder builder = newDocumentBuilder(true);
    // The handler is set before parse because the builder reports problems to it during parsing.
    builder.setErrorHandler(new XMLErrorHandler());
    return builder.parse(in);
  }

  public static String toString(Element element) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // Without this the identity transform would start the text with an XML declaration; here it
      // starts at the element.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter writer = new StringWriter();
      // A DOMSource on an element writes that element and its subtree only, not its siblings or
      // the rest of its document.
      transformer.transform(new DOMSource(element), new StreamResult(writer));
      return writer.toString();
    } catch (TransformerException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns a new document whose root is a deep copy of the element.
   */
  public static Document createDocumentFromElement(Element element) {
    Document document = createEmptyDocument(true);
    // A node of another document cannot be appended directly, so importNode with deep set to true
    // copies the element and all its descendants into the new document. The original stays where
    // it is, and appendChild makes the copy the root.
    document.appendChild(document.importNode(element, true));
    return document;
  }
}
