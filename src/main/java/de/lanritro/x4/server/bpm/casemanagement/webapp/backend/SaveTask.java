/*
 * Saves the editable business-data values sent with a task back to that task for the authenticated
 * user, then answers with a plain success response.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;

/**
 * Saves the editable values of the task.
 *
 */
public class SaveTask extends TaskManagementBackendExecution {

  @Override
  public ServiceResponse execute(TaskRequest request) {
    getTaskManagement().editTask(request.getTaskUuid(), getAuthenticatedUsername(), extractEditableFeaturesFromRequest(request.getRequest(), request.getHumanTaskUuid()));
    return new ServiceSuccessResponse.Ok();
  }

}
