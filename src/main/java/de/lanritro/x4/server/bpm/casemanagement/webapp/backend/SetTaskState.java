/*
 * Moves a task into the state given at construction and names the list screen to show next: OPEN
 * cancels the task and IN_PROGRESS starts editing it.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;

/**
 * Sets the desired state of a task.
 * 
 */
public class SetTaskState extends TaskManagementBackendExecution {

  private Task.TaskState desiredState;
  
  public SetTaskState(Task.TaskState desiredState) {
    this.desiredState = desiredState;
  }

  @Override
  public ServiceResponse execute(TaskRequest request) {
    ServiceSuccessResponse response = new ServiceSuccessResponse.Ok();
    
    // A null desiredState throws here, and the base class turns that into an error response.
    switch (desiredState) {
      case OPEN:
        getTaskManagement().cancelTask(request.getTaskUuid(), getAuthenticatedUsername());
        response.setComponentName("open");
        break;
        
      case IN_PROGRESS:
        getTaskManagement().editTask(request.getTaskUuid(), getAuthenticatedUsername());
        response.setComponentName("inProgress");
        break;
        
      // Any other desired state returns a success response without touching the task or naming a
      // component.
      default:
        break;
    }
    
    return response;
  }

  public Task.TaskState getDesiredState() {
    return desiredState;
  }

  public void setDesiredState(Task.TaskState desiredState) {
    this.desiredState = desiredState;
  }
}
