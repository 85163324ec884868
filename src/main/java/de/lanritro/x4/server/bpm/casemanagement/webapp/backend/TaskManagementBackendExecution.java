/*
 * Shared base for the task screens' backend actions. The final execute wraps the raw request in a
 * TaskRequest, passes it to the subclass, and turns any exception into an error response carrying
 * its message, so subclasses may simply throw. Helpers search the request body for named
 * properties at any depth and read the task and human task ids from it. They also turn the
 * editable features of a human task definition into FeatureValues with the help of the case domain
 * model.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp.backend;

import de.lanritro.x4.auth.api.AuthenticatedUserLookup;
import de.lanritro.x4.server.bpm.casemanagement.TaskManagementController;
import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeatureDataType;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskCategory;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskFeature;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskGroup;
import de.lanritro.x4.server.webapp.java.BackendExecution;
import de.lanritro.x4.server.webapp.rest.beans.DataObject;
import de.lanritro.x4.server.webapp.rest.beans.Request;
import de.lanritro.x4.server.webapp.rest.beans.ServiceErrorResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.BooleanProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DateTimeProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DecimalProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.IntegerProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskManagementBackendExecution implements BackendExecution {

  private static final Logger LOGGER = LoggerFactory.getLogger(TaskManagementBackendExecution.class);

  private final TaskManagementController taskManagement;

  private final CaseDomainModelRegistry caseDomainModelRegistry;

  private final HumanTaskRegistry humanTaskRegistry;

  private final AuthenticatedUserLookup authenticatedUserLookup;

  public TaskManagementBackendExecution() {
    this.taskManagement = new TaskManagementController(false);
    this.caseDomainModelRegistry = CaseDomainModelRegistry.INSTANCE;
    this.humanTaskRegistry = HumanTaskRegistry.INSTANCE;
    this.authenticatedUserLookup = new AuthenticatedUserLookup();    
  }

  @Override
  public final ServiceResponse execute(Request request) {
    try {
      return execute(new TaskRequest(request));
    } catch (Exception e) {
      // Logged with its stack trace; the client only sees the message text, which can be null for
      // some exceptions.
      LOGGER.error(e.getMessage(), e);
      return new ServiceErrorResponse.Error(e.getMessage());
    }
  }

  protected abstract ServiceResponse execute(TaskRequest request);

  protected TaskManagementController getTaskManagement() {
    return taskManagement;
  }

  /**
   * Depth-first search for the first leaf property with this name. A DataObject's own name is
   * never compared, only its children, and a match inside an earlier DataObject wins over later
   * siblings. An empty list gives empty.
   */
  protected Optional<DataProperty> getDataProperty(List<DataProperty> dataProperties, String name) {
    for (DataProperty dp: dataProperties) {
      if (dp instanceof DataObject) {
        Optional<DataProperty> intermediate = getDataProperty(((DataObject) dp).getProperties(), name);
        if (intermediate.isPresent()) {
          return intermediate;
        }        
      } else {
        if (dp.getProperty().equals(name)) {
          return Optional.of(dp);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Only the first property with that name is considered; if it is not a StringProperty the result
   * is empty, even when a later one with the same name is a string.
   */
  protected Optional<StringProperty> getStringProperty(List<DataProperty> dataProperties, String name) {
    return getDataProperty(dataProperties, name)
      .filter(StringProperty.class::isInstance)
      .map(StringProperty.class::cast);
  }

  /**
   * Returns the whole humanTaskUUID value, including any suffix such as the one ListTasks appends.
   */
  protected Optional<String> getNavigateToHumanTaskDetail(List<DataProperty> dataProperties) {
    return getStringProperty(dataProperties, "humanTaskUUID").map(StringProperty::getValue);
  }


  /**
   * A value that is not a UUID makes UUID.fromString throw, which ends in the error response of
   * execute.
   */
  protected Optional<UUID> getTaskId(List<DataProperty> dataProperties) {
    return getStringProperty(dataProperties, getTaskIdPropertyName())
        .map(StringProperty::getValue)
        .map(UUID::fromString);
  }

  /**
   * Subclasses can override this to read the task id from another property name;
   * TaskRequest.getTaskUuid goes through it.
   */
  protected String getTaskIdPropertyName() {
    return "taskUUID";
  }

  /**
   * Unlike getNavigateToHumanTaskDetail, this strips the suffix before parsing, so a list row's
   * humanTaskUUID yields the plain definition id.
   */
  protected Optional<UUID> getHumanTaskId(List<DataProperty> dataProperties) {
    return getStringProperty(dataProperties, "humanTaskUUID")
        .map(StringProperty::getValue)
        .map(this::removeSuffixFromUUID)
        .map(UUID::fromString);
  }

  /**
   * Returns one FeatureValue for each non-read-only feature of the definition for which the
   * request carries a property named by the feature's refId and the case domain model knows that
   * refId. Other features are skipped, and an unknown definition gives an empty list.
   */
  protected List<FeatureValue> extractEditableFeaturesFromRequest(Request request, UUID humanTaskUuuid) {
    Optional<HumanTask> humanTaskDef = humanTaskRegistry.getCaseManagementObject(humanTaskUuuid);
    if (humanTaskDef.isPresent()) {
      List<TaskFeature> editableFeatures = getEditableFeatures(humanTaskDef.get());
      return editableFeatures.stream()
          .map(e -> toTaskBusinessDataFeature(e, request))
          .filter(Optional::isPresent)
          .map(Optional::get)
          .collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Throws when no user is authenticated, which the final execute reports as an error response.
   */
  protected String getAuthenticatedUsername() {
    return authenticatedUserLookup.getAuthenticatedUserOrThrow().getUsername();
  }

  private String removeSuffixFromUUID(String uuidWithSuffix) {
    // A UUID in canonical form has 36 characters, so this keeps the UUID and drops everything
    // after it; a shorter value throws StringIndexOutOfBoundsException.
    return uuidWithSuffix.substring(0, 36);
  }

  private Optional<FeatureValue> toTaskBusinessDataFeature(TaskFeature taskFeature, Request request) {
    Optional<DataProperty> property = getDataProperty(request.getBody(), taskFeature.getRefId());
    // The refId serves both as the property name in the request and, parsed as a UUID, as the key
    // into the case domain model; the stored name comes from the domain model, not from the
    // request.
    Optional<CaseFeature> caseFeature = caseDomainModelRegistry.getCaseManagementObject(UUID.fromString(taskFeature.getRefId()));
    if (property.isPresent() && caseFeature.isPresent()) {
      FeatureValue feature = new FeatureValue();
      feature.setName(caseFeature.get().getName());
      feature.setValue(convertFeatureValue(property.get(), caseFeature.get().getDataType()));
      return Optional.of(feature);
    } else {
      return Optional.empty();
    }
  }

  private String convertFeatureValue(DataProperty dataProperty, CaseFeatureDataType featureDataType) {
    // The request property must have the class matching the declared data type, otherwise the cast
    // throws ClassCastException; every type not listed is read as a string.
    switch (featureDataType) {
      case DateTime:
        return Dates.asZonedDateTimeString(((DateTimeProperty) dataProperty).getValue());
      case Decimal:
        return String.valueOf(((DecimalProperty) dataProperty).getValue());
      case Integer:
        return String.valueOf(((IntegerProperty) dataProperty).getValue());
      case Boolean:
        return String.valueOf(((BooleanProperty) dataProperty).getValue());
      default:
        return ((StringProperty) dataProperty).getValue();
    }
  }

  /**
   * Read-only features are left out, so values sent for them are never saved.
   */
  private List<TaskFeature> getEditableFeatures(HumanTask humanTask) {
    return getHumanTaskFeatures(humanTask, e -> !e.getReadOnly());
  }

  /**
   * Flattens categories, groups and features into one list in definition order before the filter
   * is applied.
   */
  private List<TaskFeature> getHumanTaskFeatures(HumanTask humanTask, Predicate<TaskFeature> taskFilter) {
    return humanTask.getBusinessData()
        .getCategories()
        .stream()
        .flatMap(this::getHumanTaskFeatures)
        .filter(taskFilter)
        .collect(Collectors.toList());
  }

  private Stream<TaskFeature> getHumanTaskFeatures(TaskCategory category) {
    // Every child of a category is cast to TaskGroup and every child of a group to TaskFeature; a
    // child of any other type throws ClassCastException.
    return category.getChildren().stream()
        .map(TaskGroup.class::cast)
        .flatMap(this::getHumanTaskFeatures);
  }

  private Stream<TaskFeature> getHumanTaskFeatures(TaskGroup group) {
    return group.getChildren().stream()
        .map(TaskFeature.class::cast);
  }

  /**
   * A non-static inner class, so its id accessors use the enclosing execution's helpers, including
   * an overridden getTaskIdPropertyName. Both accessors read the body again on each call and throw
   * IllegalStateException when the id is absent.
   */
  class TaskRequest {

    private Request request;

    public TaskRequest(Request request) {
      this.request = request;
    }

    public Request getRequest() {
      return request;
    }

    public UUID getTaskUuid() {
      return getTaskId(request.getBody())
          .orElseThrow(() -> new IllegalStateException("Task UUID is missing: Request must have a valid reference to a task."));
    }

    public UUID getHumanTaskUuid() {
      return getHumanTaskId(request.getBody())
          .orElseThrow(() -> new IllegalStateException("Human task UUID is missing: Request must have a valid reference to a human task definition."));
    }

  }

}
