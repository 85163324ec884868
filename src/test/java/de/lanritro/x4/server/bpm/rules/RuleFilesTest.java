/*
 * Checks that the started server deploys DMN decisions from .rule files, and decisions embedded in
 * .bpm files, as the repository writes, imports, copies, moves and deletes them, or when a project
 * load finds files placed on disk directly. Every check goes through deployed(), which tries to
 * build a DmnEvaluation for decision id-1 under a file's x4db URL. Repository operations are
 * handled asynchronously, so each test calls await() before asserting. All files live in the
 * FOLDER subfolder, which removeFolder deletes after the last test.
 */
package de.lanritro.x4.server.bpm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.project.repository.Repository;
import de.lanritro.x4.server.project.repository.RepositoryRegistry;
import de.lanritro.x4.server.shared.project.beans.RepositoryPath;
import de.lanritro.x4.server.shared.xml.XmlTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** Deployment of rule files and of decisions inside bpm files, through the repository of the started server. */
public class RuleFilesTest {

	private static final String FOLDER = "t9-files";

	@BeforeClass
	public static void start() {
		TestEnvironment.start();
	}

	@AfterClass
	public static void removeFolder() {
		// Waits for the asynchronous handling of the delete before the class finishes.
		repository().delete(TestEnvironment.path(FOLDER));
		RepositoryRegistry.getInstance().awaitAsync();
	}

	private static Repository repository() {
		return TestEnvironment.repository();
	}

	private static RepositoryPath path(String name) {
		return TestEnvironment.path(FOLDER, name);
	}

	/** True if the decision id-1 can be evaluated under the file's x4db URL (module and namespace match). */
	private static boolean deployed(RepositoryPath path) {
		try {
			// Any RuntimeException from the constructor counts as not deployed, and the evaluation
			// object is thrown away.
			new DmnEvaluation(path.toX4dbUrl(), "id-1");
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String read(RepositoryPath path) throws IOException {
		try (InputStream in = repository().read(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static void await() {
		RepositoryRegistry.getInstance().awaitAsync();
	}

	@Test
	public void ruleFilesAreDeployedUnderTheirUrlAndFollowTheFile() throws Exception {
		RepositoryPath created = path("created.rule");
		// The written text is not a DMN document, yet reading the file back yields a decision
		// skeleton, so the server replaces the content of a new .rule file.
		repository().write(created, stream("ignored"));
		await();
		Document skeleton = new XmlTools().readFrom(repository().read(created));
		// The skeleton's namespace is the file's own x4db URL, which is what lets DmnEvaluation
		// find it under that URL.
		assertEquals(created.toX4dbUrl().toString(), skeleton.getDocumentElement().getAttribute("namespace"));
		assertEquals("id-1", ((org.w3c.dom.Element) skeleton.getElementsByTagNameNS("*", "decision").item(0)).getAttribute("id"));
		assertEquals(List.of(1, 1, 1, 1, 1), List.of(skeleton.getElementsByTagNameNS("*", "input").getLength(),
			skeleton.getElementsByTagNameNS("*", "output").getLength(), skeleton.getElementsByTagNameNS("*", "rule").getLength(),
			skeleton.getElementsByTagNameNS("*", "inputEntry").getLength(), skeleton.getElementsByTagNameNS("*", "outputEntry").getLength()));
		DmnEvaluation evaluation = new DmnEvaluation(created.toX4dbUrl(), "id-1");
		assertEquals("/Data/Input1", evaluation.getRequiredEvaluationParameters().get(0).getExpression());
		// the skeleton's rule matches anything and gives an empty Output1 ("-")
		assertEquals("", evaluation.evaluateDecision(Map.of("Input1", "x")).get(0).items.get(0).getValue());

		RepositoryPath imported = path("imported.rule");
		// The copy and the move share one await, so the checks show that the deployment follows
		// the file to moved.rule and leaves nothing under copied.rule.
		repository().importFile(imported, stream(read(TestEnvironment.path("approval.rule"))));
		RepositoryPath copied = path("copied.rule");
		repository().copy(imported, copied);
		RepositoryPath moved = path("moved.rule");
		repository().move(copied, moved);
		await();
		assertTrue(deployed(imported));
		assertTrue(deployed(moved));
		assertFalse(deployed(copied));

		// Only the deleted URL is undeployed; imported.rule, with the same decision id, stays
		// deployed.
		repository().delete(moved);
		await();
		assertFalse(deployed(moved));
		assertTrue(deployed(imported));
	}

	@Test
	public void aRuleFileThatDoesNotCompileDoesNotStopTheOthers() throws Exception {
		String good = read(TestEnvironment.path("approval.rule"));
		// One broken file among four good ones shows that a failed deployment affects only its own
		// file.
		String[] names = { "bad.rule", "good1.rule", "good2.rule", "good3.rule", "good4.rule" };
		for (String name : names) {
			// put on disk without events; the project load (projectUpdated) deploys them
			Path file = repository().toFile(path(name));
			Files.createDirectories(file.getParent());
			// Rewrites the URL-based namespace and then strips the folder from name attributes;
			// for example, name="approval.rule" becomes name="t9-files/good1.rule" and then
			// name="good1.rule".
			String content = good.replace("approval.rule", FOLDER + "/" + name).replace("name=\"" + FOLDER + "/", "name=\"");
			// Only the bad file gets hitPolicy="NONE" on its expression elements, and the test
			// expects that file not to deploy.
			Files.write(file, (name.startsWith("bad") ? content.replace("<expression ", "<expression hitPolicy=\"NONE\" ") : content).getBytes(StandardCharsets.UTF_8));
		}
		// Triggers the project load that finds the files written to disk above.
		RepositoryRegistry.getInstance().reportProjects();
		await();
		for (String name : names) {
			// The file name is the assertion message, so a failure names the file.
			assertEquals(name, !name.startsWith("bad"), deployed(path(name)));
		}
	}

	/** The sample process's decisions, without its case model, under a fresh process id, named for the given file. */
	private static String bpm(String name) throws IOException {
		// (?s) lets .* span lines, and the greedy match removes everything from the first <Case to
		// the last </Case>; the process id becomes a random UUID, and the sample's URL and file
		// name become those of the given name.
		return read(TestEnvironment.path(TestEnvironment.PROCESS)).replaceAll("(?s)<Case .*</Case>", "")
			.replace("b05d2855-9a8b-4b18-94bf-8f7ad2f6e19d", UUID.randomUUID().toString())
			.replace("x4db:/admin/Invoices/InvoiceReceipt.bpm", path(name).toX4dbUrl().toString()).replace("\"InvoiceReceipt.bpm\"", "\"" + name + "\"");
	}

	@Test
	public void decisionsInBpmFilesAreDeployedWithTheFile() throws Exception {
		assertTrue(deployed(TestEnvironment.path(TestEnvironment.PROCESS)));
		RepositoryPath written = path("Written.bpm");
		// a new file gets the namespace of its own path
		repository().write(written, stream(bpm("Other.bpm")));
		RepositoryPath copied = path("Copied.bpm");
		repository().copy(written, copied);
		RepositoryPath moved = path("Moved.bpm");
		repository().move(copied, moved);
		await();
		assertTrue(deployed(written));
		assertTrue(deployed(moved));
		assertFalse(deployed(copied));
		repository().delete(moved);
		await();
		assertFalse(deployed(moved));

		// put on disk without events: found by the project load
		Files.write(repository().toFile(path("Loaded.bpm")), bpm("Loaded.bpm").getBytes(StandardCharsets.UTF_8));
		RepositoryRegistry.getInstance().reportProjects();
		await();
		assertTrue(deployed(path("Loaded.bpm")));
	}
}
