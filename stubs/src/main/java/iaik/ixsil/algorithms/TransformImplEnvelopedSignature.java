/*
 * Stand-in for the class iaik.ixsil.algorithms.TransformImplEnvelopedSignature,
 * which no registry serves: the enveloped signature transform.
 */
package iaik.ixsil.algorithms;

public class TransformImplEnvelopedSignature extends Transform {

  public TransformImplEnvelopedSignature() {
    super(javax.xml.crypto.dsig.Transform.ENVELOPED);
  }
}
