package at.iaik.commons.util;

import at.gv.egiz.pdfas.commandline.CommandlineConnectorChooser;
import at.gv.egiz.pdfas.framework.input.PdfDataSource;
import at.gv.egiz.pdfas.impl.input.ByteArrayPdfDataSourceImpl;
import at.gv.egiz.pdfas.impl.output.ByteArrayDataSink;
import at.knowcenter.wag.egov.egiz.PdfAS;
import at.knowcenter.wag.egov.egiz.PdfASID;
import at.knowcenter.wag.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.egov.egiz.exceptions.PresentableException;
import at.knowcenter.wag.egov.egiz.exceptions.SignatureTypesException;
import at.knowcenter.wag.egov.egiz.framework.SignatorFactory;
import at.knowcenter.wag.egov.egiz.sig.SignatureTypeDefinition;
import at.knowcenter.wag.egov.egiz.sig.SignatureTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <b>PDFASUtil</b>
 * <p>
 * Provides utility methods for accessing the pdf-as library. 
 * </p>
 */
public final class PDFASUtil {

	private static final Logger LOG = Logger.getLogger(PDFASUtil.class);

	private PDFASUtil() {
	}

	/**
	 * Synchronized because it changes the process-wide "user.dir" property around SettingsReader
	 * initialisation. This serialises the calls among these static methods only. Other code
	 * reading the property during the call sees configDir.
	 */
	public static synchronized  List<SignatureTypeDefinition> getProfiles(String configDir) throws SignatureTypesException {
		MiscUtil.assertNotEmpty(configDir, "PDF-AS configuration directory");

		String currentWorkingDir = System.getProperty("user.dir");
		// The property is set before initializeForCommandLine so that the initialisation runs with
		// configDir as the working directory.
		System.setProperty("user.dir", MiscUtil.removeSucceedingSlash(configDir));
		List<SignatureTypeDefinition> profiles;
		try {
			SettingsReader.initializeForCommandLine();

			SignatureTypes sigTypes = SignatureTypes.getInstance();
			profiles = sigTypes.getSignatureTypeDefinitions();
		} finally {
			// The previous working directory is restored before returning, also on failure.
			System.setProperty("user.dir", currentWorkingDir);
		}
		// Never returns null. A missing definition list becomes an empty list.
		return profiles != null ? profiles : new ArrayList<SignatureTypeDefinition>();
	}

	/**
	 * Applies a pdf-as signature to an unsigned pdf and return the byte array
	 * representation of the signed pdf.
	 * 
	 * @param unsignedPDF
	 *            byte array representation of the unsigned pdf.
	 * @param configPath
	 *            the config path of the pdf-as library.
	 * @param type
	 *            the algorithm to use, either 'binary', 'textual' or 'detached'
	 * @param profile
	 *            the signature profile to use ('null' to use default settings.)
	 * @return the byte array representation of the signed pdf.
	 * @throws PDFException
	 */
	public static synchronized  byte[] applyPDFAS(byte[] unsignedPDF, String configPath, String type, String profile)
			throws PDFException {
		// The value is checked before trimming, so it must match one of the three names exactly.
		MiscUtil.assertIn(type, new String[]{"binary", "textual", "detached"});
		MiscUtil.assertNotEmpty(type, "Type of signature algorithm must not be null or empty.");
		type = type.trim();

		Map<String, PdfASID> signatureImpl = new HashMap<String, PdfASID>();

		signatureImpl.put("binary", SignatorFactory.MOST_RECENT_BINARY_SIGNATOR_ID);
		signatureImpl.put("detached", SignatorFactory.MOST_RECENT_DETACHED_SIGNATOR_ID);
		signatureImpl.put("textual", SignatorFactory.MOST_RECENT_TEXTUAL_SIGNATOR_ID);
		// Registered in the map, but unreachable through this method because of the check above.
		signatureImpl.put("detachedtextual", SignatorFactory.MOST_RECENT_DETACHEDTEXT_SIGNATOR_ID);

		PdfASID algorithm = signatureImpl.get(type);
		return applyPDFAS(unsignedPDF, configPath, algorithm, profile);
	}
	
	
	public static synchronized  byte[] applyPDFAS(byte[] unsignedPDF, String configPath, PdfASID algorithm, String profile)
	throws PDFException {

		// Callers of this overload must pass a non-null algorithm identifier.
		MiscUtil.assertNotNull(algorithm, "Signature algorithm");
		LOG.debug("Applying PDF-AS...");
		long startTime = System.currentTimeMillis();

		String currentWorkingDir = System.getProperty("user.dir");
		// Same "user.dir" switch as in getProfiles, so that PDF-AS reads its settings from
		// configPath. It is reset to the old value after signing, also on failure.
		System.setProperty("user.dir", MiscUtil.removeSucceedingSlash(configPath));

		byte[] result = null;

		try {
			SettingsReader.initializeForCommandLine();
			PdfDataSource pdfDataSource = new ByteArrayPdfDataSourceImpl(unsignedPDF);
			PdfAS.applyStrictMode(pdfDataSource);
			ByteArrayDataSink dataSink = new ByteArrayDataSink();

			LOG.debug("Using signature algorithm: \"" + algorithm.toString() + "\"");

			// Signing always goes through the connector chosen for "moa".
			String connectorId = CommandlineConnectorChooser.chooseCommandlineConnectorForSign("moa");
			PdfAS.signCommandline(pdfDataSource, dataSink, algorithm, connectorId, profile, null);
			
			result = dataSink.getByteArray();
		} catch (PresentableException pe) {
			throw new PDFException(pe);
		} finally {
			System.setProperty("user.dir", currentWorkingDir);
		}

		LOG.debug("PDF-AS successfully applied (" + (System.currentTimeMillis() - startTime) + "ms)");
		return result;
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
	public 	static String[] getAdobeSignatureNames(InputStream inputStream) throws IOException {
		return PDFUtil.getAdobeSignatureNames(inputStream);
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
	public 	static int getNumberOfAdobeSignatures(InputStream inputStream) throws IOException {
		return PDFUtil.getNumberOfAdobeSignatures(inputStream);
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
	public 	static boolean isAdobeSigned(InputStream inputStream) throws IOException {
		return PDFUtil.isAdobeSigned(inputStream);
	}

	}
