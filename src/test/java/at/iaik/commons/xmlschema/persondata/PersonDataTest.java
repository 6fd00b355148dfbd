/*
 * Tests the person-data XML types by writing each one as an element, turning it into text, parsing
 * that text into a new instance and comparing the result. The second test checks how parse handles
 * input. It accepts an element in the PersonDataElement.URI namespace. It throws
 * XMLObjectException for an element of another type or one without a required child. Writing an
 * IdentificationType whose type is null also throws.
 */
package at.iaik.commons.xmlschema.persondata;

import static org.junit.jupiter.api.Assertions.*;

import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.AbstractXMLObject;
import at.iaik.commons.xmlschema.XMLObjectException;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

public class PersonDataTest {

  /**
   * The text is encoded as UTF-8, so non-ASCII values such as "Österreich" reach the parser
   * intact.
   */
  private static Element read(String xml) throws Exception {
    return XMLUtil.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
  }

  /** Writes the object to XML text and parses that text into the given fresh object. */
  private static <T extends AbstractXMLObject> T roundTrip(AbstractXMLObject written, T fresh) throws Exception {
    // Passing through XMLUtil.toString and a new parse, instead of handing over the DOM element,
    // checks that the text form alone carries everything parse needs.
    fresh.parse(read(XMLUtil.toString(written.toElement(XMLUtil.createEmptyDocument(true)))));
    return fresh;
  }

  @Test
  public void writtenElementsParseBackToEqualValues() throws Exception {
    PersonNameType name = new PersonNameType();
    name.setGivenName("Anna");
    name.setFamilyName("Muster");
    name.setAffix("Dr.");
    assertEquals(name, roundTrip(name, new PersonNameType()));
    IdentificationType id = new IdentificationType("urn:type", "12345");
    assertEquals(id, roundTrip(id, new IdentificationType()));
    InternetAddressType address = new InternetAddressType();
    address.setAddress("anna@example.org");
    assertEquals(address, roundTrip(address, new InternetAddressType()));
    NationalityType nationality = new NationalityType();
    nationality.setIsoCode3("AUT");
    nationality.setCountryNameDE("Österreich");
    nationality.setCountryNameEN("Austria");
    nationality.setCountryNameFR("Autriche");
    // Each country name is read back through its own getter, so a swapped or lost language would
    // fail, including the umlaut in the German name.
    NationalityType readBack = roundTrip(nationality, new NationalityType());
    assertEquals("AUT", readBack.getIsoCode3());
    assertEquals("Österreich", readBack.getCountryNameDE());
    assertEquals("Austria", readBack.getCountryNameEN());
    assertEquals("Autriche", readBack.getCountryNameFR());
    // An instance with no values set writes an element without any child nodes, so unset fields
    // produce no empty children.
    assertFalse(new NationalityType().toElement(XMLUtil.createEmptyDocument(true)).hasChildNodes());
  }

  @Test
  public void parseMatchesNamespaceAndRefusesWrongOrIncompleteElements() throws Exception {
    // Ends with the closing angle bracket of the start tag, so each string below reads as <p:Local
    // xmlns:p="..."> followed by its children.
    String ns = " xmlns:p=\"" + PersonDataElement.URI + "\">";
    assertEquals("Anna", new PersonNameType().parse(read("<p:Name" + ns + "<p:GivenName>Anna</p:GivenName></p:Name>"))
        .getGivenName());
    Element other = read("<p:InternetAddress" + ns + "<p:Address>a@b.org</p:Address></p:InternetAddress>");
    // A well-formed element of another type is refused rather than parsed into an empty name.
    assertThrows(XMLObjectException.class, () -> new PersonNameType().parse(other));
    Element noType = read("<p:Identification" + ns + "<p:Value>1</p:Value></p:Identification>");
    // Without a Type child the element is refused, even though its Value is present.
    assertThrows(XMLObjectException.class, () -> new IdentificationType().parse(noType));
    IdentificationType id = new IdentificationType(null, "12345");
    // A null type also makes writing fail, so the requirement holds when writing as well as when
    // parsing.
    assertThrows(XMLObjectException.class, () -> id.toElement(XMLUtil.createEmptyDocument(true)));
  }
}
