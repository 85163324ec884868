package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;

/**
 * Declines the task: it goes back to its owner. The web app asks for no reason, so no message is
 * passed.
 */
public class DeclineTask extends TaskManagementBackendExecution {

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    getTaskManagement().declineTask(request.getTaskUuid(), getAuthenticatedUsername(), null);
    ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    response.setComponentName("open");
    return response;
  }

}
