/*
 * Handles a resubmission request. It reads the resubmission date and an optional comment from the
 * request body. When a date is given, the task is resubmitted for the authenticated user; without
 * one, an error message is returned and nothing changes.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.server.webapp.rest.beans.ServiceErrorResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.DateTimeProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.time.chrono.ChronoZonedDateTime;
import java.util.Date;
import java.util.Optional;

public class ResubmitTask extends TaskManagementBackendExecution {

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    // The property may sit at any depth in the body. A present property without a value also ends
    // empty, and a property of another type throws a ClassCastException that the base class
    // reports as an error.
    Optional<Date> resubmissionDate = getDataProperty(request.getRequest().getBody(), "resubmissionDate")
      .map(DateTimeProperty.class::cast)
      .map(DateTimeProperty::getValue)
      .map(ChronoZonedDateTime::toInstant)
      .map(Date::from);      
    
    String comment = getStringProperty(request.getRequest().getBody(), "resubmissionComment")
      .map(StringProperty::getValue)
      .orElse(null);
    
    ServiceResponse response;
    if (resubmissionDate.isPresent()) {
      getTaskManagement().resubmitTask(request.getTaskUuid(), getAuthenticatedUsername(), resubmissionDate.get(), comment);
      response = new ServiceSuccessResponse.Ok();
      response.setComponentName("resubmission");
    } else {
      response = new ServiceErrorResponse.Error("Bitte wählen Sie ein gültiges Datum für die Wiedervorlage.");
    }
    
    return response;
  }

}
