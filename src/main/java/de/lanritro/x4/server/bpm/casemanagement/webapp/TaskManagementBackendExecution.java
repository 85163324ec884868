/*
 * Binds each task management action to a handler in the shared Backend, every key an ExecutionKey
 * of APP_NAME plus an action id from TaskManagementConstans. registerTaskManagementExecutions
 * first deregisters by APP_NAME and then registers the fixed set of handlers again, so it can be
 * called on every web app regeneration. registerExecution and isActionRegistered let callers add
 * or query further actions under the same app name. Handlers are new instances on each
 * registration.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp;

import static de.lanritro.x4.server.bpm.casemanagement.webapp.TaskManagementConstans.*;

import de.lanritro.x4.server.bpm.casemanagement.beans.Task.TaskState;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.AddDocument;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.DeclineTask;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.DeleteDocument;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.DownloadDocument;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.ForwardTask;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.ForwardingLoadAssignments;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.ListDocuments;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.ListTasks;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.ResubmitTask;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.SaveTask;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.SelectTaskDetailBackendExecution;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.SetRedirect;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.SetTaskState;
import de.lanritro.x4.server.bpm.casemanagement.webapp.backend.UpdateDocument;
import de.lanritro.x4.server.webapp.java.Backend;
import de.lanritro.x4.server.webapp.java.BackendExecution;
import de.lanritro.x4.server.webapp.java.ExecutionKey;

public class TaskManagementBackendExecution {

	/**
	 * Backend.INSTANCE, the same backend that WebAppGenerator uses for its logo resource.
	 */
	private final Backend backend;

	public TaskManagementBackendExecution() {
		this.backend = Backend.INSTANCE;
	}

	public void registerTaskManagementExecutions() {
		// Deregistration by APP_NAME runs before register, so each call binds the keys below
		// afresh.
		cleanUp();
		register();
	}

	public boolean isActionRegistered(String actionId) {
		// Builds the key the same way as registerExecution, so a check with the same actionId
		// finds an action added there.
		return backend.isRegistered(new ExecutionKey(APP_NAME, actionId));
	}

	public void registerExecution(String actionId, BackendExecution backendExecution) {
		backend.registerExecution( new ExecutionKey(APP_NAME, actionId), backendExecution);
	}

	private void cleanUp() {
		backend.deregisterExecution(APP_NAME);
	}

	private void register() {
		// list tasks for each state
		ExecutionKey listOpenKey = new ExecutionKey(APP_NAME, OPEN_TASKS_EXECUTION_KEY);
		// Each list handler gets the detail postfix and the TaskState it lists; for example,
		// "listOpenTasks" lists OPEN tasks with the "_open" postfix. The five states match the
		// five components that WebAppGenerator creates.
		backend.registerExecution(listOpenKey, new ListTasks(OPEN_DETAIL_POSTFIX, TaskState.OPEN));

		ExecutionKey listInProgressKey = new ExecutionKey(APP_NAME, IN_PROGRESS_TASKS_EXECUTION_KEY);
		backend.registerExecution(listInProgressKey, new ListTasks(IN_PROCESS_DETAIL_POSTFIX, TaskState.IN_PROGRESS));

		ExecutionKey listResubmissionKey = new ExecutionKey(APP_NAME, RESUBMISSION_TASKS_EXECUTION_KEY);
		backend.registerExecution(listResubmissionKey, new ListTasks(RESUBMISSION_DETAIL_POSTFIX, TaskState.RESUBMISSION));

		ExecutionKey listClosedKey = new ExecutionKey(APP_NAME, CLOSED_TASKS_EXECUTION_KEY);
		backend.registerExecution(listClosedKey, new ListTasks(CLOSED_DETAIL_POSTFIX, TaskState.CLOSED));

		ExecutionKey listDeadlineReachedKey = new ExecutionKey(APP_NAME, DEADLINE_REACHED_TASKS_EXECUTION_KEY);
		backend.registerExecution(listDeadlineReachedKey, new ListTasks(DEADLINE_REACHED_DETAIL_POSTFIX, TaskState.DEADLINE_REACHED));

		// clicked on task, load detail view
		ExecutionKey selectKey = new ExecutionKey(APP_NAME, SELECT_TASK_EXECUTION_KEY );
		// Bound to "selectTask".
		backend.registerExecution(selectKey, new SelectTaskDetailBackendExecution());

		// set new task state backend calls
		ExecutionKey inProgressKey = new ExecutionKey(APP_NAME, SET_IN_PROGRESS_EXECUTION_KEY);
		// The action ids do not repeat the state names: "processTask" sets IN_PROGRESS, "openTask"
		// sets OPEN and "closeTask" sets CLOSED.
		backend.registerExecution(inProgressKey, new SetTaskState(TaskState.IN_PROGRESS));

		ExecutionKey openKey= new ExecutionKey(APP_NAME, SET_OPEN_EXECUTION_KEY);
		backend.registerExecution(openKey, new SetTaskState(TaskState.OPEN));

		ExecutionKey closeKey= new ExecutionKey(APP_NAME, SET_CLOSED_EXECUTION_KEY);
		backend.registerExecution(closeKey, new SetTaskState(TaskState.CLOSED));

		// save changed detail view
		ExecutionKey saveKey = new ExecutionKey(APP_NAME, SAVE_EXECUTION_KEY);
		// Save, decline, load-assignments, forward and resubmit each have their own handler class
		// with no constructor arguments.
		backend.registerExecution(saveKey, new SaveTask());

		ExecutionKey declineKey = new ExecutionKey(APP_NAME, DECLINE_EXECUTION_KEY);
		backend.registerExecution(declineKey, new DeclineTask());

		ExecutionKey loadAssignmentsKey = new ExecutionKey(APP_NAME, LOAD_ASSIGNMENTS_EXECUTION_KEY);
		backend.registerExecution(loadAssignmentsKey, new ForwardingLoadAssignments());

		ExecutionKey forwardTaskKey = new ExecutionKey(APP_NAME, FORWARD_EXECUTION_KEY);
		backend.registerExecution(forwardTaskKey, new ForwardTask());

		ExecutionKey resubmitTaskKey = new ExecutionKey(APP_NAME, RESUBMIT_EXECUTION_KEY);
		backend.registerExecution(resubmitTaskKey, new ResubmitTask());

		// documents executions
		ExecutionKey listDocumentsKey = new ExecutionKey(APP_NAME, DOCUMENTS_EXECUTION_KEY);
		// The six document actions follow. The last one, "redirectToAfterDocumentOperation", binds
		// SetRedirect.
		backend.registerExecution(listDocumentsKey, new ListDocuments());

		ExecutionKey downloadDocumentKey = new ExecutionKey(APP_NAME, DOCUMENT_DOWNLOAD_EXECUTION_KEY);
		backend.registerExecution(downloadDocumentKey, new DownloadDocument());

		ExecutionKey updateDocumentKey = new ExecutionKey(APP_NAME, DOCUMENT_UPDATE_EXECUTION_KEY);
		backend.registerExecution(updateDocumentKey, new UpdateDocument());

		ExecutionKey addDocumentKey = new ExecutionKey(APP_NAME, DOCUMENT_ADD_EXECUTION_KEY);
		backend.registerExecution(addDocumentKey, new AddDocument());

		ExecutionKey deleteDocumentKey = new ExecutionKey(APP_NAME, DOCUMENT_DELETE_EXECUTION_KEY);
		backend.registerExecution(deleteDocumentKey, new DeleteDocument());

		ExecutionKey setRedirectKey = new ExecutionKey(APP_NAME, DOCUMENT_REDIRECT_EXECUTION_KEY);
		backend.registerExecution(setRedirectKey, new SetRedirect());
	}
}
