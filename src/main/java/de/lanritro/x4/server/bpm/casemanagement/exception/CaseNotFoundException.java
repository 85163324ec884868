/*
 * Unchecked case-management error for a missing case, built either from a message or by wrapping a
 * cause.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

public class CaseNotFoundException extends CaseManagementException {

  private static final long serialVersionUID = -6470802731950939370L;

  public CaseNotFoundException(String s) {
    super(s);
  }

  public CaseNotFoundException(Throwable cause) {
    super(cause);
  }
}
