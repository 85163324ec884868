/*
 * Unchecked case-management error for failed writes of case document data, always carrying the
 * underlying cause.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

import java.util.UUID;

public class CaseDocumentWriteException extends CaseManagementException {

  private static final long serialVersionUID = -1564492777841700985L;

  /**
   * Use this form when the case and filename are known, so both appear in the message.
   */
  public CaseDocumentWriteException(UUID caseId, String filename, Throwable cause) {
    super("In case with id " + caseId + " the document " + filename + " cannot be written.", cause);
  }

  /**
   * Fallback form with a fixed message, for failures that cannot be tied to one case document.
   */
  public CaseDocumentWriteException(Throwable cause) {
    super("Unexpected error when writing case document data", cause);
  }
}
