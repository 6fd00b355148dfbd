/*
 * Maps a person data internet address element, whose only content is a mandatory Address text, to
 * and from DOM. parse clears the address and checks that the given element itself is the expected
 * element in the person data namespace. It then reads the text of that element's Address child.
 * toElement writes the same structure into a document the caller supplies and throws when the
 * address is null. equals and hashCode use only the address.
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

public class InternetAddressType extends PersonDataElement {

   public static final String XSI_TYPE = "InternetAddressType";

   public static final String DEFAULT_LOCAL_NAME = "InternetAddress";

   private String address;

   private final Logger log = Logger.getLogger(InternetAddressType.class);

   /**
    * @return the address
    */
   public String getAddress() {
      return this.address;
   }

   /**
    * @param address
    *           the address to set
    */
   public void setAddress(String address) {
      this.address = address;
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#getDefaultLocalName()
    */
   public String getDefaultLocalName() {
      return DEFAULT_LOCAL_NAME;
   }

   /**
    * Constructor.
    * 
    * @param localName
    *           the element's local name.
    */
   public InternetAddressType(String localName) {
      super(localName);
   }

   /**
    * Default constructor.
    */
   public InternetAddressType() {
      this(DEFAULT_LOCAL_NAME);
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#parse(org.w3c.dom.Element)
    */
   public InternetAddressType parse(Element internetAddress) throws XMLObjectException {
      try {
         // Clearing first means that after a failed parse the address is null, not the value from
         // an earlier call.
         this.reset();

         MiscUtil.assertNotNull(internetAddress, this.getLocalName());

         // This detached element exists only to carry the xmlns binding of the pd prefix. XPathAPI
         // resolves pd through it, so the input may use any prefix, as long as the namespace URI
         // matches.
         Element nsNode = XMLUtil.createEmptyDocument(true).createElement("NamespaceNode");
         nsNode.setAttribute("xmlns:" + super.getPrefix(), super.getURI());

         String prefix = super.getPrefix() + ":";

         // The self axis checks that the passed element is itself the expected element. It never
         // looks for a matching descendant.
         Node internetAddressNode = XPathAPI.selectSingleNode(internetAddress, "self::" + prefix
               + this.getLocalName(), nsNode);
         if (internetAddressNode == null) {
            throw new XMLObjectException("Unable to find " + this.getLocalName() + " node.");
         }
         this.log.debug("Found " + this.getLocalName() + " node.");

         // Takes the first text node of a direct Address child. An Address element with no text
         // fails here in the same way as a missing one.
         Node addressNode = XPathAPI.selectSingleNode(internetAddressNode, prefix + "Address/text()", nsNode);
         if (addressNode == null) {
            throw new XMLObjectException("Unable to find mandatory Address element.");
         }
         this.address = addressNode.getNodeValue();
         this.log.debug("Found Address \"" + this.address + "\".");

         return this;
      } catch (Exception e) {
         // The XMLObjectExceptions thrown above are caught here too, so every failure reaches the
         // caller wrapped once more.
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

      // The element is created in owner but left unattached, so the caller has to insert it.
      Element internetAddress = owner.createElementNS(super.getURI(), prefix + this.getLocalName());

      // Only null is rejected, so an empty string produces an empty Address element, which parse
      // would refuse for lacking a text node.
      if (this.address != null) {
         Element address = owner.createElementNS(super.getURI(), prefix + "Address");
         address.appendChild(owner.createTextNode(this.address));
         internetAddress.appendChild(address);
      } else {
         throw new XMLObjectException("Mandatory address has not been set.");
      }
      return internetAddress;
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#reset()
    */
   public void reset() throws CannotResetException {
      this.address = null;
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
      // Example: a null address gives 31*1+0 = 31, and address "a" (hash 97) gives 31+97 = 128.
      result = PRIME * result + ((this.address == null) ? 0 : this.address.hashCode());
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
      // Because the class must match exactly, a subclass instance with the same address still
      // compares unequal.
      if (getClass() != obj.getClass())
         return false;
      final InternetAddressType other = (InternetAddressType) obj;
      if (this.address == null) {
         if (other.address != null)
            return false;
      } else if (!this.address.equals(other.address))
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
      return new ToStringBuilder(this).append("address", this.address).toString();
   }

   /*
    * (non-Javadoc)
    * 
    * @see at.iaik.commons.xmlschema.AbstractXMLObject#isEmpty()
    */
   public boolean isEmpty() {
      // The emptiness test is left entirely to MiscUtil.isEmpty on the single field.
      return MiscUtil.isEmpty(this.address);
   }
}
