package at.iaik.commons.moa.sp.multipart;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * A string part that may carry a Content-ID header, so that a multipart/related body can refer
 * to it.
 */
public class ExtendedStringPart extends StringPart {

  private String contentId;

  public ExtendedStringPart(String name, String value, String charset) {
    super(name, value, charset);
  }

  /**
   * @param contentId The header value, angle brackets included (e.g. "&lt;xmlrequest&gt;").
   */
  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  /**
   * Writes the Content-ID header after the other headers; length() counts it as well.
   */
  @Override
  protected void sendTransferEncodingHeader(OutputStream out) throws IOException {
    super.sendTransferEncodingHeader(out);
    if (contentId != null) {
      out.write(EncodingUtil.getAsciiBytes(CRLF + "Content-ID: " + contentId));
    }
  }
}
