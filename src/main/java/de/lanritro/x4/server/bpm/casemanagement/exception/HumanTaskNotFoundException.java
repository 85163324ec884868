/*
 * Unchecked case-management error for a missing human task definition or parameter, built from a
 * message, a cause, or both.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

public class HumanTaskNotFoundException extends CaseManagementException {

  private static final long serialVersionUID = 418664248468126590L;

  public HumanTaskNotFoundException(String s) {
    super(s);
  }

  public HumanTaskNotFoundException(Throwable cause) {
    super(cause);
  }

  public HumanTaskNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
