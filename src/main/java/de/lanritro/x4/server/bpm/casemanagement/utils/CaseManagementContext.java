/*
 * Keeps case-management state as named placeholders through PlaceholderUtils: the case state name
 * and id, the case id, the task id and the process user. Setters and getters share this state only
 * through that placeholder store, not through fields, so a value is visible wherever the same
 * placeholders are. Getters return an empty Optional when a placeholder is absent. The restore
 * method reads a serialized engine from a savepoint and registers its case with the engine's root
 * process instance.
 */
package de.lanritro.x4.server.bpm.casemanagement.utils;

import static de.lanritro.integration.adapter.placeholder.PlaceholderUtils.getPlaceholder;
import static de.lanritro.integration.adapter.placeholder.PlaceholderUtils.getPlaceholderAsUuid;
import static de.lanritro.integration.adapter.placeholder.PlaceholderUtils.setPlaceholder;

import com.google.common.base.Strings;

import de.lanritro.integration.adapter.placeholder.PlaceholderUtils;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.integrated.savepoints.Savepoint;
import de.lanritro.x4.server.bpm.casemanagement.CaseTracing;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Optional;
import java.util.UUID;

public class CaseManagementContext {

	public static final CaseManagementContext INSTANCE = new CaseManagementContext();

	private static final String CASE_STATE_PLACEHOLDER = "CASE_STATE";
	private static final String CASE_STATE_ID_PLACEHOLDER = "CASE_STATE_ID";
	private static final String CASE_ID_PLACEHOLDER = "CASE_ID";
	private static final String TASK_ID_PLACEHOLDER = "TASK_ID";
	private static final String CASE_PROCESS_USER = "CASE_PROCESS_USER";

	private CaseManagementContext() {
	}

	/**
	 * Writes two placeholders, the state name and its UUID string. getCaseState reads the first
	 * and getCaseStateUuid parses the second.
	 */
	public void setCaseState(CaseState caseState) {
		setPlaceholder(CASE_STATE_PLACEHOLDER, caseState.getName());
		setPlaceholder(CASE_STATE_ID_PLACEHOLDER, caseState.getUuid().toString());
	}

	public void setCaseId(Case caseObject) {
		setPlaceholder(CASE_ID_PLACEHOLDER, caseObject.getId().toString());
	}

	public void setTaskId(Task taskObject) {
		setPlaceholder(TASK_ID_PLACEHOLDER, taskObject.getId().toString());
	}

	public void setCaseProcessUser(String userID) {
		setPlaceholder(CASE_PROCESS_USER, userID);
	}

	public Optional<String> getCaseState() {
		return getPlaceholder(CASE_STATE_PLACEHOLDER);
	}

	public Optional<UUID> getCaseStateUuid() {
		// UUID.fromString throws IllegalArgumentException on a malformed stored value instead of
		// yielding an empty Optional.
		return getPlaceholder(CASE_STATE_ID_PLACEHOLDER).map(UUID::fromString);
	}

	public Optional<UUID> getCaseId() {
		return getPlaceholderAsUuid(CASE_ID_PLACEHOLDER);
	}

	public Optional<UUID> getTaskId() {
		return getPlaceholderAsUuid(TASK_ID_PLACEHOLDER);
	}

	public Optional<String> getCaseProcessUser() {
		return getPlaceholder(CASE_PROCESS_USER);
	}

	public void restoreCaseManagementContextFromSavepoint(Savepoint savepoint) throws ClassNotFoundException, IOException {
		// Try-with-resources closes both streams, also when readObject or the cast fails.
		try (InputStream in = savepoint.getData();
			 ObjectInputStream ois = new ObjectInputStream(in)) {
			// The first object in the savepoint data must be an X4engine. Any other type fails
			// with ClassCastException, and a missing class gives ClassNotFoundException to the
			// caller.
			X4engine engine = (X4engine) ois.readObject();
			EngineContext engineContext = engine.getEngineContext();
			// The case id is read from the restored engine's own process placeholders, not from
			// the current context.
			String caseIdAsString = PlaceholderUtils.getProcessContextPlaceholders(engineContext).get(CASE_ID_PLACEHOLDER);

			// Without a case id nothing is registered and the method returns normally. A non-empty
			// but malformed id makes UUID.fromString throw.
			if (!Strings.isNullOrEmpty(caseIdAsString)) {
				UUID caseId = UUID.fromString(caseIdAsString);

				CaseTracing.registerCaseWithProcessInstance(caseId, engineContext.getRoot().getId());
			}
		}
	}

}
