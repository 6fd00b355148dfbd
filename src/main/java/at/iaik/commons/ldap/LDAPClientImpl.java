/*
 * Looks up X.509 certificates at one LDAP URL through the IAIK ldap URL handler.
 * retrieveCertificates sends a caller-given search filter with subtree scope and requests the
 * userCertificate;binary attribute. retrieveCertificate builds an equality filter on a
 * configurable serial-number attribute and expects at most one match. Both run validateData first
 * and wrap IO and validation failures in LDAPException. Each search opens and disconnects its own
 * connection.
 */
package at.iaik.commons.ldap;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;

import iaik.x509.X509Certificate;
import iaik.x509.net.ldap.Handler;
import iaik.x509.net.ldap.LdapURLConnection;

import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public final class LDAPClientImpl
    implements LDAPClient, ValidData
{

    /**
     * The URL is left null here, so validateData fails until a URL is set.
     */
    protected LDAPClientImpl()
    {
        log = Logger.getLogger(getClass());
        setSerialNumberAttrName(DEFAULT_LDAP_ATTR_SERIAL_NUMBER);
    }

    protected LDAPClientImpl(URL url)
    {
        this();
        setUrl(url);
    }

    protected LDAPClientImpl(String urlString)
        throws LDAPException
    {
        this();
        try
        {
            // Passing the handler explicitly lets the URL be parsed without a globally registered
            // protocol handler; parse errors become LDAPException.
            setUrl(new URL(null, urlString, LDAP_HANDLER));
        }
        catch(MalformedURLException e)
        {
            throw new LDAPException(e);
        }
    }

    protected LDAPClientImpl(LDAPMapping ldapMapping)
    {
        this();
        setUrl(ldapMapping.getLdapURL());
        // A null attribute name in the mapping falls back to the default through the setter.
        setSerialNumberAttrName(ldapMapping.getSerialNumberAttrName());
    }

    public URL getUrl()
    {
        return url;
    }

    public void setUrl(URL ldapURL)
    {
        if(ldapURL == null)
        {
            throw new NullPointerException("LDAP url must not be null.");
        } else
        {
            url = ldapURL;
        }
    }

    public String getSerialNumberAttrName()
    {
        return serialNumberAttrName;
    }

    public void setSerialNumberAttrName(String serialNumberAttrName)
    {
        // Null selects the default name and an empty string is rejected; unlike LDAPMapping, the
        // value is not trimmed, so a whitespace-only name is accepted.
        if(serialNumberAttrName != null && serialNumberAttrName.length() == 0)
        {
            throw new IllegalArgumentException("Serial number attribute name must not be empty");
        } else
        {
            this.serialNumberAttrName = serialNumberAttrName != null ? serialNumberAttrName : DEFAULT_LDAP_ATTR_SERIAL_NUMBER;
        }
    }

    public X509Certificate[] retrieveCertificates(String filter)
        throws LDAPException
    {
        if(filter == null)
            throw new NullPointerException("Filter string must not be null.");
        if(filter.length() == 0)
            throw new IllegalArgumentException("Filter string must not be empty.");
        X509Certificate certs[] = new X509Certificate[0];
        LdapURLConnection ldapURLConnection = null;
        try
        {
            validateData();
            ldapURLConnection = (LdapURLConnection)url.openConnection();
            // The log reports seconds, while the setters take milliseconds.
            log.debug("Setting timeout for LDAPClient: connection timeout = " + CONNECTION_TIMEOUT + " seconds, read timeout = " + READ_TIMEOUT + " seconds.");
            // Both timeouts are 20 seconds, passed as 20 * 1000 = 20000 milliseconds.
            ldapURLConnection.setReadTimeout(READ_TIMEOUT * 1000);
            ldapURLConnection.setConnectTimeout(CONNECTION_TIMEOUT * 1000);
            ldapURLConnection.setRequestProperty("attributeDescription", "userCertificate;binary");
            ldapURLConnection.setRequestProperty("scope", "sub");
            ldapURLConnection.setRequestProperty("filter", filter);
            log.debug("Connecting to \"" + url + "\"...");
            // getContent runs the search, and its result is cast to the certificate array.
            certs = (X509Certificate[])ldapURLConnection.getContent();
        }
        catch(IOException e)
        {
            throw new LDAPException(e);
        }
        catch(InvalidDataException e)
        {
            throw new LDAPException(e);
        }
        finally
        {
            // Runs on success and failure alike, so every opened connection is disconnected.
            if(ldapURLConnection != null)
                ldapURLConnection.disconnect();
        }
        return certs;
    }

    public X509Certificate retrieveCertificate(BigInteger serialNumber)
        throws LDAPException
    {
        if(serialNumber == null)
            throw new NullPointerException("Serial number must not be null");
        try
        {
            // Validation runs before the filter is built, so an unset attribute name cannot become
            // part of it.
            validateData();
        }
        catch(InvalidDataException e)
        {
            throw new LDAPException(e);
        }
        // Example: attribute eidCertificateSerialNumber with serial 4711 gives the filter
        // (eidCertificateSerialNumber=4711), since BigInteger prints in decimal.
        X509Certificate certs[] = retrieveCertificates("(" + serialNumberAttrName + "=" + serialNumber + ")");
        // Several matches are an error, and no match gives null rather than an exception.
        if(certs.length > 1)
            throw new LDAPException("There was more than one certificate with serial number " + serialNumber + ".");
        if(certs.length == 0)
            return null;
        else
            return certs[0];
    }

    public void validateData()
        throws InvalidDataException
    {
        if(url == null)
            throw new InvalidDataException("LDAP URL must not be null.");
        if(MiscUtil.isEmpty(serialNumberAttrName))
            throw new InvalidDataException("LDAP key for serial number is null or empty.");
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ldapURL = ").append(url != null ? TextUtil.q(url) : null);
        buffer.append(", serialNumberAttrName = ").append(serialNumberAttrName != null ? TextUtil.q(serialNumberAttrName) : null);
        boolean dataValid;
        // Validation failures are caught so that toString only reports validity and never throws.
        try
        {
            validateData();
            dataValid = true;
        }
        catch(InvalidDataException e)
        {
            dataValid = false;
        }
        buffer.append("; data seems to be ").append(dataValid ? "valid" : "invalid");
        return buffer.toString();
    }

    protected static final String DEFAULT_LDAP_ATTR_SERIAL_NUMBER = "eidCertificateSerialNumber";
    private static final Handler LDAP_HANDLER = new Handler();
    private static final int READ_TIMEOUT = 20;
    private static final int CONNECTION_TIMEOUT = 20;
    private URL url;
    private String serialNumberAttrName;
    private final Logger log;

}
