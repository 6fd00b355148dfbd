package at.iaik.commons.xmlschema.persondata;

import at.iaik.commons.xmlschema.AbstractXMLObject;

/**
 * Abstract superclass of all person data namespace elements.
 */
public abstract class PersonDataElement extends AbstractXMLObject {

	/**
	 * This prefix is used both in written element names and in the parse XPath. Parse resolves it
	 * to URI, so input documents may bind the namespace to any prefix.
	 */
	public static final String PREFIX = "pd";
	public static final String URI = "http://reference.e-government.gv.at/namespace/persondata/20020228#";

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#getPrefix()
	 */
	public String getPrefix() {
		return PREFIX;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#getURI()
	 */
	public String getURI() {
		return URI;
	}

	/**
	 * Constructor.
	 * 
	 * @param localName
	 *            the element's local name.
	 */
	public PersonDataElement(String localName) {
		super(localName);
	}

	/**
	 * Default constructor.
	 */
	public PersonDataElement() {

	}
}
