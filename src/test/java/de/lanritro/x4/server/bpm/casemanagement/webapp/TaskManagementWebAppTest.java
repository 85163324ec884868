/*
 * Tests the generated Task Management web app in the started server, calling its backend actions
 * directly through Backend.execute instead of over HTTP. setUp starts the environment, lets it
 * settle and empties the database; openTask then runs a start, human-task and stop process until
 * it waits and returns the new task's id. Tests switch the acting user with TestEnvironment.actAs
 * and read lists through rows, which turns an error answer into a failed assertion. Tests that
 * write or change a human task file restore or delete it in a finally block, so the following
 * tests see the sample task only.
 */
package de.lanritro.x4.server.bpm.casemanagement.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.placeholder.PlaceholderUtils;
import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.casemanagement.CaseManagementController;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;
import de.lanritro.x4.server.bpm.casemanagement.module.HumanTaskModule;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.bpm.stop.StopBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.webapp.beans.Component;
import de.lanritro.x4.server.shared.webapp.beans.ListComponent;
import de.lanritro.x4.server.shared.webapp.beans.MasterDetailComponent;
import de.lanritro.x4.server.shared.webapp.beans.TabGroup;
import de.lanritro.x4.server.shared.webapp.beans.WebApp;
import de.lanritro.x4.server.webapp.java.Backend;
import de.lanritro.x4.server.webapp.java.ExecutionKey;
import de.lanritro.x4.server.webapp.rest.beans.DataObject;
import de.lanritro.x4.server.webapp.rest.beans.Request;
import de.lanritro.x4.server.webapp.rest.beans.Search;
import de.lanritro.x4.server.webapp.rest.beans.ServiceErrorResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceResponse;
import de.lanritro.x4.server.webapp.rest.beans.ServiceSuccessResponse;
import de.lanritro.x4.server.webapp.rest.beans.properties.BooleanProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DataProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DateTimeProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.DecimalProperty;
import de.lanritro.x4.server.webapp.rest.beans.properties.StringProperty;
import de.lanritro.x4.server.webapp.runtime.java.JavaWebappProvider;
import de.lanritro.x4.server.webapp.runtime.java.JavaWebappRegistration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;

import org.junit.Before;
import org.junit.Test;

/**
 * The Task Management web app in the started server: its model and the backend calls run through Backend on tasks
 * opened by the sample process's human task approve.humantask (group accounting: alice, bob).
 */
public class TaskManagementWebAppTest {

	/**
	 * Case state id the sample process starts with.
	 */
	private static final String NEW = "005d0bd7-d80f-41a0-87f3-a4c564a25f08";
	/**
	 * Case state ids; each one also names the backend action that closes a task with that state,
	 * as the close test shows.
	 */
	private static final String APPROVED_STATE = "359314de-0365-49ec-9113-ede195320e04";
	private static final String ESCALATED_STATE = "bed613ce-9c47-4431-b9be-ed6721323001";
	/**
	 * The sample human task's uuid; its detail components are named from it, such as HUMAN_TASK +
	 * "_open_1".
	 */
	private static final String HUMAN_TASK = "1e5f662e-8893-46bd-9672-24e1564ee46b";
	/**
	 * Feature refIds; they appear as property names in the task rows and in save requests.
	 */
	private static final String AMOUNT = "dd8c8160-1db9-4dbf-9f2e-a6b0e7958dc6";
	private static final String APPROVED = "97a8a6f4-cfb8-4b83-97ef-5327fb8041e0";
	private static final String DUE_DATE = "bce1c8be-3f0d-427b-b833-d81fd85cecb7";

	@Before
	public void setUp() {
		TestEnvironment.start();
		TestEnvironment.settle();
		TestEnvironment.cleanDatabase();
	}

	@Test
	public void webAppIsGeneratedAtStartAndWhenHumanTasksChange() throws Exception {
		// get() fails the test if no app is registered under the task app's id.
		JavaWebappProvider provider = JavaWebappRegistration.INSTANCE.getWebapp(HumanTaskMetadataRepository.TASK_APP_ID).get();
		WebApp webApp = provider.getWebApp();
		assertEquals("TaskManagement", webApp.getPath());
		assertEquals(1, webApp.getModules().size());
		// Five master-detail views in this order; the first is the default component.
		assertEquals(Arrays.asList("open", "inProgress", "resubmission", "closed", "deadlineReached"),
				webApp.getModules().get(0).getComponents().stream().map(Component::getName).collect(Collectors.toList()));
		assertTrue(((MasterDetailComponent) webApp.getModules().get(0).getComponents().get(0)).isDefaultComponent());
		// The sample task adds two detail tabs, named with its uuid and the view suffix, to the
		// open view.
		assertTrue(detailTabs("open").containsAll(Arrays.asList(HUMAN_TASK + "_open_1", HUMAN_TASK + "_open_2")));
		// each of the five lists colours its rows
		for (Component view : webApp.getModules().get(0).getComponents()) {
			// The view name is the assertion's message, so a failure names the list that lacks the
			// row colour.
			assertEquals(view.getName(), "#dataObject.rowColor",
					((ListComponent) ((MasterDetailComponent) view).getMaster().getComponents().get(0)).getRowBackground());
		}
		assertLogoServed(provider);

		// a new human task: the app is built anew, with its detail view and its action
		UUID added = UUID.randomUUID();
		// Unregistered first so detailTabs returns nothing until the app is built again, and the
		// wait below can only end on the rebuilt app.
		JavaWebappRegistration.INSTANCE.unregisterWebapp(HumanTaskMetadataRepository.TASK_APP_ID);
		try {
			TestEnvironment.repository().write(extraHumanTask(), new ByteArrayInputStream(humanTaskXml(added, false)));
			// The in-progress view names its tabs with the suffix "_inprocess_", such as added +
			// "_inprocess_1".
			awaitTrue(() -> detailTabs("inProgress").contains(added + "_inprocess_1"));
			// The new task's action registers a backend action keyed by its case state id.
			assertTrue(Backend.INSTANCE.isRegistered(new ExecutionKey("TaskManagement", ESCALATED_STATE)));
		} finally {
			TestEnvironment.repository().delete(extraHumanTask());
		}
		// Deleting the file rebuilds the app without the task: its escalation action goes, while
		// the sample task's Approved action remains.
		awaitTrue(() -> !detailTabs("inProgress").contains(added + "_inprocess_1"));
		assertFalse(Backend.INSTANCE.isRegistered(new ExecutionKey("TaskManagement", ESCALATED_STATE)));
		assertTrue(Backend.INSTANCE.isRegistered(new ExecutionKey("TaskManagement", APPROVED_STATE)));
		// The rebuilt app still serves the logo.
		assertLogoServed(JavaWebappRegistration.INSTANCE.getWebapp(HumanTaskMetadataRepository.TASK_APP_ID).get());
	}

	@Test
	public void aHumanTaskWithoutCategoriesGetsTheActionTabAndThenTheDocumentsTab() {
		UUID id = UUID.randomUUID();
		HumanTask humanTask = JAXB.unmarshal(new StringReader("<HumanTask uuid=\"" + id + "\" title=\"Check\" showDocuments=\"true\">"
				+ "<Action refId=\"" + ESCALATED_STATE + "\" displayName=\"Escalate\"/><BusinessData/></HumanTask>"), HumanTask.class);
		// Without task categories the actions take tab 1 and, as showDocuments is true, the
		// documents take tab 2.
		TabGroup tabs = new TaskManagementUtil().getHumanTaskDetail(humanTask, Map.of(), "_open", false);
		assertEquals(Arrays.asList(id + "_open_1", id + "_open_2"), tabs.getComponents().stream().map(Component::getName).collect(Collectors.toList()));
	}

	@Test
	public void listsSelectsTakesIntoWorkGivesBackAndSavesTasks() {
		UUID task = openTask();
		openTask();
		openTask();
		TestEnvironment.actAs("alice");
		Search page = new Search();
		// A page of two starting at offset 2 of three tasks holds one row, while getSize still
		// reports all three.
		page.setLimit(2);
		page.setOffset(2);
		ServiceSuccessResponse.OkList list = (ServiceSuccessResponse.OkList) call("listOpenTasks", page);
		assertEquals(3, list.getSize());
		assertEquals(1, list.getBody().size());
		// A Request with no Search returns all three.
		assertEquals(3, rows("listOpenTasks").size());

		DataObject row = rows("listOpenTasks").stream().filter(r -> value(r, "taskUUID").equals(task.toString())).findFirst().get();
		assertEquals("Approve invoice", value(row, "task"));
		assertEquals("Team", value(row, "assignmentTypeName"));
		assertEquals(0.0, ((DecimalProperty) find(row.getProperties(), AMOUNT).get()).getValue(), 0);
		// Selecting a row answers with the sample task's first open detail tab.
		assertEquals(HUMAN_TASK + "_open_1", ok(call("selectTask", request(row.getProperties()))).getComponentName());

		// Taking the task into work moves it to the inProgress view and out of the open lists; bob
		// sees two open tasks and can't give back alice's task.
		assertEquals("inProgress", ok(call("processTask", taskRequest(task))).getComponentName());
		assertEquals(Arrays.asList(task.toString()), taskIds("listInProgressTasks"));
		assertEquals(2, rows("listOpenTasks").size());
		TestEnvironment.actAs("bob");
		assertEquals(2, rows("listOpenTasks").size());
		assertTrue(call("openTask", taskRequest(task)) instanceof ServiceErrorResponse.Error);

		TestEnvironment.actAs("alice");
		// Giving the task back returns it to the open list, where alice sees three again.
		assertEquals("open", ok(call("openTask", taskRequest(task))).getComponentName());
		assertEquals(3, rows("listOpenTasks").size());

		// saving writes the editable feature only (Amount is read-only) and keeps the task in work
		Request save = taskRequest(task, new StringProperty("humanTaskUUID", HUMAN_TASK + "_inprocess_1"),
				bool(APPROVED, true), decimal(AMOUNT, 42));
		// humanTaskUUID names the detail component whose features are saved.
		ok(call("saveTask", save));
		DataObject saved = rows("listInProgressTasks").get(0);
		assertTrue(((BooleanProperty) find(saved.getProperties(), APPROVED).get()).getValue());
		// Amount is still 0.0 though 42 was sent.
		assertEquals(0.0, ((DecimalProperty) find(saved.getProperties(), AMOUNT).get()).getValue(), 0);
	}

	@Test
	public void caseStateActionClosesTheTaskSetsTheCaseStateAndResumesTheProcess() {
		UUID task = openTask();
		// The case id is read before closing so the case can be checked afterwards.
		UUID caseId = TaskDao.INSTANCE.select(task).get().getCaseUUID();
		TestEnvironment.actAs("alice");
		ok(call("processTask", taskRequest(task)));

		Request close = taskRequest(task, new StringProperty("humanTaskUUID", HUMAN_TASK + "_inprocess_1"), bool(APPROVED, true));
		// Calling the action named by the case state id closes the task and answers with the
		// closed view.
		assertEquals("closed", ok(call(APPROVED_STATE, close)).getComponentName());
		// The case takes the action's state and the resumed process finishes it.
		assertEquals("Approved", CaseManagementController.INSTANCE.selectCase(caseId).get().getState());
		assertEquals("FINISHED", BAMDatabaseProvider.INSTANCE.getDatabase()
				.findUnique(String.class, "SELECT TECHNICALSTATE FROM X4_CASES WHERE UUID = ?", caseId));
		// No savepoint is left once the process has resumed.
		assertEquals(0, BAMDatabaseProvider.INSTANCE.getDatabase().findUniqueInt("SELECT COUNT(*) FROM X4_TASK_SAVEPOINTS"));

		DataObject closed = rows("listClosedTasks").get(0);
		// Closed rows carry a completed property.
		assertTrue(find(closed.getProperties(), "completed").isPresent());
		assertTrue(((BooleanProperty) find(closed.getProperties(), APPROVED).get()).getValue());
		// a closed task can't be closed again
		assertTrue(call(APPROVED_STATE, close) instanceof ServiceErrorResponse.Error);
	}

	@Test
	public void declinesForwardsAndResubmitsTasks() {
		UUID task = openTask();
		TestEnvironment.actAs("alice");
		// Declining answers with the open view; the task leaves alice's list and appears for admin
		// as a personal assignment ("Persönlich").
		assertEquals("open", ok(call("declineTask", taskRequest(task))).getComponentName());
		assertTrue(rows("listOpenTasks").isEmpty());
		TestEnvironment.actAs("admin");
		assertEquals("Persönlich", value(rows("listOpenTasks").get(0), "assignmentTypeName"));

		// loadAssignments needs the task id and an assignment type; called from the first forward
		// overlay, it answers with the second one.
		Request load = request(Arrays.asList(new StringProperty("taskUUID", task.toString()),
				new StringProperty("forwardingAssignmentType", "group")));
		load.setComponent("forwardOverlay1_open");
		ServiceSuccessResponse.Ok groups = ok(call("loadAssignments", load));
		assertEquals("forwardOverlay2_open", groups.getComponentName());
		assertTrue(valuesOf(groups.getBody(), "forwardingAssignmentListName").containsAll(Arrays.asList("accounting", "managers")));
		((StringProperty) load.getBody().get(1)).setValue("user");
		// With the type switched to "user" in the same request, the list offers users instead of
		// groups.
		assertTrue(valuesOf(ok(call("loadAssignments", load)).getBody(), "forwardingAssignmentListName").contains("carol"));

		// Whole seconds, so the instant read back can be compared exactly.
		ZonedDateTime deadline = ZonedDateTime.now(ZoneOffset.UTC).plusDays(5).truncatedTo(ChronoUnit.SECONDS);
		Request forward = taskRequest(task, new StringProperty("forwardingAssignmentType", "user"),
				new StringProperty("forwardingAssignment", "carol"), bool("forwardingDeadlineEnabled", true),
				dateTime("forwardingDeadline", deadline), new StringProperty("forwardingComment", "please check"));
		assertEquals("open", ok(call("forward", forward)).getComponentName());
		assertTrue(rows("listOpenTasks").isEmpty());
		TestEnvironment.actAs("carol");
		DataObject row = rows("listOpenTasks").get(0);
		assertEquals(deadline.toInstant(), ((DateTimeProperty) find(row.getProperties(), "deadlineDisplay").get()).getValue().toInstant());
		// The comment is shown as the creator's display name, a colon and the text.
		assertEquals("Ada Admin: please check", value(row, "comment"));

		// A resubmission without a date is refused, and the task stays in the open list.
		ServiceResponse noDate = call("resubmit", taskRequest(task, new StringProperty("resubmissionComment", "later")));
		assertTrue(noDate instanceof ServiceErrorResponse.Error);
		assertEquals(1, rows("listOpenTasks").size());
		ZonedDateTime resubmission = ZonedDateTime.now(ZoneOffset.UTC).plusDays(1).truncatedTo(ChronoUnit.SECONDS);
		assertEquals("resubmission", ok(call("resubmit", taskRequest(task, dateTime("resubmissionDate", resubmission),
				new StringProperty("resubmissionComment", "later")))).getComponentName());
		assertTrue(rows("listOpenTasks").isEmpty());
		DataObject resubmitted = rows("listResubmissionTasks").get(0);
		assertEquals(resubmission.toInstant(), ((DateTimeProperty) find(resubmitted.getProperties(), "resubmission").get()).getValue().toInstant());

		// forwarding with a deadline already passed: the watchdog moves the task on
		ok(call("forward", taskRequest(task, new StringProperty("forwardingAssignmentType", "group"),
				new StringProperty("forwardingAssignment", "accounting"), bool("forwardingDeadlineEnabled", true),
				dateTime("forwardingDeadline", ZonedDateTime.now(ZoneOffset.UTC).minusMinutes(1)))));
		// bob belongs to accounting, the group the task was forwarded to.
		TestEnvironment.actAs("bob");
		// Polled because the watchdog moves the task in the background.
		awaitTrue(() -> taskIds("listDeadlineReachedTasks").contains(task.toString()));
	}

	@Test
	public void forwardingRefusesIncompleteInputAndTakesTheDeadlineOnlyWhenEnabled() {
		UUID task = openTask();
		// The deadline before forwarding, to compare with after.
		Date deadline = TaskDao.INSTANCE.select(task).get().getDeadline();
		TestEnvironment.actAs("alice");
		// Refused in turn: no assignment type, no assignee, and a deadline enabled without a date;
		// the assignment stays accounting.
		assertTrue(call("loadAssignments", taskRequest(task)) instanceof ServiceErrorResponse.Error);
		StringProperty toUser = new StringProperty("forwardingAssignmentType", "user");
		assertTrue(call("forward", taskRequest(task, toUser)) instanceof ServiceErrorResponse.Error);
		StringProperty bob = new StringProperty("forwardingAssignment", "bob");
		assertTrue(call("forward", taskRequest(task, toUser, bob, bool("forwardingDeadlineEnabled", true))) instanceof ServiceErrorResponse.Error);
		assertEquals("accounting", TaskDao.INSTANCE.select(task).get().getAssignment().getName());

		// With the deadline disabled the given date is ignored and the stored deadline is kept,
		// while the assignee changes to bob.
		ok(call("forward", taskRequest(task, toUser, bob, bool("forwardingDeadlineEnabled", false),
				dateTime("forwardingDeadline", ZonedDateTime.now(ZoneOffset.UTC).plusDays(10)))));
		assertTrue(rows("listOpenTasks").isEmpty());
		assertEquals("bob", TaskDao.INSTANCE.select(task).get().getAssignment().getName());
		assertEquals(deadline, TaskDao.INSTANCE.select(task).get().getDeadline());
	}

	@Test
	public void addsListsDownloadsUpdatesAndDeletesDocuments() throws Exception {
		UUID task = openTask();
		TestEnvironment.actAs("alice");
		ok(call("processTask", taskRequest(task)));
		// The documents are on the second detail tab of the in-progress view.
		String tab = HUMAN_TASK + "_inprocess_2";
		Request redirect = new Request();
		redirect.setComponent(tab);
		// The redirect action echoes the calling component into newDocumentComponentRedirect,
		// which add then uses as its target.
		assertEquals(tab, value(ok(call("redirectToAfterDocumentOperation", redirect)).getBody(), "newDocumentComponentRedirect"));

		Request.File add = file(task, "invoice.txt", "first");
		add.getBody().add(new StringProperty("newDocumentTitle", "Invoice"));
		add.getBody().add(new StringProperty("newDocumentComponentRedirect", tab));
		assertEquals(tab, ok(call("addDocument", add)).getComponentName());
		// listDocuments answers with a list; its properties are searched with the same helpers as
		// a row.
		List<DataProperty> documents = ((ServiceSuccessResponse.OkList) call("listDocuments", taskRequest(task))).getBody();
		assertEquals(1, documents.size());
		assertEquals("Invoice", value(documents, "title"));
		assertEquals("invoice.txt", value(documents, "documentname"));
		assertEquals("first", download(task));

		// No file name: the update finds the document through the documentname property.
		Request.File update = file(task, null, "second");
		update.getBody().add(new StringProperty("documentname", "invoice.txt"));
		update.setComponent(tab);
		assertEquals(tab, ok(call("updateDocument", update)).getComponentName());
		assertEquals("second", download(task));

		Request delete = taskRequest(task, new StringProperty("documentname", "invoice.txt"));
		delete.setComponent(tab);
		// approve.humantask forbids deleting documents
		assertTrue(call("deleteDocument", delete) instanceof ServiceErrorResponse.Error);
		RepositoryPath humanTask = TestEnvironment.path(TestEnvironment.PROCESS, "approve.humantask");
		// The sample file is changed to allow deleting and always restored in finally, so a
		// failure here can't leave it changed for later tests.
		byte[] original = read(humanTask);
		try {
			write(humanTask, new String(original, StandardCharsets.UTF_8).replace("deleteDocumentsAllowed=\"false\"", "deleteDocumentsAllowed=\"true\"").getBytes(StandardCharsets.UTF_8));
			assertEquals(tab, ok(call("deleteDocument", delete)).getComponentName());
		} finally {
			write(humanTask, original);
		}
		// The document is gone after the permitted delete.
		assertTrue(((ServiceSuccessResponse.OkList) call("listDocuments", taskRequest(task))).getBody().isEmpty());
	}

	@Test
	public void listsAndSavesDateFeaturesAndKeepsExternalTasksOut() {
		UUID humanTask = UUID.randomUUID();
		try {
			// The extra human task's file name matches the one openTask is given below.
			write(extraHumanTask(), humanTaskXml(humanTask, false));
			UUID task = openTask("t8check.humantask");
			TestEnvironment.actAs("alice");
			// DueDate was never set
			DataObject row = rows("listOpenTasks").get(0);
			// An unset DateTime feature is listed with a null value.
			assertNull(((DateTimeProperty) find(row.getProperties(), DUE_DATE).get()).getValue());

			// Stored and read back at +02:00 and compared by instant, so the zone the value
			// returns in doesn't matter.
			ZonedDateTime due = ZonedDateTime.of(2030, 1, 31, 10, 15, 30, 0, ZoneOffset.ofHours(2));
			ok(call("saveTask", taskRequest(task, new StringProperty("humanTaskUUID", humanTask + "_inprocess_1"), dateTime(DUE_DATE, due))));
			row = rows("listInProgressTasks").get(0);
			assertEquals(due.toInstant(), ((DateTimeProperty) find(row.getProperties(), DUE_DATE).get()).getValue().toInstant());

			// the web app sees internal tasks only
			write(extraHumanTask(), humanTaskXml(humanTask, true));
			UUID external = openTask("t8check.humantask");
			// Only the earlier internal task is listed; the open list is empty because that task
			// is in work and the external one is hidden.
			assertEquals(Arrays.asList(task.toString()), taskIds("listInProgressTasks"));
			assertTrue(rows("listOpenTasks").isEmpty());
			// The web app refuses to take an external task into work.
			assertTrue(call("processTask", taskRequest(external)) instanceof ServiceErrorResponse.Error);
		} finally {
			TestEnvironment.repository().delete(extraHumanTask());
			// Waits for the deletion to be processed before the next test.
			RepositoryRegistry.getInstance().awaitAsync();
		}
	}

	// --- helpers

	private UUID openTask() {
		return openTask("approve.humantask");
	}

	private UUID openTask(String humanTaskFile) {
		ProcessDefinition process = new ProcessDefinition()
				.module(StartBPMEvent.class, Map.of("CaseState", NEW))
				.module(HumanTaskModule.class, Map.of("file_name", TestEnvironment.PROCESS_PATH + "/" + humanTaskFile))
				.module(StopBPMEvent.class, Map.of());
		X4engine engine = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, process,
				X4DocumentFactory.createX4Document("<Invoice/>", "UTF-8", "application/xml"));
		assertTrue(engine.isWaiting());
		// The task id comes from the process context placeholders once the process waits.
		return UUID.fromString(PlaceholderUtils.getProcessContextPlaceholders(engine.getEngineContext()).get("TASK_ID"));
	}

	private static ServiceResponse call(String action, Request request) {
		// Every backend action is keyed by the app path "TaskManagement" and the action name, such
		// as a case state id.
		return Backend.INSTANCE.execute(new ExecutionKey("TaskManagement", action), request);
	}

	private static ServiceSuccessResponse.Ok ok(ServiceResponse response) {
		// An error answer becomes a failed assertion carrying the server's message instead of a
		// ClassCastException.
		if (response instanceof ServiceErrorResponse.Error) {
			throw new AssertionError("Error answer: " + ((ServiceErrorResponse.Error) response).getMessage());
		}
		return (ServiceSuccessResponse.Ok) response;
	}

	private static List<DataObject> rows(String listAction) {
		ServiceResponse response = call(listAction, new Request());
		if (response instanceof ServiceErrorResponse.Error) {
			throw new AssertionError("Error answer: " + ((ServiceErrorResponse.Error) response).getMessage());
		}
		// Each list entry is cast to DataObject.
		return ((ServiceSuccessResponse.OkList) response).getBody().stream().map(DataObject.class::cast).collect(Collectors.toList());
	}

	private static List<String> taskIds(String listAction) {
		return rows(listAction).stream().map(r -> value(r, "taskUUID")).collect(Collectors.toList());
	}

	private static Request request(List<DataProperty> body) {
		Request request = new Request();
		request.setBody(new ArrayList<>(body));
		return request;
	}

	private static Request taskRequest(UUID task, DataProperty... more) {
		List<DataProperty> body = new ArrayList<>(Arrays.asList(more));
		// taskUUID always goes first, before the properties given.
		body.add(0, new StringProperty("taskUUID", task.toString()));
		return request(body);
	}

	private static Request.File file(UUID task, String name, String content) {
		Request.File file = new Request.File();
		file.setFileName(name);
		file.setFileType("text/plain");
		// File data travels Base64-encoded from UTF-8 text.
		file.setFileData(Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
		file.getBody().add(new StringProperty("taskUUID", task.toString()));
		return file;
	}

	private static String download(UUID task) {
		// Always downloads invoice.txt and checks it keeps the uploaded type.
		ServiceSuccessResponse.File file = (ServiceSuccessResponse.File) call("downloadDocument",
				taskRequest(task, new StringProperty("documentname", "invoice.txt")));
		assertEquals("text/plain", file.getFileType());
		return new String(Base64.getDecoder().decode(file.getFileData()), StandardCharsets.UTF_8);
	}

	private static BooleanProperty bool(String name, boolean value) {
		BooleanProperty property = new BooleanProperty(value);
		property.setProperty(name);
		return property;
	}

	private static DecimalProperty decimal(String name, double value) {
		DecimalProperty property = new DecimalProperty();
		property.setProperty(name);
		property.setValue(value);
		return property;
	}

	private static DateTimeProperty dateTime(String name, ZonedDateTime value) {
		DateTimeProperty property = new DateTimeProperty(value);
		property.setProperty(name);
		return property;
	}

	/** Depth-first, the first property of that name. */
	private static Optional<DataProperty> find(List<DataProperty> properties, String name) {
		for (DataProperty property : properties) {
			// The name is checked before descending, so a matching DataObject returns itself
			// rather than a nested property.
			if (name.equals(property.getProperty())) {
				return Optional.of(property);
			}
			if (property instanceof DataObject) {
				Optional<DataProperty> nested = find(((DataObject) property).getProperties(), name);
				if (nested.isPresent()) {
					return nested;
				}
			}
		}
		return Optional.empty();
	}

	private static String value(DataObject row, String name) {
		return value(row.getProperties(), name);
	}

	private static String value(List<DataProperty> properties, String name) {
		// Fails if the property is missing or isn't a StringProperty.
		return ((StringProperty) find(properties, name).get()).getValue();
	}

	private static List<String> valuesOf(List<DataProperty> entries, String name) {
		// Each entry must be a DataObject.
		return entries.stream().map(e -> value(((DataObject) e).getProperties(), name)).collect(Collectors.toList());
	}

	private static List<String> detailTabs(String component) {
		WebApp webApp = JavaWebappRegistration.INSTANCE.getWebapp(HumanTaskMetadataRepository.TASK_APP_ID)
				.map(JavaWebappProvider::getWebApp).orElse(null);
		// An unregistered app or one without modules gives an empty list, so awaitTrue keeps
		// polling instead of failing.
		if (webApp == null || webApp.getModules().isEmpty()) {
			return new ArrayList<>();
		}
		return webApp.getModules().get(0).getComponents().stream().filter(c -> c.getName().equals(component))
				.flatMap(c -> ((MasterDetailComponent) c).getDetail().getTabs().stream())
				.flatMap(t -> t.getComponents().stream()).map(Component::getName).collect(Collectors.toList());
	}

	private static void assertLogoServed(JavaWebappProvider provider) {
		assertEquals("classpath:logo", provider.getConfiguration().getGeneral().getLogoUrl());
		byte[] logo = Backend.INSTANCE.getResource(new ExecutionKey("TaskManagement", "logo")).get();
		// The first four bytes must be the PNG file signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(logo, 4));
	}

	private static RepositoryPath extraHumanTask() {
		return TestEnvironment.path(TestEnvironment.PROCESS, "t8check.humantask");
	}

	/** A human task that shows the domain model's DateTime feature DueDate and has an action to Escalated. */
	private static byte[] humanTaskXml(UUID id, boolean external) {
		// owner, group and action are fixed; only the uuid and the external flag vary between
		// calls.
		String xml = "<HumanTask uuid=\"" + id + "\" title=\"Check due date\" owner=\"admin\" external=\"" + external + "\">"
				+ "<AssignedUserGroup type=\"Group\" name=\"accounting\"/>"
				+ "<Action refId=\"" + ESCALATED_STATE + "\" displayName=\"Escalate\"/>"
				+ "<BusinessData><TaskCategory refId=\"ff497843-846f-4a2d-b310-cc3781394c70\" displayName=\"Invoice\">"
				+ "<TaskGroup refId=\"2c59819d-7c78-401f-9684-c863330b9dc7\" displayName=\"Parties\">"
				+ "<TaskFeature refId=\"" + DUE_DATE + "\" displayName=\"Due date\"/>"
				+ "</TaskGroup></TaskCategory></BusinessData></HumanTask>";
		return xml.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] read(RepositoryPath path) throws Exception {
		try (InputStream in = TestEnvironment.repository().read(path)) {
			return in.readAllBytes();
		}
	}

	private static void write(RepositoryPath path, byte[] content) {
		TestEnvironment.repository().write(path, new ByteArrayInputStream(content));
		// Waits for the repository's asynchronous processing of the write before returning.
		RepositoryRegistry.getInstance().awaitAsync();
	}

	private static void awaitTrue(BooleanSupplier condition) {
		// Polls every 100 ms for at most 20 seconds; on interrupt it restores the flag and fails.
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}
}
