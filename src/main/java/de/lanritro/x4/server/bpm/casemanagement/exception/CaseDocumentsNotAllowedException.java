/*
 * Unchecked case-management error raised when a human task does not permit showing case documents;
 * the message names the human task id.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

import java.util.UUID;

public class CaseDocumentsNotAllowedException extends CaseManagementException {

  private static final long serialVersionUID = 2487213264701098585L;

  public CaseDocumentsNotAllowedException(UUID humantaskId) {
    super("In the human task with id " + humantaskId + " show documents is not allowed");
  }
}
