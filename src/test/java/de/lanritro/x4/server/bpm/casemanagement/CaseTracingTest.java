/*
 * Checks, through the rows of X4_CASES, how CaseTracing records the end of a process run on its
 * case. Each test runs a ProcessDefinition through X4engine as admin on the sample process path
 * and reads the CASE_ID placeholder that the start event set. It then queries TECHNICALSTATE and
 * CLOSED_AT for that case. Engine status, technical state and closing time are checked together,
 * so a wrong status and a wrong case row both fail the same assertion helper.
 */
package de.lanritro.x4.server.bpm.casemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.Processes;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.engine.module.workflow.Xworkflow;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.core.api.profiling.ProcessProfiling;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.casemanagement.adapter.CaseManagementAdapter;
import de.lanritro.x4.server.bpm.casemanagement.module.HumanTaskModule;
import de.lanritro.x4.server.bpm.start.StartBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.UUID;

import org.dalesbred.Database;
import org.junit.Before;
import org.junit.Test;

public class CaseTracingTest {

	/**
	 * The sample project's case state UUID, used as the starting state of every case made here.
	 */
	private static final String NEW = "005d0bd7-d80f-41a0-87f3-a4c564a25f08";

	@Before
	public void setUp() {
		TestEnvironment.start();
	}

	@Test
	public void endOfTheRootProcessClosesItsCaseWithTheTechnicalStateOfItsStatus() {
		// Makes sure ServiceLoader finds CaseTracing among the ProcessProfiling services before
		// any of its effects are checked.
		assertTrue(ServiceLoader.load(ProcessProfiling.class).stream().anyMatch(p -> p.type() == CaseTracing.class));
		// FINISHED: the process ends well; FAILED: a step ends with an adapter error; CRASHED: a step throws anything else
		assertClosed("FINISHED", 1, new ProcessDefinition().module(StartBPMEvent.class, Map.of("CaseState", NEW)));
		assertClosed("FAILED", -1, new ProcessDefinition().module(StartBPMEvent.class, Map.of("CaseState", NEW))
			.adapter(CaseManagementAdapter.class, "SetFeature", Map.of()));
		assertClosed("CRASHED", -999, new ProcessDefinition().module(StartBPMEvent.class, Map.of("CaseState", NEW))
			.adapter(CaseManagementAdapter.class, "Refresh", Map.of("CaseId", UUID.randomUUID().toString())));
	}

	@Test
	public void processWaitingAtASavepointOnlyMarksItsCaseWaiting() {
		X4engine engine = run(new ProcessDefinition().module(StartBPMEvent.class, Map.of("CaseState", NEW))
			.module(HumanTaskModule.class, Map.of("file_name", "Invoices/InvoiceReceipt.bpm/approve.humantask")));

		// The run is expected to stop at the human task with status 998. The case then stays
		// WAITING and gets no closing time.
		assertEquals(998, engine.getStatus());
		String caseId = engine.getEngineContext().getPlaceholders().get("CASE_ID");
		// ?::uuid casts the placeholder string to the column's uuid type inside the query.
		assertEquals("WAITING", db().findUnique(String.class, "SELECT TECHNICALSTATE FROM X4_CASES WHERE UUID = ?::uuid", caseId));
		assertNull(db().findUnique(Timestamp.class, "SELECT CLOSED_AT FROM X4_CASES WHERE UUID = ?::uuid", caseId));
	}

	@Test
	public void caseMadeInASubProcessIsClosedWhenTheRootProcessEnds() {
		String sub = TestEnvironment.PROJECT + "/CaseTracingTest.wrf";
		// The sub process is registered under a path in the project, so Xworkflow can call it by
		// that name. finally unregisters it, so later tests never find it.
		Processes.register(sub, new ProcessDefinition().module(StartBPMEvent.class, Map.of("CaseState", NEW)));
		try {
			// The case is made inside the sub process, yet the root run's placeholders are
			// expected to hold its CASE_ID, and the case closes when the root ends.
			assertClosed("FINISHED", 1, new ProcessDefinition().module(Xworkflow.class, Map.of("workflow", sub)));
		} finally {
			Processes.unregister(sub);
		}
	}

	/**
	 * Runs the process and checks its status, the technical state and a closing time within 60
	 * seconds of UTC now. For example, a case closed 2 s ago gives a Duration of 2 s, abs 2, which
	 * is less than 60.
	 */
	private static void assertClosed(String technicalState, int status, ProcessDefinition process) {
		X4engine engine = run(process);
		assertEquals(status, engine.getStatus());
		String caseId = engine.getEngineContext().getPlaceholders().get("CASE_ID");
		assertEquals(technicalState, db().findUnique(String.class, "SELECT TECHNICALSTATE FROM X4_CASES WHERE UUID = ?::uuid", caseId));
		// CLOSED_AT is compared with LocalDateTime.now in UTC, so the stored time is expected to
		// be UTC.
		LocalDateTime closedAt = db().findUnique(Timestamp.class, "SELECT CLOSED_AT FROM X4_CASES WHERE UUID = ?::uuid", caseId).toLocalDateTime();
		assertTrue(Duration.between(closedAt, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 60);
	}

	private static X4engine run(ProcessDefinition process) {
		// Every run uses user admin, the sample process path and the same small XML input.
		return X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, process,
			X4DocumentFactory.createX4Document("<Unknown>1</Unknown>", "UTF-8", "text/xml"));
	}

	private static Database db() {
		return BAMDatabaseProvider.INSTANCE.getDatabase();
	}
}
