/*
 * Unchecked case-management error raised when a human task does not permit editing case documents;
 * the message names the human task id.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

import java.util.UUID;

public class CaseDocumentsEditNotAllowedException extends CaseManagementException {

  private static final long serialVersionUID = 2487213264701098585L;

  public CaseDocumentsEditNotAllowedException(UUID humantaskId) {
    super("In the human task with id " + humantaskId + " edit documents is not allowed");
  }
}
