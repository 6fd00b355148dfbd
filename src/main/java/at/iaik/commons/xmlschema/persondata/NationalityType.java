/*
 * Maps a person data nationality element to and from DOM. It holds four optional texts: ISOCode3,
 * CountryNameDE, CountryNameEN and CountryNameFR. parse clears all four, then fills each field
 * whose child element has text, and it never fails because a child is missing. toElement writes
 * only the values that MiscUtil.isNotEmpty accepts, in a fixed order, so it can produce an element
 * with no children at all. isEmpty reports whether all four fields are empty.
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

public class NationalityType extends PersonDataElement {

   public static final String DEFAULT_LOCAL_NAME = "Nationality";

   private String isoCode3;
   private String countryNameDE;
   private String countryNameEN;
   private String countryNameFR;

   private final Logger log = Logger.getLogger(NationalityType.class);

	/**
	 * @return the countryNameDE
	 */
	public String getCountryNameDE() {
		return countryNameDE;
	}

	/**
	 * @param countryNameDE the countryNameDE to set
	 */
	public void setCountryNameDE(String countryNameDE) {
		this.countryNameDE = countryNameDE;
	}

	/**
	 * @return the countryNameEN
	 */
	public String getCountryNameEN() {
		return countryNameEN;
	}

	/**
	 * @param countryNameEN the countryNameEN to set
	 */
	public void setCountryNameEN(String countryNameEN) {
		this.countryNameEN = countryNameEN;
	}

	/**
	 * @return the countryNameFR
	 */
	public String getCountryNameFR() {
		return countryNameFR;
	}

	/**
	 * @param countryNameFR the countryNameFR to set
	 */
	public void setCountryNameFR(String countryNameFR) {
		this.countryNameFR = countryNameFR;
	}

	/**
	 * @return the isoCode3
	 */
	public String getIsoCode3() {
		return isoCode3;
	}

	/**
	 * @param isoCode3 the isoCode3 to set
	 */
	public void setIsoCode3(String isoCode3) {
		this.isoCode3 = isoCode3;
	}

	/* (non-Javadoc)
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#getDefaultLocalName()
	 */
	@Override
	public String getDefaultLocalName() {
		return DEFAULT_LOCAL_NAME;
	}

	/**
    * Constructor.
    * 
    * @param localName
    *           the element's local name.
    */
   public NationalityType(String localName) {
      super(localName);
   }

   /**
    * Default constructor.
    */
   public NationalityType() {
      this(DEFAULT_LOCAL_NAME);
   }

	public NationalityType parse(Element nationality) throws XMLObjectException {
		try {
			// Since every child is optional, clearing first is what keeps a field that is absent
			// from the input from keeping a value left by an earlier parse.
			this.reset();

			MiscUtil.assertNotNull(nationality, this.getLocalName());

			// This detached element carries only the xmlns binding for the pd prefix, which
			// XPathAPI uses to resolve pd in the expressions below. Input elements therefore match
			// by namespace URI, not by their own prefix.
			Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
			nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());

			String prefix = super.getPrefix() + ":";

			// The self axis tests only the given element itself and does not search its
			// descendants. A mismatch in name or namespace is the one structural error parse
			// raises.
			Node nationalityNode = XPathAPI.selectSingleNode(nationality, "self::" + prefix + this.getLocalName(),
					nsNode);
			if (nationalityNode == null) {
				throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
			}
			log.debug("Found " + this.getLocalName() + " node.");

			// Each lookup takes the first text node of a direct child. A child that is missing, or
			// has no text, leaves its field null, with no error and no log line.
			Node isoCode3Node = XPathAPI.selectSingleNode(nationalityNode, prefix + "ISOCode3/text()", nsNode);
			if (isoCode3Node != null) {
				isoCode3 = isoCode3Node.getNodeValue();
				log.debug("Found ISOCode3 \"" + isoCode3 + "\".");
			}

			Node countryNameDENode = XPathAPI.selectSingleNode(nationalityNode, prefix + "CountryNameDE/text()", nsNode);
			if (countryNameDENode != null) {
				countryNameDE = countryNameDENode.getNodeValue();
				log.debug("Found CountryNameDE \"" + countryNameDE + "\".");
			}

			Node countryNameENNode = XPathAPI.selectSingleNode(nationalityNode, prefix + "CountryNameEN/text()", nsNode);
			if (countryNameENNode != null) {
				countryNameEN = countryNameENNode.getNodeValue();
				log.debug("Found CountryNameEN \"" + countryNameEN + "\".");
			}

			Node countryNameFRNode = XPathAPI.selectSingleNode(nationalityNode, prefix + "CountryNameFR/text()", nsNode);
			if (countryNameFRNode != null) {
				countryNameFR = countryNameFRNode.getNodeValue();
				log.debug("Found CountryNameFR \"" + countryNameFR + "\".");
			}

			return this;
		} catch (Exception e) {
			// Every exception, including the XMLObjectException thrown above, is wrapped in a new
			// XMLObjectException before it reaches the caller.
			throw new XMLObjectException(e);
		}
	}

	/* (non-Javadoc)
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#toElement(org.w3c.dom.Document)
	 */
	@Override
	public Element toElement(Document owner) throws XMLObjectException {
		String prefix = super.getPrefix() + ":";
		// The element is created in owner but not attached, so inserting it is left to the caller.
		Element nationality = owner.createElementNS(super.getURI(), prefix + this.getLocalName());
		// Values that MiscUtil.isNotEmpty rejects are left out instead of being written as empty
		// children. Children always appear in the order ISOCode3, then the German, English and
		// French names, whatever order the setters were called in.
		if (MiscUtil.isNotEmpty(this.isoCode3)) {
			Element isoCode3 = owner.createElementNS(super.getURI(), prefix + "ISOCode3");
			isoCode3.appendChild(owner.createTextNode(this.isoCode3));
			nationality.appendChild(isoCode3);
		}

		if (MiscUtil.isNotEmpty(this.countryNameDE)) {
			Element countryNameDE = owner.createElementNS(super.getURI(), prefix + "CountryNameDE");
			countryNameDE.appendChild(owner.createTextNode(this.countryNameDE));
			nationality.appendChild(countryNameDE);
		}

		if (MiscUtil.isNotEmpty(this.countryNameEN)) {
			Element countryNameEN = owner.createElementNS(super.getURI(), prefix + "CountryNameEN");
			countryNameEN.appendChild(owner.createTextNode(this.countryNameEN));
			nationality.appendChild(countryNameEN);
		}

		if (MiscUtil.isNotEmpty(this.countryNameFR)) {
			Element countryNameFR = owner.createElementNS(super.getURI(), prefix + "CountryNameFR");
			countryNameFR.appendChild(owner.createTextNode(this.countryNameFR));
			nationality.appendChild(countryNameFR);
		}

		return nationality;
	}

	/* (non-Javadoc)
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#reset()
	 */
	@Override
	public void reset() throws CannotResetException {
		// All four fields go back to null. The object then counts as empty, and toElement would
		// emit a bare Nationality element.
		isoCode3 = null;
		countryNameDE = null;
		countryNameEN = null;
		countryNameFR = null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this).append("isoCode3", isoCode3).append("countryNameDE", countryNameDE)
				.append("countryNameEN", countryNameEN).append("countryNameFR", countryNameFR).toString();
	}

	/* (non-Javadoc)
	 * @see at.iaik.commons.xmlschema.AbstractXMLObject#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Delegates to MiscUtil.areAllEmpty over the four fields, so that helper's notion of empty
		// decides the answer.
		return MiscUtil.areAllEmpty(this.isoCode3, this.countryNameDE, this.countryNameEN, this.countryNameFR);
	}
}
