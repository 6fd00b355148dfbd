/*
 * Stand-in for the MOA client class asit.moa.client.sign.SignReference, which no registry serves: one
 * reference of a signature, written as moa:DataObjectInfo.
 */
package asit.moa.client.sign;

import asit.moa.client.SOAPTransport;

import iaik.ixsil.algorithms.Transform;

import org.w3c.dom.Element;

public class SignReference {

  private MetaInfo metaInfo;
  private String reference;
  private int structure;
  private Transform[] transformations = new Transform[0];

  public void setMetaInfo(MetaInfo metaInfo) {
    this.metaInfo = metaInfo;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public void setStructure(int structure) {
    this.structure = structure;
  }

  public void setTransformations(Transform[] transformations) {
    this.transformations = transformations;
  }

  void appendTo(Element parent) {
    Element info = SOAPTransport.append(parent, "DataObjectInfo", null);
    info.setAttribute("Structure", String.valueOf(structure));
    SOAPTransport.append(info, "DataObject", null).setAttribute("Reference", reference);
    if (metaInfo != null) {
      SOAPTransport.append(info, "MimeType", metaInfo.mimeType);
    }
    Element transforms = info.getOwnerDocument().createElementNS(SOAPTransport.DSIG_NAMESPACE, "dsig:Transforms");
    for (Transform transform : transformations) {
      transforms.appendChild(transform.toElement(info.getOwnerDocument()));
    }
    info.appendChild(transforms);
  }
}
