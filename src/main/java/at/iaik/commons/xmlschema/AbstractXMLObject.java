package at.iaik.commons.xmlschema;

import at.iaik.commons.jconfig.Resettable;
import at.iaik.commons.util.MiscUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of objects that are written to and read from one XML element.
 */
public abstract class AbstractXMLObject implements Resettable {

  private String localName;

  public AbstractXMLObject() {
  }

  public AbstractXMLObject(String localName) {
    this.localName = localName;
  }

  /**
   * @return the local name given to the constructor, else {@link #getDefaultLocalName()}.
   */
  public String getLocalName() {
    return MiscUtil.isEmpty(localName) ? getDefaultLocalName() : localName;
  }

  public abstract String getPrefix();

  public abstract String getURI();

  public abstract String getDefaultLocalName();

  public abstract AbstractXMLObject parse(Element element) throws XMLObjectException;

  public abstract Element toElement(Document owner) throws XMLObjectException;

  public abstract boolean isEmpty();
}
