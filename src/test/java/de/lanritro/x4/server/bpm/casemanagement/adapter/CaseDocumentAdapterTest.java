/*
 * Tests CaseDocumentAdapter against the database, one operation per engine run, checking the
 * CASE_DOCUMENTS rows with SQL or the result document with XPath 1.0. setUp must run first,
 * because run and the SQL helpers read the case id it keeps. setUp also switches the acting user
 * to alice so that the creator and updater columns can be checked, and tearDown clears the acting
 * user again. Each failing operation is expected to end its run with status -1 and an
 * AdapterExecutionException.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

public class CaseDocumentAdapterTest {

	/**
	 * UUID text of the case made in setUp; run passes it as CaseId and the SQL helpers cast it
	 * with ?::uuid.
	 */
	private String caseId;

	@Before
	public void setUp() {
		TestEnvironment.start();
		// The case id comes from the CASE_ID placeholder that the start event leaves in the engine
		// context; a null input starts the run without a document.
		caseId = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
			.module(StartBPMEvent.class, Map.of("CaseState", "005d0bd7-d80f-41a0-87f3-a4c564a25f08")), null)
			.getEngineContext().getPlaceholders().get("CASE_ID");
		// Later operations run as alice, which the CREATED_BY and UPDATED_BY checks expect.
		TestEnvironment.actAs("alice");
	}

	@After
	public void tearDown() {
		// Clears the acting user so the next test does not inherit alice or a user switched to
		// during a test.
		TestEnvironment.actAs(null);
	}

	@Test
	public void attachDocumentStoresTheDocumentOnceWithCreatorAndTime() {
		X4Document input = text("hello");
		assertEquals(1, run("AttachDocument", input, "FileName", "a.txt", "Title", "A", "MimeType", "text/x-a").getStatus());
		// Title and MimeType come from the configuration, UTF-8 from the input document, DATA is
		// decoded back to text by convert_from, and the creator is alice.
		assertEquals("A|UTF-8|text/x-a|hello|alice", document("TITLE, ENCODING, MIME_TYPE, convert_from(DATA, 'UTF8'), CREATED_BY", "a.txt"));
		assertNow(document("CREATED_ON", "a.txt"));

		// With Base64 set to true the input text is decoded before it is stored, so DATA holds the
		// decoded bytes rather than the input text.
		assertEquals(1, run("AttachDocument", text("aGk="), "FileName", "b.txt", "Base64", "true").getStatus());
		assertEquals("hi", document("convert_from(DATA, 'UTF8')", "b.txt"));

		// the same file name again, undecodable Base64 and a missing CaseId fail and store nothing
		assertFails(run("AttachDocument", input, "FileName", "a.txt", "Title", "Again"));
		assertFails(run("AttachDocument", text("no base64!"), "FileName", "c.txt", "Base64", "true"));
		// Started directly instead of through run, so the configuration has no CaseId at all.
		assertFails(X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
			.adapter(CaseDocumentAdapter.class, "AttachDocument", Map.of("FileName", "d.txt")), input));
		// Only the two successful attaches left rows, and the failed duplicate did not overwrite
		// a.txt.
		assertEquals("a.txt,b.txt", files());
		assertEquals("A", document("TITLE", "a.txt"));
	}

	@Test
	public void updateDocumentReplacesTheDataAndUpdateDocumentMetadataKeepsBlankValues() {
		run("AttachDocument", text("v1"), "FileName", "a.txt", "Title", "A", "MimeType", "text/plain");

		// UpdateDocument takes encoding and MIME type from the input document, here ISO-8859-1 and
		// text/xml, while the title set at attach time stays.
		assertEquals(1, run("UpdateDocument", X4DocumentFactory.createX4Document("<v2/>", "ISO-8859-1", "text/xml"), "FileName", "a.txt").getStatus());
		assertEquals("A|ISO-8859-1|text/xml|<v2/>|alice", document("TITLE, ENCODING, MIME_TYPE, convert_from(DATA, 'UTF8'), UPDATED_BY", "a.txt"));
		assertNow(document("UPDATED_ON", "a.txt"));

		TestEnvironment.actAs("bob");
		// Title B replaces A, and the blank MimeType leaves text/xml in place; the input
		// document's UTF-8 encoding and empty content are not applied, so encoding and data stay.
		assertEquals(1, run("UpdateDocumentMetadata", text(""), "FileName", "a.txt", "Title", "B", "MimeType", " ").getStatus());
		assertEquals("B|ISO-8859-1|text/xml|<v2/>|bob", document("TITLE, ENCODING, MIME_TYPE, convert_from(DATA, 'UTF8'), UPDATED_BY", "a.txt"));
		TestEnvironment.actAs("carol");
		// A second update by carol checks that UPDATED_BY follows the acting user on every change.
		run("UpdateDocument", text("v3"), "FileName", "a.txt");
		assertEquals("v3|carol", document("convert_from(DATA, 'UTF8'), UPDATED_BY", "a.txt"));

		assertFails(run("UpdateDocument", text("x"), "FileName", "unknown.txt"));
		assertFails(run("UpdateDocumentMetadata", text("x"), "FileName", "unknown.txt", "Title", "T"));
	}

	@Test
	public void getDocumentAndGetDocumentMetadataReadTheStoredDocument() throws Exception {
		run("AttachDocument", text("hello"), "FileName", "a.txt", "Title", "A", "MimeType", "text/plain");

		X4engine plain = run("GetDocument", text(""), "FileName", "a.txt");
		// Without Base64 the result holds the raw stored bytes and the stored MIME type.
		assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), plain.getResult().getAsByteArray());
		assertEquals("text/plain", plain.getResult().getMimeType());
		// With Base64 set to true the result is the encoded text, read back here as ASCII bytes.
		assertEquals("aGVsbG8=", new String(run("GetDocument", text(""), "FileName", "a.txt", "Base64", "true").getResult().getAsByteArray(),
			StandardCharsets.US_ASCII));
		assertEquals("A|a.txt|text/plain|alice", xpath(run("GetDocumentMetadata", text(""), "FileName", "a.txt"),
			"concat(/Document/Title, '|', /Document/FileName, '|', /Document/MimeType, '|', /Document/CreatedBy)"));

		assertFails(run("GetDocument", text(""), "FileName", "unknown.txt"));
		assertFails(run("GetDocumentMetadata", text(""), "FileName", "unknown.txt"));
	}

	@Test
	public void listAllDocumentMetadataListsTheDocumentsOfTheCaseWithoutData() throws Exception {
		run("AttachDocument", text("one"), "FileName", "a.txt", "Title", "A");
		run("AttachDocument", text("two"), "FileName", "b.txt", "Title", "B");

		X4engine list = run("ListAllDocumentMetadata", text(""));
		assertEquals(1, list.getStatus());
		// Expects two Document elements with file names found by title; contains over the string
		// value of the whole result must be false, so the stored data "one" is not in the listing.
		assertEquals("2|a.txtb.txt|false", xpath(list, "concat(count(/Documents/Document), '|', /Documents/Document[Title='A']/FileName, "
			+ "/Documents/Document[Title='B']/FileName, '|', contains(/, 'one'))"));
	}

	@Test
	public void removeDocumentDeletesTheDocument() {
		run("AttachDocument", text("one"), "FileName", "a.txt");
		run("AttachDocument", text("two"), "FileName", "b.txt");

		assertEquals(1, run("RemoveDocument", text(""), "FileName", "a.txt").getStatus());
		assertEquals("b.txt", files());
	}

	/** Runs the operation as an adapter step with CaseId set to the case; config holds name, value pairs. */
	private X4engine run(String operation, X4Document input, String... config) {
		// CaseId is put first, so a CaseId pair in config would replace it.
		Map<String, String> configuration = new HashMap<>();
		configuration.put("CaseId", caseId);
		// Reads name, value pairs; an odd number of strings throws ArrayIndexOutOfBoundsException
		// for the last name.
		for (int i = 0; i < config.length; i += 2) {
			configuration.put(config[i], config[i + 1]);
		}
		return X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH,
			new ProcessDefinition().adapter(CaseDocumentAdapter.class, operation, configuration), input);
	}

	/** The columns of the stored document, joined by "|". */
	private String document(String columns, String fileName) {
		// columns is pasted into the SQL text, and convert_from turns the bytea DATA into text;
		// findUnique expects exactly one row for the case and file name.
		return BAMDatabaseProvider.INSTANCE.getDatabase().findUnique(String.class, "SELECT concat_ws('|', " + columns
			+ ") FROM CASE_DOCUMENTS WHERE CASE_UUID = ?::uuid AND FILE_NAME = ?", caseId, fileName);
	}

	private String files() {
		// File names are sorted and comma-joined, so attach order does not matter: a.txt and b.txt
		// give "a.txt,b.txt".
		return BAMDatabaseProvider.INSTANCE.getDatabase().findUnique(String.class,
			"SELECT string_agg(FILE_NAME, ',' ORDER BY FILE_NAME) FROM CASE_DOCUMENTS WHERE CASE_UUID = ?::uuid", caseId);
	}

	private static void assertFails(X4engine engine) {
		assertEquals(-1, engine.getStatus());
		// The error's text is the assertion message, so an unexpected error type shows up in the
		// failure.
		assertTrue(String.valueOf(engine.getError()), engine.getError() instanceof AdapterExecutionException);
	}

	private static void assertNow(String utc) {
		// Timestamp.valueOf parses the database text form; the absolute gap to the current UTC
		// time must be under 60 seconds, so the columns are expected to hold UTC times.
		assertTrue(utc, Duration.between(Timestamp.valueOf(utc).toLocalDateTime(), LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 60);
	}

	private static X4Document text(String text) {
		return X4DocumentFactory.createX4Document(text, "UTF-8", "text/plain");
	}

	private static String xpath(X4engine engine, String expression) throws Exception {
		// JDK default XPath, which is 1.0, so the expressions use concat rather than string-join.
		return XPathFactory.newInstance().newXPath().evaluate(expression, new InputSource(new StringReader(engine.getResult().getAsString())));
	}
}
