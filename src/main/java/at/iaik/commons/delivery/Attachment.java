package at.iaik.commons.delivery;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;

/**
 * A file to be delivered along with a message: file name, MIME type and content.
 */
public class Attachment implements ValidData {

  private String fileName;
  private String mimeType;
  private byte[] data;

  /**
   * Creates an attachment.
   *
   * @param fileName File name the recipient sees.
   * @param mimeType MIME type of the data, e.g. <code>application/pdf</code>.
   * @param data     Content of the file.
   */
  public Attachment(String fileName, String mimeType, byte[] data) {
    this.fileName = fileName;
    this.mimeType = mimeType;
    this.data = data;
  }

  public String getFileName() {
    return fileName;
  }

  public String getMimeType() {
    return mimeType;
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Checks that file name, MIME type and data are set.
   *
   * @throws InvalidDataException If one of them is missing.
   */
  @Override
  public void validateData() throws InvalidDataException {
    if (MiscUtil.isAnyEmpty(fileName, mimeType) || data == null) {
      throw new InvalidDataException("Attachment needs file name, MIME type and data: " + this);
    }
  }

  /**
   * File name, MIME type and data length; not the data itself.
   */
  @Override
  public String toString() {
    return "fileName=" + TextUtil.q(fileName) + ", mimeType=" + TextUtil.q(mimeType) + ", length="
           + (data != null ? data.length : null);
  }
}
