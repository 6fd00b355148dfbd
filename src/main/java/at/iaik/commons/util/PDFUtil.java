package at.iaik.commons.util;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.log4j.Logger;

/**
 * <b>PDFUtil </b>
 * <p>
 * Provides utility methods for creating and handling pdf documents. 
 * </p>
 */
public final class PDFUtil {

	/**
	 * The five-byte signature "%PDF-" that a PDF file starts with.
	 */
	private static final byte[] PDF_HEADER = new byte[] { '%', 'P', 'D', 'F', '-' };

	private static Logger log = Logger.getLogger(PDFUtil.class);

	private PDFUtil() {
	}

	/**
	 * Checks, whether the specified content can be a PDF file, i.e. whether it begins with the PDF header
	 * <code>%PDF-</code>.
	 * 
	 * @param content
	 *            data to check
	 * @param useFormatCompatibility
	 *            currently not evaluated
	 * @return <b>true</b>, if the content can be a pdf file, <b>false</b> otherwise
	 */
	public static boolean isPDF(byte[] content, boolean useFormatCompatibility) {
		if (MiscUtil.isEmpty(content)) {
			return false;
		} else {
			// Content shorter than the five header bytes is never a PDF. Only the prefix is
			// compared, so the rest of the content is not checked. useFormatCompatibility has no
			// effect.
			if (content.length >= PDF_HEADER.length) {
				byte[] documentHeader = new byte[PDF_HEADER.length];
				System.arraycopy(content, 0, documentHeader, 0, documentHeader.length);
				return Arrays.equals(documentHeader, PDF_HEADER);
			} else {
				return false;
			}
		}
	}

	/**
	 * Checks, whether the specified content can be a PDF file.
	 * 
	 * @see PDFUtil#isPDF(byte[], boolean)
	 * @param content
	 *            data to check
	 * @return <b>true</b>, if the content can be a pdf file, <b>false</b> otherwise
	 */
	public static boolean isPDF(byte[] content) {
		return PDFUtil.isPDF(content, false);
	}

	/**
	 * Answers a list with all adobe signatures which are found in the given pdf file.
	 * 
	 * @param inputStream
	 *            a valid input stream.
	 * @return a list of all adobe signature names found in the specified file.
	 * @throws IOException
	 *             if an I/O error occurse.
	 */
	public static String[] getAdobeSignatureNames(InputStream inputStream) throws IOException {
		// The whole stream is read by PdfReader. Neither the reader nor the stream is closed here.
		final PdfReader reader = new PdfReader(inputStream);
		final AcroFields af = reader.getAcroFields();
		List<String> signatureNames = af.getSignatureNames();

		// A null name list becomes an empty array, so the count methods below never see null.
		return signatureNames == null ? new String[] {} : signatureNames.toArray(new String[signatureNames
				.size()]);
	}

	/**
	 * Returns the total number of adobe signatures in the given file.
	 * 
	 * @param inputStream
	 *            a valid input stream.
	 * @return the total number of adobe signatures in the specified file.
	 * @throws IOException
	 *             if an I/O error occurse.
	 */
	public static int getNumberOfAdobeSignatures(InputStream inputStream) throws IOException {
		return getAdobeSignatureNames(inputStream).length;
	}

	/**
	 * Checks whether the given pdf is signed by adobe.
	 * 
	 * @param inputStream
	 *            a valid input stream.
	 * @return <code>true</code> if the specified document is signed by adobe.
	 * @throws IOException
	 *             if an I/O error occurse.
	 */
	public static boolean isAdobeSigned(InputStream inputStream) throws IOException {
		// A file with no signature fields gives zero and therefore false.
		return getNumberOfAdobeSignatures(inputStream) != 0;
	}

	/**
	 * Creates a Adobe FOP PDF out of the given xml data and xslt step.
	 * 
	 * @param xml
	 *            byte[] containing xml data to transform.
	 * @param xsltfo
	 *            byte[] containing xsl fo data to use in the transformation.
	 * @return resulting pdf as byte[].
	 * @throws PDFException
	 */
	public static byte[] createPDF(byte[] xml, byte[] xsltfo) throws PDFException {
		return PDFUtil.toPDF(xml, xsltfo);
	}

	/**
	 * Creates a Adobe FOP PDF out of the given xml data and xslt step.
	 * 
	 * @param xml
	 *            byte[] containing xml data to transform.
	 * @param xsltfo
	 *            byte[] containing xsl fo data to use in the transformation.
	 * @return resulting pdf as byte[].
	 * @throws PDFException
	 */
	public static byte[] toPDF(byte[] xml, byte[] xsltfo) throws PDFException {

		MiscUtil.assertNotNull(xml, "XML");
		MiscUtil.assertNotNull(xsltfo, "XSLTFO");

		ByteArrayOutputStream pdfOut = new ByteArrayOutputStream();
		ByteArrayInputStream xsltfoIn = new ByteArrayInputStream(xsltfo);
		ByteArrayInputStream xmlIn = new ByteArrayInputStream(xml);

		byte[] result = null;

		try {
			log.debug("Starting pdf creation.");
			long startTime = System.currentTimeMillis();
			FopFactory fopFactory = FopFactory.newInstance();

			FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
			// FOP writes the PDF into pdfOut while it consumes the SAX events produced by the
			// transformation.
			Fop fop = fopFactory.newFop("application/pdf", foUserAgent, pdfOut);
			Transformer transformer = null;

			TransformerFactory factory = TransformerFactory.newInstance();
			transformer = factory.newTransformer(new StreamSource(xsltfoIn));
			if (transformer == null) {
				// Xalan reports a stylesheet that does not parse to its error listener and returns null.
				throw new TransformerConfigurationException("The XSL-FO stylesheet could not be parsed.");
			}
			// The stylesheet receives the parameter "versionParam" with the value "2.0".
			transformer.setParameter("versionParam", "2.0");

			// Setup input
			Source src = new StreamSource(xmlIn);

			// Resulting FOP out

			Result res = new SAXResult(fop.getDefaultHandler());

			// Start XSLT transformation and FOP processing
			transformer.transform(src, res);

			// pdfOut is complete only after transform has returned, so the bytes are taken here.
			result = pdfOut.toByteArray();
			log.debug("PDF successfully created (" + (System.currentTimeMillis() - startTime) + "ms).");
			return result;
		} catch (FOPException e) {
			throw new PDFException(e);
		} catch (TransformerConfigurationException e) {
			throw new PDFException(e);
		} catch (TransformerException e) {
			throw new PDFException(e);
		}
	}

}
