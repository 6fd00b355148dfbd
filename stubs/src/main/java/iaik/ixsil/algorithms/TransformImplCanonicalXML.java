/*
 * Stand-in for the class iaik.ixsil.algorithms.TransformImplCanonicalXML, which
 * no registry serves: the canonical XML 1.0 transform.
 */
package iaik.ixsil.algorithms;

import javax.xml.crypto.dsig.CanonicalizationMethod;

public class TransformImplCanonicalXML extends Transform {

  public TransformImplCanonicalXML() {
    super(CanonicalizationMethod.INCLUSIVE);
  }
}
