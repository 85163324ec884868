/*
 * Checks the forward dialog's inputs and forwards the task through the task management. It reads
 * the assignment type and name, reads the deadline only when the checkbox property is true, and
 * reads the optional comment. A missing assignment, or a deadline that is enabled but absent,
 * returns an error response and nothing is forwarded. On success the web app goes to the open
 * component.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_ASSIGNMENT;
import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_ASSIGNMENT_TYPE;
import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_COMMENT;
import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_DEADLINE;
import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_DEADLINE_ENABLED;

import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.webapp.rest.beans.ServiceErrorResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.BooleanProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DateTimeProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.time.chrono.ChronoZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Second page of the forward dialog: forwards the task to the chosen user or group, with a
 * deadline only while the deadline box is checked, and the optional comment.
 */
public class ForwardTask extends TaskManagementBackendExecution {

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    // The type text is upper-cased with Locale.ROOT before valueOf, so "group" is looked up as
    // "GROUP" whatever the server locale is. Text matching no constant throws
    // IllegalArgumentException instead of producing the error response.
    List<DataProperty> body = request.getRequest().getBody();
    // "user" or "group", as set by the radio buttons of the first page
    Optional<Assignment.Type> type = getStringProperty(body, PROPERTY_FORWARDING_ASSIGNMENT_TYPE)
      .map(StringProperty::getValue)
      .map(e -> Assignment.Type.valueOf(e.toUpperCase(Locale.ROOT)));
    // An empty name counts as no selection, just like an absent property.
    Optional<String> name = getStringProperty(body, PROPERTY_FORWARDING_ASSIGNMENT)
      .map(StringProperty::getValue)
      .filter(e -> !e.isEmpty());
    if (!type.isPresent() || !name.isPresent()) {
      return new ServiceErrorResponse.Error("Bitte wählen Sie eine Zuweisung aus.");
    }

    // Only a BooleanProperty counts. A missing property, or one of another kind, leaves the
    // deadline off.
    boolean deadlineEnabled = getDataProperty(body, PROPERTY_FORWARDING_DEADLINE_ENABLED)
      .filter(BooleanProperty.class::isInstance)
      .map(e -> ((BooleanProperty) e).getValue())
      .orElse(false);
    Date deadline = null;
    if (deadlineEnabled) {
      // A property that is not a DateTimeProperty makes the cast throw ClassCastException. A
      // DateTimeProperty without a value maps to empty and leads to the error below.
      Optional<Date> date = getDataProperty(body, PROPERTY_FORWARDING_DEADLINE)
        .map(DateTimeProperty.class::cast)
        .map(DateTimeProperty::getValue)
        .map(ChronoZonedDateTime::toInstant)
        .map(Date::from);
      if (!date.isPresent()) {
        return new ServiceErrorResponse.Error("Bitte wählen Sie ein gültiges Fälligkeitsdatum.");
      }
      deadline = date.get();
    }

    String comment = getStringProperty(body, PROPERTY_FORWARDING_COMMENT)
      .map(StringProperty::getValue)
      .orElse(null);

    // The comment and deadline may both be null here; the type and name are present because of the
    // earlier check.
    getTaskManagement().forwardTask(request.getTaskUuid(), getAuthenticatedUsername(), new Assignment(type.get(), name.get()), comment, deadline);
    ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    response.setComponentName("open");
    return response;
  }

}
