/*
 * Exercises the human task life cycle against the running server. HumanTaskModule opens tasks and
 * halts the process, and a configuration process below the human task overrides the task's
 * settings. The TaskManagement adapter's operations run under different signed-in users, the
 * watchdog handles passed deadlines and due resubmissions, and the statistics adapter filters task
 * metadata. Before each test the case tables are emptied and the thread's user cleared. Processes
 * run through X4engine as admin on the sample process, and results are read back from X4_TASKS,
 * X4_CASES and related tables with small SQL helpers.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.Processes;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.casemanagement.adapter.CaseManagementStatisticsAdapter;
import de.lanritro.x4.server.bpm.casemanagement.adapter.TaskManagement;
import de.lanritro.x4.server.bpm.casemanagement.exception.CaseNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskIllegalStateException;
import de.lanritro.x4.server.bpm.casemanagement.exception.HumanTaskNotFoundException;
import de.lanritro.x4.server.bpm.casemanagement.module.HumanTaskModule;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.bpm.stop.StopBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.dalesbred.Database;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Human tasks: opened by HumanTaskModule, worked through the Task Management adapter, watched by TasksWatchdog. */
public class HumanTasksTest {

	private static final String PROCESS = TestEnvironment.PROCESS_PATH;
	private static final String APPROVE = PROCESS + "/approve.humantask";
	private static final String EXTERNAL = PROCESS + "/external.humantask";
	/**
	 * Case state UUIDs of the sample project: NEW is used as the start state, APPROVED as a task
	 * action and REJECTED as a stop state.
	 */
	private static final String NEW = "005d0bd7-d80f-41a0-87f3-a4c564a25f08";
	private static final String APPROVED = "359314de-0365-49ec-9113-ede195320e04";
	private static final String REJECTED = "04d1fe3a-7a56-49d3-ab0a-3d64ec2ab199";
	/**
	 * A process file directly below the approval human task, written and removed by
	 * withConfigProcess around each use.
	 */
	private static final RepositoryPath CONFIG_FILE = TestEnvironment.path(TestEnvironment.PROCESS, "approve.humantask", "Cfg.wrf");
	private static final RepositoryPath EXTERNAL_FILE = TestEnvironment.path(TestEnvironment.PROCESS, "external.humantask");

	/** Answers with the document in its parameter "xml" (a stand-in for a configuration process's work). */
	public static class Answer extends X4ModuleImpl {
		private static final long serialVersionUID = 1L;

		@Override
		public void executeAction() {
			// Returns the text of parameter xml as an XML document with status 1, the status these
			// tests expect of a run that ends normally.
			result = X4DocumentFactory.createX4Document((String) params.get("xml"), "UTF-8", "application/xml");
			status = 1;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		TestEnvironment.start();
		// an external copy of the approval task, for the API (external tasks only)
		String approve = IOUtils.toString(TestEnvironment.repository().read(TestEnvironment.path(TestEnvironment.PROCESS, "approve.humantask")), StandardCharsets.UTF_8);
		// The copy gets a different human task UUID and external set to true, so it can be
		// registered beside approve.humantask and used where the adapter needs an external task.
		write(EXTERNAL_FILE, approve.replace("1e5f662e-8893-46bd-9672-24e1564ee46b", "2b0c4e8a-5d1f-4c7e-9a3b-6f2d8e1c0b47").replace("external=\"false\"", "external=\"true\""));
	}

	@AfterClass
	public static void removeFiles() {
		TestEnvironment.repository().delete(EXTERNAL_FILE);
		RepositoryRegistry.getInstance().awaitAsync();
		// Clears the signed-in user after the class, since the last test may have left one.
		TestEnvironment.actAs(null);
	}

	@Before
	public void clean() {
		// Emptying the tables before each test lets the counts taken from X4_TASKS and the
		// savepoint table be compared with exact numbers.
		TestEnvironment.cleanDatabase();
		TestEnvironment.actAs(null);
	}

	@Test
	public void humanTaskModuleOpensTaskAndHaltsProcess() {
		// With a null stop state, the stop event gets an empty configuration.
		X4engine engine = openTask(APPROVE, NEW, null);
		assertTrue(engine.isWaiting());
		UUID task = id(engine, "TASK_ID");
		// The columns are joined in SQL with '|', so one string compares them all: state, human
		// task UUID, owner, assignment type and name, and external access.
		assertEquals("OPEN|1e5f662e-8893-46bd-9672-24e1564ee46b|admin|GROUP|accounting|false", row("STATE||'|'||HUMAN_TASK_UUID||'|'||OWNER||'|'||ASSIGNED_TYPE||'|'||ASSIGNED_USER_GROUP||'|'||EXTERNAL_ACCESS", task));
		// The approval task's deadline is expected about two days after opening, within
		// assertNear's one-minute tolerance.
		assertNear(Instant.now().plus(Duration.ofDays(2)), deadline(task));
		// The savepoint row shares its ID with the task's UUID.
		assertEquals(1, db().findUniqueInt("SELECT count(*) FROM X4_TASK_SAVEPOINTS WHERE ID = ?", task));
		assertEquals("WAITING", caseColumn("TECHNICALSTATE", id(engine, "CASE_ID")));
	}

	@Test
	public void configurationProcessBelowHumanTaskOverridesOwnerAssigneeAndDeadline() throws Exception {
		// The configuration sets owner carol, user assignee bob and a fixed deadline, replacing
		// the approval task's own admin owner, accounting group and two-day deadline.
		UUID task = id(withConfigProcess("<Owner>carol</Owner><Assignee type=\"User\" name=\"bob\"/>"
				+ "<Deadline date=\"2090-01-01T00:00:00Z\"/>", null), "TASK_ID");
		assertEquals("carol|USER|bob|2090-01-01 00:00:00", row("OWNER||'|'||ASSIGNED_TYPE||'|'||ASSIGNED_USER_GROUP||'|'||DEADLINE", task));
		// the savepoint process got the module's input, not the configuration
		byte[] saved = db().findUnique(byte[].class, "SELECT DATA FROM X4_TASK_SAVEPOINTS WHERE ID = ?", task);
		// ISO-8859-1 maps each byte to exactly one char, so the text check works whatever encoding
		// DATA was saved in.
		assertFalse(new String(saved, StandardCharsets.ISO_8859_1).contains("<HumanTaskConfiguration"));
	}

	@Test
	public void inADebugRunNoTaskIsOpenedAndTheCaseIsTheResult() throws Exception {
		// A one-element array lets the lambda store the engine for the test thread to read after
		// join.
		X4engine[] engine = new X4engine[1];
		// Runs on a thread named Debug-Thread-1. The test expects such a run to open no task and
		// to return the case as its result.
		Thread debug = new Thread(() -> engine[0] = X4engine.start(TestEnvironment.USER, PROCESS, new ProcessDefinition()
				.module(StartBPMEvent.class, Map.of("CaseState", NEW))
				.module(HumanTaskModule.class, Map.of("file_name", APPROVE)), doc("<Invoice/>")), "Debug-Thread-1");
		debug.start();
		// join waits for the run to end, and afterwards engine[0] is set and visible to this
		// thread.
		debug.join();
		assertEquals(1, engine[0].getStatus());
		assertTrue(engine[0].getResult().getAsString(), engine[0].getResult().getAsString().contains("<Case"));
		assertEquals(0, db().findUniqueInt("SELECT count(*) FROM X4_TASKS"));
	}

	@Test
	public void humanTaskModuleWithoutCaseFails() {
		// No StartBPMEvent runs before the module, so no case exists for the task.
		X4engine engine = X4engine.start(TestEnvironment.USER, PROCESS, new ProcessDefinition()
				.module(HumanTaskModule.class, Map.of("file_name", APPROVE)), doc("<Invoice/>"));
		assertTrue(engine.getError() instanceof CaseNotFoundException);
		assertEquals(0, db().findUniqueInt("SELECT count(*) FROM X4_TASKS"));
	}

	@Test
	public void taskManagementAdapterListsEditsAndClosesTaskAndProcessRunsToItsEnd() {
		// The first process stops with state Rejected once its task is closed. The second is
		// opened only so that GetAllTasks has two tasks to list.
		UUID caseId = id(openTask(EXTERNAL, NEW, REJECTED), "CASE_ID");
		UUID task = taskOfCase(caseId);
		openTask(EXTERNAL, NEW, null);
		TestEnvironment.actAs("alice");
		// count counts the occurrences of "<Task ". With Limit 1 and Offset 1, one of the two
		// tasks is expected.
		assertEquals(2, count(adapter("GetAllTasks", Map.of("State", "OPEN"), null), "<Task "));
		assertEquals(1, count(adapter("GetAllTasks", Map.of("State", "OPEN", "Limit", "1", "Offset", "1"), null), "<Task "));
		assertTrue(adapter("GetTask", Map.of("TaskUuid", task.toString()), null).contains("Approve invoice"));

		// Amount is read-only for the task: not written
		adapter("EditTask", Map.of("TaskUuid", task.toString()), "<EditTask><Features><Approved>true</Approved><Amount>7</Amount></Features></EditTask>");
		// EditTask puts the task IN_PROGRESS and locks it for alice.
		assertEquals("IN_PROGRESS|alice", row("STATE||'|'||LOCKED_BY", task));
		// bob is signed in by this call and does not see alice's task in progress, so alice is
		// signed in again for the feature checks.
		assertEquals(0, count(adapter("GetAllTasks", Map.of("State", "IN_PROGRESS"), null, "bob"), "<Task "));
		TestEnvironment.actAs("alice");
		// EditTask is expected to have stored the boolean true as the case's feature for that
		// feature definition.
		assertEquals("true", db().findUniqueOrNull(String.class, "SELECT VALUE_BOOLEAN::text FROM X4_FEATURES WHERE OBJECT_UUID = ? AND FEATURE_DEF_UUID = '97a8a6f4-cfb8-4b83-97ef-5327fb8041e0'", caseId));
		// No row at all for that feature definition: the read-only value 7 was not stored.
		assertEquals(0, db().findUniqueInt("SELECT count(*) FROM X4_FEATURES WHERE OBJECT_UUID = ? AND FEATURE_DEF_UUID = 'dd8c8160-1db9-4dbf-9f2e-a6b0e7958dc6'", caseId));

		// Closing with the APPROVED action ends the task, removes its savepoint and resumes the
		// halted process.
		adapter("CloseTask", Map.of("TaskUuid", task.toString()), "<CloseTask><Features/><Action>" + APPROVED + "</Action></CloseTask>");
		assertEquals("CLOSED", row("STATE", task));
		assertEquals(0, db().findUniqueInt("SELECT count(*) FROM X4_TASK_SAVEPOINTS WHERE ID = ?", task));
		// the resumed process ran on to its stop event (Rejected) and ended
		assertEquals("Rejected|FINISHED", caseColumn("STATE||'|'||TECHNICALSTATE", caseId));
	}

	@Test
	public void taskManagementAdapterForwardsDeclinesCancelsAndResubmits() {
		UUID task = id(openTask(EXTERNAL, NEW, null), "TASK_ID");
		String id = task.toString();
		TestEnvironment.actAs("alice");
		// One ForwardTask sets a message, a new deadline and a user assignment. The message is
		// stored as a comment on the task.
		adapter("ForwardTask", Map.of("TaskUuid", id), "<ForwardTask><Message>yours</Message><Deadline>2090-01-01T00:00:00Z</Deadline><Assignment type=\"USER\">bob</Assignment></ForwardTask>");
		assertEquals("OPEN|USER|bob|2090-01-01 00:00:00", row("STATE||'|'||ASSIGNED_TYPE||'|'||ASSIGNED_USER_GROUP||'|'||DEADLINE", task));
		assertEquals("yours", db().findUnique(String.class, "SELECT MESSAGE FROM X4_COMMENTS WHERE OBJECT_UUID = ?", task));

		// bob no longer sees the task once declined (adapter: not found, status 0)
		run("DeclineTask", Map.of("TaskUuid", id), "<DeclineTask><Message>not mine</Message></DeclineTask>", "bob");
		// After the decline, the task goes back to its owner admin as a user assignment and stays
		// OPEN.
		assertEquals("OPEN|USER|admin", row("STATE||'|'||ASSIGNED_TYPE||'|'||ASSIGNED_USER_GROUP", task));

		run("ForwardTask", Map.of("TaskUuid", id), "<ForwardTask><Assignment type=\"GROUP\">managers</Assignment></ForwardTask>", "admin");
		// admin forwards it to group managers, so the task carol edits next is assigned to that
		// group.
		assertEquals("GROUP|managers", row("ASSIGNED_TYPE||'|'||ASSIGNED_USER_GROUP", task));

		TestEnvironment.actAs("carol");
		adapter("EditTask", Map.of("TaskUuid", id), "<EditTask/>");
		adapter("CancelTask", Map.of("TaskUuid", id), null);
		// coalesce keeps the concatenation from becoming null when LOCKED_BY is null. Removing the
		// '|' then leaves exactly OPEN only if cancelling released the lock.
		assertEquals("OPEN", row("STATE||'|'||coalesce(LOCKED_BY, '')", task).replace("|", ""));
		// Resubmission puts the task in state RESUBMISSION until the given time.
		adapter("ResubmitTask", Map.of("TaskUuid", id), "<ResubmitTask><Resubmission>2090-01-02T00:00:00Z</Resubmission></ResubmitTask>");
		assertEquals("RESUBMISSION|2090-01-02 00:00:00", row("STATE||'|'||RESUBMISSION", task));
	}

	@Test
	public void taskManagementAdapterHidesOthersTasksAndRefusesFinishedTasks() {
		UUID task = id(openTask(EXTERNAL, NEW, null), "TASK_ID");
		Map<String, String> config = Map.of("TaskUuid", task.toString());
		// carol may not see the task, so EditTask reports it as not found.
		assertTrue(run("EditTask", config, "<EditTask/>", "carol").getError() instanceof HumanTaskNotFoundException);
		X4engine getTask = run("GetTask", config, null, "carol");
		// GetTask does not fail for carol; it answers with status 0 and a message about missing
		// permissions.
		assertEquals(0, getTask.getStatus());
		assertTrue(getTask.getResult().getAsString().contains("no permissions"));
		// internal tasks are not seen by the API
		UUID internal = id(openTask(APPROVE, NEW, null), "TASK_ID");
		assertTrue(run("EditTask", Map.of("TaskUuid", internal.toString()), "<EditTask/>", "alice").getError() instanceof HumanTaskNotFoundException);

		// After a CloseTask that ends with status 1, EditTask and CancelTask both fail with
		// HumanTaskIllegalStateException.
		assertEquals(1, run("CloseTask", config, "<CloseTask><Action>" + APPROVED + "</Action></CloseTask>", "alice").getStatus());
		assertTrue(run("EditTask", config, "<EditTask/>", "alice").getError() instanceof HumanTaskIllegalStateException);
		assertTrue(run("CancelTask", config, null, "alice").getError() instanceof HumanTaskIllegalStateException);
		// an action that is not one of the task's
		UUID other = id(openTask(EXTERNAL, NEW, null), "TASK_ID");
		// NEW is a case state but not one of the task's actions, so the close is refused and the
		// task stays OPEN.
		assertTrue(run("CloseTask", Map.of("TaskUuid", other.toString()), "<CloseTask><Action>" + NEW + "</Action></CloseTask>", "alice").getError() instanceof HumanTaskIllegalStateException);
		assertEquals("OPEN", row("STATE", other));
	}

	@Test
	public void watchdogReachesPassedDeadlineOnceAndReopensResubmittedTask() throws Exception {
		// The configured deadline has already passed when the task is opened.
		X4engine engine = withConfigProcess("<Deadline date=\"2020-01-01T00:00:00Z\"/>", null);
		UUID caseId = id(engine, "CASE_ID");
		UUID task = id(engine, "TASK_ID");
		// the case takes the deadline's continue-with state, the resumed process ends
		await(() -> "Escalated|FINISHED".equals(caseColumn("STATE||'|'||TECHNICALSTATE", caseId)));
		assertEquals("DEADLINE_REACHED", row("STATE", task));
		// a process that sets a state of its own after the task
		UUID rejectedCase = id(withConfigProcess("<Deadline date=\"2020-01-01T00:00:00Z\"/>", REJECTED), "CASE_ID");
		await(() -> "Rejected|FINISHED".equals(caseColumn("STATE||'|'||TECHNICALSTATE", rejectedCase)));
		// the savepoint is removed once the resumed process has ended
		await(() -> db().findUniqueInt("SELECT count(*) FROM X4_TASK_SAVEPOINTS") == 0);

		UUID resubmitted = id(openTask(EXTERNAL, NEW, null), "TASK_ID");
		TestEnvironment.actAs("alice");
		// Resubmission one second ahead, so the watchdog is expected to reopen the task within
		// await's ten seconds.
		adapter("ResubmitTask", Map.of("TaskUuid", resubmitted.toString()), "<ResubmitTask><Resubmission>"
				+ Instant.now().plusSeconds(1) + "</Resubmission></ResubmitTask>");
		assertEquals("RESUBMISSION", row("STATE", resubmitted));
		await(() -> "OPEN".equals(row("STATE", resubmitted)));
		// the refreshes since did not handle the reached deadline again
		assertEquals("Rejected", caseColumn("STATE", rejectedCase));
	}

	@Test
	public void statisticsAdapterFiltersTaskMetadata() throws Exception {
		// a keeps the approval task's accounting group and two-day deadline and is then put
		// IN_PROGRESS by alice. b is OPEN, owned by carol, assigned to user bob, with a deadline
		// in 2090. Each filter below splits or keeps these two.
		UUID a = id(openTask(APPROVE, NEW, null), "TASK_ID");
		UUID b = id(withConfigProcess("<Owner>carol</Owner><Assignee type=\"User\" name=\"bob\"/><Deadline date=\"2090-01-01T00:00:00Z\"/>", null), "TASK_ID");
		TestEnvironment.actAs("alice");
		// Edited through the controller instead of the adapter, since a is an internal task that
		// the adapter does not see.
		new TaskManagementController(false).editTask(a, "alice");
		TestEnvironment.actAs(null);
		// A TreeSet sorts the ids the same way statistics sorts its answer.
		String both = String.join(",", new TreeSet<>(java.util.List.of(a.toString(), b.toString())));
		assertEquals(both, statistics(""));
		// Both tasks were created within the last ten minutes.
		assertEquals(both, statistics("<From>" + Instant.now().minusSeconds(600) + "</From>"));
		assertEquals("", statistics("<From>2000-01-01T00:00:00Z</From><To>2001-01-01T00:00:00Z</To>"));
		assertEquals(both, statistics("<ProcessName>" + PROCESS + "</ProcessName>"));
		// the answered process name is the one the filter takes
		assertTrue(statisticsAnswer("").contains("<ProcessName>" + PROCESS + "</ProcessName>"));
		assertEquals("", statistics("<ProcessName>Invoices/Other.bpm</ProcessName>"));
		// Only b is still OPEN, since a is IN_PROGRESS after editTask.
		assertEquals(b.toString(), statistics("<TaskState>OPEN</TaskState>"));
		// a's deadline, about two days out, comes before 2080, while b's is in 2090. The filter is
		// expected to keep only tasks whose deadline is earlier than the given one.
		assertEquals(a.toString(), statistics("<Deadline>2080-01-01T00:00:00Z</Deadline>"));
		assertEquals(both, statistics("<CaseState>New</CaseState>"));
		assertEquals("", statistics("<CaseState>Approved</CaseState>"));
		assertEquals(b.toString(), statistics("<Assignment type=\"USER\">bob</Assignment>"));
		assertEquals(a.toString(), statistics("<Assignment type=\"GROUP\">accounting</Assignment>"));
		assertEquals(b.toString(), statistics("<Owner>carol</Owner>"));
	}

	/**
	 * Runs a start event with startState, the human task and a stop event. The process halts at
	 * the human task, and the stop event runs only once the task is closed or its deadline
	 * handled.
	 */
	private static X4engine openTask(String humanTask, String startState, String stopState) {
		return X4engine.start(TestEnvironment.USER, PROCESS, new ProcessDefinition()
				.module(StartBPMEvent.class, Map.of("CaseState", startState))
				.module(HumanTaskModule.class, Map.of("file_name", humanTask))
				.module(StopBPMEvent.class, stopState == null ? Collections.emptyMap() : Map.of("CaseState", stopState)), doc("<Invoice/>"));
	}

	/** Opens an approval task whose configuration process (a file directly below the human task) answers config. */
	private static X4engine withConfigProcess(String config, String stopState) throws Exception {
		// Registers the definition under the file's path and writes a file there, so a
		// configuration process exists directly below the human task. finally deletes the file,
		// waits for the asynchronous work and unregisters, even if openTask throws.
		Processes.register(APPROVE + "/Cfg.wrf", new ProcessDefinition().module(Answer.class,
				Map.of("xml", "<HumanTaskConfiguration>" + config + "</HumanTaskConfiguration>")));
		write(CONFIG_FILE, "<process id=\"" + UUID.randomUUID() + "\"/>");
		try {
			return openTask(APPROVE, NEW, stopState);
		} finally {
			TestEnvironment.repository().delete(CONFIG_FILE);
			RepositoryRegistry.getInstance().awaitAsync();
			Processes.unregister(APPROVE + "/Cfg.wrf");
		}
	}

	/**
	 * Runs one TaskManagement operation as the thread's current user and fails the test on any
	 * engine error, with the result text as message. A null input is sent as <None/>.
	 */
	private static String adapter(String operation, Map<String, String> config, String input) {
		X4engine engine = X4engine.start(TestEnvironment.USER, PROCESS,
				new ProcessDefinition().adapter(TaskManagement.class, operation, config), doc(input == null ? "<None/>" : input));
		assertNull(operation + ": " + engine.getResult().getAsString(), engine.getError());
		return engine.getResult().getAsString();
	}

	/**
	 * Signs user in first; that user stays signed in after the call.
	 */
	private static String adapter(String operation, Map<String, String> config, String input, String user) {
		TestEnvironment.actAs(user);
		return adapter(operation, config, input);
	}

	/**
	 * Like adapter, but returns the engine, so tests can check the error and status that adapter
	 * would fail on.
	 */
	private static X4engine run(String operation, Map<String, String> config, String input, String user) {
		TestEnvironment.actAs(user);
		return X4engine.start(TestEnvironment.USER, PROCESS,
				new ProcessDefinition().adapter(TaskManagement.class, operation, config), doc(input == null ? "<None/>" : input));
	}

	/** Task ids (sorted, comma-separated) that GetAllTaskMetadata answers for the filter. */
	private static String statistics(String filter) {
		// An answer holding <TaskId>b</TaskId><TaskId>a</TaskId> gives "a,b"; an answer with no
		// ids gives the empty string.
		Set<String> ids = new TreeSet<>();
		Matcher matcher = Pattern.compile("<TaskId>([^<]+)</TaskId>").matcher(statisticsAnswer(filter));
		while (matcher.find()) {
			ids.add(matcher.group(1));
		}
		return String.join(",", ids);
	}

	private static String statisticsAnswer(String filter) {
		X4engine engine = X4engine.start(TestEnvironment.USER, PROCESS, new ProcessDefinition().adapter(
				CaseManagementStatisticsAdapter.class, "GetAllTaskMetadata", Collections.emptyMap()),
				doc("<TaskMetadataFilter>" + filter + "</TaskMetadataFilter>"));
		assertNull(filter + ": " + engine.getResult().getAsString(), engine.getError());
		return engine.getResult().getAsString();
	}

	private static void write(RepositoryPath path, String content) {
		TestEnvironment.repository().write(path, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		// Waits so the registries know about the file before the caller goes on.
		RepositoryRegistry.getInstance().awaitAsync();
	}

	private static de.lanritro.integration.util.x4documents.X4Document doc(String xml) {
		return X4DocumentFactory.createX4Document(xml, "UTF-8", "application/xml");
	}

	private static UUID id(X4engine engine, String placeholder) {
		return UUID.fromString(engine.getEngineContext().getPlaceholders().get(placeholder));
	}

	private static UUID taskOfCase(UUID caseId) {
		// findUnique expects exactly one task for the case.
		return db().findUnique(UUID.class, "SELECT UUID FROM X4_TASKS WHERE CASE_UUID = ?", caseId);
	}

	private static String row(String expression, UUID task) {
		// expression is placed straight into the SELECT, so callers can join columns with ||. A
		// missing row gives null.
		return db().findUniqueOrNull(String.class, "SELECT " + expression + " FROM X4_TASKS WHERE UUID = ?", task);
	}

	private static String caseColumn(String expression, UUID caseId) {
		return db().findUniqueOrNull(String.class, "SELECT " + expression + " FROM X4_CASES WHERE UUID = ?", caseId);
	}

	private static Instant deadline(UUID task) {
		// DEADLINE is read as a local date-time and taken as UTC, to compare with Instant.now in
		// assertNear.
		return db().findUnique(java.sql.Timestamp.class, "SELECT DEADLINE FROM X4_TASKS WHERE UUID = ?", task).toLocalDateTime().toInstant(java.time.ZoneOffset.UTC);
	}

	private static void assertNear(Instant expected, Instant actual) {
		// Passes when the two instants lie less than 60 seconds apart in either direction.
		assertTrue(expected + " vs " + actual, Math.abs(Duration.between(expected, actual).getSeconds()) < 60);
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty parts, so a match at the very end still counts. For
		// example, "x<Task y<Task " splits into x, y and an empty part: 3 parts, so 2 matches.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms; assertFalse fails the test once ten seconds have passed.
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertFalse("condition not met in time", System.currentTimeMillis() > end);
			Thread.sleep(100);
		}
	}

	private static Database db() {
		return BAMDatabaseProvider.INSTANCE.getDatabase();
	}
}
