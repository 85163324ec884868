/*
 * Answers with a success response whose component name is the humanTaskUUID value from the request
 * body, so the client opens that detail screen; without that value the response names no
 * component.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;

import java.util.Optional;

/**
 * Showing the task detail screen.
 *
 */
public class SelectTaskDetailBackendExecution extends TaskManagementBackendExecution {

  @Override
  public ServiceResponse execute(TaskRequest request) {
    ServiceSuccessResponse response = new ServiceSuccessResponse.Ok();
    Optional<String> navigateTo = getNavigateToHumanTaskDetail(request.getRequest().getBody());
    if (navigateTo.isPresent()) {
      response.setComponentName(navigateTo.get());
    }
    return response;
  }

}
