/*
 * Exposes task operations to processes: listing tasks by state, reading one task, and editing,
 * closing, declining, forwarding, cancelling or resubmitting it. Each operation resolves the
 * acting user through getUsername and passes that user, with the configured task UUID, to
 * TaskManagementController. Most operations then re-read the task and marshal it as an X4Document
 * in the V1 or V2 data format chosen in Configuration. Configuration is filled through String
 * setters that parse the adapter parameters. A successful read marks the Status supplied to init
 * as OK, so init has to run before any operation that returns a task.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.x4.auth.api.AuthenticatedUserLookup;
import de.lanritro.x4.server.bpm.casemanagement.TaskManagementController;
import de.lanritro.x4.server.bpm.casemanagement.adapter.beans.DataformatVersion;
import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail;
import de.lanritro.x4.server.bpm.casemanagement.debug.DebugDetection;
import de.lanritro.x4.server.bpm.casemanagement.exception.TaskStateNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.CloseTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.DeclineTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.EditTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.ForwardTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.ResubmitTaskRequest;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskInformationListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.v1.TaskManagementBeansV1;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API to access and work with X4 Tasks.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(description = "API to access and work with X4 Tasks.", displayName = "Task Management", version = "3.0.0", category = "X4 Tools", configurationBeanClass = TaskManagement.Configuration.class)
public class TaskManagement implements Adapter {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(TaskManagement.class);

    private TaskManagementController taskManagementController = new TaskManagementController(true);

    private AuthenticatedUserLookup authenticatedUserLookup = new AuthenticatedUserLookup();

    /**
     * Created once per adapter instance and returned by getConfigurationBean, so values written
     * into it through its setters are the ones the operations read.
     */
    private final Configuration config;

    /**
     * Null until init runs; getCurrentTaskForUser calls setOk on it, so a task read before init
     * ends in a NullPointerException.
     */
    private Status status;

    public TaskManagement() {
        this.config = new Configuration();
    }

    @AdapterOperation(name = "GetAllTasks")
    public TaskInformationListWrapper doGetAllTasks() {
        // The user is resolved first, so the lookup runs even when the state check below then
        // rejects the call.
        String username = getUsername();
        // State is null when it was never set or when setState received an unknown name, e.g.
        // "open" in lower case, because enum names are matched exactly.
        if (config.getState() == null) {
            throw new TaskStateNotFoundException("Invalid task state or no state parameter set in adapter");
        }

        // Paging applies only when both values are set, e.g. limit 20 and offset 40; if only one
        // of them is set, it is ignored and the unpaged select runs.
        if (config.getLimit() != null && config.getOffset() != null)
            return new TaskInformationListWrapper(taskManagementController.select(config.getState(), username,
                    config.getLimit(),
                    config.getOffset()));
        else
            return new TaskInformationListWrapper(taskManagementController.select(config.getState(), username));
    }

    @AdapterOperation(name = "GetTask")
    public X4Document doGetTask() {
        return currentTaskAsX4Document();
    }

    @AdapterOperation(name = "EditTask")
    public X4Document doEditTask(X4Document input) {
        // A dataformatVersion of null, which is what the field holds when setDataformatVersion was
        // never called, fails this comparison, so the V1 path is taken.
        if (DataformatVersion.V2 == config.getDataformatVersion()) {
            editTask(input);
        } else {
            legacyV1editTask(input);
        }
        // Re-reading after the edit returns the task as the controller now holds it, in the same
        // data format as the request.
        return currentTaskAsX4Document();
    }

    @AdapterOperation(name = "CloseTask")
    public X4Document doCloseTask(X4Document input) {
        if (DataformatVersion.V2 == config.getDataformatVersion()) {
            closeTask(input);
        } else {
            legacyV1closeTask(input);
        }
        return currentTaskAsX4Document();
    }

    @AdapterOperation(name = "DeclineTask")
    public X4Document doDeclineTask(DeclineTaskRequest input) {
        // Unlike edit and close, the request arrives as a bean rather than an X4Document, so no
        // format-dependent unmarshalling happens here; only the response follows the configured
        // format.
        taskManagementController.declineTask(config.getTaskUuid(), getUsername(), input.getMessage());
        return currentTaskAsX4Document();
    }

    @AdapterOperation(name = "ForwardTask")
    public X4Document forwardTask(ForwardTaskRequest input) {
        taskManagementController.forwardTask(config.getTaskUuid(), getUsername(), input.getAssignment(),
                input.getMessage(), input.getDeadline());
        // The task is read back under the assignee's name rather than the caller's, so the
        // returned document is what that assignment name can see, and the read fails if that name
        // cannot access the task.
        return getCurrentTaskForUser(input.getAssignment().getName());
    }

    @AdapterOperation(name = "CancelTask")
    public void doCancelTask() {
        taskManagementController.cancelTask(config.getTaskUuid(), getUsername());
    }

    @AdapterOperation(name = "ResubmitTask")
    public X4Document resubmitTask(ResubmitTaskRequest input) {
        taskManagementController.resubmitTask(config.getTaskUuid(), getUsername(), input.getResubmission(), input.getMessage());
        return currentTaskAsX4Document();
    }

    @Override
    public void init(Status status, long actionId, ProjectExplorer projectExplorer) throws AdapterException {
        this.status = status;
    }

    @Override
    public void cleanup() throws AdapterException {
    }

    @Override
    public Object getConfigurationBean() {
        return config;
    }

    private X4Document currentTaskAsX4Document() {
        return getCurrentTaskForUser(getUsername());
    }

    private X4Document getCurrentTaskForUser(String userName) {
        // Any empty result raises the same AdapterExecutionException with code 0; Status is set OK
        // only when a task was found.
        Optional<TaskDetail> task = taskManagementController.getTask(config.getTaskUuid(), userName);
        if (task.isPresent()) {
            status.setOk();
            if (DataformatVersion.V2 == config.getDataformatVersion()) {
                return CaseManagementJaxbModel.INSTANCE.marshal(task.get(), DataformatVersion.V2);
            } else {
                // V1 output first converts the detail into the TaskManagementBeansV1 form, then
                // marshals that with the V1 model.
                return CaseManagementJaxbModel.INSTANCE.marshal(TaskManagementBeansV1.TaskDetail.from(task.get()), DataformatVersion.V1);
            }
        } else {
            throw new AdapterExecutionException("Either task does not exist in database or user has no permissions.", 0);
        }
    }

    /**
     * Gets the user identification for the given configuration and context, may depend on debug configuration.
     *
     * @return user identification
     */
    private String getUsername() {
        // In a debug thread the configured Username parameter is used as it is and is null if it
        // was never set; otherwise the authenticated user of the current context is looked up.
        if (DebugDetection.isDebugThread())
            return config.getUserForDebugging();
        else
            return authenticatedUserLookup.getAuthenticatedUserOrThrow().getUsername();
    }

    private void editTask(X4Document input) {
        // V2 requests carry FeatureValue lists directly, so no conversion is needed before
        // editTask.
        EditTaskRequest editRequest = CaseManagementJaxbModel.INSTANCE.unmarshal(input, EditTaskRequest.class, DataformatVersion.V2);
        taskManagementController.editTask(config.getTaskUuid(), getUsername(), editRequest.getFeatures());
    }

    @Deprecated
    private void legacyV1editTask(X4Document input) {
        TaskManagementBeansV1.EditTaskRequest editRequest = CaseManagementJaxbModel.INSTANCE.unmarshal(input, TaskManagementBeansV1.EditTaskRequest.class, DataformatVersion.V1);
        // V1 requests carry their features in the older business-data shape, which
        // transformFeaturesListToSimpleFormat turns into FeatureValue pairs first.
        taskManagementController.editTask(config.getTaskUuid(), getUsername(), transformFeaturesListToSimpleFormat(editRequest.getFeatures()));
    }

    private void closeTask(X4Document input) {
        CloseTaskRequest closeRequest = CaseManagementJaxbModel.INSTANCE.unmarshal(input, CloseTaskRequest.class, DataformatVersion.V2);
        // The chosen close action and the features go to the controller together in a single
        // closeTask call.
        taskManagementController.closeTask(config.getTaskUuid(), getUsername(), closeRequest.getAction(), closeRequest.getFeatures());
    }

    @Deprecated
    private void legacyV1closeTask(X4Document input) {
        TaskManagementBeansV1.CloseTaskRequest closeRequest = CaseManagementJaxbModel.INSTANCE.unmarshal(input, TaskManagementBeansV1.CloseTaskRequest.class, DataformatVersion.V1);
        // Same conversion as the V1 edit path, with the close action passed through unchanged.
        taskManagementController.closeTask(config.getTaskUuid(), getUsername(), closeRequest.getAction(), transformFeaturesListToSimpleFormat(closeRequest.getFeatures()));
    }

    private List<FeatureValue> transformFeaturesListToSimpleFormat(List<TaskManagementBeansV1.TaskBusinessData.TaskBusinessDataFeature> features) {
        // Keeps each feature's name, its value and the list order, and carries over no other V1
        // field; e.g. features a=1 and b=2 become two FeatureValue entries in that order.
        return features.stream()
                .map(e -> new FeatureValue(e.getName(), e.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Holds the adapter parameters; as a non-static inner class, each instance belongs to one
     * TaskManagement. Enum and UUID fields are set through String setters that parse the raw
     * parameter values.
     */
    public class Configuration {

        /**
         * Used only when offset is set as well, see doGetAllTasks.
         */
        @AdapterParameter(displayName = "Limit", description = "Page size.", optional = true, dataType = AdapterParameterDataType.INTEGER)
        private Integer limit;

        @AdapterParameter(displayName = "Offset", description = "Offset position for paging.", optional = true, dataType = AdapterParameterDataType.INTEGER)
        private Integer offset;

        /**
         * Parsed by setState from the allowed names; null means no valid state was supplied.
         */
        @AllowedPropertiesValue({
                @AllowedPropertyValue(displayName = "Open", value = "OPEN"),
                @AllowedPropertyValue(displayName = "In Progress", value = "IN_PROGRESS"),
                @AllowedPropertyValue(displayName = "Resubmission", value = "RESUBMISSION"),
                @AllowedPropertyValue(displayName = "Closed", value = "CLOSED"),
                @AllowedPropertyValue(displayName = "Deadline Reached", value = "DEADLINE_REACHED")
        })
        @AdapterParameter(displayName = "Task State", description = "Task state for GetAllTasks.", optional = true, dataType = AdapterParameterDataType.ARRAY)
        private Task.TaskState state;

        /**
         * Identifies the task for every single-task operation and stays null until a non-empty
         * value is set.
         */
        @AdapterParameter(displayName = "Task UUID", description = "The UUID of the task.", optional = true, dataType = AdapterParameterDataType.STRING)
        private UUID taskUuid;

        /**
         * Read only in debug threads, by getUsername.
         */
        @AdapterParameter(displayName = "Username", description = "Sets the username during debugging.", optional = true, dataType = AdapterParameterDataType.STRING)
        private String userForDebugging;

        /**
         * The defaultValue V2 is declared to the framework; the field itself stays null until the
         * setter runs.
         */
        @AllowedPropertiesValue({
                @AllowedPropertyValue(displayName = "1.0", value="V1"),
                @AllowedPropertyValue(displayName = "2.0", value="V2")
        })
        @AdapterParameter(displayName = "Data Format Version", description = "Set the data format verion.", optional = true, dataType = AdapterParameterDataType.ARRAY, defaultValue = "V2")
        private DataformatVersion dataformatVersion;

        public Integer getLimit() {
            return limit;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        public Integer getOffset() {
            return offset;
        }

        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        public Task.TaskState getState() {
            return state;
        }

        /**
         * Names must match a TaskState constant exactly; an unknown name is logged and clears any
         * earlier state to null, e.g. "CLOSED" sets CLOSED, but "Closed" leaves null.
         */
        public void setState(String state) {
            try {
                this.state = Task.TaskState.valueOf(state);
            } catch (IllegalArgumentException ex) {
                LOGGER.error("task state not found: {}", state);
                this.state = null;
            }
        }

        public UUID getTaskUuid() {
            return taskUuid;
        }

        public void setTaskUuid(String taskUuid) {
            // A null or empty value keeps whatever UUID was set before instead of clearing it.
            if (Strings.isNullOrEmpty(taskUuid)) {
                return;
            }
            // A malformed string makes UUID.fromString throw IllegalArgumentException, which is
            // not caught here.
            this.taskUuid = UUID.fromString(taskUuid);
        }

        public String getUserForDebugging() {
            return userForDebugging;
        }

        public void setUserForDebugging(String user) {
            this.userForDebugging = user;
        }

        public DataformatVersion getDataformatVersion() {
            return dataformatVersion;
        }

        public void setDataformatVersion(String dataformatVersion) {
            // Empty or null selects V1, while an unrecognised name falls back to V2: "" gives V1,
            // "V2" gives V2, and "2.0" is logged and gives V2.
            if (Strings.isNullOrEmpty(dataformatVersion)) {
                this.dataformatVersion = DataformatVersion.V1;
            } else {
               try {
                   this.dataformatVersion = DataformatVersion.valueOf(dataformatVersion);
               } catch (IllegalArgumentException e) {
                   LOGGER.error("Invalid data format version: {}. It will be set to version 2.0.", dataformatVersion);
                   this.dataformatVersion = DataformatVersion.V2;
               }
            }
        }

    }

}
