/*
 * Unchecked case-management error raised when a document with the given filename is already
 * present in a case; the message names both the case id and the filename.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

import java.util.UUID;

public class CaseDocumentAlreadyExistsException extends CaseManagementException {

  private static final long serialVersionUID = 2487213264701098585L;

  public CaseDocumentAlreadyExistsException(UUID caseId, String filename) {
    super("In case with id " + caseId + " the document " + filename + " already exists");
  }
}
