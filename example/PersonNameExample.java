/*
 * Builds a person name, serialises it to XML text and prints it, then parses that text back into a
 * second object as a round trip. It then hands the same XML bytes with an inline XSL-FO stylesheet
 * to PDFUtil and writes the returned PDF bytes to the path in the first argument.
 */
import at.iaik.commons.util.PDFUtil;
import at.iaik.commons.util.XMLUtil;
import at.iaik.commons.xmlschema.persondata.PersonNameType;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;

/**
 * Writes a person's name as pd:Name XML, reads it back and renders it as a PDF to the file named
 * by the first argument.
 */
public class PersonNameExample {

  /**
   * The only template matches a root pd:Name element in PersonNameType.URI, so the XML must carry
   * that namespace; it prints Affix, GivenName and FamilyName joined by single spaces, e.g. "Dr.
   * Anna Muster", in 16pt on an A4 page with 20mm margins.
   */
  private static final String XSL_FO = "<xsl:stylesheet version=\"1.0\""
      + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\""
      + " xmlns:pd=\"" + PersonNameType.URI + "\">"
      + "<xsl:template match=\"/pd:Name\"><fo:root><fo:layout-master-set>"
      + "<fo:simple-page-master master-name=\"A4\" page-width=\"210mm\" page-height=\"297mm\" margin=\"20mm\">"
      + "<fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference=\"A4\"><fo:flow flow-name=\"xsl-region-body\"><fo:block font-size=\"16pt\">"
      + "<xsl:value-of select=\"pd:Affix\"/><xsl:text> </xsl:text><xsl:value-of select=\"pd:GivenName\"/>"
      + "<xsl:text> </xsl:text><xsl:value-of select=\"pd:FamilyName\"/>"
      + "</fo:block></fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

  public static void main(String[] args) throws Exception {
    PersonNameType name = new PersonNameType();
    name.setAffix("Dr.");
    name.setGivenName("Anna");
    name.setFamilyName("Muster");

    // The empty namespace aware document only serves as owner of the new element; toString leaves
    // out the XML declaration, so the printed text starts at the element.
    String xml = XMLUtil.toString(name.toElement(XMLUtil.createEmptyDocument(true)));
    System.out.println(xml);

    // The text is turned into bytes as UTF-8 here and again for the PDF, so parser and renderer
    // read the same encoding.
    PersonNameType parsed = new PersonNameType()
        .parse(XMLUtil.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
    System.out.println("Parsed back: " + parsed);

    byte[] pdf = PDFUtil.createPDF(xml.getBytes("UTF-8"), XSL_FO.getBytes("UTF-8"));
    // A first argument is required; without it this access throws only after the PDF bytes were
    // created.
    FileOutputStream out = new FileOutputStream(args[0]);
    out.write(pdf);
    out.close();
    System.out.println("Wrote " + pdf.length + " bytes to " + args[0] + ".");
  }
}
