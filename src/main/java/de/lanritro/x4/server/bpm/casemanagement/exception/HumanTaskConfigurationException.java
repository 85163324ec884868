/*
 * Unchecked case-management error for faulty human task configuration, offering the same message
 * and cause constructors as its base type.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

public class HumanTaskConfigurationException extends CaseManagementException {

  private static final long serialVersionUID = -6573414005394405549L;

  public HumanTaskConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

  public HumanTaskConfigurationException(String message) {
    super(message);
  }

  public HumanTaskConfigurationException(Throwable cause) {
    super(cause);
  }
}
