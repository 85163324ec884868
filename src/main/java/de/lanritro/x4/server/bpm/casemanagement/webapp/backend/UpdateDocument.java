/*
 * Handles a backend request that replaces the document stored for a task. It reads the document
 * name from the request body, Base64-decodes the uploaded file data, and passes the bytes, name
 * and file type to the task document controller under the request's task UUID. A successful update
 * returns an Ok response carrying the requesting component's name.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.bpm.casemanagement.TaskDocumentController;
import de.lanritro.x4.server.webapp.rest.beans.Request;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.io.ByteArrayInputStream;
import java.util.Base64;

public class UpdateDocument extends TaskManagementBackendExecution {
  
  private final TaskDocumentController taskDocuments = new TaskDocumentController(false);

  @Override
  public ServiceResponse execute(final TaskRequest request) {
    // get the document and it's properties
    final Request.File fileRequest = (Request.File) request.getRequest();
    // The request must be a Request.File, or the cast above throws ClassCastException. If the
    // documentname property is missing, IllegalArgumentException is thrown before anything is
    // decoded or stored. The basic Base64 decoder also throws IllegalArgumentException on
    // malformed file data, so bad input never reaches the controller.
    final StringProperty fileName = getStringProperty(request.getRequest().getBody(), "documentname")
        .orElseThrow(() -> new IllegalArgumentException("fileName Property is missing"));
    
    // update the stored document
    taskDocuments
      .updateDocument(request.getTaskUuid(), new ByteArrayInputStream(Base64.getDecoder().decode(fileRequest.getFileData())),
        fileName.getValue(), null, fileRequest.getFileType());

    // request was successful
    final ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    // The component name is copied from the incoming request, so the response names the same
    // component that sent it.
    response.setComponentName(request.getRequest().getComponent());
    return response;
  }

}
