/*
 * Echoes the name of the requesting component back as newDocumentComponentRedirect. It implements
 * BackendExecution directly, so unlike the task executions it uses no task management, no
 * authenticated user and no error wrapping.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.webapp.java.BackendExecution;
import de.lanritro.x4.server.webapp.rest.beans.Request;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

/**
 * Returns the requesting component as redirect target for new documents.
 */
public class SetRedirect implements BackendExecution {

  @Override
  public ServiceResponse execute(Request request) {    
    ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    response.getBody().add(new StringProperty("newDocumentComponentRedirect", request.getComponent()));
    return response;
  }

}
