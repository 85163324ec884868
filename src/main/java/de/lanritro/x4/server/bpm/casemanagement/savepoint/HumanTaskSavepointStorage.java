/*
 * Binds the inherited savepoint persistence to the X4_TASK_SAVEPOINTS table. Its technical id is
 * the human task id held in the shared case management context.
 */
package de.lanritro.x4.server.bpm.casemanagement.savepoint;

import de.lanritro.x4.server.bpm.casemanagement.utils.CaseManagementContext;
import de.lanritro.x4.server.savepoint.BaseSavepoint;

import java.util.UUID;

public class HumanTaskSavepointStorage extends BaseSavepoint {

	private static final String TABLE_NAME = "X4_TASK_SAVEPOINTS";

	private final CaseManagementContext context = CaseManagementContext.INSTANCE;

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected UUID getTechnicalId() {
		return getHumanTaskId();
	}

	private UUID getHumanTaskId() {
		// Throws IllegalStateException when no TASK_ID placeholder is set, so the task id must be
		// in the context first.
		return context.getTaskId().orElseThrow(IllegalStateException::new);
	}

}
