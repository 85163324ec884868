/*
 * Runs small two-module processes, a TimerBasedEvent followed by a StopBPMEvent, and checks
 * through the BAM database that the timer parks the case as New|WAITING. It also checks that the
 * timer stores a savepoint whose metadata carries the duration in milliseconds, and that the
 * process later resumes and ends as Approved|FINISHED. A timer is set by sleepTime, by
 * untilTimestamp, or by a configuration process (Rewrite, registered only while the engine starts)
 * that edits the timer configuration. One test fakes a server restart by shifting savepoint
 * creation times, then expects the stored timers to be queued again with their remaining time.
 * Each test starts from a cleaned database.
 */
package de.lanritro.x4.server.bpm.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.lanritro.integration.engine.ProcessDefinition;
import de.lanritro.integration.engine.Processes;
import de.lanritro.integration.engine.X4ModuleImpl;
import de.lanritro.integration.engine.X4engine;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.bpm.TestEnvironment;
import de.lanritro.x4.server.bpm.stop.StopBPMEvent;
import de.lanritro.x4.server.dataaccess.BAMDatabaseProvider;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.dalesbred.Database;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Timer-based events: TimerBasedEvent halts a process, TimerBasedEventWatchdog resumes it. */
public class TimerBasedEventTest {

	/**
	 * Case state ids passed as CaseState; caseOf reads them back as New and Approved.
	 */
	private static final String NEW = "005d0bd7-d80f-41a0-87f3-a4c564a25f08";
	private static final String APPROVED = "359314de-0365-49ec-9113-ede195320e04";
	/**
	 * Path under which Rewrite is registered; the timer refers to it by the bare name
	 * TimerCfg.wrf.
	 */
	private static final String CONFIG_PROCESS = TestEnvironment.PROCESS_PATH + "/TimerCfg.wrf";

	/** A configuration process: answers its input with the first match of "regex" replaced by "replacement". */
	public static class Rewrite extends X4ModuleImpl {
		private static final long serialVersionUID = 1L;

		@Override
		public void executeAction() {
			// Only the first match is replaced; regex and replacement come from the module's
			// parameter map and must be Strings.
			result = X4DocumentFactory.createX4Document(input.getAsString().replaceFirst((String) params.get("regex"),
					(String) params.get("replacement")), "UTF-8", "application/xml");
			status = 1;
		}
	}

	@BeforeClass
	public static void startServer() {
		TestEnvironment.start();
	}

	@Before
	public void clean() {
		TestEnvironment.cleanDatabase();
	}

	@Test
	public void sleepTimeSetsCaseStateHaltsProcessAndWatchdogResumesIt() throws Exception {
		// The last field is seconds: 0:0:0:1.0 is stored as Duration=1000.
		X4engine engine = startTimer(Map.of("sleepTime", "0:0:0:1.0"));
		assertTrue(engine.isWaiting());
		assertEquals("New|WAITING", caseOf(engine));
		assertEquals("1000", duration(engine));
		awaitFinished(engine);
		// After the process finishes, no savepoint row is left.
		assertEquals(0, db().findUniqueInt("SELECT count(*) FROM X4_TIMER_EVENT_SAVEPOINTS"));
	}

	@Test
	public void untilTimestampHaltsProcessUntilThen() throws Exception {
		X4engine engine = startTimer(Map.of("untilTimestamp", Instant.now().plusMillis(1500).toString()));
		assertEquals("New|WAITING", caseOf(engine));
		// The duration is counted from when the timer starts, so it falls a little under 1500 ms;
		// the lower bound of 1000 allows for startup delay.
		long millis = Long.parseLong(duration(engine));
		assertTrue(String.valueOf(millis), millis > 1000 && millis <= 1500);
		awaitFinished(engine);
	}

	@Test
	public void dynamicConfigProcessAnswerSetsDuration() throws Exception {
		// The regex replaces everything from <timerBasedConfiguration> to the end with a
		// one-second configuration, which overrides the one-hour sleepTime and gives
		// Duration=1000.
		X4engine engine = withConfigProcess("(?s)<timerBasedConfiguration>.*", "<timerBasedConfiguration><durationSecond>1</durationSecond></timerBasedConfiguration>", "0:1:0:0.0");
		assertEquals("1000", duration(engine));
		awaitFinished(engine);
	}

	@Test
	public void dynamicConfigProcessChangingOneFieldKeepsTheOthers() {
		// a one-minute timer whose configuration process adds half a second
		X4engine engine = withConfigProcess("<durationMillis>0</durationMillis>", "<durationMillis>500</durationMillis>", "0:0:1:0.0");
		// 60000 ms from sleepTime plus 500 gives 60500, showing that the unchanged fields survive;
		// this timer is never awaited.
		assertEquals("60500", duration(engine));
	}

	@Test
	public void serverStartQueuesStoredTimersWithTheirRemainingTime() throws Exception {
		X4engine overdue = startTimer(Map.of("sleepTime", "0:1:0:0.0"));
		X4engine later = startTimer(Map.of("sleepTime", "0:1:0:0.0"));
		TimerBasedEventBootstrapListener listener = new TimerBasedEventBootstrapListener();
		// Shutting the listener down first lets serverStarted queue the stored timers again from
		// the edited CREATED values.
		listener.serverShutdown();
		// as if the server had been down: one timer ran out an hour ago, the other has 3 s left
		LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
		// Created 2 h ago with a 1 h timer, so it is already due and must finish within 2 s of the
		// restart.
		created(overdue, now.minusHours(2));
		// Created 1 h minus 3 s ago, so 3 s remain; it must still be waiting, and it ends no
		// sooner than 2.5 s after the restart, which leaves some slack.
		created(later, now.minusHours(1).plusSeconds(3));
		listener.serverStarted();
		long started = System.currentTimeMillis();
		awaitFinished(overdue);
		assertTrue(System.currentTimeMillis() - started < 2000);
		assertEquals("New|WAITING", caseOf(later));
		awaitFinished(later);
		assertTrue(System.currentTimeMillis() - started >= 2500);
	}

	/** TimerBasedEvent (case state New, the given timer) then a stop event setting Approved. */
	private static X4engine startTimer(Map<String, String> timer) {
		// Copies the map because the caller passes an immutable Map.of, and CaseState still has to
		// be added.
		Map<String, String> params = new HashMap<>(timer);
		params.put("CaseState", NEW);
		return X4engine.start(TestEnvironment.USER, TestEnvironment.PROCESS_PATH, new ProcessDefinition()
				.module(TimerBasedEvent.class, params)
				.module(StopBPMEvent.class, Map.of("CaseState", APPROVED)),
				X4DocumentFactory.createX4Document("<Invoice/>", "UTF-8", "application/xml"));
	}

	private static X4engine withConfigProcess(String regex, String replacement, String sleepTime) {
		// Unregistered in finally right after the start, so the configuration process is only
		// visible while the timer sets itself up, and a failure cannot leave it registered for
		// later tests.
		Processes.register(CONFIG_PROCESS, new ProcessDefinition().module(Rewrite.class, Map.of("regex", regex, "replacement", replacement)));
		try {
			return startTimer(Map.of("sleepTime", sleepTime, "dynamicConfigProcess", "TimerCfg.wrf"));
		} finally {
			Processes.unregister(CONFIG_PROCESS);
		}
	}

	private static UUID timerId(X4engine engine) {
		// The savepoint id is read from the TIMER_EVENT_PLACEHOLDER engine placeholder.
		return UUID.fromString(engine.getEngineContext().getPlaceholders().get("TIMER_EVENT_PLACEHOLDER"));
	}

	private static String duration(X4engine engine) {
		String metadata = db().findUnique(String.class, "SELECT METADATA FROM X4_TIMER_EVENT_SAVEPOINTS WHERE ID = ?", timerId(engine));
		// Extracts the digits after Duration=; if the metadata has no such entry, replaceAll
		// returns the whole metadata unchanged.
		return metadata.replaceAll("(?s).*Duration=(\\d+).*", "$1");
	}

	private static void created(X4engine engine, LocalDateTime created) {
		// Exactly one row must change; any other count means the timer id did not match a
		// savepoint.
		assertEquals(1, db().update("UPDATE X4_TIMER_EVENT_SAVEPOINTS SET CREATED = ? WHERE ID = ?", created, timerId(engine)));
	}

	private static String caseOf(X4engine engine) {
		// Joins state and technical state as STATE|TECHNICALSTATE, or gives null when no case row
		// exists for the CASE_ID placeholder.
		return db().findUniqueOrNull(String.class, "SELECT STATE||'|'||TECHNICALSTATE FROM X4_CASES WHERE UUID = ?::uuid",
				engine.getEngineContext().getPlaceholders().get("CASE_ID"));
	}

	/** Waits (at most 10 s) until the resumed process has run to its stop event and ended. */
	private static void awaitFinished(X4engine engine) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!"Approved|FINISHED".equals(caseOf(engine))) {
			// Polls every 50 ms; once the deadline passes, the message shows the last case state
			// seen.
			assertFalse("still " + caseOf(engine), System.currentTimeMillis() > end);
			Thread.sleep(50);
		}
	}

	private static Database db() {
		return BAMDatabaseProvider.INSTANCE.getDatabase();
	}
}
