/*
 * Web app backend action that stores an uploaded file as a new document of the task's case. It
 * builds a CaseDocument from the file request (name, MIME type, decoded bytes and the title typed
 * into the overlay) and hands it to TaskDocumentController. It then answers Ok, naming the next
 * component only when the redirect property is set.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_DOCUMENT_LIST_REDIRECT;
import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_NEW_DOCUMENT_TITLE;

import de.lanritro.x4.server.bpm.casemanagement.TaskDocumentController;
import de.lanritro.x4.server.bpm.casemanagement.beans.CaseDocument;
import de.lanritro.x4.server.webapp.rest.beans.Request;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.util.Base64;

/**
 * Adds the uploaded file as a new document of the task's case, titled by the new-document overlay,
 * then returns to the component that SetRedirect remembered.
 */
public class AddDocument extends TaskManagementBackendExecution {

  private final TaskDocumentController taskDocuments = new TaskDocumentController(false);

  /**
   * The request must be a Request.File whose data is Base64.
   */
  @Override
  protected ServiceResponse execute(TaskRequest request) {
    // The cast throws ClassCastException for any other kind of request.
    Request.File fileRequest = (Request.File) request.getRequest();

    CaseDocument document = new CaseDocument();
    document.setFileName(fileRequest.getFileName());
    // A missing title property leaves the title null instead of failing the upload.
    document.setTitle(getStringProperty(fileRequest.getBody(), PROPERTY_NEW_DOCUMENT_TITLE)
      .map(StringProperty::getValue)
      .orElse(null));
    document.setMimeType(fileRequest.getFileType());
    // The Base64 decoder throws IllegalArgumentException on malformed input, so nothing is stored
    // in that case.
    document.setData(Base64.getDecoder().decode(fileRequest.getFileData()));
    taskDocuments.addDocument(request.getTaskUuid(), document);

    ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    // Without the redirect property, the response names no component.
    getStringProperty(fileRequest.getBody(), PROPERTY_DOCUMENT_LIST_REDIRECT)
      .map(StringProperty::getValue)
      .ifPresent(response::setComponentName);
    return response;
  }

}
