/*
 * Guards case document operations by task. Each public method first turns the task id into its
 * case id through getCaseIdIfDocumentsAllowed, which checks that the task exists and is visible to
 * this kind of access, that its human task shows documents and, for writes and deletes, the
 * matching permission. Only then does it delegate to the shared CaseDocumentController, and
 * results are mapped to the REST beans TaskDocument and TaskDocumentWithData. Reads pass no extra
 * check, so showing documents is enough for them.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import de.lanritro.x4.server.bpm.casemanagement.beans.CaseDocument;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentsEditNotAllowedException;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseDocumentsNotAllowedException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocument;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocumentListWrapper;
import de.lanritro.x4.server.bpm.casemanagement.rest.beans.TaskDocumentWithData;
import de.lanritro.x4.server.dataaccess.Dates;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class TaskDocumentController {

	private final CaseDocumentController caseDocumentController = CaseDocumentController.INSTANCE;
	private final HumanTaskRegistry humanTaskRegistry = HumanTaskRegistry.INSTANCE;
	private final TaskDao taskDao = TaskDao.INSTANCE;
	/**
	 * Fixed per instance: true lets it see only external tasks, false only internal ones.
	 */
	private final boolean apiAccess;

	public TaskDocumentController(boolean apiAccess) {
		this.apiAccess = apiAccess;
	}

	/**
	 * Needs the add-or-edit permission; a file name already used in the case makes
	 * CaseDocumentController throw CaseDocumentAlreadyExistsException.
	 */
	public void addDocument(UUID taskId, CaseDocument caseDocument) {
		UUID caseId = getCaseIdIfDocumentsAllowed(taskId, HumanTask::isAddOrEditDocumentsAllowed);
		caseDocumentController.addDocument(caseId, caseDocument);
	}

	public void updateDocument(UUID taskId, InputStream document, String fileName, String encoding, String mimetype) {
		UUID caseId = getCaseIdIfDocumentsAllowed(taskId, HumanTask::isAddOrEditDocumentsAllowed);
		caseDocumentController.updateDocument(caseId, document, fileName, encoding, mimetype);
	}

	public void updateDocumentMetadata(UUID taskId, String fileName, String title, String mimetype, String encoding) {
		UUID caseId = getCaseIdIfDocumentsAllowed(taskId, HumanTask::isAddOrEditDocumentsAllowed);
		caseDocumentController.updateDocumentMetadata(caseId, fileName, title, mimetype, encoding);
	}

	public TaskDocumentWithData getDocument(UUID taskId, String fileName) {
		UUID caseId = getCaseIdIfDocumentsAllowed(taskId, null);
		return map(caseDocumentController.getDocument(caseId, fileName));
	}

	public TaskDocument getDocumentMetadata(UUID taskId, String fileName) {
		UUID caseId = getCaseIdIfDocumentsAllowed(taskId, null);
		return mapMetadata(caseDocumentController.getDocumentMetadata(caseId, fileName));
	}

	/**
	 * Checks the delete permission instead of the add-or-edit one, so a human task may allow
	 * either without the other.
	 */
	public void deleteDocument(UUID taskId, String fileName) {
		UUID caseId = getCaseIdIfDocumentsAllowed(taskId, HumanTask::isDeleteDocumentsAllowed);
		caseDocumentController.deleteDocument(caseId, fileName);
	}

	/**
	 * Each document is mapped without its data bytes.
	 */
	public TaskDocumentListWrapper getDocumentsMetadata(UUID taskId) {
		UUID caseId = getCaseIdIfDocumentsAllowed(taskId, null);
		TaskDocumentListWrapper documentsListWrapper = new TaskDocumentListWrapper();
		List<TaskDocument> documentsMetadata = caseDocumentController.getDocumentsMetadata(caseId).stream().map(this::mapMetadata).collect(Collectors.toList());
		documentsListWrapper.setDocuments(documentsMetadata);
		return documentsListWrapper;
	}

	/**
	 * The checks run in this order: task lookup, human task lookup, showDocuments, then the extra
	 * predicate, which is skipped when null. For example, with showDocuments true and delete not
	 * allowed, getDocument succeeds but deleteDocument throws
	 * CaseDocumentsEditNotAllowedException.
	 */
	private UUID getCaseIdIfDocumentsAllowed(UUID taskId, Predicate<HumanTask> additionalCheck) {
		Task task = getTask(taskId);
		UUID caseId = task.getCaseUUID();
		HumanTask humanTask = humanTaskRegistry.getCaseManagementObject(task.getHumanTaskUUID()).orElseThrow(() -> new HumanTaskNotFoundException("Human task not found"));
		if (!humanTask.isShowDocuments()) {
			throw new CaseDocumentsNotAllowedException(humanTask.getUuid());
		}
		if (additionalCheck != null && !additionalCheck.test(humanTask)) {
			throw new CaseDocumentsEditNotAllowedException(humanTask.getUuid());
		}
		return caseId;
	}

	private Task getTask(UUID taskUuid) {
		// A task missing from the database and one dropped for the wrong kind of access raise the
		// same exception, so callers cannot tell the two apart.
		Optional<Task> task = taskDao.select(taskUuid);

		// API access may only see external tasks, other access only internal ones
		return task.filter(e -> !(apiAccess ^ e.isExternal()))
				.orElseThrow(() -> new HumanTaskNotFoundException("Either task does not exist in database or user has no permissions."));
	}

	/**
	 * Fills the metadata through the shared helper, then adds the data bytes, which the
	 * metadata-only mapping leaves out.
	 */
	private TaskDocumentWithData map(CaseDocument document) {
		TaskDocumentWithData doc = new TaskDocumentWithData();
		mapMetadata(document, doc);
		doc.setData(document.getData());
		return doc;
	}

	private TaskDocument mapMetadata(CaseDocument document) {
		TaskDocument doc = new TaskDocument();
		mapMetadata(document, doc);
		return doc;
	}

	/**
	 * Both timestamps go through the same UTC conversion; the other fields are copied as they are.
	 */
	private void mapMetadata(CaseDocument document, TaskDocument doc) {
		doc.setCreatedBy(document.getCreatedBy());
		doc.setCreatedOn(Dates.fromDateInUTC(document.getCreatedOn()));
		doc.setEncoding(document.getEncoding());
		doc.setFileName(document.getFileName());
		doc.setMimeType(document.getMimeType());
		doc.setTitle(document.getTitle());
		doc.setUpdatedBy(document.getUpdatedBy());
		doc.setUpdatedOn(Dates.fromDateInUTC(document.getUpdatedOn()));
	}

}
