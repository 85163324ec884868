/*
 * Persists tasks in X4_TASKS, reading them joined with their X4_OBJECT_IDS row, which holds the
 * creator and creation time. Inserts write the object row first, then the task row, then the lock.
 * Updates rewrite the editable columns one at a time. Inbox queries admit tasks assigned to the
 * given user or to one of the authenticated user's groups, either unlocked or locked by that user,
 * filtered by the external flag and optionally by state. The state-transition methods set the lock
 * columns, RESUBMISSION and COMPLETED together with STATE. generateTaskMetadataQuery builds a
 * filtered join with X4_CASES whose rows TaskMetadataResultRowMapper maps.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import de.lanritro.x4.auth.api.AuthenticatedUser;
import de.lanritro.x4.auth.api.AuthenticatedUserLookup;
import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskMetadata;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskMetadataFilter;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.dataaccess.PagedListExtractor;
import de.lanritro.x4.server.dataaccess.SelectSettings;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.dalesbred.query.SqlQuery;

public class TaskDao extends ParentDependendDao<Task> {

	/**
	 * Single shared instance; the constructor is private, so callers reach the DAO only through
	 * this field.
	 */
	public static final TaskDao INSTANCE = new TaskDao();

	private final UuidRowMapper humanTaskUuidRowMapper = new UuidRowMapper("HUMAN_TASK_UUID");
	private final UuidRowMapper caseUuidRowMapper = new UuidRowMapper("CASE_UUID");

	private final TaskMetadataResultRowMapper taskStatisticRowMapper = new TaskMetadataResultRowMapper();
	private final AuthenticatedUserLookup authenticatedUserLookup = new AuthenticatedUserLookup();

	/**
	 * The aliases UUID, TASK_UUID, TASK_STATE, CASE_UUID and CASE_STATE are the column names
	 * TaskMetadataResultRowMapper reads, so renaming one here requires the same change there.
	 */
	static final String SELECT_STATEMENT_TASK_METADATA = "SELECT X4_TASKS.UUID AS UUID, X4_TASKS.HUMAN_TASK_UUID AS TASK_UUID, X4_TASKS.STATE AS TASK_STATE, DEADLINE, ASSIGNED_TYPE, ASSIGNED_USER_GROUP, OWNER, COMPLETED, X4_TASKS.CASE_UUID AS CASE_UUID, X4_CASES.STATE AS CASE_STATE, PROCESSDEFINITION, X4_OBJECT_IDS.CREATED FROM X4_TASKS INNER JOIN X4_CASES ON X4_TASKS.CASE_UUID = X4_CASES.UUID INNER JOIN X4_OBJECT_IDS ON X4_TASKS.UUID = X4_OBJECT_IDS.UUID";
	/**
	 * Takes four parameters in the order to, from, from, to. It matches a task created by "to" and
	 * not completed before "from" (or still open), or a task that both started and completed
	 * inside the range.
	 */
	static final String WHERE_CONDITION_TIME_FILTER = "((X4_OBJECT_IDS.CREATED <= ? AND (COMPLETED >= ? OR COMPLETED IS NULL)) OR (X4_OBJECT_IDS.CREATED >= ? AND COMPLETED <= ?))";
	static final Date DEFAULT_START_DATE = new Date(0L);
	/**
	 * Open bounds are filled from DEFAULT_START_DATE (epoch) and this end date, 2099-12-31 UTC, so
	 * the four time parameters are never null.
	 */
	static final Date DEFAULT_END_DATE = Date
			.from(LocalDateTime.of(2099, 12, 31, 0, 0).toInstant(ZoneOffset.UTC));
	static final String WHERE_CONDITION_NAME_FILTER = "PROCESSDEFINITION LIKE ?";
	static final String WHERE_CONDITION_TASK_STATE_FILTER = "X4_TASKS.STATE = ?";
	private static final String WHERE_CONDITION_DEADLINE_FILTER = "X4_TASKS.DEADLINE <= ?";
	private static final String WHERE_CONDITION_CASE_STATE_FILTER = "X4_CASES.STATE = ?";
	private static final String WHERE_CONDITION_OWNER_FILTER = "X4_TASKS.OWNER = ?";

	private TaskDao() {
	}

	@Override
	protected void insert(Task object) {
		// The creation time is passed in rather than taken inside taskCreatedAt, so tests can
		// supply a fixed value.
		taskCreatedAt(object, nowAtUTC());
	}

	@Override
	protected void update(Task object) {
		// The lock is written first; the column updates that follow do not touch LOCKED or
		// LOCKED_BY.
		updateLockStatus(object);

		update(getTableName(), "OWNER", object.getOwner(), object);
		update(getTableName(), "ASSIGNED_TYPE", getAssignedType(object.getAssignment()), object);
		update(getTableName(), "ASSIGNED_USER_GROUP", getAssignedName(object.getAssignment()), object);
		update(getTableName(), "DEADLINE", Dates.toLocalDateTime(object.getDeadline()), object);
		update(getTableName(), "STATE", object.getState(), object);
		update(getTableName(), "RESUBMISSION", Dates.toLocalDateTime(object.getResubmission()), object);
	}

	@Override
	protected String getTableName() {
		return "X4_TASKS";
	}

	@Override
	protected String createSelectStatement() {
		// The join with X4_OBJECT_IDS supplies CREATED and CREATOR, which mapRow reads; a task
		// without an object row is not returned.
		return "SELECT " + getTableName() + ".UUID AS UUID,CASE_UUID , HUMAN_TASK_UUID, OWNER, ASSIGNED_TYPE, "
				+ "ASSIGNED_USER_GROUP, DEADLINE, LOCKED, REMINDER, STATE, CREATED, CREATOR, STATE, COMPLETED , EXTERNAL_ACCESS , "
				+ "RESUBMISSION  FROM " + getTableName() + " INNER JOIN X4_OBJECT_IDS " + "ON " + getTableName()
				+ ".UUID = X4_OBJECT_IDS.UUID";
	}

	/**
	 * Ignores the lock condition, so tasks locked by a user are included as well.
	 * @return open Tasks with Deadline
	 */
	public List<Task> selectAllOpenTasksWithDeadline() {
		// "Open" means any state except CLOSED and DEADLINE_REACHED, so IN_PROGRESS and RESUBMISSION
		// tasks are included too.
		return getDatabase().findAll(this,
				createSelectStatement() + " WHERE STATE != ? AND STATE != ? AND DEADLINE IS NOT NULL",
				Task.TaskState.CLOSED, Task.TaskState.DEADLINE_REACHED);
	}
	
	/**
	 * @return Tasks in state resubmission
	 */
	public List<Task> selectAllOpenTasksWithResubmission()
	{
		// Matches on state alone; the deadline and the resubmission date are not checked here.
		return getDatabase().findAll(this,
				createSelectStatement() + " WHERE STATE = ?",
				Task.TaskState.RESUBMISSION);
	}

	/**
	 * The parameter order follows appendFilterToStatement: assignment, then assignment again
	 * (bound to LOCKED_BY), then external, then state.
	 */
	public int countByAssignmentAndState(String assignment, Task.TaskState state, boolean external) {
		return getDatabase().findUniqueInt(
				appendFilterToStatement("SELECT count(*) FROM " + getTableName(), true),
				assignment, assignment, external, state);
	}

	public Optional<Task> selectByUuidAndAssignment(UUID taskId, String assignment, boolean external) {
		String query = createSelectByAssignmentStatement() + " AND " + getIdColumnName() + " = ?";
		// The first assignment value fills the user condition and the second the LOCKED_BY check;
		// group names are inlined in the SQL, so the parameter count does not depend on them.
		return getDatabase().findOptional(this, query, assignment, assignment, external, taskId);
	}

	public List<Task> selectByAssignmentAndState(String assignment, Task.TaskState state, boolean external) {
		String query = createSelectByAssignmentAndStateStatement();
		return getDatabase().findAll(this, query, assignment, assignment, external, state);
	}

	public List<Task> selectByAssignmentAndStatePaged(String assignment, Task.TaskState state, boolean external, SelectSettings settings) {
		String query = createSelectByAssignmentAndStateStatement();

		// PagedListExtractor applies the SelectSettings while reading rows with this DAO's mapRow.
		return getDatabase().executeQuery(new PagedListExtractor<>(this, settings), query, assignment, assignment, external,
				state);
	}

	@Override
	public Task mapRow(final ResultSet resultSet) throws SQLException {
		Task task = new Task();
		task.setId(UuidRowMapper.DEFAULT.mapRow(resultSet));
		task.setOwner(resultSet.getString("OWNER"));
		task.setHumanTaskUUID(humanTaskUuidRowMapper.mapRow(resultSet));
		// Enum.valueOf throws when ASSIGNED_TYPE or STATE is null or holds an unknown name, so
		// such a row fails the whole query.
		task.setAssignment(new Assignment(Assignment.Type.valueOf(resultSet.getString("ASSIGNED_TYPE")),
				resultSet.getString("ASSIGNED_USER_GROUP")));

		task.setCreated(dateAtUTC(resultSet, "CREATED"));
		task.setCreator(resultSet.getString("CREATOR"));

		// DEADLINE, REMINDER, COMPLETED and RESUBMISSION are nullable; a null column leaves the
		// matching task field unset instead of calling dateAtUTC.
		if (resultSet.getDate("DEADLINE") != null) {
			task.setDeadline(dateAtUTC(resultSet, "DEADLINE"));
		}

		// Only the presence of a LOCKED timestamp counts; LOCKED_BY is not read here.
		task.setLock(resultSet.getTimestamp("LOCKED") != null);
		task.setExternal(resultSet.getBoolean("EXTERNAL_ACCESS"));

		if (resultSet.getDate("REMINDER") != null) {
			task.setReminder(dateAtUTC(resultSet, "REMINDER"));
		}

		if (resultSet.getDate("COMPLETED") != null) {
			task.setCompleted(dateAtUTC(resultSet, "COMPLETED"));
		}

		task.setState(Task.TaskState.valueOf(resultSet.getString("STATE")));

		task.setCaseUUID(caseUuidRowMapper.mapRow(resultSet));
		
		if(resultSet.getDate("RESUBMISSION") != null)
		task.setResubmission(dateAtUTC(resultSet, "RESUBMISSION"));

		return task;
	}

	public void setTaskInProgress(UUID id) {
		// Locks the task to the authenticated user's username at the current UTC time and clears
		// any resubmission date in the same statement.
		getDatabase().update("UPDATE X4_TASKS SET STATE = ? , LOCKED_BY = ?, LOCKED = ?, RESUBMISSION = NULL"
				+ " WHERE UUID = ?", Task.TaskState.IN_PROGRESS,
				authenticatedUserLookup.getAuthenticatedUserOrThrow().getUsername(),
				ZonedDateTime.now(ZoneOffset.UTC).toLocalDateTime(), id);
	}

	public void setTaskOpen(UUID id) {
		// Releases the lock and clears the resubmission date, so the task reappears in every
		// matching inbox.
		getDatabase().update("UPDATE X4_TASKS SET STATE = ? , LOCKED_BY = NULL, LOCKED = NULL, RESUBMISSION = NULL"
				+ " WHERE UUID = ?", Task.TaskState.OPEN, id);
	}

	public void setTaskClosed(UUID id) {
		taskClosedAt(id, ZonedDateTime.now(ZoneOffset.UTC).toLocalDateTime());
	}
	
	public void setTaskInResubmission(UUID id)
	{
		// Also locks the task to the authenticated user, but leaves the stored RESUBMISSION value
		// as it is.
		getDatabase().update("UPDATE X4_TASKS SET STATE = ? , LOCKED_BY = ?, LOCKED = ?"
				+ " WHERE UUID = ?", Task.TaskState.RESUBMISSION,
				authenticatedUserLookup.getAuthenticatedUserOrThrow().getUsername(),
				ZonedDateTime.now(ZoneOffset.UTC).toLocalDateTime(), id);
	}

	/**
	 * Currently does not check if external/current user is allowed to set the new state
	 */
	public void updateTaskState(UUID id, Task.TaskState newState) {
		getDatabase().update("UPDATE X4_TASKS SET STATE = ? WHERE UUID = ?", newState, id);
	}

	public boolean negativeCompareTaskStateAndSet(UUID id, Task.TaskState update, Task.TaskState negativeCompare) {
		// Returns true only if a row changed, that is, the task exists and its state was not
		// negativeCompare. Example: update CLOSED with negativeCompare CLOSED returns false for a
		// task that is already closed.
		return getDatabase().update("UPDATE X4_TASKS SET STATE = ?, RESUBMISSION = NULL WHERE UUID = ? AND STATE != ?", update, id,
				negativeCompare) > 0;
	}

	public List<TaskMetadata> getTaskMetadata(TaskMetadataFilter filter) {
		return getDatabase().findAll(taskStatisticRowMapper, generateTaskMetadataQuery(filter));
	}

	SqlQuery generateTaskMetadataQuery(TaskMetadataFilter filter) {
		StringBuilder sqlStatement = new StringBuilder(SELECT_STATEMENT_TASK_METADATA);
		// With no filter field present, the plain join is returned with no WHERE clause and no
		// parameters.
		if (filter.isAnyFieldPresent()) {
			List<String> conditions = new ArrayList<>();
			List<Object> parameters = new ArrayList<>();

			sqlStatement.append(" WHERE ");

			// Conditions and parameters are appended in step, so each placeholder in the joined
			// clause lines up with its value in the parameters list.
			if (filter.getTo() != null || filter.getFrom() != null) {
				conditions.add(WHERE_CONDITION_TIME_FILTER);
				// Example: only from set gives the parameters 2099-12-31, from, from, 2099-12-31.
				parameters.add(Optional.ofNullable(filter.getTo()).orElse(DEFAULT_END_DATE));
				parameters.add(Optional.ofNullable(filter.getFrom()).orElse(DEFAULT_START_DATE));
				parameters.add(Optional.ofNullable(filter.getFrom()).orElse(DEFAULT_START_DATE));
				parameters.add(Optional.ofNullable(filter.getTo()).orElse(DEFAULT_END_DATE));
			}

			// The process name is bound to LIKE unchanged, so any wildcards must come from the
			// caller.
			if (!Strings.isNullOrEmpty(filter.getProcessName())) {
				conditions.add(WHERE_CONDITION_NAME_FILTER);
				parameters.add(filter.getProcessName());
			}

			if (filter.getTaskState() != null) {
				conditions.add(WHERE_CONDITION_TASK_STATE_FILTER);
				parameters.add(filter.getTaskState());
			}

			if (filter.getDeadline() != null) {
				conditions.add(WHERE_CONDITION_DEADLINE_FILTER);
				parameters.add(filter.getDeadline());
			}

			if (!Strings.isNullOrEmpty(filter.getCaseState())) {
				conditions.add(WHERE_CONDITION_CASE_STATE_FILTER);
				parameters.add(filter.getCaseState());
			}

			// Uses the assignment condition without the type check: the name matches any
			// assignment type, and a group-type task also matches if its group is one of the
			// authenticated user's groups.
			if (filter.getAssignment() != null && !Strings.isNullOrEmpty(filter.getAssignment().getName())) {
				conditions.add(createAssignmentConditionStatement(false));
				parameters.add(filter.getAssignment().getName());
			}

			if (!Strings.isNullOrEmpty(filter.getOwner())) {
				conditions.add(WHERE_CONDITION_OWNER_FILTER);
				parameters.add(filter.getOwner());
			}
			// Example: a task state and an owner give "... WHERE X4_TASKS.STATE = ? AND
			// X4_TASKS.OWNER = ?".
			sqlStatement.append(conditions.stream().collect(Collectors.joining(" AND ")));
			return SqlQuery.query(sqlStatement.toString(), parameters);
		}
		return SqlQuery.query(sqlStatement.toString());
	}

	/**
	 * @return Whether a task with given human task uuid and internal access exists
	 */
	public boolean hasInternalTasks(UUID uuid) {
		// Counts only tasks for that human task with EXTERNAL_ACCESS false; external ones are
		// ignored.
		int count = getDatabase().findUniqueInt("SELECT count(*) FROM " + getTableName()
				+ " WHERE HUMAN_TASK_UUID = ? AND EXTERNAL_ACCESS = ?", uuid, false);
		return count != 0;
	}

	@VisibleForTesting
	protected void taskClosedAt(UUID id, LocalDateTime completedAt) {
		getDatabase().update("UPDATE X4_TASKS SET STATE = ? , LOCKED_BY = NULL, LOCKED = NULL, COMPLETED = ? "
				+ " WHERE UUID = ?", Task.TaskState.CLOSED, completedAt, id);
	}

	@VisibleForTesting
	protected void taskCreatedAt(Task object, LocalDateTime createdAt) {
		// The object row is written first because the select statements inner-join X4_OBJECT_IDS,
		// and a task without one is not returned by them.
		getDatabase().update("INSERT INTO X4_OBJECT_IDS (UUID, OBJECT_TYPE, CREATOR, CREATED) " + "VALUES (?, ?, ?, ?)",
				object.getId(), object.getClass().getSimpleName(), getCurrentUser(), createdAt);

		getDatabase().update(
				"INSERT INTO " + getTableName() + " (UUID, HUMAN_TASK_UUID, STATE, OWNER, ASSIGNED_TYPE,"
						+ " ASSIGNED_USER_GROUP, REMINDER, " + "DEADLINE, EXTERNAL_ACCESS, CASE_UUID, RESUBMISSION) "
						+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				object.getId(), object.getHumanTaskUUID(), object.getState(), object.getOwner(),
				getAssignedType(object.getAssignment()), getAssignedName(object.getAssignment()),
				Dates.toLocalDateTime(object.getReminder()), Dates.toLocalDateTime(object.getDeadline()),
				object.isExternal(), object.getRelationUuid(), Dates.toLocalDateTime(object.getResubmission()));

		// Runs last because it is an UPDATE and needs the inserted row to exist.
		updateLockStatus(object);
	}

	private String createSelectByAssignmentAndStateStatement() {
		return appendFilterToStatement(createSelectStatement(), true);
	}

	private String createSelectByAssignmentStatement() {
		return appendFilterToStatement(createSelectStatement(), false);
	}

	/**
	 * Tasks are visible in the inbox if they are NOT locked(by any user) or if they are locked by the current user
	 */
	private String appendFilterToStatement(String statement, boolean withStateFilter) {
		// Example with groups present: "WHERE( ( ASSIGNED_TYPE = 'USER' AND ASSIGNED_USER_GROUP =
		// ?) OR ( ... IN ('g1') ) ) AND (LOCKED_BY = ? or LOCKED_BY is NULL) AND EXTERNAL_ACCESS =
		// ? AND STATE = ?".
		return statement + " WHERE" + createAssignmentConditionStatement(true)
				+ "AND (LOCKED_BY = ? or LOCKED_BY is NULL) AND EXTERNAL_ACCESS = ?"
				+ (withStateFilter ? " AND STATE = ? " : "");

	}

	/**
	 * When checkForAssignType is true, the placeholder only matches user assignments; when false,
	 * it matches any assignment with that name.
	 */
	private String createAssignmentConditionStatement(boolean checkForAssignType) {
		String assignedTpye;
		if (checkForAssignType) {
			assignedTpye = "ASSIGNED_TYPE = '" + Assignment.Type.USER + "' AND ASSIGNED_USER_GROUP = ?";
		} else {
			assignedTpye = "ASSIGNED_USER_GROUP = ?";
		}
		// group names are inlined as SQL literals, so single quotes are doubled
		String groups = authenticatedUserLookup.getAutheticatedUser().map(AuthenticatedUser::getAssociatedGroups)
				.orElse(Collections.emptyList()).stream().map(g -> "'" + String.valueOf(g).replace("'", "''") + "'")
				.collect(Collectors.joining(" , "));
		// Without an authenticated user or groups, only the user or name condition is kept, so no
		// empty "IN ()" is produced.
		if (Strings.isNullOrEmpty(groups)) {
			return "( ( " + assignedTpye + ")  ) ";
		}
		// Example: groups g1 and o'x give "IN ('g1' , 'o''x')".
		return "( ( " + assignedTpye + ") OR  ( ASSIGNED_TYPE = '" + Assignment.Type.GROUP
				+ "' AND ASSIGNED_USER_GROUP IN (" + groups + ")  )  ) ";

	}

	private void updateLockStatus(Task object) {
		// A null lock leaves LOCKED and LOCKED_BY as they are; true sets the current time and
		// user, and false clears both.
		if (object.getLock() != null) {
			Date locked = null;
			String lockedBy = null;

			if (object.getLock()) {
				locked = new Date();
				lockedBy = getCurrentUser();
			}

			getDatabase().update("UPDATE X4_TASKS SET LOCKED = ?, LOCKED_BY = ? WHERE UUID = ?", locked, lockedBy, object.getId());
		}
	}

	private Assignment.Type getAssignedType(Assignment assignment) {
		if (assignment == null) {
			return null;
		} else {
			return assignment.getType();
		}
	}

	private String getAssignedName(Assignment assignment) {
		if (assignment == null) {
			return null;
		} else {
			return assignment.getName();
		}
	}

	@Override
	protected String getFkColumnName() {
		// Tasks are tied to their parent case through CASE_UUID.
		return "CASE_UUID";
	}
}
