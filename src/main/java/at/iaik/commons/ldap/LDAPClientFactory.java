/*
 * Abstract LDAP client factory that keeps shared instances per identifier in a static table, each
 * with its own store of issuer-to-LDAP mappings. getInstance lazily creates an
 * LDAPClientFactoryImpl for each new identifier, and a null identifier selects the default one.
 * Subclasses supply createClient. Mappings are registered through registerMapping or
 * registerMappings, and hasBeenConfigured reports whether any exist.
 */
package at.iaik.commons.ldap;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.jconfig.Resettable;

import iaik.asn1.structures.Name;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public abstract class LDAPClientFactory
    implements Resettable
{

    protected LDAPClientFactory()
    {
        ldapMappingStore = new LDAPMappingStore();
    }

    public void reset()
        throws CannotResetException
    {
        // Clears only this factory's mappings, then replaces the static table shared by all
        // identifiers. Later getInstance calls therefore create fresh factories, while existing
        // references keep their objects and other factories keep their mappings.
        resetMappings();
        // Locks the class, the same monitor that the static synchronized getInstance methods use.
        synchronized(LDAPClientFactory.class)
        {
            ldapClientFactoryInstances = new Hashtable<String, LDAPClientFactory>();
        }
    }

    public abstract LDAPClient createClient(Name name)
        throws LDAPException;

    public LDAPMapping getMapping(Name issuerName)
        throws LDAPException
    {
        LOG.debug("Trying to get \"" + issuerName + "\" from ldap mapping store.");
        return ldapMappingStore.getMapping(issuerName);
    }

    public void resetMappings()
    {
        ldapMappingStore.clearStore();
    }

    public boolean hasBeenConfigured()
    {
        return !ldapMappingStore.isEmpty();
    }

    public synchronized void registerMappings(Iterable<LDAPMapping> mappingCol)
    {
        // An empty collection only logs a warning and leaves the store unchanged; a null
        // collection throws NullPointerException here.
        if(!mappingCol.iterator().hasNext())
            LOG.warn("There were no ldap mappings provided.");
        ldapMappingStore.storeMappings(mappingCol);
    }

    public synchronized void registerMapping(LDAPMapping... mappings)
    {
        if(mappings.length == 0)
            LOG.warn("There were no ldap mappings provided.");
        ldapMappingStore.storeMapping(mappings);
    }

    public static synchronized LDAPClientFactory getInstance(String identifier)
    {
        if(identifier == null)
            return getInstance();
        // Identifiers are matched by String equality. The first call for a name creates and caches
        // the factory, and later calls return that same object.
        LDAPClientFactory ldapClientFactoryInstance = ldapClientFactoryInstances.get(identifier);
        if(ldapClientFactoryInstance == null)
        {
            ldapClientFactoryInstance = new LDAPClientFactoryImpl();
            ldapClientFactoryInstances.put(identifier, ldapClientFactoryInstance);
        }
        return ldapClientFactoryInstance;
    }

    public static synchronized LDAPClientFactory getInstance()
    {
        // DEFAULT_IDENTIFIER is not null, so this delegation does not loop back here.
        return getInstance(DEFAULT_IDENTIFIER);
    }

    private static final Logger LOG = Logger.getLogger(LDAPClientFactory.class);
    protected static final String DEFAULT_IDENTIFIER = "default LDAPClientFactory";
    private static Hashtable<String, LDAPClientFactory> ldapClientFactoryInstances = new Hashtable<String, LDAPClientFactory>();
    private LDAPMappingStore ldapMappingStore;

}
