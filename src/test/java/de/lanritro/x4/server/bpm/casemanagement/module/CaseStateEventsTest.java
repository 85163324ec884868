/*
 * Runs short processes through X4engine to check how case-state modules drive a case. The start
 * event creates the case and registers its object id, a later CaseStateModule and the stop event
 * each change the case state, and the nested module records through a static field the technical
 * state seen in the middle of the run. Every test starts the environment and empties the database
 * first, so the row counts below refer only to what that test created. A second test feeds an
 * unknown and a malformed state id and expects a failed run that writes nothing.
 */
package de.lanritro.x4.server.bpm.casemanagement.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.exceptions.iXconException;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.bpm.stop.StopBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.util.Map;

import org.dalesbred.Database;
import org.junit.Before;
import org.junit.Test;

public class CaseStateEventsTest {

	/**
	 * Case state ids known to the test environment; the assertions below show that REJECTED's
	 * state is named "Rejected".
	 */
	static final String NEW = "005d0bd7-d80f-41a0-87f3-a4c564a25f08";
	static final String APPROVED = "359314de-0365-49ec-9113-ede195320e04";
	static final String REJECTED = "04d1fe3a-7a56-49d3-ab0a-3d64ec2ab199";

	/**
	 * Static because the engine builds the module instance itself; NoteTechnicalState writes it
	 * during the run and the first test reads it afterwards.
	 */
	private static String technicalStateWhileRunning;

	/** Notes the technical state of the current case while the process still runs. */
	public static class NoteTechnicalState extends X4ModuleImpl {
		private static final long serialVersionUID = 1L;

		@Override
		public void executeAction() {
			// The CASE_ID placeholder was set by the start event that ran before this module; the
			// ::uuid cast turns the placeholder string into a UUID for the comparison.
			technicalStateWhileRunning = db().findUnique(String.class, "SELECT TECHNICALSTATE FROM X4_CASES WHERE UUID = ?::uuid",
				engineCTX.getPlaceholders().get("CASE_ID"));
			// Hands the input document on unchanged and sets status 1, the value the tests assert
			// on the engine for a successful run, so the process continues with the next module.
			result = input;
			status = 1;
		}
	}

	@Before
	public void setUp() {
		TestEnvironment.start();
		TestEnvironment.cleanDatabase();
	}

	@Test
	public void firstEventCreatesTheCaseAndLaterOnesChangeItsState() {
		// Modules run in this order: the start creates the case as NEW, the note module records
		// the technical state, CaseStateModule sets APPROVED and the stop sets REJECTED, so the
		// last state wins.
		X4engine engine = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
			.module(StartBPMEvent.class, Map.of("CaseState", NEW))
			.module(NoteTechnicalState.class, Map.of())
			.module(CaseStateModule.class, Map.of("CaseState", APPROVED))
			.module(StopBPMEvent.class, Map.of("CaseState", REJECTED)), X4DocumentFactory.createX4Document("<a/>", "UTF-8", "text/xml"));

		assertEquals(1, engine.getStatus());
		Map<String, String> placeholders = engine.getEngineContext().getPlaceholders();
		assertEquals("Rejected", placeholders.get("CASE_STATE"));
		assertEquals(REJECTED, placeholders.get("CASE_STATE_ID"));
		String caseId = placeholders.get("CASE_ID");
		// Modules between start and stop see the case still RUNNING.
		assertEquals("RUNNING", technicalStateWhileRunning);
		// Exactly one object id of type Case is registered for the new case.
		assertEquals(1, db().findUniqueInt("SELECT COUNT(*) FROM X4_OBJECT_IDS WHERE UUID = ?::uuid AND OBJECT_TYPE = 'Case'", caseId));
		assertEquals(1, db().findUniqueInt("SELECT COUNT(*) FROM X4_CASES"));
		// One concatenated query checks state, case definition UUID and process definition URL
		// together; the last two are what the test environment's process resolves to.
		assertEquals("Rejected|b05d2855-9a8b-4b18-94bf-8f7ad2f6e19d|x4db:/admin/Invoices/InvoiceReceipt.bpm",
			db().findUnique(String.class, "SELECT STATE || '|' || CASE_DEF_UUID || '|' || PROCESSDEFINITION FROM X4_CASES WHERE UUID = ?::uuid", caseId));
	}

	@Test
	public void unknownOrMalformedStateUuidFailsAndWritesNothing() {
		// A well-formed UUID that names no case state, then a string that is no UUID at all; both
		// must fail in the same way.
		for (String state : new String[] { "11111111-2222-3333-4444-555555555555", "no-uuid" }) {
			X4engine engine = X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
				.module(StartBPMEvent.class, Map.of("CaseState", state)), null);

			// -1 is the engine status of a failed run.
			assertEquals(-1, engine.getStatus());
			assertTrue(engine.getError() instanceof iXconException);
			// No CASE_ID placeholder means the failing start event created no case.
			assertTrue(engine.getEngineContext().getPlaceholders().get("CASE_ID") == null);
		}
		// Checked after both runs, so neither attempt left an object id or a case row behind.
		assertEquals(0, db().findUniqueInt("SELECT COUNT(*) FROM X4_OBJECT_IDS"));
		assertEquals(0, db().findUniqueInt("SELECT COUNT(*) FROM X4_CASES"));
	}

	/**
	 * Package-visible and static so the nested module can reach the database as well.
	 */
	static Database db() {
		return BAMDatabaseProvider.INSTANCE.getDatabase();
	}
}
