package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;

import java.util.List;
import java.util.UUID;

/**
 * One action of a human task: saves the editable values of the task and closes it, moving its case
 * into the action's case state. closeTask takes the case state as its UUID string, as REST clients
 * send it.
 */
public class CustomCaseStateActionBackendExecution extends TaskManagementBackendExecution {

  private UUID caseStateUUID;

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    List<FeatureValue> features = extractEditableFeaturesFromRequest(request.getRequest(), request.getHumanTaskUuid());
    getTaskManagement().closeTask(request.getTaskUuid(), getAuthenticatedUsername(), caseStateUUID.toString(), features);
    ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    response.setComponentName("closed");
    return response;
  }

  public void setCaseStateUUID(UUID caseStateUUID) {
    this.caseStateUUID = caseStateUUID;
  }

}
