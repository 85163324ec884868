/*
 * Error for a missing task state that belongs to the adapter exception family, not to
 * CaseManagementException, and carries an int status alongside the message.
 */
package de.lanritro.x4.server.bpm.casemanagement.exception;

import de.lanritro.integration.adapter.core.AdapterExecutionException;

public class TaskStateNotFoundException extends AdapterExecutionException {

  private static final long serialVersionUID = -2165590948127803664L;

  public TaskStateNotFoundException(String message, int status) {
    super(message, status);
  }

  /**
   * Without an explicit status, -1 is passed to the adapter exception.
   */
  public TaskStateNotFoundException(String message) {
    super(message, -1);
  }
}
