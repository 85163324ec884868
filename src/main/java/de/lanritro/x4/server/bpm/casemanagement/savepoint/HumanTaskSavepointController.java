/*
 * Resumes a paused human task from the savepoint stored under its task UUID string. It re-links
 * the case to the restored engine's process instance, hands the savepoint back to the server to
 * continue, and then deletes the stored entry. When no savepoint exists for the id, the method
 * does nothing.
 */
package de.lanritro.x4.server.bpm.casemanagement.savepoint;

import de.lanritro.integration.logging.integrated.savepoints.Savepoint;
import de.lanritro.integration.logging.integrated.savepoints.SavepointId;
import de.lanritro.integration.server.iXserv;
import de.lanritro.x4.server.bpm.casemanagement.utils.CaseManagementContext;

import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HumanTaskSavepointController {

	public static final HumanTaskSavepointController INSTANCE = new HumanTaskSavepointController();
	private static final Logger LOGGER = LoggerFactory.getLogger(HumanTaskSavepointController.class);

	private final HumanTaskSavepointStorage savepointStorage = new HumanTaskSavepointStorage();

	private HumanTaskSavepointController() {
	}

	/**
	 * Resume a savepoint of a humantask and restore the CaseManagementContext
	 *
	 * @param taskId the id of the humantask that should be resumed
	 */
	public void resumeSavepoint(UUID taskId) {
		SavepointId id = new SavepointId(taskId.toString());
		Savepoint savepoint = savepointStorage.retrieve(id);
		if (savepoint != null) {
			try {
				CaseManagementContext.INSTANCE.restoreCaseManagementContextFromSavepoint(savepoint);
			} catch (ClassNotFoundException | IOException e) {
				// A failed context restore is only logged. The savepoint is still resumed and
				// removed below.
				LOGGER.error(e.getMessage(), e);
			}

			iXserv.INSTANCE.resumeSavepoint(savepoint, false);
			// This runs only after the resume call returns without throwing, so a failing resume
			// leaves the stored entry in place.
			savepointStorage.remove(id);
		}
	}

}
