/*
 * Holds LDAP mappings keyed by the issuer name's RFC 2253 string, falling back to Name.getName()
 * when that string cannot be produced. storeMapping keeps the first mapping stored under each key
 * and skips later ones with a warning. getMapping builds the key the same way, so lookups meet
 * storage under the same string. Clearing or resetting swaps in a new empty table.
 */
package at.iaik.commons.ldap;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.jconfig.Resettable;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class LDAPMappingStore
    implements Resettable
{

    public LDAPMappingStore()
    {
        log = Logger.getLogger(getClass());
        storedMappings = new Hashtable<String, LDAPMapping>();
    }

    public void clearStore()
    {
        log.debug("Removing ldap mappings.");
        storedMappings = new Hashtable<String, LDAPMapping>();
    }

    public boolean isEmpty()
    {
        return storedMappings.isEmpty();
    }

    public void storeMapping(LDAPMapping... mappings)
    {
        for(LDAPMapping mapping : mappings)
        {
            // A null mapping or a mapping without an issuer name throws NullPointerException here.
            Name name = mapping.getIssuerName();
            // mappings are stored under the RFC2253 string, or the plain name as fallback
            String key;
            try
            {
                key = name.getRFC2253String();
            }
            catch(RFC2253NameParserException e)
            {
                key = name.getName();
            }
            // First mapping wins: a second mapping for the same issuer is skipped, not
            // overwritten.
            if(storedMappings.containsKey(key))
            {
                log.warn("Skipping mapping \"" + mapping + "\" because is has already been stored under \"" + name.getName() + "\".");
            } else
            {
                try
                {
                    // The key is computed again with the same fallback as above, so the mapping
                    // lands under the key just checked.
                    storedMappings.put(name.getRFC2253String(), mapping);
                    log.debug("Storing mapping \"" + mapping + "\" under \"" + name.getName() + "\".");
                }
                catch(RFC2253NameParserException e)
                {
                    log.debug("Unable to retrieve RFC2253 string out of mapping \"" + mapping + "\" (" + e.getMessage() + "). Storing name as failback.");
                    storedMappings.put(name.getName(), mapping);
                }
            }
        }

    }

    public void storeMappings(Iterable<LDAPMapping> mappingCol)
    {
        for(LDAPMapping mapping : mappingCol)
            storeMapping(mapping);
    }

    /**
     * Returns null when no mapping matches the name.
     */
    public LDAPMapping getMapping(Name name)
    {
        String rfc2253Name;
        try
        {
            rfc2253Name = name.getRFC2253String();
        }
        catch(RFC2253NameParserException e)
        {
            // The fallback mirrors storeMapping, so mappings stored under getName() can still be
            // found.
            log.error("Unable to get RFC2253 string from \"" + name + "\" (" + e.getMessage() + "). Trying to get default name string.");
            return storedMappings.get(name.getName());
        }
        return storedMappings.get(rfc2253Name);
    }

    public LDAPMapping getMapping(String nameString)
        throws LDAPException
    {
        // Parse failures become LDAPException, and a parsed name is looked up like any Name.
        RFC2253NameParser parser = new RFC2253NameParser(nameString);
        Name name;
        try
        {
            name = parser.parse();
        }
        catch(RFC2253NameParserException e)
        {
            throw new LDAPException(e);
        }
        return getMapping(name);
    }

    public void reset()
        throws CannotResetException
    {
        // Resetting only empties the table, so it never throws CannotResetException.
        clearStore();
    }

    private Hashtable<String, LDAPMapping> storedMappings;
    private Logger log;
}
