/*
 * Resolves namespace prefixes to URIs and URIs back to prefixes through the NamespaceContext
 * interface. Three hashtables are kept in step by the protected addNamespace: prefix to URI, URI
 * to a one-element prefix list, and a table of prefixes added through the public addNamespace. The
 * Node constructor scans the node's attributes and sends each one that Namespace accepts as a
 * declaration down that same path.
 */
package at.iaik.commons.helper.xml;

import at.iaik.commons.util.XMLUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamespaceContextImpl
    implements NamespaceContext
{

    public NamespaceContextImpl()
    {
        hashtablePrefixURI = new Hashtable<String, String>();
        hashtableURIPrefix = new Hashtable<String, List<String>>();
        registeredPrefixes = new Hashtable<String, String>();
        // The xml and xmlns bindings are added unregistered, so they resolve but never show up in
        // getRegisteredPrefixes or toString.
        addNamespace("xml", "http://www.w3.org/XML/1998/namespace", false);
        addNamespace("xmlns", "http://www.w3.org/2000/xmlns/", false);
    }

    public NamespaceContextImpl(String prefix, String namespaceURI)
    {
        this();
        addNamespace(prefix, namespaceURI);
    }

    public NamespaceContextImpl(Node node)
    {
        this();
        NamedNodeMap attributes = node.getAttributes();
        // Only element nodes carry an attribute map; for other DOM node types it is null and just
        // the built-in bindings remain.
        if(attributes != null)
        {
            for(int i = 0; i < attributes.getLength(); i++)
            {
                Node attributeNode = attributes.item(i);
                // Only attribute nodes may be cast to Attr below.
                if(attributeNode.getNodeType() != Node.ATTRIBUTE_NODE)
                    continue;
                Attr attribute = (Attr)attributeNode;
                String name = attribute.getName();
                String value = attribute.getValue();
                try
                {
                    // The attribute is rebuilt as name="value" text for Namespace to parse; text
                    // it rejects raises IllegalArgumentException and the attribute is skipped.
                    Namespace ns = new Namespace(name + "=\"" + value + "\"");
                    addNamespace(ns.getPrefix(), ns.getUri());
                }
                // attribute is no namespace declaration
                catch(IllegalArgumentException e) { }
            }

        }
    }

    public Enumeration<String> getRegisteredPrefixes()
    {
        return registeredPrefixes.keys();
    }

    /**
     * Each call replaces the URI's prefix list with a new one-element list, so reverse lookup
     * keeps only the latest prefix. Example: adding ("a","u") then ("b","u") gives getPrefix("u")
     * = "b", while getNamespaceURI("a") still gives "u". Hashtable rejects a null prefix or URI
     * with NullPointerException.
     */
    protected void addNamespace(String prefix, String namespaceURI, boolean register)
    {
        hashtablePrefixURI.put(prefix, namespaceURI);
        if(register)
            registeredPrefixes.put(prefix, namespaceURI);
        List<String> list = new ArrayList<String>();
        list.add(prefix);
        hashtableURIPrefix.put(namespaceURI, list);
    }

    public void addNamespace(String prefix, String namespaceURI)
    {
        addNamespace(prefix, namespaceURI, true);
    }

    public String getNamespaceURI(String prefix)
    {
        if(prefix == null)
            throw new IllegalArgumentException("null prefix provided");
        // An unbound prefix yields the empty string, never null.
        String namespace = hashtablePrefixURI.get(prefix);
        if(namespace == null)
            namespace = "";
        return namespace;
    }

    public String getPrefix(String namespaceURI)
    {
        if(namespaceURI == null)
            throw new IllegalArgumentException("null namespaceURI provided");
        List<String> prefixList = hashtableURIPrefix.get(namespaceURI);
        String result = null;
        // Returns null when no prefix is bound to the URI.
        if(prefixList != null && !prefixList.isEmpty())
            result = prefixList.get(0);
        return result;
    }

    public NamespaceContextIterator getPrefixes(String namespaceURI)
    {
        return new NamespaceContextIterator(getPrefixesAsList(namespaceURI));
    }

    public List<String> getPrefixesAsList(String namespaceURI)
    {
        // A bound URI returns the list held in the table itself, so changing it changes later
        // lookups; an unbound URI gets a fresh empty list. A null URI makes Hashtable throw
        // NullPointerException.
        List<String> prefixList = hashtableURIPrefix.get(namespaceURI);
        if(prefixList == null)
            prefixList = new ArrayList<String>();
        return prefixList;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // Prefixes come in Hashtable enumeration order, not insertion order.
        for(Enumeration<String> prefixes = getRegisteredPrefixes(); prefixes.hasMoreElements();)
        {
            String prefix = prefixes.nextElement();
            String nameSpaceURI = getNamespaceURI(prefix);
            buffer.append(XMLUtil.formatNamespace(prefix, nameSpaceURI));
            if(prefixes.hasMoreElements())
                buffer.append(", ");
        }

        return buffer.toString();
    }

    private Hashtable<String, String> hashtablePrefixURI;
    /**
     * Values are always one-element lists, replaced on each addNamespace for that URI.
     */
    private Hashtable<String, List<String>> hashtableURIPrefix;
    private Hashtable<String, String> registeredPrefixes;
}
