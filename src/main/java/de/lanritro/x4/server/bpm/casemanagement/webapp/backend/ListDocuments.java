/*
 * Answers the document list of the task's case as an OkList whose size is the number of documents.
 * Each TaskDocument becomes one DataObject under the documents property with six fields: title,
 * file name, creator, creation time, last updater and update time. The file name, sent as
 * documentname, is what DeleteDocument and DownloadDocument read back.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.*;

import de.lanritro.x4.server.bpm.casemanagement.TaskDocumentController;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocument;
import de.lanritro.x4.server.webapp.rest.beans.DataObject;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DateTimeProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Lists the documents of the task's case, one "documents" entry each (see
 * TaskManagementUtil.getDocumentsListProperty).
 */
public class ListDocuments extends TaskManagementBackendExecution {

  private final TaskDocumentController taskDocuments = new TaskDocumentController(false);

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    List<TaskDocument> documents = taskDocuments.getDocumentsMetadata(request.getTaskUuid()).getDocuments();
    ServiceSuccessResponse.OkList response = new ServiceSuccessResponse.OkList();
    // The size comes from the same list that fills the body, so the two always agree.
    response.setSize(documents.size());
    response.setBody(documents.stream().map(this::toDataObject).collect(Collectors.toList()));
    return response;
  }

  /**
   * String fields are passed through unchanged, so a null title or updater becomes a
   * StringProperty holding null.
   */
  private DataProperty toDataObject(TaskDocument document) {
    DataObject entry = new DataObject();
    entry.setProperty(PROPERTY_DOCUMENENTS);
    entry.getProperties().add(new StringProperty(PROPERTY_DOCUMENENTS_TITLE, document.getTitle()));
    entry.getProperties().add(new StringProperty(PROPERTY_DOCUMENENTS_DOCUMENTNAME, document.getFileName()));
    entry.getProperties().add(new StringProperty(PROPERTY_DOCUMENENTS_CREATEDBY, document.getCreatedBy()));
    entry.getProperties().add(toDateTime(PROPERTY_DOCUMENENTS_CREATED, document.getCreatedOn()));
    entry.getProperties().add(new StringProperty(PROPERTY_DOCUMENENTS_UPDATEDBY, document.getUpdatedBy()));
    entry.getProperties().add(toDateTime(PROPERTY_DOCUMENENTS_UPDATED, document.getUpdatedOn()));
    return entry;
  }

  /**
   * A document never updated has no update date; the property is then present without a value.
   */
  private DateTimeProperty toDateTime(String name, ZonedDateTime value) {
    // A null value takes the empty constructor instead of being passed to the value constructor.
    // The name is set afterwards in both cases, so every row carries both date properties.
    DateTimeProperty property = value == null ? new DateTimeProperty() : new DateTimeProperty(value);
    property.setProperty(name);
    return property;
  }

}
