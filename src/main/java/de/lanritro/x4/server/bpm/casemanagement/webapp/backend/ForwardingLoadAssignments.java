package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_ASSIGNMENT_LIST;
import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_ASSIGNMENT_LIST_NAME;
import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.PROPERTY_FORWARDING_ASSIGNMENT_TYPE;

import de.lanritro.x4.auth.api.AvailableUserAndGroupLookup;
import de.lanritro.x4.auth.api.User;
import de.lanritro.x4.server.webapp.rest.beans.DataObject;
import de.lanritro.x4.server.webapp.rest.beans.ServiceErrorResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.util.List;
import java.util.stream.Collectors;

/**
 * First page of the forward dialog: lists the users ("user") or the groups ("group") a task can be
 * forwarded to and shows the second page. Each entry's name is the login or group name that
 * ForwardTask assigns.
 */
public class ForwardingLoadAssignments extends TaskManagementBackendExecution {

  private static final String PAGE_1 = "forwardOverlay1";
  private static final String PAGE_2 = "forwardOverlay2";

  private final AvailableUserAndGroupLookup usersAndGroups = new AvailableUserAndGroupLookup();

  @Override
  protected ServiceResponse execute(TaskRequest request) {
    String type = getStringProperty(request.getRequest().getBody(), PROPERTY_FORWARDING_ASSIGNMENT_TYPE)
      .map(StringProperty::getValue)
      .orElse("");

    List<String> names;
    if (type.equals("user")) {
      names = usersAndGroups.getAllUsers().stream().map(User::getLoginName).collect(Collectors.toList());
    } else if (type.equals("group")) {
      names = usersAndGroups.getAllGroups();
    } else {
      return new ServiceErrorResponse.Error("Bitte wählen Sie eine Zuweisungsart aus.");
    }

    ServiceSuccessResponse.Ok response = new ServiceSuccessResponse.Ok();
    for (String name : names) {
      DataObject entry = new DataObject();
      entry.setProperty(PROPERTY_FORWARDING_ASSIGNMENT_LIST);
      entry.getProperties().add(new StringProperty(PROPERTY_FORWARDING_ASSIGNMENT_LIST_NAME, name));
      response.getBody().add(entry);
    }

    // The request comes from "forwardOverlay1" + postfix; the second page has the same postfix.
    String component = request.getRequest().getComponent();
    if (component != null && component.startsWith(PAGE_1)) {
      response.setComponentName(PAGE_2 + component.substring(PAGE_1.length()));
    }
    return response;
  }

}
