/*
 * Maps a person data identification element, holding a mandatory Value text and a mandatory Type
 * text, to and from DOM. parse first clears both fields, then reads the two child texts from the
 * given element through namespace-aware XPath. toElement builds the same structure in a document
 * the caller supplies. Both directions throw XMLObjectException when either text is missing. The
 * prefix and namespace come from PersonDataElement, and equals and hashCode use only type and
 * value.
 */
package at.iaik.commons.xmlschema.persondata;

import at.iaik.commons.jconfig.CannotResetException;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.XMLObjectException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdentificationType extends PersonDataElement {

	public static final String XSI_TYPE = "IdentificationType";

	public static final String DEFAULT_LOCAL_NAME = "Identification";

	private String type;
	private String value;

	private final Logger log = Logger.getLogger(IdentificationType.class);

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultLocalName() {
		return DEFAULT_LOCAL_NAME;
	}

	/**
	 * Constructor.
	 * 
	 * @param localName
	 *            the element's local name.
	 */
	public IdentificationType(String localName) {
		super(localName);
	}

	/**
	 * Default constructor.
	 */
	public IdentificationType() {
		this(DEFAULT_LOCAL_NAME);
	}

	/**
	 * Chains through the default constructor, so the element keeps the local name Identification.
	 * Neither argument is checked here, so a null only surfaces later, in toElement.
	 */
	public IdentificationType(String type, String value) {
		this();
		this.setType(type);
		this.setValue(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#parse(org.w3c.dom.Element)
	 */
	@Override
	public IdentificationType parse(Element identification) throws XMLObjectException {
		try {
			// Clearing first stops a failed parse from keeping values left by an earlier one. If
			// Type turns out to be missing, the Value read just before it still stays set.
			this.reset();

			MiscUtil.assertNotNull(identification, this.getLocalName());

			// This detached element only carries an xmlns declaration that binds the pd prefix to
			// the person data namespace. XPathAPI uses it to resolve pd in the expressions below,
			// so input elements match by namespace URI, whatever prefix they use themselves.
			Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
			nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());

			String prefix = super.getPrefix() + ":";

			// The self axis tests only the given element itself, which must have this object's
			// local name in the person data namespace. Descendants are never searched.
			Node identificationNode = XPathAPI.selectSingleNode(identification, "self::" + prefix + this.getLocalName(),
					nsNode);
			if (identificationNode == null) {
				throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
			}
			log.debug("Found " + this.getLocalName() + " node.");

			// Takes the first text node of a direct Value child. An empty Value element has no
			// text node, so it fails here just like a missing one.
			Node valueNode = XPathAPI.selectSingleNode(identificationNode, prefix + "Value/text()", nsNode);
			if (valueNode == null) {
				throw new XMLObjectException("Unable to find mandatory Value element.");
			}
			value = valueNode.getNodeValue();
			log.debug("Found Value \"" + value + "\".");

			Node typeNode = XPathAPI.selectSingleNode(identificationNode, prefix + "Type/text()", nsNode);
			if (typeNode == null) {
				throw new XMLObjectException("Unable to find mandatory Type element.");
			}
			type = typeNode.getNodeValue();
			log.debug("Found Type \"" + type + "\".");

			return this;
		} catch (Exception e) {
			// Every failure reaches the caller wrapped in a new XMLObjectException, including the
			// XMLObjectExceptions thrown above.
			throw new XMLObjectException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#toElement(org.w3c.dom.Document)
	 */
	@Override
	public Element toElement(Document owner) throws XMLObjectException {
		String prefix = super.getPrefix() + ":";

		// The new element belongs to owner but is not attached anywhere, so the caller must insert
		// it. Its children are written in the order Value, then Type.
		Element identification = owner.createElementNS(super.getURI(), prefix + this.getLocalName());

		// Only null is rejected, so an empty string is written as an empty element, which parse
		// would then reject for lacking a text node. Value is checked first, so when both fields
		// are missing the message names value.
		if (this.value != null) {
			Element value = owner.createElementNS(super.getURI(), prefix + "Value");
			value.appendChild(owner.createTextNode(this.value));
			identification.appendChild(value);

			if (this.type != null) {

				Element type = owner.createElementNS(super.getURI(), prefix + "Type");
				type.appendChild(owner.createTextNode(this.type));
				identification.appendChild(type);
			} else {
				throw new XMLObjectException("Mandatory type has not been set.");
			}
		} else {
			throw new XMLObjectException("Mandatory value has not been set.");
		}
		return identification;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#reset()
	 */
	@Override
	public void reset() throws CannotResetException {
		value = null;
		type = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Example: type "A" (hash 65) and a null value give 31*1+65 = 96, then 31*96+0 = 2976.
		// With both fields null the result is 961.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((type == null) ? 0 : type.hashCode());
		result = PRIME * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the class must match exactly, a subclass instance never equals an
		// IdentificationType, even when its fields are the same.
		if (getClass() != obj.getClass())
			return false;
		IdentificationType other = (IdentificationType) obj;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this).append("value", value).append("type", type).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return MiscUtil.areAllEmpty(this.type, this.value);
	}
}
