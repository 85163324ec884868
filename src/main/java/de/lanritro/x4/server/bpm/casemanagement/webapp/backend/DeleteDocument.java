/*
 * Deletes one document of the task's case. The document is chosen by the file name that
 * ListDocuments put in the row's documentname property. The action answers Ok with the requesting
 * component's name, so the same view is shown again.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_DOCUMENENTS_DOCUMENTNAME;

import de.lanritro.x4.server.bpm.casemanagement.TaskDocumentController;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

/**
 * Deletes the selected document of the task's case and shows the requesting component again.
 */
public class DeleteDocument extends TaskManagementBackendExecution {

  private final TaskDocumentController taskDocuments = new TaskDocumentController(false);

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    // "documentname" of the selected row is required.
    String fileName = getStringProperty(request.getRequest().getBody(), PROPERTY_DOCUMENENTS_DOCUMENTNAME)
      .map(StringProperty::getValue)
      .orElseThrow(() -> new IllegalArgumentException("fileName Property is missing"));

    // Deletion runs before the response is built, so an exception from the controller leaves
    // execute and no Ok is returned.
    taskDocuments.deleteDocument(request.getTaskUuid(), fileName);

    ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    // Echoing the request's own component sends the user back to where the delete was triggered.
    response.setComponentName(request.getRequest().getComponent());
    return response;
  }

}
