/*
 * Tests GetAllCaseMetadata of CaseManagementStatisticsAdapter, which lists case metadata filtered
 * by an XML CaseMetadataFilter. setUp empties the database and builds four cases. Two come from
 * engine runs as TestEnvironment.USER, one finished and one failed, and two are inserted straight
 * into X4_OBJECT_IDS and X4_CASES: one for another process under the same admin path and one under
 * bob's path. cases runs the operation with a filter and reduces each returned row to one string,
 * so the tests compare whole sorted lists.
 */
package de.lanritro.x4.server.bpm.casemanagement.adapter;

import static org.junit.Assert.assertEquals;

import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.dalesbred.Database;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CaseManagementStatisticsAdapterTest {

	@Before
	public void setUp() {
		TestEnvironment.start();
		// Emptied first so that only the cases made here can appear in the listing.
		TestEnvironment.cleanDatabase();
		// two cases of the sample process, made and ended by processes
		X4engine finished = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
			.module(StartBPMEvent.class, Map.of("CaseState", "005d0bd7-d80f-41a0-87f3-a4c564a25f08")), null);
		// A run with only the start event ends with status 0, leaving a FINISHED case.
		assertEquals(0, finished.getStatus());
		// SetFeature with the unknown Colour feature fails, so the run ends with -1 and leaves a
		// FAILED case, which the tests expect to be listed as Approved.
		X4engine failed = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
			.module(StartBPMEvent.class, Map.of("CaseState", "359314de-0365-49ec-9113-ede195320e04"))
			.adapter(CaseManagementAdapter.class, "SetFeature", Map.of()), X4DocumentFactory.createX4Document("<Colour/>", "UTF-8", "text/xml"));
		assertEquals(-1, failed.getStatus());
		// a case of another process of the same user, closed in 2020, and one of another user
		insertCase("x4db:/admin/Invoices/Other.bpm", "Escalated", "RUNNING", LocalDateTime.of(2020, 1, 1, 8, 0), LocalDateTime.of(2020, 1, 2, 8, 0));
		// Under bob's path and without CLOSED_AT; the tests expect it never to be listed.
		insertCase("x4db:/bob/Invoices/InvoiceReceipt.bpm", "New", "RUNNING", LocalDateTime.of(2020, 1, 1, 8, 0), null);
	}

	@Test
	public void getAllCaseMetadataListsTheCasesOfTheEngineUser() throws Exception {
		// bob's case is left out, and ProcessName is shown without the x4db:/admin/ prefix; true
		// means every row has a case id, both dates and a duration.
		assertEquals(List.of("Approved/FAILED/Invoices/InvoiceReceipt.bpm/true", "Escalated/RUNNING/Invoices/Other.bpm/true",
			"New/FINISHED/Invoices/InvoiceReceipt.bpm/true"), cases(""));
	}

	@Test
	public void eachFilterNarrowsTheList() throws Exception {
		// Only the 2020 creation time falls in this window; bob's case from the same time is
		// excluded anyway as another user's.
		assertEquals(List.of("Escalated/RUNNING/Invoices/Other.bpm/true"),
			cases("<From>2019-12-31T00:00:00Z</From><To>2020-01-01T12:00:00Z</To>"));
		// LocalDateTime text plus Z gives an ISO UTC time; only the two cases made by engine runs
		// in setUp are newer than five minutes.
		assertEquals(2, cases("<From>" + LocalDateTime.now(ZoneOffset.UTC).minusMinutes(5) + "Z</From>").size());
		assertEquals(List.of("Approved/FAILED/Invoices/InvoiceReceipt.bpm/true"), cases("<CaseState>Approved</CaseState>"));
		assertEquals(List.of("Escalated/RUNNING/Invoices/Other.bpm/true"), cases("<ProcessName>Invoices/Other.bpm</ProcessName>"));
		assertEquals(List.of("New/FINISHED/Invoices/InvoiceReceipt.bpm/true"), cases("<TechnicalState>FINISHED</TechnicalState>"));
		// % works as a wildcard in ProcessName, and combined filters apply together: the pattern
		// keeps both InvoiceReceipt cases and FAILED keeps one.
		assertEquals(List.of("Approved/FAILED/Invoices/InvoiceReceipt.bpm/true"),
			cases("<ProcessName>Invoices/Invoice%</ProcessName><TechnicalState>FAILED</TechnicalState>"));
	}

	/** Sorted "CaseState/TechnicalState/ProcessName/has CaseId, StartDate, EndDate, Duration" of the result rows. */
	private static List<String> cases(String filter) throws Exception {
		// The operation has no configuration; the whole filter arrives as the input document.
		X4engine engine = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
			.adapter(CaseManagementStatisticsAdapter.class, "GetAllCaseMetadata", Map.of()),
			X4DocumentFactory.createX4Document("<CaseMetadataFilter>" + filter + "</CaseMetadataFilter>", "UTF-8", "text/xml"));
		assertEquals(1, engine.getStatus());
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList rows = (NodeList) xpath.evaluate("/CaseManagementStatistics/CaseMetadata",
			new InputSource(new StringReader(engine.getResult().getAsString())), XPathConstants.NODESET);
		List<String> cases = new ArrayList<>();
		for (int i = 0; i < rows.getLength(); i++) {
			Node row = rows.item(i);
			// The last part is an XPath 1.0 boolean, "true" only when CaseId, StartDate and
			// EndDate are non-empty and Duration is a number of at least 0; a missing Duration
			// gives NaN and so false.
			cases.add(xpath.evaluate("concat(CaseState, '/', TechnicalState, '/', ProcessName, '/', "
				+ "CaseId != '' and StartDate != '' and EndDate != '' and Duration >= 0)", row));
		}
		// Sorted so the checks do not depend on the order in which the adapter returns rows.
		Collections.sort(cases);
		return cases;
	}

	private static void insertCase(String url, String state, String technicalState, LocalDateTime created, LocalDateTime closed) {
		UUID id = UUID.randomUUID();
		// This row holds the creation time; the From/To test expects the 2020 case's creation time
		// to fall inside its window.
		db().update("INSERT INTO X4_OBJECT_IDS (UUID, OBJECT_TYPE, CREATOR, CREATED) VALUES (?, 'Case', 'System', ?)", id, created);
		// CASE_DEF_UUID is random, so these cases match no case definition; CLOSED_AT may be null
		// for a case still open.
		db().update("INSERT INTO X4_CASES (UUID, STATE, CASE_DEF_UUID, TECHNICALSTATE, HOSTNAME, PROCESSDEFINITION, CLOSED_AT) "
			+ "VALUES (?, ?, ?, ?, 'localhost', ?, ?)", id, state, UUID.randomUUID(), technicalState, url, closed);
	}

	private static Database db() {
		return BAMDatabaseProvider.INSTANCE.getDatabase();
	}
}
