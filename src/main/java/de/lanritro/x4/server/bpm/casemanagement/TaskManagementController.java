package de.lanritro.x4.server.bpm.casemanagement;

import com.google.common.base.Strings;

import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Comment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Feature;
import de.lanritro.x4.server.bpm.casemanagement.beans.FeatureValue;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskDetail;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.CommentDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.FeatureDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskConfigurationException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskIllegalStateException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.NamedTaskElement;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskInformation;
import de.lanritro.x4.server.bpm.casemanagement.savepoint.HumanTaskSavepointController;
import de.lanritro.x4.server.dataaccess.SelectSettings;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeatureDataType;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.casemanagement.humantask.Action;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskFeature;
import de.lanritro.x4.server.shared.casemanagement.humantask.TaskGroup;

import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works on the tasks a user may see: tasks assigned to the user, or to a group of the
 * authenticated user, that nobody else has locked (see TaskDao). API access sees external tasks
 * only, other access internal tasks only. A task that is not visible throws
 * HumanTaskNotFoundException; a change a task's state does not allow throws
 * HumanTaskIllegalStateException.
 */
public class TaskManagementController {

	private static final Logger LOGGER = LoggerFactory.getLogger(TaskManagementController.class);

	/**
	 * Closed tasks and tasks whose deadline was reached are finished: the process has moved on.
	 */
	private static final Set<Task.TaskState> FINISHED_STATES = EnumSet.of(Task.TaskState.CLOSED, Task.TaskState.DEADLINE_REACHED);

	private final TaskDao taskDao = TaskDao.INSTANCE;
	private final CaseDao caseDao = CaseDao.INSTANCE;
	private final FeatureDao featureDao = FeatureDao.INSTANCE;
	private final CommentDao commentDao = CommentDao.INSTANCE;
	private final HumanTaskRegistry humanTaskRegistry = HumanTaskRegistry.INSTANCE;
	private final CaseStateRegistry caseStateRegistry = CaseStateRegistry.INSTANCE;
	private final CaseDomainModelRegistry caseDomainModelRegistry = CaseDomainModelRegistry.INSTANCE;
	private final HumanTaskSavepointController savepointController = HumanTaskSavepointController.INSTANCE;
	private final TasksWatchdog taskWatchdog = TasksWatchdog.INSTANCE;

	/**
	 * true: external tasks only (REST, adapter); false: internal tasks only (web app).
	 */
	private final boolean apiAccess;

	public TaskManagementController(boolean apiAccess) {
		this.apiAccess = apiAccess;
	}

	public List<TaskInformation> select(Task.TaskState state, String user) {
		return toTaskInformation(taskDao.selectByAssignmentAndState(user, state, apiAccess));
	}

	/**
	 * Without a limit or an offset all tasks are returned.
	 */
	public List<TaskInformation> select(Task.TaskState state, String user, Integer limit, Integer offset) {
		if (limit == null || offset == null) {
			return select(state, user);
		}
		SelectSettings settings = new SelectSettings();
		settings.setLimit(limit);
		settings.setOffset(offset);
		return toTaskInformation(taskDao.selectByAssignmentAndStatePaged(user, state, apiAccess, settings));
	}

	public int count(Task.TaskState state, String user) {
		return taskDao.countByAssignmentAndState(user, state, apiAccess);
	}

	/**
	 * Empty if the task is not visible to the user or its human task is not registered.
	 */
	public Optional<TaskDetail> getTask(UUID taskId, String user) {
		Optional<Task> task = taskDao.selectByUuidAndAssignment(taskId, user, apiAccess);
		if (!task.isPresent()) {
			return Optional.empty();
		}
		Optional<HumanTask> humanTask = humanTaskRegistry.getCaseManagementObject(task.get().getHumanTaskUUID());
		if (!humanTask.isPresent()) {
			LOGGER.warn("Human task {} of task {} is not registered.", task.get().getHumanTaskUUID(), taskId);
			return Optional.empty();
		}
		return Optional.of(toTaskDetail(task.get(), humanTask.get()));
	}

	/**
	 * Locks the task for the authenticated user (IN_PROGRESS).
	 */
	public void editTask(UUID taskId, String user) {
		Task task = getChangeableTask(taskId, user);
		taskDao.setTaskInProgress(task.getId());
		taskWatchdog.cancelResubmission(task.getId());
	}

	/**
	 * Writes the features the human task lets the user edit, then locks the task. Other features
	 * are ignored.
	 */
	public void editTask(UUID taskId, String user, List<FeatureValue> features) {
		Task task = getChangeableTask(taskId, user);
		HumanTask humanTask = getHumanTask(task);
		taskDao.withVoidTransaction(() -> {
			writeFeatures(task, humanTask, features);
			taskDao.setTaskInProgress(task.getId());
		});
		taskWatchdog.cancelResubmission(task.getId());
	}

	/**
	 * The action is the refId of one of the human task's actions: the UUID of the case state the
	 * case continues with. Features, case state and task state are written in one transaction;
	 * then the process waiting for the task resumes.
	 */
	public void closeTask(UUID taskId, String user, String action, List<FeatureValue> features) {
		Task task = getChangeableTask(taskId, user);
		HumanTask humanTask = getHumanTask(task);
		CaseState caseState = getActionCaseState(humanTask, action);
		Case caseInstance = caseDao.select(task.getCaseUUID())
				.orElseThrow(() -> new CaseNotFoundException("Task is not related to a case: " + taskId));

		caseDao.withVoidTransaction(() -> {
			writeFeatures(task, humanTask, features);
			caseInstance.setState(caseState.getName());
			caseDao.persist(caseInstance);
			taskDao.setTaskClosed(task.getId());
		});
		taskWatchdog.cancelResubmission(task.getId());

		savepointController.resumeSavepoint(task.getId());
	}

	/**
	 * Assigns the task anew and opens it. A null deadline keeps the task's deadline.
	 */
	public void forwardTask(UUID taskId, String user, Assignment assignment, String message, Date deadline) {
		Task task = getChangeableTask(taskId, user);
		if (!getHumanTask(task).isForwardingAllowed()) {
			throw new HumanTaskIllegalStateException("Forwarding is not allowed for task: " + taskId);
		}
		if (assignment == null || assignment.getType() == null || Strings.isNullOrEmpty(assignment.getName())) {
			throw new HumanTaskIllegalStateException("Forwarding needs a user or group to assign the task to: " + taskId);
		}

		task.setAssignment(assignment);
		if (deadline != null) {
			task.setDeadline(deadline);
		}
		reopen(task);
		taskDao.withVoidTransaction(() -> {
			taskDao.persist(task);
			addComment(task, user, message);
		});
		taskWatchdog.cancelResubmission(task.getId());
		// schedules the (new) deadline
		taskWatchdog.refresh();
	}

	/**
	 * Puts the task aside for the authenticated user until the given date; the watchdog then opens
	 * it again.
	 */
	public void resubmitTask(UUID taskId, String user, Date resubmission, String message) {
		Task task = getChangeableTask(taskId, user);
		if (!getHumanTask(task).isResubmissionAllowed()) {
			throw new HumanTaskIllegalStateException("Resubmission is not allowed for task: " + taskId);
		}
		if (resubmission == null) {
			throw new HumanTaskIllegalStateException("Resubmission needs a date: " + taskId);
		}

		task.setResubmission(resubmission);
		// null leaves the lock columns to setTaskInResubmission
		task.setLock(null);
		taskDao.withVoidTransaction(() -> {
			taskDao.persist(task);
			taskDao.setTaskInResubmission(task.getId());
			addComment(task, user, message);
		});
		// schedules the resubmission
		taskWatchdog.refresh();
	}

	/**
	 * Assigns the task back to its owner and opens it.
	 */
	public void declineTask(UUID taskId, String user, String message) {
		Task task = getChangeableTask(taskId, user);
		if (!getHumanTask(task).isDecliningAllowed()) {
			throw new HumanTaskIllegalStateException("Declining is not allowed for task: " + taskId);
		}
		if (Strings.isNullOrEmpty(task.getOwner())) {
			throw new HumanTaskIllegalStateException("Task has no owner to return it to: " + taskId);
		}

		task.setAssignment(new Assignment(Assignment.Type.USER, task.getOwner()));
		reopen(task);
		taskDao.withVoidTransaction(() -> {
			taskDao.persist(task);
			addComment(task, user, message);
		});
		taskWatchdog.cancelResubmission(task.getId());
	}

	/**
	 * Releases the task: OPEN, unlocked, no resubmission.
	 */
	public void cancelTask(UUID taskId, String user) {
		Task task = getChangeableTask(taskId, user);
		taskDao.setTaskOpen(task.getId());
		taskWatchdog.cancelResubmission(task.getId());
	}

	private Task getVisibleTask(UUID taskId, String user) {
		return taskDao.selectByUuidAndAssignment(taskId, user, apiAccess)
				.orElseThrow(() -> new HumanTaskNotFoundException("Either task does not exist in database or user has no permissions."));
	}

	private Task getChangeableTask(UUID taskId, String user) {
		Task task = getVisibleTask(taskId, user);
		if (FINISHED_STATES.contains(task.getState())) {
			throw new HumanTaskIllegalStateException("Task " + taskId + " is in state " + task.getState() + " and can't be changed.");
		}
		return task;
	}

	private HumanTask getHumanTask(Task task) {
		return humanTaskRegistry.getCaseManagementObject(task.getHumanTaskUUID())
				.orElseThrow(() -> new HumanTaskNotFoundException("Human task not found"));
	}

	/**
	 * The fields persist writes; setting lock to false clears LOCKED and LOCKED_BY.
	 */
	private void reopen(Task task) {
		task.setState(Task.TaskState.OPEN);
		task.setLock(false);
		task.setResubmission(null);
	}

	private CaseState getActionCaseState(HumanTask humanTask, String action) {
		UUID caseStateId;
		try {
			caseStateId = UUID.fromString(Strings.nullToEmpty(action).trim());
		} catch (IllegalArgumentException e) {
			throw new HumanTaskIllegalStateException("Invalid action: " + action, e);
		}
		boolean isTaskAction = humanTask.getActions().stream()
				.map(Action::getRefId)
				.anyMatch(caseStateId.toString()::equalsIgnoreCase);
		if (!isTaskAction) {
			throw new HumanTaskIllegalStateException("Action " + action + " is not an action of human task " + humanTask.getUuid());
		}
		return caseStateRegistry.getCaseManagementObject(caseStateId)
				.orElseThrow(() -> new HumanTaskConfigurationException("Human task action references a non-existing case state: " + action));
	}

	/**
	 * Only features the human task shows and does not mark read-only are written; values are
	 * matched by the case feature's name.
	 */
	private void writeFeatures(Task task, HumanTask humanTask, List<FeatureValue> features) {
		if (features == null || features.isEmpty()) {
			return;
		}
		Set<String> editableFeatures = getTaskFeatures(humanTask).stream()
				.filter(e -> !Boolean.TRUE.equals(e.getReadOnly()))
				.map(this::getCaseFeature)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.map(CaseFeature::getName)
				.collect(Collectors.toSet());

		for (FeatureValue value : features) {
			if (editableFeatures.contains(value.getName())) {
				Feature feature = new Feature();
				feature.setName(value.getName());
				feature.setValue(value.getValue());
				feature.setRelationUuid(task.getCaseUUID());
				try {
					featureDao.persist(feature);
				} catch (NumberFormatException | DateTimeParseException e) {
					throw new HumanTaskIllegalStateException("Invalid value for feature " + value.getName() + ": " + value.getValue(), e);
				}
			}
		}
	}

	private void addComment(Task task, String user, String message) {
		if (!Strings.isNullOrEmpty(message)) {
			Comment comment = new Comment();
			comment.setMessage(message);
			comment.setCreator(user);
			comment.applyRelation(task);
			commentDao.persist(comment);
		}
	}

	/**
	 * Tasks whose human task is not registered are left out.
	 */
	private List<TaskInformation> toTaskInformation(List<Task> tasks) {
		List<TaskInformation> result = new ArrayList<>();
		for (Task task : tasks) {
			Optional<HumanTask> humanTask = humanTaskRegistry.getCaseManagementObject(task.getHumanTaskUUID());
			if (humanTask.isPresent()) {
				List<Feature> taskFeatures = getTaskFeatureValues(task, humanTask.get());
				result.add(new TaskInformation(task, humanTask.get(), getKeyFeature(taskFeatures)));
			} else {
				LOGGER.warn("Human task {} of task {} is not registered.", task.getHumanTaskUUID(), task.getId());
			}
		}
		return result;
	}

	private TaskDetail toTaskDetail(Task task, HumanTask humanTask) {
		List<Feature> taskFeatures = getTaskFeatureValues(task, humanTask);
		List<FeatureValue> domainData = taskFeatures.stream()
				.map(e -> new FeatureValue(e.getName(), e.getValue()))
				.collect(Collectors.toList());
		List<NamedTaskElement> actions = humanTask.getActions().stream()
				.map(this::toNamedTaskElement)
				.collect(Collectors.toList());
		List<Comment> comments = commentDao.selectAll(task.getId()).stream()
				.sorted(Comparator.comparing(Comment::getCreated))
				.collect(Collectors.toList());
		return new TaskDetail(task, getKeyFeature(taskFeatures), actions, domainData, humanTask, comments);
	}

	/**
	 * The id is the case state's UUID (what closeTask takes as action), the name the case state's
	 * name.
	 */
	private NamedTaskElement toNamedTaskElement(Action action) {
		UUID caseStateId = UUID.fromString(action.getRefId());
		String name = caseStateRegistry.getCaseManagementObject(caseStateId).map(CaseState::getName).orElse(null);
		return new NamedTaskElement(caseStateId, name, action.getDisplayName());
	}

	/**
	 * The key of a task is its first feature.
	 */
	private Feature getKeyFeature(List<Feature> taskFeatures) {
		return taskFeatures.isEmpty() ? new Feature() : taskFeatures.get(0);
	}

	/**
	 * One feature per feature the human task shows, in its order, with the case's value. A value
	 * the case has not stored reads as FeatureDao reads a NULL column.
	 */
	private List<Feature> getTaskFeatureValues(Task task, HumanTask humanTask) {
		List<Feature> caseFeatures = featureDao.selectAll(task.getCaseUUID());
		List<Feature> result = new ArrayList<>();
		for (TaskFeature taskFeature : getTaskFeatures(humanTask)) {
			Optional<CaseFeature> caseFeature = getCaseFeature(taskFeature);
			if (caseFeature.isPresent()) {
				Feature feature = caseFeatures.stream()
						.filter(e -> caseFeature.get().getUuid().equals(e.getDefUUID()))
						.findFirst()
						.orElseGet(() -> unsetFeature(caseFeature.get()));
				result.add(feature);
			}
		}
		return result;
	}

	private Feature unsetFeature(CaseFeature caseFeature) {
		Feature feature = new Feature();
		feature.setName(caseFeature.getName());
		feature.setType(caseFeature.getDataType());
		feature.setDefUUID(caseFeature.getUuid());
		feature.setValue(getUnsetValue(caseFeature.getDataType()));
		return feature;
	}

	private String getUnsetValue(CaseFeatureDataType dataType) {
		switch (dataType) {
			case Boolean:
				return String.valueOf(false);
			case Decimal:
				return String.valueOf(0.0d);
			case Integer:
				return String.valueOf(0);
			default:
				return null;
		}
	}

	private Optional<CaseFeature> getCaseFeature(TaskFeature taskFeature) {
		return caseDomainModelRegistry.getCaseManagementObject(UUID.fromString(taskFeature.getRefId()));
	}

	/**
	 * Categories hold groups, groups hold features.
	 */
	private List<TaskFeature> getTaskFeatures(HumanTask humanTask) {
		return humanTask.getBusinessData().getCategories().stream()
				.flatMap(e -> e.getChildren().stream())
				.map(TaskGroup.class::cast)
				.flatMap(e -> e.getChildren().stream())
				.map(TaskFeature.class::cast)
				.collect(Collectors.toList());
	}
}
