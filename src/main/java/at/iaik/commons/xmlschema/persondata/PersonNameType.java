/*
 * Maps a person data name element to and from DOM, with optional GivenName, FamilyName and Affix
 * texts. parse clears the three fields and checks that the given element itself is the expected
 * element in the person data namespace. It then copies the text of each child that is present.
 * toElement writes each non-null field back as a child, in the order given name, family name,
 * affix. Missing parts are accepted in both directions, and equals, hashCode and isEmpty all cover
 * exactly the three fields.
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

public class PersonNameType extends PersonDataElement {

   public static final String XSI_TYPE = "PersonNameType";
   public static final String DEFAULT_LOCAL_NAME = "Name";

   private String givenName;
   private String familyName;
   private String affix;

   private final Logger log = Logger.getLogger(PersonNameType.class);

   /**
    * Constructor.
    */
   public PersonNameType(String localName) {
      super(localName);
   }

   /**
    * Default constructor.
    */
   public PersonNameType() {
      // Calls the superclass directly instead of chaining to the one-argument constructor. Since
      // that constructor only forwards to super as well, the result is the same local name, Name.
      super(DEFAULT_LOCAL_NAME);
   }

   /**
    * @return the affix
    */
   public String getAffix() {
      return affix;
   }

   /**
    * @param affix
    *           the affix to set
    */
   public void setAffix(String affix) {
      this.affix = affix;
   }

   /**
    * @return the familyName
    */
   public String getFamilyName() {
      return familyName;
   }

   /**
    * @param familyName
    *           the familyName to set
    */
   public void setFamilyName(String familyName) {
      this.familyName = familyName;
   }

   /**
    * @return the givenName
    */
   public String getGivenName() {
      return givenName;
   }

   /**
    * @param givenName
    *           the givenName to set
    */
   public void setGivenName(String givenName) {
      this.givenName = givenName;
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#getDefaultLocalName()
    */
   public String getDefaultLocalName() {
      return DEFAULT_LOCAL_NAME;
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#parse(org.w3c.dom.Element)
    */
   public PersonNameType parse(Element name) throws XMLObjectException {
      try {
         // Because all three parts are optional, resetting first is what stops parts absent from
         // this input from keeping values left by an earlier parse.
         this.reset();

         MiscUtil.assertNotNull(name, this.getLocalName());

         // This detached element only declares xmlns for the pd prefix, and XPathAPI resolves pd
         // in the expressions below through it. The input's own prefix does not matter as long as
         // its namespace URI matches.
         Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
         nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());

         String prefix = super.getPrefix() + ":";

         // The self axis checks only the passed element. A Name element nested deeper inside it
         // would not be found.
         Node nameNode = XPathAPI.selectSingleNode(name, "self::" + prefix + this.getLocalName(), nsNode);
         if (nameNode == null) {
            throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
         }
         this.log.debug("Found " + this.getLocalName() + " node.");

         // Takes the first text node of a direct GivenName child. A missing or empty child leaves
         // the field null and only produces a debug log line, never an error. The same holds for
         // the two lookups below.
         Node givenNameNode = XPathAPI.selectSingleNode(nameNode, prefix + "GivenName/text()", nsNode);
         if (givenNameNode != null) {
            this.givenName = givenNameNode.getNodeValue();
            this.log.debug("Found GivenName \"" + this.givenName + "\".");
         } else {
            this.log.debug("Unable to find GivenName node.");
         }

         Node familyNameNode = XPathAPI.selectSingleNode(nameNode, prefix + "FamilyName/text()", nsNode);
         if (familyNameNode != null) {
            this.familyName = familyNameNode.getNodeValue();
            this.log.debug("Found FamilyName \"" + this.familyName + "\".");
         } else {
            this.log.debug("Unable to find FamilyName node.");
         }

         Node affixNode = XPathAPI.selectSingleNode(nameNode, prefix + "Affix/text()", nsNode);
         if (affixNode != null) {
            this.affix = affixNode.getNodeValue();
            this.log.debug("Found Affix \"" + this.affix + "\".");
         } else {
            this.log.debug("Unable to find Affix node.");
         }

         return this;
      } catch (Exception e) {
         // Every failure, including the XMLObjectException thrown for a wrong element, reaches the
         // caller wrapped in a new XMLObjectException.
         throw new XMLObjectException(e);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#toElement(org.w3c.dom.Document)
    */
   public Element toElement(Document owner) throws XMLObjectException {
      String prefix = super.getPrefix() + ":";

      // The element is created in owner but not attached, so the caller has to insert it.
      Element name = owner.createElementNS(super.getURI(), prefix + this.getLocalName());

      // Only null is skipped, so an empty string is written as an empty child. parse reads such a
      // child back as null, because it holds no text node.
      if (this.givenName != null) {
         Element givenNameNode = owner.createElementNS(super.getURI(), prefix + "GivenName");
         givenNameNode.appendChild(owner.createTextNode(this.givenName));
         name.appendChild(givenNameNode);
      }

      if (this.familyName != null) {
         Element familyNameNode = owner.createElementNS(super.getURI(), prefix + "FamilyName");
         familyNameNode.appendChild(owner.createTextNode(this.familyName));
         name.appendChild(familyNameNode);
      }

      if (this.affix != null) {
         Element affixNode = owner.createElementNS(super.getURI(), prefix + "Affix");
         affixNode.appendChild(owner.createTextNode(this.affix));
         name.appendChild(affixNode);
      }

      return name;
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#reset()
    */
   public void reset() throws CannotResetException {
      this.givenName = null;
      this.familyName = null;
      this.affix = null;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode() {
      final int PRIME = 31;
      int result = 1;
      // Fields are mixed in the order affix, family name, given name. With all three null the
      // result goes from 31 to 961 and ends at 29791.
      result = PRIME * result + ((this.affix == null) ? 0 : this.affix.hashCode());
      result = PRIME * result + ((this.familyName == null) ? 0 : this.familyName.hashCode());
      result = PRIME * result + ((this.givenName == null) ? 0 : this.givenName.hashCode());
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
      // Because the class must match exactly, a subclass instance is never equal to a
      // PersonNameType, even when all three fields are equal.
      if (this.getClass() != obj.getClass())
         return false;
      final PersonNameType other = (PersonNameType) obj;
      if (this.affix == null) {
         if (other.affix != null)
            return false;
      } else if (!this.affix.equals(other.affix))
         return false;
      if (this.familyName == null) {
         if (other.familyName != null)
            return false;
      } else if (!this.familyName.equals(other.familyName))
         return false;
      if (this.givenName == null) {
         if (other.givenName != null)
            return false;
      } else if (!this.givenName.equals(other.givenName))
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
      return new ToStringBuilder(this).append("given name", this.givenName).append("family name", this.familyName)
            .append("affix", this.affix).toString();
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#isEmpty()
    */
   public boolean isEmpty() {
      // Delegates to MiscUtil.areAllEmpty, so a name counts as empty only under that helper's test
      // applied to all three fields.
      return MiscUtil.areAllEmpty(this.affix, this.familyName, this.givenName);
   }
}
