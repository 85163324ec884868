/*
 * Checks how definition files written, imported, copied, moved and deleted through the repository
 * update the case registries, and how their stored contents are rewritten. Each test builds .bpm
 * processes below a random folder such as t3-1a2b3c4d and places child files (.state,
 * .domainmodel, .humantask) below a process path. It then asks CaseStateRegistry,
 * CaseDomainModelRegistry, HumanTaskRegistry or CaseModelRegistry, or reads the stored file back.
 * Repository work partly runs asynchronously, so tests call await or poll with waitFor before
 * asserting where the registry lags. removeFolder deletes the folder after each test.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import static de.lanritro.x4.server.bpm.TestEnvironment.path;
import static de.lanritro.x4.server.bpm.TestEnvironment.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Assignment;
import de.lanritro.x4.server.bpm.casemanagement.beans.Case;
import de.lanritro.x4.server.bpm.casemanagement.beans.Task;
import de.lanritro.x4.server.bpm.casemanagement.dao.CaseDao;
import de.lanritro.x4.server.bpm.casemanagement.dao.TaskDao;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseDomainModelRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.CaseStateRegistry;
import de.lanritro.x4.server.bpm.casemanagement.registry.HumanTaskRegistry;
import de.lanritro.x4.server.bpm.casemanagement.webapp.HumanTaskMetadataRepository;
import de.lanritro.x4.server.bpm.rules.DecisionController;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.casemanagement.CaseData;
import de.lanritro.x4.server.shared.casemanagement.businessdata.CaseFeature;
import de.lanritro.x4.server.shared.casemanagement.casestates.CaseState;
import de.lanritro.x4.server.shared.casemanagement.humantask.HumanTask;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.webapp.beans.MasterDetailComponent;
import de.lanritro.x4.server.shared.xml.XmlTools;
import de.lanritro.x4.server.webapp.runtime.java.JavaWebappRegistration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The definition files (state, domainmodel, humantask, bpm) as the started server keeps them, written through the
 * repository stand-in. Each test works below its own folder of the sample project and removes it afterwards.
 */
public class DefinitionFilesTest {

	/**
	 * Namespace URI bound to the dmn prefix in every process this test writes.
	 */
	private static final String DMN = "http://www.omg.org/spec/DMN/20151101/dmn.xsd";
	/** The sample's approve.humantask, invoice.domainmodel and invoice.state below InvoiceReceipt.bpm. */
	private static final String[] SAMPLE_CHILDREN = { "approve.humantask", "invoice.domainmodel", "invoice.state" };
	/**
	 * UUIDs found in the sample project's files. Tests check that copies and imports replace them
	 * in the new files while the originals stay registered.
	 */
	private static final UUID SAMPLE_PROCESS = UUID.fromString("b05d2855-9a8b-4b18-94bf-8f7ad2f6e19d");
	private static final UUID SAMPLE_STATE_NEW = UUID.fromString("005d0bd7-d80f-41a0-87f3-a4c564a25f08");
	private static final UUID SAMPLE_STATE_ESCALATED = UUID.fromString("bed613ce-9c47-4431-b9be-ed6721323001");
	private static final UUID SAMPLE_CATEGORY = UUID.fromString("ff497843-846f-4a2d-b310-cc3781394c70");
	private static final UUID SAMPLE_FEATURE_AMOUNT = UUID.fromString("dd8c8160-1db9-4dbf-9f2e-a6b0e7958dc6");

	/**
	 * JUnit 4 makes a new instance for each test method, so each test gets its own folder name,
	 * made of t3- and the first 8 characters of a random UUID.
	 */
	private final String folder = "t3-" + UUID.randomUUID().toString().substring(0, 8);

	@BeforeClass
	public static void startServer() {
		TestEnvironment.start();
	}

	@After
	public void removeFolder() {
		// Waits for pending asynchronous work before deleting the folder, and again afterwards, so
		// the next test starts with registries that already reflect the removal.
		RepositoryRegistry.getInstance().awaitAsync();
		if (repository().exists(path(folder))) {
			repository().delete(path(folder));
		}
		RepositoryRegistry.getInstance().awaitAsync();
	}

	@Test
	public void stateFilesAreRegisteredOnWriteImportCopyAndDroppedOnMoveAndDelete() {
		// The empty case XML gives a process with only the foreign dmn definitions element.
		RepositoryPath process = writeProcess("A.bpm", UUID.randomUUID(), "");
		RepositoryPath written = child(process, "a.state");
		UUID open = UUID.randomUUID();
		// No await follows, because the test expects a written state file to be registered before
		// write returns.
		write(written, states(open, "Open"));
		assertEquals("Open", CaseStateRegistry.INSTANCE.getCaseManagementObject(open).get().getName());

		RepositoryPath copy = child(writeProcess("B.bpm", UUID.randomUUID(), ""), "b.state");
		repository().copy(written, copy);
		await();
		// stateUuids reads the stored copy, not the registry, so this compares the UUID the copy
		// was given with the one written.
		UUID copied = stateUuids(copy).get(0);
		assertNotEquals(open, copied);
		assertTrue(CaseStateRegistry.INSTANCE.getCaseManagementObject(copied).isPresent());
		assertTrue(CaseStateRegistry.INSTANCE.getCaseManagementObject(open).isPresent());

		RepositoryPath moved = child(process, "moved.state");
		repository().move(copy, moved);
		await();
		// After a move the registry is keyed by the new path. The old path finds nothing, while
		// the state keeps the UUID it had before the move.
		assertFalse(CaseStateRegistry.INSTANCE.get(copy).isPresent());
		assertEquals(copied, CaseStateRegistry.INSTANCE.get(moved).get().getCaseStates().get(0).getUuid());

		// Deleting is expected to drop the state by UUID and by path, without waiting.
		repository().delete(written);
		assertFalse(CaseStateRegistry.INSTANCE.getCaseManagementObject(open).isPresent());
		assertFalse(CaseStateRegistry.INSTANCE.get(written).isPresent());

		RepositoryPath imported = child(process, "i.state");
		repository().importFile(imported, stream(states(UUID.randomUUID(), "Imported")));
		await();
		// The UUID is read back from the stored file, not taken from the text imported.
		UUID importedUuid = stateUuids(imported).get(0);
		assertEquals("Imported", CaseStateRegistry.INSTANCE.getCaseManagementObject(importedUuid).get().getName());

		// a state without its required uuid does not validate: not registered, and the error is logged
		String log = stderrOf(() -> write(child(process, "bad.state"), "<CaseStates><CaseState name=\"NoUuid\"/></CaseStates>"));
		assertFalse(CaseStateRegistry.INSTANCE.get(child(process, "bad.state")).isPresent());
		// The captured output is also the assertion message, so a failure shows what was logged.
		assertTrue(log, log.contains("bad.state"));
	}

	@Test
	public void domainModelFeaturesAreFoundThroughTheirProcess() {
		UUID processUuid = UUID.randomUUID();
		// The UUID becomes the process element's id attribute, which is the key
		// getCaseFeaturesByProcessUUID is queried with below.
		RepositoryPath process = writeProcess("D.bpm", processUuid, "");
		UUID feature = UUID.randomUUID(), category = UUID.randomUUID();
		RepositoryPath file = child(process, "d.domainmodel");
		// One category holding one group holding one feature, so the features found for the
		// process must equal exactly the list [feature].
		write(file, domainModel(category, UUID.randomUUID(), feature, "Amount"));

		assertEquals("Amount", CaseDomainModelRegistry.INSTANCE.getCaseManagementObject(feature).get().getName());
		List<UUID> features = CaseDomainModelRegistry.INSTANCE.getCaseFeaturesByProcessUUID(processUuid).get().stream()
				.map(CaseData::getUuid).collect(Collectors.toList());
		assertEquals(List.of(feature), features);
		// Looking a feature up by name is scoped to a process UUID.
		assertEquals(feature, CaseDomainModelRegistry.INSTANCE.getCaseFeatureByName("Amount", processUuid).get().getUuid());

		// a process without a domain model, and an unknown process, have no features
		UUID bare = UUID.randomUUID();
		writeProcess("Bare.bpm", bare, "");
		// A process with no domainmodel child gives an empty Optional, not an Optional holding an
		// empty list.
		assertFalse(CaseDomainModelRegistry.INSTANCE.getCaseFeaturesByProcessUUID(bare).isPresent());
		assertFalse(CaseDomainModelRegistry.INSTANCE.getCaseFeaturesByProcessUUID(UUID.randomUUID()).isPresent());

		// a domain model written again without a category no longer finds it
		UUID other = UUID.randomUUID();
		// Writing the same file again with a new category UUID replaces the old category instead
		// of adding the new one beside it.
		write(file, domainModel(other, UUID.randomUUID(), feature, "Amount"));
		assertFalse(CaseDomainModelRegistry.INSTANCE.getCaseCategory(category).isPresent());
		assertTrue(CaseDomainModelRegistry.INSTANCE.getCaseCategory(other).isPresent());

		// a deleted domain model leaves neither features nor categories behind
		repository().delete(file);
		assertFalse(CaseDomainModelRegistry.INSTANCE.getCaseManagementObject(feature).isPresent());
		assertFalse(CaseDomainModelRegistry.INSTANCE.getCaseCategory(other).isPresent());
	}

	@Test
	public void humanTaskFileRefreshesTheWatchdogAndRegeneratesTheTaskApp() throws InterruptedException {
		UUID humanTask = UUID.randomUUID();
		RepositoryPath file = child(writeProcess("H.bpm", UUID.randomUUID(), ""), "h.humantask");
		// A case and an OPEN task are stored directly through the DAOs. The task points at a human
		// task UUID that no file defines yet, and its deadline has already passed.
		Case caseObject = new Case();
		caseObject.setState("New");
		caseObject.setDefUUID(SAMPLE_PROCESS);
		// x4db URL of the sample process in admin's repository, set together with the sample's
		// process UUID as the case definition.
		caseObject.setBpmX4dbUrl("x4db:/admin/" + TestEnvironment.PROCESS_PATH);
		CaseDao.INSTANCE.persist(caseObject);
		Task task = CaseManagementController.INSTANCE.openTask(caseObject, "admin", t -> {
			t.setHumanTaskUUID(humanTask);
			t.setAssignment(new Assignment(Assignment.Type.USER, "alice"));
			// Deadline 60 000 ms before now, so it has passed by the time any refresh looks at the
			// task.
			t.setDeadline(new Date(System.currentTimeMillis() - 60_000));
		});
		// the refreshes so far (bpm write, openTask) pass the task by: its human task is not known yet
		Thread.sleep(3_000);
		assertEquals(Task.TaskState.OPEN, TaskDao.INSTANCE.select(task.getId()).get().getState());

		// The human task now exists, with a deadline whose continueWithCaseState is the sample's
		// escalated state. The refresh that follows the write is expected to move the case to
		// Escalated and mark the task DEADLINE_REACHED.
		write(file, "<HumanTask uuid=\"" + humanTask + "\" title=\"Check\" owner=\"admin\">"
				+ "<AssignedUserGroup type=\"User\" name=\"alice\"/>"
				+ "<Deadline continueWithCaseState=\"" + SAMPLE_STATE_ESCALATED + "\" days=\"1\"/></HumanTask>");
		assertEquals("Check", HumanTaskRegistry.INSTANCE.getCaseManagementObject(humanTask).get().getTitle());

		// Polled, not asserted once, because the escalation is not finished when write returns.
		waitFor(() -> "Escalated".equals(CaseDao.INSTANCE.select(caseObject.getId()).get().getState()));
		assertEquals(Task.TaskState.DEADLINE_REACHED, TaskDao.INSTANCE.select(task.getId()).get().getState());
		// The regenerated task app is expected to gain a tab for this human task.
		waitFor(() -> taskAppShows(humanTask));

		repository().delete(file);
		assertFalse(HumanTaskRegistry.INSTANCE.getCaseManagementObject(humanTask).isPresent());
		waitFor(() -> !taskAppShows(humanTask));
		// The case and task made through the DAOs are removed here; removeFolder only deletes
		// repository files.
		TaskDao.INSTANCE.delete(task.getId());
		CaseDao.INSTANCE.delete(caseObject.getId());
	}

	@Test
	public void bpmFilesGetFreshCaseUuidsAndTheirOwnNamespace() throws InterruptedException {
		UUID state = UUID.randomUUID(), feature = UUID.randomUUID(), category = UUID.randomUUID(), group = UUID.randomUUID();
		// An inline case definition whose deadline, action and business data refer to the state,
		// category, group and feature UUIDs declared in the same XML, so renaming them must
		// rewrite the references too.
		String caseXml = "<Case uuid=\"" + UUID.randomUUID() + "\"><CaseStates><CaseState uuid=\"" + state + "\" name=\"Open\"/></CaseStates>"
				+ "<CaseCategories><CaseCategory uuid=\"" + category + "\" name=\"C\"><CaseGroup uuid=\"" + group + "\" name=\"G\">"
				+ "<CaseFeature uuid=\"" + feature + "\" name=\"F\"/></CaseGroup></CaseCategory></CaseCategories>"
				+ "<HumanTasks><HumanTask uuid=\"" + UUID.randomUUID() + "\" title=\"T\"><Deadline continueWithCaseState=\"" + state + "\" days=\"1\"/>"
				+ "<Action refId=\"" + state + "\"/><BusinessData><TaskCategory refId=\"" + category + "\"><TaskGroup refId=\"" + group + "\">"
				+ "<TaskFeature refId=\"" + feature + "\"/></TaskGroup></TaskCategory></BusinessData></HumanTask></HumanTasks></Case>";
		// process adds a dmn:definitions element naming another file, which assertDefinitions
		// expects to be replaced with this file's namespace and name.
		String given = process(UUID.randomUUID(), caseXml);
		RepositoryPath bpm = path(folder, "M.bpm");
		write(bpm, given);

		// caseOf extracts the case model from the stored file, so these checks see what was
		// written, not what the registry holds.
		de.lanritro.x4.server.shared.casemanagement.Case stored = caseOf(bpm);
		UUID newState = stored.getCaseStates().get(0).getUuid();
		assertNotEquals(state, newState);
		assertNotEquals(feature, stored.getCaseCategories().get(0).getChildren().get(0).getChildren().get(0).getUuid());
		HumanTask task = stored.getHumanTasks().get(0);
		// The references were rewritten together with the declarations: the action refId and the
		// deadline both carry the state's new UUID.
		assertEquals(newState.toString(), task.getActions().get(0).getRefId());
		assertEquals(newState, task.getDeadline().getContinueWithCaseState());
		assertDefinitions(bpm);
		// CaseModelRegistry learns the new state asynchronously, so it is polled.
		waitFor(() -> CaseModelRegistry.INSTANCE.getCaseState(newState).isPresent());

		// an overwrite is stored as given
		write(bpm, given);
		// The second write of the same text keeps every UUID as given, unlike the first write of a
		// new file, which replaced them.
		assertEquals(given, read(bpm));

		// a move keeps the UUIDs and rewrites namespace and name
		RepositoryPath moved = path(folder, "Moved.bpm");
		repository().move(bpm, moved);
		// Since the overwrite put the original UUIDs back, the moved file is expected to still
		// hold state.
		assertEquals(state, caseOf(moved).getCaseStates().get(0).getUuid());
		assertDefinitions(moved);

		// a copy gets fresh UUIDs again
		RepositoryPath copy = path(folder, "Copy.bpm");
		repository().copy(moved, copy);
		// The copy gets UUIDs different from its source. Once waitFor sees the copy's state
		// registered and newState gone, the registry also reflects the overwrite that removed
		// newState from every file.
		UUID copiedState = caseOf(copy).getCaseStates().get(0).getUuid();
		assertNotEquals(state, copiedState);
		assertDefinitions(copy);
		waitFor(() -> CaseModelRegistry.INSTANCE.getCaseState(copiedState).isPresent()
				&& !CaseModelRegistry.INSTANCE.getCaseState(newState).isPresent());
	}

	@Test
	public void copiedProcessGetsFreshModelUuidsAndItsReferencesRewritten() {
		RepositoryPath copy = path(folder, "Copy.bpm");
		// Copies the whole sample process, with its child files, below this test's folder.
		repository().copy(path(TestEnvironment.PROCESS), copy);
		await();

		List<UUID> states = stateUuids(child(copy, "invoice.state"));
		// The copied invoice.state is expected to hold four states, none of them the sample's.
		// Index 3 is the state the copied human task's deadline must continue with.
		assertEquals(4, states.size());
		assertFalse(states.contains(SAMPLE_STATE_NEW));
		// Walks category, group and feature down to the first feature of the first group of the
		// first category, the copy's counterpart of the sample's Amount.
		UUID amount = CaseDomainModelRegistry.INSTANCE.get(child(copy, "invoice.domainmodel")).get().getCaseCategories().get(0)
				.getChildren().get(0).getChildren().get(0).getUuid();
		assertNotEquals(SAMPLE_FEATURE_AMOUNT, amount);

		// The copied human task is read as text: its references must name the copy's new state and
		// feature UUIDs, and no sample UUID may remain.
		String task = read(child(copy, "approve.humantask"));
		assertTrue(task, task.contains("continueWithCaseState=\"" + states.get(3) + "\""));
		assertTrue(task, task.contains("refId=\"" + amount + "\""));
		assertFalse(task, task.contains(SAMPLE_STATE_ESCALATED.toString()) || task.contains(SAMPLE_FEATURE_AMOUNT.toString()));
		// the source is left alone, and its process is found by its UUID again once the copy is gone
		assertTrue(read(child(path(TestEnvironment.PROCESS), "approve.humantask")).contains(SAMPLE_STATE_ESCALATED.toString()));
		// Deleted inside the test, because the checks after it need the copy gone; removeFolder
		// would only remove it later.
		repository().delete(copy);
		// The sample's process UUID again finds its four features, and its category again leads to
		// the original Amount feature.
		assertEquals(4, CaseDomainModelRegistry.INSTANCE.getCaseFeaturesByProcessUUID(SAMPLE_PROCESS).get().size());
		assertEquals(SAMPLE_FEATURE_AMOUNT, CaseDomainModelRegistry.INSTANCE.getCaseCategory(SAMPLE_CATEGORY).get().getChildren().get(0)
				.getChildren().get(0).getUuid());
	}

	// the imported files carry the sample's UUIDs
	@Test
	public void importedProcessGetsFreshModelUuidsAndKeepsTheOriginalsRegistered() {
		// The process is imported first, then each sample child read from the source, so every
		// child lands below a process that already exists.
		RepositoryPath root = path(folder, "Imported.bpm");
		repository().importFile(root, stream(process(UUID.randomUUID(), "")));
		for (String name : SAMPLE_CHILDREN) {
			repository().importFile(child(root, name), repository().read(child(path(TestEnvironment.PROCESS), name)));
		}
		await();

		List<UUID> states = stateUuids(child(root, "invoice.state"));
		assertFalse(states.contains(SAMPLE_STATE_NEW));
		// The registry entry for the imported file holds exactly the UUIDs stored in it, in the
		// same order.
		assertEquals(states, CaseStateRegistry.INSTANCE.get(child(root, "invoice.state")).get().getCaseStates().stream()
				.map(CaseData::getUuid).collect(Collectors.toList()));
		String task = read(child(root, "approve.humantask"));
		// As in the copy test, the deadline refers to the fourth state of the new file, and the
		// sample's Amount UUID is gone.
		assertTrue(task, task.contains("continueWithCaseState=\"" + states.get(3) + "\""));
		assertFalse(task, task.contains(SAMPLE_FEATURE_AMOUNT.toString()));

		// the sample's states and features are still known by their UUIDs
		assertEquals("New", CaseStateRegistry.INSTANCE.getCaseManagementObject(SAMPLE_STATE_NEW).get().getName());
		assertEquals("Amount", CaseDomainModelRegistry.INSTANCE.getCaseManagementObject(SAMPLE_FEATURE_AMOUNT).get().getName());
	}

	// ---- helpers

	private RepositoryPath writeProcess(String name, UUID id, String caseXml) {
		// Writes a process directly below this test's folder and returns its path for placing
		// child files.
		RepositoryPath process = path(folder, name);
		write(process, process(id, caseXml));
		return process;
	}

	/**
	 * Builds process XML with id as the process id attribute and caseXml inside. The
	 * dmn:definitions element names x4db:/elsewhere/Other.bpm and Other.bpm, so a rewrite to the
	 * file's own values can be seen.
	 */
	private static String process(UUID id, String caseXml) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<process id=\"" + id + "\" xmlns:dmn=\"" + DMN + "\">" + caseXml
				+ "<dmn:definitions namespace=\"x4db:/elsewhere/Other.bpm\" name=\"Other.bpm\"/></process>";
	}

	private static String states(UUID uuid, String name) {
		return "<CaseStates><CaseState uuid=\"" + uuid + "\" name=\"" + name + "\"/></CaseStates>";
	}

	/**
	 * Domain model with one category, one group and one decimal feature named name with default
	 * value 0.
	 */
	private static String domainModel(UUID category, UUID group, UUID feature, String name) {
		return "<CaseCategories><CaseCategory uuid=\"" + category + "\" name=\"C\"><CaseGroup uuid=\"" + group + "\" name=\"G\">"
				+ "<CaseFeature uuid=\"" + feature + "\" name=\"" + name + "\" dataType=\"Decimal\" defaultValue=\"0\"/>"
				+ "</CaseGroup></CaseCategory></CaseCategories>";
	}

	/**
	 * Appends name to the parent's segments and rebuilds the path through TestEnvironment.path, so
	 * the result always has user admin and project Invoices, whatever the parent had.
	 */
	private static RepositoryPath child(RepositoryPath parent, String name) {
		List<String> segments = new ArrayList<>(parent.getSegments());
		segments.add(name);
		return path(segments.toArray(new String[0]));
	}

	/**
	 * Parses the stored file with the registry's own unmarshal, so the UUIDs come from the file
	 * rather than from the registry's entries.
	 */
	private static List<UUID> stateUuids(RepositoryPath file) {
		return CaseStateRegistry.INSTANCE.unmarshal(repository().read(file)).getCaseStates().stream().map(CaseState::getUuid)
				.collect(Collectors.toList());
	}

	private static de.lanritro.x4.server.shared.casemanagement.Case caseOf(RepositoryPath bpm) {
		// Optional.get fails the test if the stored file has no case model.
		return new CaseDefinitionReader().extractCaseModelFromXmlDocument(new XmlTools().readFrom(repository().read(bpm))).get();
	}

	/**
	 * Expects the definitions element to name the file's own x4db URL as namespace and the file's
	 * name as name, after a write, a move or a copy.
	 */
	private static void assertDefinitions(RepositoryPath bpm) {
		Document document = new XmlTools().readFrom(repository().read(bpm));
		Element definitions = new DecisionController().selectDecisionsElement(document).get();
		assertEquals(bpm.toX4dbUrl().toString(), definitions.getAttribute("namespace"));
		assertEquals(bpm.getFileName(), definitions.getAttribute("name"));
	}

	private static boolean taskAppShows(UUID humanTask) {
		// false when the task app is not registered. Otherwise the first component of the first
		// module is taken as the master-detail view, and a tab matches when its first component's
		// name starts with the human task UUID.
		return JavaWebappRegistration.INSTANCE.getWebapp(HumanTaskMetadataRepository.TASK_APP_ID)
				.map(app -> ((MasterDetailComponent) app.getWebApp().getModules().get(0).getComponents().get(0)).getDetail().getTabs()
						.stream().anyMatch(tab -> tab.getComponents().get(0).getName().startsWith(humanTask.toString())))
				.orElse(false);
	}

	private static void write(RepositoryPath path, String content) {
		repository().write(path, stream(content));
	}

	private static String read(RepositoryPath path) {
		// Reads the whole file as UTF-8 text. An IOException becomes unchecked, so callers need no
		// throws clause.
		try (InputStream in = repository().read(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static InputStream stream(String content) {
		return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
	}

	private static void await() {
		RepositoryRegistry.getInstance().awaitAsync();
	}

	/**
	 * Polls every 100 ms until condition holds, failing after 20 s; an interrupt also fails the
	 * test. A condition that turns true after 350 ms is seen at the check that follows the fourth
	 * sleep, at about 400 ms.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 20 s");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static String stderrOf(Runnable action) {
		PrintStream original = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The second argument turns on autoflush, so output reaches the buffer as it is written.
		System.setErr(new PrintStream(captured, true));
		try {
			action.run();
		} finally {
			// Restored in finally, so System.err is put back even when action throws.
			System.setErr(original);
		}
		// The buffer is decoded with the platform's default charset.
		return captured.toString();
	}
}
