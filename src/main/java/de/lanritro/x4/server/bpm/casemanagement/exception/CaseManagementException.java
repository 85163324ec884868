/*
 * Unchecked base type for the case-management errors: it extends RuntimeException, so callers need
 * not declare it, and its subclasses can be caught together through it.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

public class CaseManagementException extends RuntimeException {

  private static final long serialVersionUID = 5580156406100788898L;

  public CaseManagementException(String message, Throwable cause) {
    super(message, cause);
  }

  public CaseManagementException(String message) {
    super(message);
  }

  public CaseManagementException(Throwable cause) {
    super(cause);
  }
}
