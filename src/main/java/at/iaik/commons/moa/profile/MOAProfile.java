package at.iaik.commons.moa.profile;

/**
 * Where a MOA service is reached: the connection URL and the service URI.
 */
public interface MOAProfile {

  String getConnectionUrl();

  String getServiceUri();

  void setConnectionUrl(String connectionUrl);

  void setServiceUri(String serviceUri);
}
