/*
 * Stand-in for the class iaik.ixsil.algorithms.TransformImplXSLT, which no
 * registry serves: the XSLT transform, carrying its stylesheet in the dsig:Transform element.
 */
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.net.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransformImplXSLT extends Transform {

  private static final String XSLT_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

  private Element styleSheet;

  public TransformImplXSLT() {
    super(javax.xml.crypto.dsig.Transform.XSLT);
  }

  /**
   * @param baseURI
   *            not used
   * @throws AlgorithmException
   *             if the element is no xsl:stylesheet or xsl:transform element
   */
  public void setStyleSheet(Element styleSheet, URI baseURI) throws AlgorithmException {
    if (styleSheet == null || !XSLT_NAMESPACE.equals(styleSheet.getNamespaceURI())
        || !("stylesheet".equals(styleSheet.getLocalName()) || "transform".equals(styleSheet.getLocalName()))) {
      throw new AlgorithmException("No XSLT stylesheet: " + (styleSheet == null ? null : styleSheet.getNodeName()));
    }
    this.styleSheet = styleSheet;
  }

  @Override
  public Element toElement(Document doc) {
    Element transform = super.toElement(doc);
    transform.appendChild(doc.importNode(styleSheet, true));
    return transform;
  }
}
