/*
 * Stand-in for the PDF-AS class at.knowcenter.wag.egov.egiz.framework.SignatorFactory, which no
 * registry serves: the ids of the signators.
 */
package at.knowcenter.wag.egov.egiz.framework;

import at.knowcenter.wag.egov.egiz.PdfASID;

public class SignatorFactory {

  public static final PdfASID MOST_RECENT_BINARY_SIGNATOR_ID = new PdfASID("binary");

  public static final PdfASID MOST_RECENT_DETACHED_SIGNATOR_ID = new PdfASID("detached");

  public static final PdfASID MOST_RECENT_TEXTUAL_SIGNATOR_ID = new PdfASID("textual");

  public static final PdfASID MOST_RECENT_DETACHEDTEXT_SIGNATOR_ID = new PdfASID("detachedtextual");
}
