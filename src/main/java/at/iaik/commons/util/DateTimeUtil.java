package at.iaik.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates for log output and for XML.
 */
public final class DateTimeUtil {

  private DateTimeUtil() {
  }

  /**
   * Local time stamp for log text, e.g. 2024-05-01 13:45:10.123.
   */
  public static String formatTimeStamp(Date date) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
  }

  /**
   * xsd:dateTime in UTC, e.g. 2024-05-01T11:45:10Z.
   */
  public static String formatXMLDateTimeString(Date date) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }
}
