/*
 * Holds the string constants the task management web app shares across its parts. They cover
 * APP_NAME, the property names of the data objects in the generated components, the postfixes that
 * tell the per-state list views apart, and the action ids that TaskManagementBackendExecution
 * binds to handlers. They also name the document properties and two overlay components. Every
 * field is a static final String with a literal value, so Java inlines each value into the classes
 * that use it, and changing one needs those classes recompiled.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp;

public class TaskManagementConstans {

    /**
     * APP_NAME is the web app path, the module path and the first part of every ExecutionKey in
     * this package.
     */
    public final static String APP_NAME = "TaskManagement";

    /**
     * Property names of the task data objects. The UUID of the human task and the UUID of the task
     * are separate entries.
     */
    public final static String PROPERTY_ROOT = "dataObject";
    public final static String PROPERTY_KEY = "key";
    public final static String PROPERTY_TASK = "task";
    public final static String PROPERTY_TASK_DESCRIPTION = "description";
    public final static String PROPERTY_DEADLINE = "deadlineDisplay";
    public final static String PROPERTY_ASSIGNMENT = "assignmentTypeName";
    public final static String PROPERTY_SENDER = "sender";
    public final static String PROPERTY_DATE = "date";
    public final static String PROPERTY_COMPLETED = "completed";
    public final static String PROPERTY_HUMAN_TASK = "humanTaskUUID";
    public final static String PROPERTY_TASK_UUID = "taskUUID";
	public final static String PROPERTY_RESUBMISSION = "resubmission";
    public final static String PROPERTY_SHOW_COMMENTS = "showComments";
    public final static String PROPERTY_COMMENTS = "commentsList";
    public final static String PROPERTY_COMMENT = "comment";
    public final static String PROPERTY_COMMENT_DATETIME = "commentDateTime";
    public final static String PROPERTY_ROW_COLOR = "rowColor";

    /**
     * Names of the form fields used when forwarding a task and when setting a resubmission date
     * and comment.
     */
    public final static String PROPERTY_FORWARDING_ASSIGNMENT_TYPE = "forwardingAssignmentType";
    public final static String PROPERTY_FORWARDING_ASSIGNMENT_LIST = "forwardingAssignmentList";
    public final static String PROPERTY_FORWARDING_ASSIGNMENT_LIST_NAME = "forwardingAssignmentListName";
    public final static String PROPERTY_FORWARDING_ASSIGNMENT = "forwardingAssignment";
    public final static String PROPERTY_FORWARDING_DEADLINE_ENABLED = "forwardingDeadlineEnabled";
    public final static String PROPERTY_FORWARDING_DEADLINE = "forwardingDeadline";
    public static final String PROPERTY_FORWARDING_COMMENT = "forwardingComment";
	public static final String PROPERTY_RESUBMISSION_DATE = "resubmissionDate";
	public static final String PROPERTY_RESUBMISSION_COMMENT = "resubmissionComment";

    /**
     * Postfixes passed to ListTasks, one per listed TaskState; for example, "_open" goes with OPEN
     * and "_deadlineReached" goes with DEADLINE_REACHED.
     */
    public final static String OPEN_DETAIL_POSTFIX = "_open";
    public final static String IN_PROCESS_DETAIL_POSTFIX = "_inprocess";
	public final static String RESUBMISSION_DETAIL_POSTFIX = "_resubmission";
    public final static String CLOSED_DETAIL_POSTFIX = "_closed";
    public final static String DEADLINE_REACHED_DETAIL_POSTFIX = "_deadlineReached";

	/**
	 * Each of these twenty action ids is registered once under APP_NAME in
	 * TaskManagementBackendExecution.register, so reusing a value here would put two handlers on
	 * the same key.
	 */
	public final static String OPEN_TASKS_EXECUTION_KEY = "listOpenTasks";
	public final static String IN_PROGRESS_TASKS_EXECUTION_KEY = "listInProgressTasks";
	public static final String RESUBMISSION_TASKS_EXECUTION_KEY = "listResubmissionTasks";
	public final static String CLOSED_TASKS_EXECUTION_KEY = "listClosedTasks";
	public final static String DEADLINE_REACHED_TASKS_EXECUTION_KEY = "listDeadlineReachedTasks";
	public final static String SELECT_TASK_EXECUTION_KEY = "selectTask";
	/**
	 * "processTask" is the action that sets a task to IN_PROGRESS.
	 */
	public final static String SET_IN_PROGRESS_EXECUTION_KEY = "processTask";
	public final static String SET_OPEN_EXECUTION_KEY = "openTask";
	public final static String SET_CLOSED_EXECUTION_KEY = "closeTask";
	public final static String SAVE_EXECUTION_KEY = "saveTask";
	public final static String DECLINE_EXECUTION_KEY = "declineTask";
	public final static String LOAD_ASSIGNMENTS_EXECUTION_KEY = "loadAssignments";
	public final static String FORWARD_EXECUTION_KEY = "forward";
	public final static String DOCUMENTS_EXECUTION_KEY = "listDocuments";
	public final static String DOCUMENT_DOWNLOAD_EXECUTION_KEY = "downloadDocument";
	public final static String DOCUMENT_UPDATE_EXECUTION_KEY = "updateDocument";
	public final static String DOCUMENT_ADD_EXECUTION_KEY = "addDocument";
	public final static String DOCUMENT_DELETE_EXECUTION_KEY = "deleteDocument";
	public final static String DOCUMENT_REDIRECT_EXECUTION_KEY = "redirectToAfterDocumentOperation";
	public final static String RESUBMIT_EXECUTION_KEY = "resubmit";

	/**
	 * Property names for the document list and its entries, which the document actions work with.
	 */
	public static final String PROPERTY_DOCUMENENTS = "documents";
	public static final String PROPERTY_DOCUMENENTS_TITLE = "title";
	public static final String PROPERTY_DOCUMENENTS_DOCUMENTNAME = "documentname";
	public static final String PROPERTY_DOCUMENENTS_CREATED = "created";
	public static final String PROPERTY_DOCUMENENTS_CREATEDBY = "createdBy";
	public static final String PROPERTY_DOCUMENENTS_UPDATED = "updated";
	public static final String PROPERTY_DOCUMENENTS_UPDATEDBY = "updatedBy";
	public static final String PROPERTY_NEW_DOCUMENT_TITLE = "newDocumentTitle";
	public static final String PROPERTY_DOCUMENT_LIST_REDIRECT = "newDocumentComponentRedirect";
	/**
	 * Names of the overlay components for a new document title and for resubmission.
	 */
	public static final String COMPONENT_NEW_DOCUMENT_OVERLAY = "NewDocumentTitleOverlay";
	public static final String COMPONENT_RESUBMISSION_OVERLAY = "resubmissionOverlay";

}
