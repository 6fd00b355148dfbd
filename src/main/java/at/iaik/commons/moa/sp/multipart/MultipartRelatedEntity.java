package at.iaik.commons.moa.sp.multipart;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * A multipart/related request entity (RFC 2387): the parts of a multipart body, announced with
 * the content type of the root part and the Content-ID of that root part.
 */
public class MultipartRelatedEntity extends MultipartRequestEntity {

  private String contentType;
  private String startID;

  public MultipartRelatedEntity(Part[] parts, HttpMethodParams params) {
    super(parts, params);
  }

  /**
   * @param contentType The content type of the root part (the type parameter).
   */
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  /**
   * @param startID The Content-ID of the root part (the start parameter).
   */
  public void setStartID(String startID) {
    this.startID = startID;
  }

  @Override
  public String getContentType() {
    return "multipart/related; type=\"" + contentType + "\"; start=\"" + startID
        + "\"; boundary=" + EncodingUtil.getAsciiString(getMultipartBoundary());
  }
}
