/*
 * Stand-in for the class iaik.ixsil.algorithms.Transform, which no registry
 * serves: an XML signature transform, written into requests as a dsig:Transform element.
 */
package iaik.ixsil.algorithms;

import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Transform {

  private final String algorithm;

  protected Transform(String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * A dsig:Transform element naming the algorithm.
   */
  public Element toElement(Document doc) {
    Element transform = doc.createElementNS(XMLSignature.XMLNS, "dsig:Transform");
    transform.setAttribute("Algorithm", algorithm);
    return transform;
  }
}
