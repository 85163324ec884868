/*
 * Unchecked case-management error for a human task in an unsuitable state, offering the same
 * message and cause constructors as its base type.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

public class HumanTaskIllegalStateException extends CaseManagementException {

  private static final long serialVersionUID = 8540228900549691677L;

  public HumanTaskIllegalStateException(String message, Throwable cause) {
    super(message, cause);
  }

  public HumanTaskIllegalStateException(String message) {
    super(message);
  }

  public HumanTaskIllegalStateException(Throwable cause) {
    super(cause);
  }
}
