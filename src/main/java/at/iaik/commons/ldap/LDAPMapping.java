/*
 * Binds an issuer distinguished name to the LDAP URL and serial-number attribute used to fetch
 * that issuer's certificates. It can be built from parsed objects, from strings, or from
 * Properties under the issuer.name, ldap.url and serialnumber.attrname keys. String input is
 * trimmed, issuer names are parsed as RFC 2253, and URLs go through the IAIK ldap handler, with
 * parse errors wrapped in LDAPException. Every constructor starts from the protected one, and a
 * null attribute name falls back to the default shared with LDAPClientImpl.
 */
package at.iaik.commons.ldap;

import at.iaik.commons.data.InvalidDataException;
import at.iaik.commons.data.ValidData;
import at.iaik.commons.metadata.CommonsIAIK;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.net.ldap.Handler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LDAPMapping
    implements ValidData
{

    protected LDAPMapping()
    {
        setSerialNumberAttrName(LDAPClientImpl.DEFAULT_LDAP_ATTR_SERIAL_NUMBER);
        // An uninitialised CommonsIAIK only logs a warning, and construction continues.
        if(!CommonsIAIK.isInited())
            LOG.warn("CommonsIAIK has not been inited.");
    }

    public LDAPMapping(Name issuerName, URL ldapURL)
    {
        // Passing null for the attribute name selects the default.
        this(issuerName, ldapURL, null);
    }

    public LDAPMapping(Name issuerName, URL ldapURL, String serialNumberAttrName)
    {
        this();
        setIssuerName(issuerName);
        setLdapURL(ldapURL);
        setSerialNumberAttrName(serialNumberAttrName);
    }

    public LDAPMapping(String issuerNameString, String ldapURLString)
        throws LDAPException
    {
        this(issuerNameString, ldapURLString, null);
    }

    public LDAPMapping(String issuerNameString, String ldapURLString, String serialNumberAttrName)
        throws LDAPException
    {
        this();
        setIssuerName(issuerNameString);
        setLdapURL(ldapURLString);
        setSerialNumberAttrName(serialNumberAttrName);
    }

    public LDAPMapping(Properties properties)
        throws LDAPException
    {
        this();
        // This check follows this(), so the CommonsIAIK warning is logged even for null
        // properties.
        if(properties == null)
            throw new NullPointerException("Properties must not be null.");
        String issuerNameString = properties.getProperty(PROPERTIES_KEY_ISSUER_NAME);
        String ldapURLString = properties.getProperty(PROPERTIES_KEY_LDAP_URL);
        String attrName = properties.getProperty(PROPERTIES_KEY_SERIAL_ATTR_NAME);
        // Issuer and URL are required, while a missing attribute property comes back null and
        // selects the default name.
        if(MiscUtil.isAnyEmpty(issuerNameString, ldapURLString))
        {
            throw new LDAPException("Both properties \"" + PROPERTIES_KEY_ISSUER_NAME + "\" and \"" + PROPERTIES_KEY_LDAP_URL + "\" must not be null or empty.");
        } else
        {
            setIssuerName(issuerNameString);
            setLdapURL(ldapURLString);
            setSerialNumberAttrName(attrName);
        }
    }

    public Name getIssuerName()
    {
        return issuerName;
    }

    public void setIssuerName(Name issuerName)
    {
        if(issuerName == null)
        {
            throw new NullPointerException("Issuer name must not be null.");
        } else
        {
            this.issuerName = issuerName;
        }
    }

    public void setIssuerName(String issuerNameString)
        throws LDAPException
    {
        // Surrounding whitespace is trimmed before parsing; a null string throws
        // NullPointerException from trim.
        RFC2253NameParser parser = new RFC2253NameParser(issuerNameString.trim());
        try
        {
            setIssuerName(parser.parse());
        }
        catch(RFC2253NameParserException e)
        {
            throw new LDAPException(e);
        }
    }

    public URL getLdapURL()
    {
        return ldapURL;
    }

    public void setLdapURL(URL ldapURL)
    {
        if(ldapURL == null)
        {
            throw new NullPointerException("LDAP url must not be null.");
        } else
        {
            this.ldapURL = ldapURL;
        }
    }

    public void setLdapURL(String ldapURLString)
        throws LDAPException
    {
        try
        {
            // The explicit handler lets ldap URLs parse without a globally registered protocol
            // handler.
            setLdapURL(new URL(null, ldapURLString.trim(), LDAP_HANDLER));
        }
        catch(MalformedURLException e)
        {
            throw new LDAPException(e);
        }
    }

    public String getSerialNumberAttrName()
    {
        return serialNumberAttrName;
    }

    public void setSerialNumberAttrName(String serialNumberAttrName)
    {
        // Whitespace-only names are rejected, and others are stored trimmed, e.g. "  serial  "
        // becomes "serial".
        if(serialNumberAttrName != null && serialNumberAttrName.trim().length() == 0)
        {
            throw new IllegalArgumentException("Serial number attribute name must not be empty");
        } else
        {
            this.serialNumberAttrName = serialNumberAttrName != null ? serialNumberAttrName.trim() : LDAPClientImpl.DEFAULT_LDAP_ATTR_SERIAL_NUMBER;
        }
    }

    public void validateData()
        throws InvalidDataException
    {
        // A mapping made with only the protected constructor has neither issuer nor URL, so it
        // fails here until both are set.
        if(issuerName == null)
            throw new InvalidDataException("Issuer name must not be null.");
        if(ldapURL == null)
            throw new InvalidDataException("LDAP url must not be null.");
        if(MiscUtil.isEmpty(serialNumberAttrName))
            throw new InvalidDataException("Serial number attribute name must not be null or empty");
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Each field prints as null when unset rather than throwing.
        buffer.append("issuerName = ").append(issuerName != null ? TextUtil.q(issuerName.getName()) : null);
        buffer.append(", ldapURL = ").append(ldapURL != null ? TextUtil.q(ldapURL) : null);
        buffer.append(", serialNumberAttrName = ").append(serialNumberAttrName != null ? TextUtil.q(serialNumberAttrName) : null);
        return buffer.toString();
    }

    public static final String PROPERTIES_KEY_ISSUER_NAME = "issuer.name";
    public static final String PROPERTIES_KEY_LDAP_URL = "ldap.url";
    public static final String PROPERTIES_KEY_SERIAL_ATTR_NAME = "serialnumber.attrname";
    private static final Logger LOG = Logger.getLogger(LDAPMapping.class);
    private static final Handler LDAP_HANDLER = new Handler();
    private Name issuerName;
    private URL ldapURL;
    private String serialNumberAttrName;

}
