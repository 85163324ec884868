/*
 * Unchecked case-management error for a missing feature, built either from a message or by
 * wrapping a cause.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

public class FeatureNotFoundException extends CaseManagementException {

  private static final long serialVersionUID = -7923265925660262541L;

  public FeatureNotFoundException(String message) {
    super(message);
  }

  public FeatureNotFoundException(Throwable cause) {
    super(cause);
  }
}
