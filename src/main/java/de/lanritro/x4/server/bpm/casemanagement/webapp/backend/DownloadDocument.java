/*
 * Returns one document of the task's case as a file response. The file name from the selected
 * row's documentname property selects the document in TaskDocumentController. The stored name,
 * MIME type and content then fill the response.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_DOCUMENENTS_DOCUMENTNAME;

import de.lanritro.x4.server.bpm.casemanagement.TaskDocumentController;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocumentWithData;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.util.Base64;

/**
 * Answers the selected document of the task's case as a file: its name, mime type and Base64 data.
 */
public class DownloadDocument extends TaskManagementBackendExecution {

  private final TaskDocumentController taskDocuments = new TaskDocumentController(false);

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    // "documentname" of the selected row is required.
    String fileName = getStringProperty(request.getRequest().getBody(), PROPERTY_DOCUMENENTS_DOCUMENTNAME)
      .map(StringProperty::getValue)
      .orElseThrow(() -> new IllegalArgumentException("fileName Property is missing"));

    // getDocument loads metadata and content together as a TaskDocumentWithData.
    TaskDocumentWithData document = taskDocuments.getDocument(request.getTaskUuid(), fileName);
    ServiceSuccessResponse.File response = new ServiceSuccessResponse.File();
    response.setFileName(document.getFileName());
    response.setFileType(document.getMimeType());
    // The web app carries file content as Base64 text, so the raw bytes are encoded here; this
    // mirrors AddDocument, which decodes on upload.
    response.setFileData(Base64.getEncoder().encodeToString(document.getData()));
    return response;
  }

}
