/*
 * Unchecked case-management error raised when a document with the given filename is absent from a
 * case; the message names both the case id and the filename.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

import java.util.UUID;

public class CaseDocumentDoesNotExistsException extends CaseManagementException {

  private static final long serialVersionUID = 2568143594715740858L;

  public CaseDocumentDoesNotExistsException(UUID caseId, String filename) {
    super("In case with id " + caseId + " the document " + filename + " does not exists");
  }
}
