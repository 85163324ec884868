/*
 * Maps one row of TaskDao's metadata join into a TaskMetadata. It reads the aliased task,
 * human-task and case ids and fills the title from HumanTaskRegistry, using the human task
 * reference as the key. It derives the process name from the PROCESSDEFINITION value and computes
 * the duration from the creation and completion times.
 */
package de.lanritro.x4.server.bpm.casemanagement.dao;

import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.beans.TaskMetadata;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.dataaccess.UuidRowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.UUID;

import org.dalesbred.result.RowMapper;

public class TaskMetadataResultRowMapper implements RowMapper<TaskMetadata> {

	@Override
	public TaskMetadata mapRow(ResultSet resultSet) throws SQLException {
		TaskMetadata metaData = new TaskMetadata();

		metaData.setTaskId(UuidRowMapper.DEFAULT.mapRow(resultSet));
		// TASK_UUID is the alias given to X4_TASKS.HUMAN_TASK_UUID in the metadata select.
		UUID humanTaskReference = new UuidRowMapper("TASK_UUID").mapRow(resultSet);
		metaData.setHumanTaskReference(humanTaskReference);
		metaData.setCaseReference(new UuidRowMapper("CASE_UUID").mapRow(resultSet));
		// If the registry has no entry for the reference, the title stays unset.
		HumanTaskRegistry.INSTANCE.getCaseManagementObject(humanTaskReference).ifPresent(hm -> {
			metaData.setTitle(hm.getTitle());
		});
		String x4dbUrl = resultSet.getString("PROCESSDEFINITION");
		// Keeps everything after the first slash after the "x4db:/" prefix. Example:
		// "x4db:/repo/a/p.bpmn" gives "a/p.bpmn". A null value, or one without that slash,
		// throws.
		metaData.setProcessName(x4dbUrl.substring(x4dbUrl.indexOf("/", "x4db:/".length()) + 1));
		metaData.setTaskState(Task.TaskState.valueOf(resultSet.getString("TASK_STATE")));
		metaData.setDeadline(Dates.dateAtUTCfromTimestamp(resultSet.getTimestamp("DEADLINE")));
		metaData.setCaseState(resultSet.getString("CASE_STATE"));
		metaData.setAssignment(new Assignment(Assignment.Type.valueOf(resultSet.getString("ASSIGNED_TYPE")), resultSet.getString("ASSIGNED_USER_GROUP")));
		metaData.setOwner(resultSet.getString("OWNER"));
		metaData.setStartDate(Dates.dateAtUTCfromTimestamp(resultSet.getTimestamp("CREATED")));
		metaData.setEndDate(Dates.dateAtUTCfromTimestamp(resultSet.getTimestamp("COMPLETED")));
		
		// A task with no end date gets no duration. Example: created 10:00:00 and completed
		// 10:01:30 give 90000 milliseconds.
		if(metaData.getEndDate() != null) {
			metaData.setDuration(Duration.between(metaData.getStartDate().toInstant(), metaData.getEndDate().toInstant()).toMillis());
		}
		
		return metaData;
	}

}
